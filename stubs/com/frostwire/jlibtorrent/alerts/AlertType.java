// Stand-in for jlibtorrent's alerts.AlertType: the kinds of alert the stand-in session posts, each with its swig alert type.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.dht_mutable_item_alert;
import com.frostwire.jlibtorrent.swig.dht_put_alert;
import com.frostwire.jlibtorrent.swig.external_ip_alert;
import com.frostwire.jlibtorrent.swig.file_completed_alert;
import com.frostwire.jlibtorrent.swig.piece_finished_alert;
import com.frostwire.jlibtorrent.swig.state_changed_alert;
import com.frostwire.jlibtorrent.swig.torrent_checked_alert;
import com.frostwire.jlibtorrent.swig.torrent_finished_alert;

public enum AlertType {
    TORRENT_FINISHED(torrent_finished_alert.alert_type),
    TORRENT_CHECKED(torrent_checked_alert.alert_type),
    FILE_COMPLETED(file_completed_alert.alert_type),
    STATE_CHANGED(state_changed_alert.alert_type),
    EXTERNAL_IP(external_ip_alert.alert_type),
    PIECE_FINISHED(piece_finished_alert.alert_type),
    DHT_PUT(dht_put_alert.alert_type),
    DHT_MUTABLE_ITEM(dht_mutable_item_alert.alert_type);

    private final int swigValue;

    AlertType(int swigValue) {
        this.swigValue = swigValue;
    }

    public int swig() {
        return swigValue;
    }

    public static AlertType fromSwig(int swigValue) {
        for (AlertType t : values()) {
            if (t.swigValue == swigValue) {
                return t;
            }
        }
        // An alert type outside these eight throws here; jlibtorrent's AlertType names many more
        // kinds and maps unlisted ones to an UNKNOWN value.
        throw new IllegalArgumentException("no alert type " + swigValue);
    }
}
