/*
 * Queue of entries; getPlaylistItem removes the head and returns its playlist item, or wraps its
 * history item in a new one, throwing when empty.
 */
package app.model;

import com.media.library.models.PlaylistItem;

import java.util.ArrayList;

public class PlaylistQueue extends ArrayList<QueueEntry> {
    public PlaylistItem getPlaylistItem() {
        QueueEntry queueEntry = remove(0);

        if (queueEntry.playlistItem != null)
            return queueEntry.playlistItem;
        return new PlaylistItem(queueEntry.historyItem);
    }
}
