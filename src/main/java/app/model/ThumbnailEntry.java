/*
 * Binds a string key to a Bitmap for ThumbnailList lookups.
 */
package app.model;

import android.graphics.Bitmap;

public class ThumbnailEntry {
	public ThumbnailEntry(String _key, Bitmap _value) {
		key = _key;
		bitmap = _value;
	}
	
	public String key;
	public Bitmap bitmap;
}
