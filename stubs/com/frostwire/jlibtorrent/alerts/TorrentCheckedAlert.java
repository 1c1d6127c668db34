// Stand-in for jlibtorrent's alerts.TorrentCheckedAlert: the check of the torrent's data has ended.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.torrent_checked_alert;

public final class TorrentCheckedAlert extends TorrentAlert<torrent_checked_alert> {
    TorrentCheckedAlert(torrent_checked_alert alert) {
        super(alert);
    }
}
