/*
 * Shows the message of a stored exception as a short Toast on the activity of the callback's
 * fragment. The type chosen at construction picks a branch, and all three branches show the same
 * Toast. The Toast is skipped when the fragment has no activity.
 */
package app.ui;

import android.widget.Toast;

public final class ErrorToastRunnable implements Runnable {
    public final Exception exception;
    public final PlayerFragment.PlaylistCallback task;
    public final int type;


    public ErrorToastRunnable(PlayerFragment.PlaylistCallback task, Exception exc, int i) {
        this.type = i;
        this.task = task;
        this.exception = exc;
    }

    @Override
    public final void run() {
        if (type == 0) {
            PlayerFragment.PlaylistCallback callback = task;
            Exception exc = exception;
            // getActivity() returns null once the fragment is detached, and that case is skipped.
            if (callback.fragment.getActivity() != null) {
                Toast.makeText(callback.fragment.getActivity(), exc.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (type == 1) {
            PlayerFragment.PlaylistCallback callback2 = task;
            Exception exc2 = exception;
            if (callback2.fragment.getActivity() != null) {
                Toast.makeText(callback2.fragment.getActivity(), exc2.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            PlayerFragment.PlaylistCallback callback3 = task;
            Exception exc3 = exception;
            if (callback3.fragment.getActivity() != null) {
                Toast.makeText(callback3.fragment.getActivity(), exc3.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
