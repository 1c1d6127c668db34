// Stand-in for jlibtorrent's swig piece_finished_alert: one piece is there and passed its hash check.
package com.frostwire.jlibtorrent.swig;

public class piece_finished_alert extends torrent_alert {
    public static final int alert_type = 6;

    private final int piece;

    piece_finished_alert(torrent_handle h, int piece) {
        super(h);
        this.piece = piece;
    }

    public int getPiece_index() {
        return piece;
    }

    @Override
    public int type() {
        return alert_type;
    }

    @Override
    public String message() {
        return torrent_name() + ": piece " + piece + " finished downloading";
    }
}
