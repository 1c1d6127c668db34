/*
 * Thumbnail entries with lookup by key.
 */
package app.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ThumbnailList extends ArrayList<ThumbnailEntry> {

	/**
	 * Scans backwards, so the last-added entry for a key wins; null if none.
	 */
	public Bitmap findBitmap(String url) {
		for (int i=size()-1; i>-1; i--)
		{
			ThumbnailEntry entry = get(i);
			if (url.equals(entry.key))
				return entry.bitmap;
		}
		return null;
	}

}
