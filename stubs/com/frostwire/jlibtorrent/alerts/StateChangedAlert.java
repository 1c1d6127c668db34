// Stand-in for jlibtorrent's alerts.StateChangedAlert: the torrent moved to another state.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.state_changed_alert;
import com.frostwire.jlibtorrent.TorrentStatus;

public final class StateChangedAlert extends TorrentAlert<state_changed_alert> {
    StateChangedAlert(state_changed_alert alert) {
        super(alert);
    }

    public TorrentStatus.State state() {
        return TorrentStatus.State.fromSwig(alert.getState());
    }
}
