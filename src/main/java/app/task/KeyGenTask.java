/*
 * Loads one cover image and hands the result to the list adapter that asked for it. Each
 * constructor pairs an adapter with an item, and both are kept as plain Objects. run and loaded
 * then tell the pair apart with instanceof checks. The decode runs on the calling thread, using
 * the adapter's decode options. The result reaches the UI through the adapter's handler: either
 * the bitmap via loaded, or an outcome code for the fallback runnable.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;

import java.io.File;

import app.playlist.HistoryAdapter;
import app.playlist.ImageDrawableUpdater;
import app.playlist.ImageLoadTask;
import app.playlist.ImageSetRunnable;
import app.playlist.QueueAdapter;

/**
 * Cover loader of the queue and history lists: runs on its own thread, decodes the item's cover
 * file and posts the result to the adapter's main-thread handler (ImageLoadTask sets the bitmap;
 * on a missing file, an empty decode or an error the default cover is set instead).
 */
public final class KeyGenTask implements Runnable {
    /**
     * Typed as Object so a single class serves the three adapter and item pairings the
     * constructors accept.
     */
    public final Object adapter;
    public final Object item;
    public final TextView textView;
    public final ImageView imageView;

    public KeyGenTask(HistoryAdapter adapter, HistoryItem item, TextView textView, ImageView imageView) {
        this.adapter = adapter;
        this.item = item;
        this.textView = textView;
        this.imageView = imageView;
    }

    public KeyGenTask(QueueAdapter adapter, PlaylistItem item, TextView textView, ImageView imageView) {
        this.adapter = adapter;
        this.item = item;
        this.textView = textView;
        this.imageView = imageView;
    }

    public KeyGenTask(QueueAdapter adapter, HistoryItem item, TextView textView, ImageView imageView) {
        this.adapter = adapter;
        this.item = item;
        this.textView = textView;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // A history entry and a queue entry each carry their own cover path, so it is read from
        // whichever type the item is.
        String cover = item instanceof PlaylistItem ? ((PlaylistItem) item).getCover() : ((HistoryItem) item).getCover();
        BitmapFactory.Options options;
        Handler handler;
        if (adapter instanceof HistoryAdapter) {
            options = ((HistoryAdapter) adapter).decodeOptions;
            handler = ((HistoryAdapter) adapter).mainHandler;
        } else {
            options = ((QueueAdapter) adapter).decodeOptions;
            handler = ((QueueAdapter) adapter).mainHandler;
        }
        // Outcome 0: the decode gave null, 1: it threw (out of memory included), 2: no such file.
        int outcome;
        if (new File(cover).exists()) {
            try {
                // Throwable is caught so that an OutOfMemoryError on a large cover falls back to
                // the default cover instead of ending the thread.
                Bitmap bitmap = BitmapFactory.decodeFile(cover, options);
                if (bitmap != null) {
                    handler.post(loaded(bitmap));
                    // Returning here stops the fallback runnable from also being posted after a
                    // good decode.
                    return;
                }
                outcome = 0;
            } catch (Throwable ignored) {
                outcome = 1;
            }
        } else {
            outcome = 2;
        }
        if (adapter instanceof HistoryAdapter) {
            handler.post(new ImageDrawableUpdater((HistoryAdapter) adapter, imageView, outcome));
        } else {
            // The queue adapter gets a single code range for both item kinds: 0–2 for a
            // PlaylistItem and 3–5 for a HistoryItem. For example, a missing file for a history
            // entry gives 2 + 3 = 5.
            handler.post(new ImageSetRunnable((QueueAdapter) adapter, imageView, item instanceof PlaylistItem ? outcome : outcome + 3));
        }
    }

    /**
     * This picks the ImageLoadTask constructor that matches the adapter and item pairing.
     */
    public final Runnable loaded(Bitmap bitmap) {
        if (adapter instanceof HistoryAdapter) {
            return new ImageLoadTask((HistoryAdapter) adapter, textView, (HistoryItem) item, bitmap, imageView);
        }
        if (item instanceof PlaylistItem) {
            return new ImageLoadTask((QueueAdapter) adapter, textView, (PlaylistItem) item, bitmap, imageView);
        }
        return new ImageLoadTask((QueueAdapter) adapter, textView, (HistoryItem) item, bitmap, imageView);
    }
}
