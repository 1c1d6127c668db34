// Stand-in for jlibtorrent's alerts.Alerts: cast() wraps a swig alert in the alert class of its type.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.alert;
import com.frostwire.jlibtorrent.swig.dht_mutable_item_alert;
import com.frostwire.jlibtorrent.swig.dht_put_alert;
import com.frostwire.jlibtorrent.swig.external_ip_alert;
import com.frostwire.jlibtorrent.swig.file_completed_alert;
import com.frostwire.jlibtorrent.swig.piece_finished_alert;
import com.frostwire.jlibtorrent.swig.state_changed_alert;
import com.frostwire.jlibtorrent.swig.torrent_checked_alert;
import com.frostwire.jlibtorrent.swig.torrent_finished_alert;

public final class Alerts {
    private Alerts() {
    }

    public static Alert<?> cast(alert a) {
        switch (AlertType.fromSwig(a.type())) {
            case TORRENT_FINISHED:
                return new TorrentFinishedAlert((torrent_finished_alert) a);
            case TORRENT_CHECKED:
                return new TorrentCheckedAlert((torrent_checked_alert) a);
            case FILE_COMPLETED:
                return new FileCompletedAlert((file_completed_alert) a);
            case STATE_CHANGED:
                return new StateChangedAlert((state_changed_alert) a);
            case EXTERNAL_IP:
                return new ExternalIpAlert((external_ip_alert) a);
            case PIECE_FINISHED:
                return new PieceFinishedAlert((piece_finished_alert) a);
            case DHT_PUT:
                return new DhtPutAlert((dht_put_alert) a);
            // A type outside the eight listed has already thrown in fromSwig, so this default
            // serves only DHT_MUTABLE_ITEM; jlibtorrent's cast wraps many more alert kinds.
            default:
                return new DhtMutableItemAlert((dht_mutable_item_alert) a);
        }
    }
}
