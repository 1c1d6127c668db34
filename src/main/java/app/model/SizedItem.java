package app.model;

/**
 * A list entry with a name, a position and a size in megabytes.
 */
public class SizedItem
{
	public final String name;
	public int position;
	public final boolean directory;
	public final String sizeText;
	public final int index;
 
	public SizedItem(String _name, int _item, boolean _type, long _size, int _field) {
		name = _name;
		position = _item;
		directory = _type;
		// Bytes to megabytes, two decimals, default locale: 1572864 bytes gives "1.50".
		float mbSize = 1.0f * _size / (1024 * 1024);
		String sizeFormatted = String.format("%.2f", mbSize);
		sizeText = sizeFormatted;
		index = _field;
	}
}
