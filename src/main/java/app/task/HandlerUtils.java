/*
 * Posts a TorrentUpdateToastRunnable built from the callback and type to the handler's queue, so
 * it runs later on that handler's thread.
 */
package app.task;

import android.os.Handler;

import app.ui.PlayerFragment;
import app.ui.TorrentUpdateToastRunnable;

public final class HandlerUtils {
    public static void postTask(PlayerFragment.PlaylistCallback target, int type, Handler handler) {
        handler.post(new TorrentUpdateToastRunnable(target, type));
    }
}
