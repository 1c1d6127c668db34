// Stand-in for jlibtorrent's swig torrent_flags_t, a bit set of torrent flags (see TorrentFlags).
package com.frostwire.jlibtorrent.swig;

public class torrent_flags_t {
    final long bits;

    private torrent_flags_t(long bits) {
        this.bits = bits;
    }

    public static torrent_flags_t from_int(long bits) {
        return new torrent_flags_t(bits);
    }

    public torrent_flags_t or_(torrent_flags_t other) {
        return new torrent_flags_t(bits | other.bits);
    }

    public torrent_flags_t and_(torrent_flags_t other) {
        return new torrent_flags_t(bits & other.bits);
    }

    public boolean nonZero() {
        return bits != 0;
    }

    torrent_flags_t without(torrent_flags_t other) {
        return new torrent_flags_t(bits & ~other.bits);
    }
}
