package app.stream;

import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_info;

/**
 * The torrent a stream plays one file of: its info hash (hex), the streamed file's index and the
 * session's handle, set once the torrent is added. TorrentStreamer, ChunkList and AlertHandler
 * move the piece deadlines and the sequential start through the handle.
 */
public class PieceScheduler {
    public torrent_handle handle;
    public final String infoHash;
    public int fileIndex;

    public PieceScheduler(String infoHash, int fileIndex) {
        this.infoHash = infoHash;
        this.fileIndex = fileIndex;
    }

    /** True once the session holds the torrent (the handle is set and valid). */
    public boolean isValid() {
        return handle != null && handle.is_valid();
    }

    /** The torrent's metadata as the session holds it (value is a torrent_info). */
    public Info infoHolder() {
        return new Info(handle.torrent_file_ptr());
    }

    public static final class Info {
        public final Object value;

        public Info(torrent_info value) {
            this.value = value;
        }
    }
}
