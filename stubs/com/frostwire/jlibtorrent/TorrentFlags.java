// Stand-in for jlibtorrent's TorrentFlags: the torrent flags the app sets and reads.
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.torrent_flags_t;

public final class TorrentFlags {
    public static final torrent_flags_t SEED_MODE = torrent_flags_t.from_int(1L);
    public static final torrent_flags_t UPLOAD_MODE = torrent_flags_t.from_int(1L << 1);
    public static final torrent_flags_t PAUSED = torrent_flags_t.from_int(1L << 4);
    public static final torrent_flags_t AUTO_MANAGED = torrent_flags_t.from_int(1L << 5);

    private TorrentFlags() {
    }
}
