/*
 * Decodes a playlist item's cover image file on a background thread, using the adapter's shared
 * decode options, and reports the outcome through the adapter's main-looper handler. A successful
 * decode posts a CoverSetter that carries the bitmap. A null decode result, a thrown error and a
 * missing file each post an ImageUpdater with its own code (0, 1 and 2).
 */
package app.playlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.library.models.PlaylistItem;

import java.io.File;

public final class CoverDecoder
implements Runnable {

    public final PlaylistItemAdapter adapter;
    public final PlaylistItem item;
    public final TextView textView;
    public final int position;
    public final ImageView imageView;

    public CoverDecoder(PlaylistItemAdapter adapter, PlaylistItem item, TextView textView, int position, ImageView imageView) {
        this.adapter = adapter;
        this.item = item;
        this.textView = textView;
        this.position = position;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        // item.getCover() must not be null here; getView only starts this thread after checking
        // that.
        if ((new File(item.getCover())).exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(item.getCover(), adapter.decodeOptions);
                if (bitmap != null) {
                    adapter.handler.post(new CoverSetter(adapter, textView, position, item, bitmap, imageView));
                } else {
                    adapter.handler.post(new ImageUpdater(adapter, imageView, 0));
                }
            } catch (Throwable ignored) {
                adapter.handler.post(new ImageUpdater(adapter, imageView, 1));
            }
        } else {
            adapter.handler.post(new ImageUpdater(adapter, imageView, 2));
        }
    }

}
