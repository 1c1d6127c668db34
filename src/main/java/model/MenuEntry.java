package model;

import app.model.NamedCount;

/**
 * An entry of a menu list (MenuListAdapter modes 1 and 2): its title, the id a click reports,
 * its type (0 plain, 1 checkable, above 1 a divider) and, for a checkable one, its tick. As a
 * NamedCount its name is the title and its count the id.
 */
public class MenuEntry extends NamedCount
{
	public final String title;
	public final int id;
	public final int type;
	public boolean checked;

	public MenuEntry(String title, int id)
	{
		this(title, id, 0);
	}

	public MenuEntry(String title, int id, int type)
	{
		super(title, id);
		this.title = title;
		this.id = id;
		this.type = type;
	}
}
