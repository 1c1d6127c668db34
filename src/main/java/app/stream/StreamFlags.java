package app.stream;

import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;

/**
 * The torrent flags of a streamed torrent: it downloads its pieces in order (sequential_download)
 * and keeps to the blocklists (apply_ip_filter). A torrent already in the session that is reused
 * for a stream leaves upload-only mode and the session's queue (auto_managed) first.
 */
public final class StreamFlags {
    public static final torrent_flags_t STREAM_PRIMARY = torrent_flags_t.from_int(1L << 9);
    public static final torrent_flags_t STREAM_SECONDARY = torrent_flags_t.from_int(1L << 3);
    public static final torrent_flags_t CLEARED_ON_RESUME = TorrentFlags.UPLOAD_MODE.or_(TorrentFlags.AUTO_MANAGED);

    private StreamFlags() {
    }
}
