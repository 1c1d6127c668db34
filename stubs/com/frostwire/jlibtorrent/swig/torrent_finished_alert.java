// Stand-in for jlibtorrent's swig torrent_finished_alert: the torrent has every wanted piece.
package com.frostwire.jlibtorrent.swig;

public class torrent_finished_alert extends torrent_alert {
    public static final int alert_type = 1;

    torrent_finished_alert(torrent_handle h) {
        super(h);
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return torrent_name() + " torrent finished downloading";
    }
}
