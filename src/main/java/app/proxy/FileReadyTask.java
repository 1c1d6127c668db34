package app.proxy;

import app.model.MediaSource;
import app.ui.PlaylistEntry;
import app.ui.PlaylistSeekTask;

/**
 * Posted by TorrentStreamer when every piece of the streamed torrent file is already present and
 * the file is back under its original path (filePath, inside the torrent): the item shows as
 * whole in the cache and plays from the local server at once, as PIECE_FINISHED does once enough
 * is buffered.
 */
public final class FileReadyTask implements Runnable {
    public final TorrentStreamer streamer;
    public final String filePath;
    public final MediaSource params;

    public FileReadyTask(TorrentStreamer streamer, String filePath, MediaSource params) {
        this.streamer = streamer;
        this.filePath = filePath;
        this.params = params;
    }

    @Override
    public void run() {
        PlaylistEntry p = params.playlistEntry;
        p.owner.handlePathEvent(p.item.getPath(), false, true, true);
        new PlaylistSeekTask(p.owner, p.listener, p.checked, p.item).run();
    }
}
