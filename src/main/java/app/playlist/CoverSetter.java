/*
 * Runs on the main thread after a cover has been decoded. It shows the bitmap only if the row's
 * TextView still begins with the label getView builds for this position and item. In that case it
 * also caches the bitmap in the adapter's shared bitmapCache, which it keeps bounded.
 */
package app.playlist;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.ThumbnailEntry;

import com.media.library.models.PlaylistItem;

public final class CoverSetter
implements Runnable {

    public final PlaylistItemAdapter adapter;
    public final TextView textView;
    public final int position;
    public final PlaylistItem item;
    public final Bitmap bitmap;
    public final ImageView imageView;

    public CoverSetter(PlaylistItemAdapter adapter, TextView textView, int position, PlaylistItem item, Bitmap bitmap, ImageView imageView) {
        this.adapter = adapter;
        this.textView = textView;
        this.position = position;
        this.item = item;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        String name = textView.getText().toString();
        // the view may have been recycled for another item meanwhile
        if (name.startsWith((adapter.numbered ? (position + 1) + ". " : "") + item.getName())) {
            adapter.bitmapCache.add(new ThumbnailEntry(item.getCover(), bitmap));
            imageView.setImageBitmap(bitmap);
            // The cache is capped at 30 entries: the add that makes 31 evicts the oldest entry
            // (index 0) and recycles its bitmap.
            if (adapter.bitmapCache.size() > 30) {
                adapter.bitmapCache.remove(0).bitmap.recycle();
            }
        }
    }

}
