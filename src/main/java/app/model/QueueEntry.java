/*
 * Queue element holding one of a playlist item or a history item, depending on the constructor
 * used, with the other null, plus a mutable marked flag.
 */
package app.model;

import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;

public class QueueEntry {
    public final PlaylistItem playlistItem;
    public final HistoryItem historyItem;
    public boolean marked;

    public QueueEntry(PlaylistItem playlistItem) {
        this.playlistItem = playlistItem;
        this.historyItem = null;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public QueueEntry(HistoryItem historyItem) {
        this.playlistItem = null;
        this.historyItem = historyItem;
    }
}
