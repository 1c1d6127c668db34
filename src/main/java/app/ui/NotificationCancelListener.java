/*
 * Piece-hashing progress listener for a torrent-creation task. On each progress call it compares
 * the task's cancelledId with its own notificationId. On a match it clears a notification and
 * throws a RuntimeException, which leaves the callback and the hashing call that invoked it.
 */
package app.ui;

import android.app.NotificationManager;

import com.frostwire.jlibtorrent.swig.set_piece_hashes_listener;

public class NotificationCancelListener extends set_piece_hashes_listener {
    public final PlayerFragment.TorrentCreateTask owner;
    public final int notificationId;
    public final NotificationManager notificationManager;


    public NotificationCancelListener(PlayerFragment.TorrentCreateTask owner, int notificationId, NotificationManager notificationManager) {
        this.notificationId = notificationId;
        this.notificationManager = notificationManager;
        this.owner = owner;
    }

    @Override
    public void progress(int i) {
        // aborts hashing once this task has been cancelled
        if (this.notificationId == this.owner.cancelledId) {
            // The cleared notification is offset by two from the id; e.g. id 5 clears notification
            // 7.
            this.notificationManager.cancel(this.notificationId + 2);
            throw new RuntimeException(new Exception());
        }
    }
}
