/*
 * Applies a downloaded cover bitmap to an RSS feed row, run through the adapter's main handler
 * after ImageLoadTask has fetched the image. The row is touched only if its label still matches
 * the provider. A match adds the bitmap to the adapter's shared image cache, which is held to 15
 * entries by dropping and recycling the oldest.
 */
package app.playlist;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import app.feed.LabelProvider;
import app.model.ThumbnailEntry;

public final class CoverUpdateRunnable implements Runnable {

    public final RssFeedAdapter adapter;

    public final TextView textView;

    public final String url;
    public final Bitmap bitmap;

    public final ImageView imageView;
    public final LabelProvider labelProvider;

    public CoverUpdateRunnable(RssFeedAdapter rssFeedAdapter, TextView textView, LabelProvider labelProvider, String str, Bitmap bitmap, ImageView imageView) {
        this.adapter = rssFeedAdapter;
        this.textView = textView;
        this.labelProvider = labelProvider;
        this.url = str;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RssFeedAdapter rssFeedAdapter = this.adapter;
        TextView textView = this.textView;
        LabelProvider labelProvider = this.labelProvider;
        String str = this.url;
        Bitmap bitmap = this.bitmap;
        ImageView imageView = this.imageView;
        rssFeedAdapter.getClass();
        // only apply the cover if the row still shows the same item
        if (textView.getText().toString().equals(labelProvider.getLabel())) {
            // New entries go to the end of the list, so index 0 is always the oldest.
            rssFeedAdapter.imageCache.add(new ThumbnailEntry(str, bitmap));
            imageView.setImageBitmap(bitmap);
            // When the 16th entry is added, entry 0 is removed and its bitmap recycled, after
            // which that bitmap can no longer be drawn.
            if (rssFeedAdapter.imageCache.size() > 15) {
                rssFeedAdapter.imageCache.remove(0).bitmap.recycle();
            }
        }
    }
}
