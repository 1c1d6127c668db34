/*
 * A FileChoice list with lookup by exact, case-sensitive name.
 */
package app.model;

import java.util.ArrayList;

public class ChoiceList extends ArrayList<FileChoice>
{
	/**
	 * Returns the first entry whose name matches, or null; entry names must be non-null.
	 */
	public FileChoice findByName(String name) {
		for (int i=0; i<size(); i++)
		{
			FileChoice item = get(i);
			if (item.name.equals(name))
				return item;
		}
		return null;
	}
	
	public boolean containsName(String name) {
		for (int i=0; i<size(); i++)
		{
			FileChoice item = get(i);
			if (item.name.equals(name))
				return true;
		}
		return false;
	}
}
