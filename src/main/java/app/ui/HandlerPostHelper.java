/*
 * Queues a TorrentActionRunnable for the fragment and flag on the given handler's thread.
 */
package app.ui;

import android.os.Handler;

public final class HandlerPostHelper {
    public static void post(PlayerFragment fragment, int flag, Handler handler) {
        handler.post(new TorrentActionRunnable(fragment, flag));
    }
}
