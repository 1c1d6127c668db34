// Stand-in for jlibtorrent's swig state_changed_alert: the torrent moved to another state.
package com.frostwire.jlibtorrent.swig;

public class state_changed_alert extends torrent_alert {
    public static final int alert_type = 4;

    private final int prev;
    private final int state;

    state_changed_alert(torrent_handle h, int prev, int state) {
        super(h);
        this.prev = prev;
        this.state = state;
    }

    /** The new state, numbered as TorrentStatus.State. */
    public int getState() {
        return state;
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return torrent_name() + ": state changed from " + prev + " to " + state;
    }
}
