// Stand-in for jlibtorrent's swig torrent_alert: an alert about one torrent.
package com.frostwire.jlibtorrent.swig;

public abstract class torrent_alert extends alert {
    private final torrent_handle handle;

    torrent_alert(torrent_handle handle) {
        this.handle = handle;
    }

    public torrent_handle getHandle() {
        return handle;
    }

    String torrent_name() {
        return handle.info_hash().to_hex();
    }
}
