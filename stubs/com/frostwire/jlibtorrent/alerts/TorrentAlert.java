// Stand-in for jlibtorrent's alerts.TorrentAlert: an alert about one torrent, with its handle.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.swig.torrent_alert;

public abstract class TorrentAlert<T extends torrent_alert> implements Alert<T> {
    protected final T alert;

    TorrentAlert(T alert) {
        this.alert = alert;
    }

    @Override
    public T swig() {
        return alert;
    }

    public TorrentHandle handle() {
        return new TorrentHandle(alert.getHandle());
    }
}
