// Stand-in for jlibtorrent's alerts.PieceFinishedAlert: one piece is there and passed its hash check.
package com.frostwire.jlibtorrent.alerts;

import com.frostwire.jlibtorrent.swig.piece_finished_alert;

public final class PieceFinishedAlert extends TorrentAlert<piece_finished_alert> {
    PieceFinishedAlert(piece_finished_alert alert) {
        super(alert);
    }
}
