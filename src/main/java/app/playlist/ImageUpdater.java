/*
 * Runnable that, when run, sets the target image view's drawable to the source adapter's default
 * icon.
 */
package app.playlist;

import android.widget.ImageView;

public final class ImageUpdater implements Runnable {
    public final int mode;
    public final PlaylistItemAdapter source;
    public final ImageView target;

    public ImageUpdater(PlaylistItemAdapter source, ImageView target, int mode) {
        this.mode = mode;
        this.source = source;
        this.target = target;
    }

    @Override
    public final void run() {
        // All three branches do the same thing, so the mode value does not change the result; the
        // icon is read from the adapter when run, not when constructed.
        switch (mode) {
            case 0:
                ImageView view = target;
                PlaylistItemAdapter adapter = source;
                view.setImageDrawable(adapter.defaultIcon);
                return;
            case 1:
                ImageView view2 = target;
                PlaylistItemAdapter adapter2 = source;
                view2.setImageDrawable(adapter2.defaultIcon);
                return;
            default:
                ImageView view3 = target;
                PlaylistItemAdapter adapter3 = source;
                view3.setImageDrawable(adapter3.defaultIcon);
                return;
        }
    }
}
