// Stand-in for jlibtorrent's TorrentHandle: wraps a swig torrent_handle.
package com.frostwire.jlibtorrent;

import com.frostwire.jlibtorrent.swig.torrent_handle;

public final class TorrentHandle {
    private final torrent_handle th;

    public TorrentHandle(torrent_handle th) {
        this.th = th;
    }

    public torrent_handle swig() {
        return th;
    }

    public boolean isValid() {
        return th.is_valid();
    }

    public Sha1Hash infoHash() {
        return new Sha1Hash(th.info_hash());
    }
}
