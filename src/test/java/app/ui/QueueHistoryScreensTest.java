/*
 * Covers the play history and the queue on a MainActivity whose site is a local folder of three
 * WAV files, with one folder serving as both cache folders. Each file is registered with
 * Robolectric's media player shadow, so playback ends after the stated lengths as the looper is
 * idled forward. History tests play items through and inspect the history screen's export, play
 * and clear. Queue tests check that a queued item plays before the list goes on and work the queue
 * editor by drag, swipe, save and clear. Saved playlists are read back from cache/playlists.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.customViews.QueueListView;
import com.media.library.models.HistoryItem;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.model.QueueEntry;

/** The queue and history jobs, from MainActivity with a folder site of a.wav, b.wav (1 s each) and c.wav (3 s). */
@RunWith(RobolectricTestRunner.class)
public class QueueHistoryScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlayerFragment player;
    String cache;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        media(music, "a.wav", 1000);
        media(music, "b.wav", 1000);
        media(music, "c.wav", 3000);
        cache = tmp.newFolder("cache").getPath();
        Options options = new Options();
        options.setSite(new Site(music.getPath()));
        // The same path for both cache folders, so exported playlists land in cache/playlists.
        options.setCacheFolder(cache, cache);
        controller = MainActivityTest.startWith(options);
        idle(100);
        activity = controller.get();
        player = activity.playerFragment;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** An 8 kHz 8-bit mono WAV of millis length, known to the media player shadow. */
    private static void media(File folder, String name, int millis) throws Exception {
        File file = new File(folder, name);
        // At 8000 samples a second of one byte each, data is 8 bytes per millisecond: 1000 ms
        // gives 8000 data bytes, a 44-byte header and a RIFF size of 36 + 8000 = 8036.
        ByteBuffer b = ByteBuffer.allocate(44 + 8 * millis).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM header: fmt chunk size 16, format 1, one channel, 8000 Hz, byte rate 8000,
        // block align 1, 8 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + 8 * millis).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8 * millis);
        Files.write(file.toPath(), b.array());
        // The shadow does not decode the file; this entry gives it the duration in ms and a
        // preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private AlertDialog dialog() {
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void saveAs(String name) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The ViewGroup check is in the loop condition, so a leaf that is not a ListView falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** a and b play to their ends; c is playing after them. */
    private void playTwo() {
        // a (1 s) and b (1 s) end by 2000 ms; at 2500 ms c (3 s) is about 500 ms in.
        player.playIndex(0);
        idle(2500);
        assertEquals("c.wav", player.currentItem.getName());
    }

    @Test
    public void playingTwoItemsPutsThemInTheHistoryWithTheirDate() {
        playTwo();
        assertEquals(2, player.historyItems.size());
        // The history is newest first: b, which finished last, is at index 0.
        assertEquals("b.wav", player.historyItems.get(0).getName());
        assertEquals("a.wav", player.historyItems.get(1).getName());
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // The add time uses day.month.year followed by hours, minutes and seconds.
        assertTrue(player.historyItems.get(1).getAddTime().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void historyScreenListsExportsPlaysFromItsMenuAndClearsAfterConfirm() throws Exception {
        playTwo();
        player.showMenu();
        ListView menu = listIn(player.menuDialog.getWindow().getDecorView());
        // Row 1 of the main menu opens the history screen, found afterwards by its class-name tag.
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        idle(100);
        HistoryFragment history = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag(HistoryFragment.class.getName());
        assertEquals(2, history.historyList.getAdapter().getCount());

        history.saveAsButton.performClick();
        saveAs("h");
        List<String> lines = Files.readAllLines(new File(cache, "playlists/h.m3u8").toPath());
        assertEquals("#EXTM3U", lines.get(0));
        // The export keeps history order, b then a, each as an #EXTINF line ending in the name
        // followed by its path.
        assertTrue(lines.get(1).startsWith("#EXTINF:") && lines.get(1).endsWith(",b.wav"));
        assertEquals(player.historyItems.get(0).getPath(), lines.get(2));
        assertTrue(lines.get(3).endsWith(",a.wav"));
        assertEquals(player.historyItems.get(1).getPath(), lines.get(4));

        history.historyList.setSwipePosition(1);
        // Swipe position 1 is a in the newest-first list; group 5 order 2 plays it.
        history.onContextItemSelected(new PopupMenu(activity, history.historyList).getMenu().add(5, 0, 2, "play"));
        idle(100);
        assertEquals("a.wav", player.currentItem.getName());
        assertTrue(player.videoView.isPlaying());

        history.clearButton.performClick();
        AlertDialog confirm = dialog();
        // Clearing waits for the confirm dialog; until its positive button is pressed the history
        // is unchanged.
        assertEquals(2, player.historyItems.size());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(player.historyItems.isEmpty());
        assertEquals(View.VISIBLE, history.emptyView.getVisibility());
    }

    @Test
    public void queuedItemsPlayBeforeTheListGoesOn() {
        player.playIndex(0);
        // c queued from the list's item menu
        player.playlistView.setSwipePosition(2);
        // With swipe position 2, row 0 of the item menu adds c to the queue instead of playing it.
        new MenuItemClickListener(player, player.getResources(), new AlertDialog.Builder(activity).create()).onItemClick(null, null, 0, 0);
        assertEquals(1, player.queue.size());

        // a ends at 1000 ms, and the queued c plays instead of b, leaving the queue empty.
        idle(1500);
        assertEquals("c.wav", player.currentItem.getName());
        assertTrue(player.queue.isEmpty());
        // c runs 3 s, ending near 4000 ms, after which the list goes on with b, the item after a.
        idle(3500);
        assertEquals("b.wav", player.currentItem.getName());
    }

    @Test
    public void queueScreenReordersRemovesBySwipeSavesAndClears() throws Exception {
        PlaylistItem a = player.playlistItems.get(0);
        PlaylistItem c = player.playlistItems.get(2);
        player.queue.add(new QueueEntry(a));
        // b is queued as a history item, so later checks read it through historyItem rather than
        // playlistItem.
        player.queue.add(new QueueEntry(new HistoryItem(player.playlistItems.get(1), "x")));
        player.queue.add(new QueueEntry(c));
        player.showQueueControl();
        idle(100);
        QueueListView list = player.editorFragment.queueList;
        // Row height sets the touch points: y = h / 2 is the middle of row 0 and h / 2 + h the
        // middle of row 1.
        int h = list.getChildAt(0).getHeight();

        // a is held (long press) and dragged one row down
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, h / 2, 0));
        // The long-press listener is called directly after ACTION_DOWN to start the drag that the
        // move and up events complete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, h / 2 + h, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, h / 2 + h, 0));
        idle(500);
        assertEquals("b.wav", player.queue.get(0).historyItem.getName());
        assertSame(a, player.queue.get(1).playlistItem);

        // the first row (b) is swiped away to the right
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, h / 2, 0));
        // A move to x = 400 with no ACTION_UP counts as a swipe to the right and removes the row;
        // idling lets the removal finish.
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400, h / 2, 0));
        idle(500);
        assertEquals(2, player.queue.size());
        assertSame(a, player.queue.get(0).playlistItem);

        player.editorFragment.saveAsButton.performClick();
        saveAs("q");
        // Queue entries are saved with duration 0 and CRLF line ends, in queue order after the
        // removal.
        assertEquals("#EXTM3U\r\n#EXTINF:0,a.wav\r\n" + a.getPath() + "\r\n#EXTINF:0,c.wav\r\n" + c.getPath() + "\r\n",
                new String(Files.readAllBytes(new File(cache, "playlists/q.m3u8").toPath())));

        player.editorFragment.clearButton.performClick();
        assertTrue(player.queue.isEmpty());
        // An empty queue shows the editor's no-items text.
        assertEquals(View.VISIBLE, player.editorFragment.noItemsText.getVisibility());
    }
}
