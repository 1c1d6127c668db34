// Stand-in for jlibtorrent's swig torrent_checked_alert: the check of the data at the save path has ended.
package com.frostwire.jlibtorrent.swig;

public class torrent_checked_alert extends torrent_alert {
    public static final int alert_type = 2;

    torrent_checked_alert(torrent_handle h) {
        super(h);
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return torrent_name() + " checked";
    }
}
