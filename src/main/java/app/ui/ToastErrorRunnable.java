/*
 * Shows an exception's message in a long toast, using the activity of the player fragment reached
 * through the clipboard listener's outer listener. Both kind branches do the same thing. Toast
 * needs a thread with a Looper, so this runnable has to run on one.
 */
package app.ui;

import android.widget.Toast;

public final class ToastErrorRunnable implements Runnable {
    public final int kind;
    public final PlayerFragment.LinkHandler.ClipboardListener ownerRef;
    public final Exception error;

    public ToastErrorRunnable(PlayerFragment.LinkHandler.ClipboardListener ownerRef, Exception error, int kind) {
        this.kind = kind;
        this.ownerRef = ownerRef;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // getActivity returns null once the fragment is detached, so the toast needs the
                // fragment to still be attached.
                Toast.makeText(this.ownerRef.outerListener.player.getActivity(), this.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                Toast.makeText(this.ownerRef.outerListener.player.getActivity(), this.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
