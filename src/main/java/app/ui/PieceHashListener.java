/*
 * Listens to hashing progress from jlibtorrent's set_piece_hashes and uses it only as a
 * cancellation check, ignoring the progress value. On each report it compares this task's
 * notificationId with the shared cancelledId on the PlaylistCallback; on a match it cancels a
 * notification and throws out of the callback.
 */
package app.ui;

import android.app.NotificationManager;

import com.frostwire.jlibtorrent.swig.set_piece_hashes_listener;

public class PieceHashListener extends set_piece_hashes_listener {

    public final PlayerFragment.PlaylistCallback outer;
    public final int notificationId;
    public final NotificationManager notificationManager;

    @Override
    public void progress(int progress) {
        PlayerFragment.PlaylistCallback callback = this.outer;
        // When this task was cancelled, drop its notification and abort hashing by throwing.
        if (this.notificationId == callback.cancelledId) {
            // The id cancelled is notificationId plus two, so this offset must agree with the id
            // under which that notification was posted, or it stays visible.
            this.notificationManager.cancel(this.notificationId + 2);
            throw new RuntimeException(new Exception());
        }
    }

    public PieceHashListener(PlayerFragment.PlaylistCallback outer, int notificationId, NotificationManager notificationManager) {
        this.outer = outer;
        this.notificationId = notificationId;
        this.notificationManager = notificationManager;
    }
}
