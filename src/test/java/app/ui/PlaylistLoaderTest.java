/*
 * Checks how PlaylistLoader turns playlist text into the main screen's items. setUp starts
 * MainActivity with a site URL and two music and video folder pairs, then empties the player's
 * list. Each test passes text to load, which runs the loader on the test thread, drains the main
 * looper and reads playlistItems back. The cases cover M3U entries with #EXTINF fields, paths that
 * do not exist locally and are rebased onto the site, and plain lists of one path per line.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


// DispatchTask kind 22 hands the parsed items to the main screen's list.
@RunWith(RobolectricTestRunner.class)
public class PlaylistLoaderTest {
    ActivityController<MainActivity> controller;
    PlayerFragment player;
    File local;

    @Before
    public void setUp() throws Exception {
        // A real temporary file, so its path exists on disk; the tests expect such a path to be
        // kept exactly as written.
        local = File.createTempFile("local", ".mp3");
        Options options = new Options();
        options.setSite(new Site("http://127.0.0.1:8080/"));
        options.setMusicDir("music");
        options.setMusicDir2("/sdcard/Music/");
        options.setKlipDir("video");
        options.setKlipDir2("/sdcard/Movies/");
        controller = MainActivityTest.startWith(options);
        idle();
        player = controller.get().playerFragment;
        // Emptied so the list holds only what load adds, whatever the activity start put there.
        player.playlistItems.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<PlaylistItem> load(String text) {
        // Set as if exactly one load were outstanding before the loader runs.
        player.pendingLoads = 1;
        // run() is called directly rather than on a thread, so parsing finishes before idle()
        // applies whatever the loader left on the main looper.
        new PlaylistLoader(player, text, 1).run();
        idle();
        return player.playlistItems;
    }

    @Test
    public void m3uEntriesKeepTitleTimesAndLocalPaths() {
        // "#EXTINF:12:34,Song" gives start time 12, duration 34 and name Song; the "-1" of the
        // Radio entry leaves its start time at 0.
        List<PlaylistItem> items = load("#EXTM3U\r\n#EXTINF:12:34,Song\r\n" + local.getPath() + "\r\n#EXTINF:-1,Radio\r\nhttp://127.0.0.1:8080/live.mp3\r\n");
        assertEquals(2, items.size());
        assertEquals(local.getPath(), items.get(0).getPath());
        assertEquals("Song", items.get(0).getName());
        assertEquals(12, items.get(0).getStartTime());
        assertEquals(34, items.get(0).getDuration());
        assertEquals("http://127.0.0.1:8080/live.mp3", items.get(1).getPath());
        assertEquals(0, items.get(1).getStartTime());
    }

    @Test
    public void missingFilesResolveAgainstTheSiteFolderOfTheirKind() {
        // Four entries give three items: notes.txt is dropped, "rock\\b.MP3" gets forward slashes
        // and keeps its case, and the Movies path moves under the site's video folder.
        List<PlaylistItem> items = load("#EXTINF:0,A\n/sdcard/Music/rock/a.mp3\n#EXTINF:0,B\nrock\\b.MP3\n#EXTINF:0,V\n/sdcard/Movies/v.mkv\n#EXTINF:0,T\nnotes.txt\n");
        assertEquals(3, items.size());
        assertEquals("http://127.0.0.1:8080/music/rock/a.mp3", items.get(0).getPath());
        assertEquals("http://127.0.0.1:8080/music/rock/b.MP3", items.get(1).getPath());
        assertEquals("http://127.0.0.1:8080/video/v.mkv", items.get(2).getPath());
    }

    @Test
    public void plainListsNameEachEntryByItsLastSegment() {
        // Without #EXTINF lines each name is the file's last path segment.
        List<PlaylistItem> items = load(local.getPath() + "\r\n" + local.getPath() + "\r\n");
        assertEquals(2, items.size());
        assertEquals(local.getPath(), items.get(0).getPath());
        assertEquals(local.getName(), items.get(0).getName());
        assertEquals(local.getPath(), items.get(1).getPath());
    }

    @Test
    public void aPlainListWithoutAFinalLineBreakKeepsItsLastEntry() {
        // The last path has no line break after it and must still count as an entry.
        assertEquals(2, load(local.getPath() + "\r\n" + local.getPath()).size());
    }
}
