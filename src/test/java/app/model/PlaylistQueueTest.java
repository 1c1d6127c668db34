/*
 * Checks that PlaylistQueue hands out QueueEntry objects first in, first out, whether an entry
 * wraps a PlaylistItem directly or through a HistoryItem.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.media.library.models.HistoryItem;
import com.media.library.models.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistQueueTest {

    /** Queued entries are taken in the order they were queued, each once, before the list goes on. */
    @Test
    public void queuedItemsComeOutFirstInOrderAndLeaveTheQueue() {
        PlaylistQueue queue = new PlaylistQueue();
        PlaylistItem listed = new PlaylistItem("/music/a.mp3", "A");
        queue.add(new QueueEntry(listed));
        // The history entry wraps an item with start time 30 and duration 120, which the returned
        // item must keep.
        queue.add(new QueueEntry(new HistoryItem(new PlaylistItem("/music/b.mp3", "B", 30, 120), "2024-01-01 10:05")));

        // assertSame shows that a directly queued item comes back as the same object.
        assertSame(listed, queue.getPlaylistItem());
        // Only the field values are compared here, not identity, for the item taken from the
        // history entry.
        PlaylistItem fromHistory = queue.getPlaylistItem();
        assertEquals("/music/b.mp3", fromHistory.getPath());
        assertEquals("B", fromHistory.getName());
        assertEquals(30, fromHistory.getStartTime());
        assertEquals(120, fromHistory.getDuration());
        // After two takes the queue is empty, so each entry was handed out once.
        assertTrue(queue.isEmpty());
    }
}
