/*
 * Sets the queue adapter's default audio cover on an image view, wrapped as a Runnable so it can
 * be posted and run later. The kind value is stored and switched on, but every case, the default
 * included, applies the same audioCoverDefault drawable, so all kinds give the same result.
 */
package app.playlist;

import android.widget.ImageView;

public final class ImageSetRunnable implements Runnable {
    public final int kind;

    public final QueueAdapter adapter;

    public final ImageView imageView;

    public ImageSetRunnable(QueueAdapter queueAdapter, ImageView imageView, int kind) {
        this.kind = kind;
        this.adapter = queueAdapter;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The drawable is read from the adapter when run executes, not when the runnable
                // is built.
                this.imageView.setImageDrawable(this.adapter.audioCoverDefault);
                return;
            case 1:
                this.imageView.setImageDrawable(this.adapter.audioCoverDefault);
                return;
            case 2:
                this.imageView.setImageDrawable(this.adapter.audioCoverDefault);
                return;
            case 3:
                this.imageView.setImageDrawable(this.adapter.audioCoverDefault);
                return;
            case 4:
                this.imageView.setImageDrawable(this.adapter.audioCoverDefault);
                return;
            default:
                this.imageView.setImageDrawable(this.adapter.audioCoverDefault);
                return;
        }
    }
}
