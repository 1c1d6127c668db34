/*
 * Immutable key, value and enabled flag, with mutable selected and expanded state that start
 * false.
 */
package app.model;

public class NamedFlag
{
	public NamedFlag(String _key, String _value, boolean _enabled)
    {
		key = _key;
		value = _value;
		enabled = _enabled;
    }
	
	public final boolean enabled;
	public final String key;
	public final String value;
	public boolean selected;
	public boolean expanded;
}
