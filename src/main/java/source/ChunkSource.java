package source;

import app.model.ChunkHolder;

/**
 * Makes the chunk of a stream that starts at a byte offset (TorrentStreamer.pieceFactory). The
 * streamer and the range downloads ask it for a new chunk when a read or a seek lands where no
 * chunk is.
 */
public interface ChunkSource {
    ChunkHolder createChunk(long startOffset, boolean autoDownload);
}
