// Stand-in for jlibtorrent's alerts.TorrentFinishedAlert: the torrent has every wanted piece.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.torrent_finished_alert;

public final class TorrentFinishedAlert extends TorrentAlert<torrent_finished_alert> {
    TorrentFinishedAlert(torrent_finished_alert alert) {
        super(alert);
    }
}
