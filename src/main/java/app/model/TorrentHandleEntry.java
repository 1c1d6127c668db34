/*
 * Immutable pairing of a jlibtorrent swig torrent_handle with a size value.
 */
package app.model;

import com.frostwire.jlibtorrent.swig.torrent_handle;

public class TorrentHandleEntry {
    public final long size;
    public final torrent_handle handle;
    
    public TorrentHandleEntry(torrent_handle handle, long size) {
        this.handle = handle;
        this.size = size;
    }
}
