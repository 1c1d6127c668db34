/*
 * Final name and path, taken from the label argument, plus a mutable selection flag.
 */
package app.model;

public class LabeledPair
{
	public LabeledPair(String _name, String _label)
    {
		name = _name;
        path = _label;
    }
	
	public final String name;
	public final String path;
	public boolean selected;
}
