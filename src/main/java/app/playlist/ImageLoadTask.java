/*
 * A single Runnable handles four image jobs, picked by constructor through a kind code. Kinds 0 to
 * 2 put an already-decoded cover on a queue or history row, but only if the row text still starts
 * with the item's name; the bitmap then goes into the owning adapter's cache, capped at 30 by
 * recycling the oldest. Kind 3 downloads an image URL for an RSS feed row, decodes it and posts a
 * CoverUpdateRunnable to the adapter's main handler, which does the row check and caching on the
 * main thread.
 */
package app.playlist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.feed.LabelProvider;
import app.model.ThumbnailEntry;

public final class ImageLoadTask implements Runnable {
    /**
     * 0 queue history item, 1 queue playlist item, 2 history item, 3 RSS download.
     */
    public final int kind;

    public final Object owner;

    public final TextView textView;
    /**
     * For kinds 0 to 2 this is the model item and extra is the bitmap; for kind 3 this is the URL
     * string and extra is the LabelProvider.
     */
    public final Object source;

    public final Object extra;
    public final ImageView imageView;

    public ImageLoadTask(QueueAdapter queueAdapter, TextView textView, HistoryItem historyItem, Bitmap bitmap, ImageView imageView) {
        this.kind = 0;
        this.owner = queueAdapter;
        this.textView = textView;
        this.source = historyItem;
        this.extra = bitmap;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bitmap bitmap;
        Bitmap bitmap2;
        Bitmap bitmap3;
        switch (this.kind) {
            case 0:
                QueueAdapter queueAdapter = (QueueAdapter) this.owner;
                TextView textView = this.textView;
                HistoryItem historyItem = (HistoryItem) this.source;
                bitmap = (Bitmap) this.extra;
                ImageView imageView = this.imageView;
                queueAdapter.getClass();
                // startsWith lets row text that begins with the name still match; a recycled row
                // now showing another item is left alone and the bitmap is not cached.
                if (textView.getText().toString().startsWith(historyItem.getName())) {
                    queueAdapter.imageCache.add(new ThumbnailEntry(historyItem.getCover(), bitmap));
                    imageView.setImageBitmap(bitmap);
                    // Adding the 31st entry removes entry 0 and recycles its bitmap.
                    if (queueAdapter.imageCache.size() > 30) {
                        queueAdapter.imageCache.remove(0).bitmap.recycle();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                QueueAdapter queueAdapter2 = (QueueAdapter) this.owner;
                TextView textView2 = this.textView;
                PlaylistItem playlistItem = (PlaylistItem) this.source;
                bitmap2 = (Bitmap) this.extra;
                ImageView imageView2 = this.imageView;
                queueAdapter2.getClass();
                // Both queue kinds share queueAdapter's imageCache, so history and playlist covers
                // count toward the same limit of 30.
                if (textView2.getText().toString().startsWith(playlistItem.getName())) {
                    queueAdapter2.imageCache.add(new ThumbnailEntry(playlistItem.getCover(), bitmap2));
                    imageView2.setImageBitmap(bitmap2);
                    if (queueAdapter2.imageCache.size() > 30) {
                        queueAdapter2.imageCache.remove(0).bitmap.recycle();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                HistoryAdapter historyAdapter = (HistoryAdapter) this.owner;
                TextView textView3 = this.textView;
                HistoryItem historyItem2 = (HistoryItem) this.source;
                bitmap3 = (Bitmap) this.extra;
                ImageView imageView3 = this.imageView;
                int i = HistoryAdapter.NONE;
                historyAdapter.getClass();
                if (textView3.getText().toString().startsWith(historyItem2.getName())) {
                    // History rows keep their own bitmapCache with the same cap of 30.
                    historyAdapter.bitmapCache.add(new ThumbnailEntry(historyItem2.getCover(), bitmap3));
                    imageView3.setImageBitmap(bitmap3);
                    if (historyAdapter.bitmapCache.size() > 30) {
                        historyAdapter.bitmapCache.remove(0).bitmap.recycle();
                        return;
                    }
                    return;
                }
                return;
            default:
                // Kind 3 does blocking network I/O, which Android forbids on the main thread, so
                // only the view update is posted back there.
                RssFeedAdapter rssFeedAdapter = (RssFeedAdapter) this.owner;
                String str = (String) this.source;
                TextView textView4 = this.textView;
                LabelProvider labelProvider = (LabelProvider) this.extra;
                ImageView imageView4 = this.imageView;
                int i2 = RssFeedAdapter.DEFAULT_INDEX;
                rssFeedAdapter.getClass();
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
                    httpURLConnection.setInstanceFollowRedirects(true);
                    // Connecting and reading each give up after 15 seconds, which ends in the
                    // catch block.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.connect();
                    // Any status other than 200 becomes an exception carrying the response
                    // message.
                    if (httpURLConnection.getResponseCode() == 200) {
                        Bitmap decodeStream;
                        try (InputStream inputStream = httpURLConnection.getInputStream()) {
                            decodeStream = BitmapFactory.decodeStream(inputStream);
                        }
                        // decodeStream gives null for data it cannot decode; then nothing is
                        // posted and the row keeps its current image.
                        if (decodeStream != null) {
                            rssFeedAdapter.mainHandler.post(new CoverUpdateRunnable(rssFeedAdapter, textView4, labelProvider, str, decodeStream, imageView4));
                            return;
                        }
                        return;
                    }
                    throw new Exception(httpURLConnection.getResponseMessage());
                } catch (Exception e) {
                    // Failures are only printed; the row is not updated.
                    e.printStackTrace();
                    return;
                } finally {
                    // Runs on every path, including the returns inside the try.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
        }
    }

    public ImageLoadTask(HistoryAdapter historyAdapter, TextView textView, HistoryItem historyItem, Bitmap bitmap, ImageView imageView) {
        this.kind = 2;
        this.owner = historyAdapter;
        this.textView = textView;
        this.source = historyItem;
        this.extra = bitmap;
        this.imageView = imageView;
    }

    /**
     * Unlike the other constructors, the URL comes before the text view here.
     */
    public ImageLoadTask(RssFeedAdapter rssFeedAdapter, String str, TextView textView, LabelProvider labelProvider, ImageView imageView) {
        this.kind = 3;
        this.owner = rssFeedAdapter;
        this.source = str;
        this.textView = textView;
        this.extra = labelProvider;
        this.imageView = imageView;
    }

    public ImageLoadTask(QueueAdapter queueAdapter, TextView textView, PlaylistItem playlistItem, Bitmap bitmap, ImageView imageView) {
        this.kind = 1;
        this.owner = queueAdapter;
        this.textView = textView;
        this.source = playlistItem;
        this.extra = bitmap;
        this.imageView = imageView;
    }
}
