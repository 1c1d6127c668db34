package app.playback;

import app.proxy.TorrentStreamer;

/**
 * Where a torrent-streamed file starts inside its torrent: the streamer that plays it and the
 * file's byte offset, which ChunkList uses to move piece deadlines to the chunk being read.
 */
public class PlaybackPosition {
    public final Object streamer;
    public final long fileOffset;

    public PlaybackPosition(TorrentStreamer streamer, long fileOffset) {
        this.streamer = streamer;
        this.fileOffset = fileOffset;
    }
}
