// Stand-in for jlibtorrent's swig file_completed_alert: every piece of one file is there.
package com.frostwire.jlibtorrent.swig;

public class file_completed_alert extends torrent_alert {
    public static final int alert_type = 3;

    private final int index;

    file_completed_alert(torrent_handle h, int index) {
        super(h);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return torrent_name() + ": file " + index + " finished downloading";
    }
}
