package app.playlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;

import java.net.HttpURLConnection;
import java.net.URL;

import app.model.ThumbnailEntry;

/**
 * Loads an image of a feed description off the main thread for RssFeedAdapter.getDrawable. The
 * bitmap goes into the adapter's image cache and into the placeholder drawable the description
 * holds, and the list is redrawn so the text takes the image's size.
 */
public final class DescriptionImageTask implements Runnable {
	public final RssFeedAdapter adapter;
	public final String url;
	public final LevelListDrawable drawable;

	public DescriptionImageTask(RssFeedAdapter adapter, String url, LevelListDrawable drawable) {
		this.adapter = adapter;
		this.url = url;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		HttpURLConnection connection = null;
		try {
			// Same request as the item images (ImageLoadTask): redirects followed, 15 s limits.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("GET");
			connection.connect();
			if (connection.getResponseCode() != 200) {
				throw new Exception(connection.getResponseMessage());
			}
			final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
			connection.disconnect();
			if (bitmap == null) {
				return;
			}
			adapter.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					adapter.imageCache.add(new ThumbnailEntry(url, bitmap));
					// Evicted bitmaps are not recycled: a description drawable may still show one.
					if (adapter.imageCache.size() > 15) {
						adapter.imageCache.remove(0);
					}
					drawable.addLevel(1, 1, new BitmapDrawable(bitmap));
					drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					drawable.setLevel(1);
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
