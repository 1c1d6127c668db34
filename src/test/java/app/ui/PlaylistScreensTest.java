/*
 * Drives the playlist screens on a MainActivity that has a fresh cache folder and torrent
 * playlists turned on. The cases create, rename and delete playlists, append to one from the
 * history screen, publish through the torrent session and read back shared and hidden playlists.
 * show adds a fragment the way the app does, and answer confirms the AlertDialog that came up
 * last. menuItem builds bare MenuItems whose group and order pick a context action. Before each
 * action the target file's path goes into the recyclerView's tag. Results are checked on disk
 * under cache/playlists.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.HistoryItem;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


// The screens are built as PlayerItemClickListener builds them.
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlayerFragment player;
    String cache;

    @Before
    public void setUp() throws Exception {
        // A new directory per test, so playlist files from one test never reach another.
        cache = Files.createTempDirectory("cache").toString();
        Options options = MainActivityTest.withCache(cache);
        // Needed for the publish test, which seeds published playlists through the torrent
        // session.
        options.setUseTorrentPlaylists(true);
        controller = MainActivityTest.startWith(options);
        idle();
        activity = controller.get();
        player = activity.playerFragment;
        // Created up front because the publish and shared-playlist tests read and write below it.
        new File(cache + "/playlists/shared").mkdirs();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Tagged with the class name, the same tag used elsewhere in this class with findFragmentByTag
     * to find screens opened from the main menu; addToBackStack lets popBackStackImmediate close
     * the screen again.
     */
    private <T extends BaseFragment> T show(T fragment) {
        String name = fragment.getClass().getName();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, fragment, name).addToBackStack(name).commit();
        idle();
        return fragment;
    }

    /**
     * PopupMenu serves only to obtain a real MenuItem; its id is 0, so the screens'
     * onContextItemSelected must tell actions apart by group and order alone, e.g. group 2 order 3
     * deletes on the edit screen.
     */
    private android.view.MenuItem menuItem(View anchor, int group, int order) {
        return new PopupMenu(activity, anchor).getMenu().add(group, 0, order, "x");
    }

    private AlertDialog dialog() {
        // Idles first so a dialog shown by the preceding click exists before it is fetched.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(String name) {
        AlertDialog dialog = dialog();
        // A null name leaves the dialog text alone, for confirm-only dialogs such as delete.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first ListView found, used to reach a list inside a
     * dialog's decor view.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private EditPlaylistsFragment editPlaylists() {
        // The folder is passed with its trailing slash.
        return show(new EditPlaylistsFragment(cache + "/playlists/", player.playlistsCallback, false));
    }

    @Test
    public void aNewPlaylistGetsAnItemAndOpensOnTheMainScreen() throws Exception {
        EditPlaylistsFragment edit = editPlaylists();
        edit.createButton.performClick();
        // A new playlist holds only the M3U header, as the assertion below checks byte for byte.
        answer("mix");
        File mix = new File(cache + "/playlists/mix.m3u8");
        assertEquals("#EXTM3U\r\n", new String(Files.readAllBytes(mix.toPath())));
        // Closes the edit screen before the history screen is shown.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // appended from the history menu's "Add to playlist..." picker
        File song = new File(cache, "song.mp3");
        // Written with one byte so the song file exists on disk.
        Files.write(song.toPath(), new byte[]{1});
        ArrayList<HistoryItem> items = new ArrayList<>();
        items.add(new HistoryItem(new PlaylistItem(song.getPath(), "Song"), "2024-01-01 10:00"));
        HistoryFragment history = show(new HistoryFragment(items, player.queue, player.playerCallback, false,
                new ArrayList<>(), "me", cache, null));
        history.historyList.setSwipePosition(0);
        // Group 5 order 10 on the history screen opens the picker of playlists; row 0 is mix, the
        // only one that exists.
        history.onContextItemSelected(menuItem(history.historyList, 5, 10));
        ListView picker = listIn(dialog().getWindow().getDecorView());
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        idle();
        List<String> lines = Files.readAllLines(mix.toPath());
        // The appended entry has duration 0 and the item's name, followed by its path.
        assertEquals("#EXTINF:0,Song", lines.get(1));
        assertEquals(song.getPath(), lines.get(2));
        activity.getSupportFragmentManager().popBackStackImmediate();

        edit = editPlaylists();
        edit.recyclerView.setTag(mix.getPath());
        // Group 2 order 0 opens the tagged playlist on the main screen; loading is not done when
        // this call returns, hence the polling loop of up to 50 rounds of 50 ms sleep plus 1 s of
        // looper time.
        edit.onContextItemSelected(menuItem(edit.recyclerView, 2, 0));
        for (int i = 0; i < 50 && player.playlistItems.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(song.getPath(), player.playlistItems.get(player.playlistItems.size() - 1).getPath());
        assertEquals(mix.getPath(), player.playlistPath);
    }

    @Test
    public void aPlaylistIsRenamedThenDeleted() throws Exception {
        File old = new File(cache + "/playlists/old.m3u8");
        Files.write(old.toPath(), "#EXTM3U\r\n".getBytes());
        EditPlaylistsFragment edit = editPlaylists();

        edit.recyclerView.setTag(old.getPath());
        // Group 2 order 2 renames; answer supplies the new name, and only the ".m3u8" file under
        // the new name remains.
        edit.onContextItemSelected(menuItem(edit.recyclerView, 2, 2));
        answer("new");
        File renamed = new File(cache + "/playlists/new.m3u8");
        assertFalse(old.exists());
        assertTrue(renamed.exists());

        edit.recyclerView.setTag(renamed.getPath());
        // Group 2 order 3 deletes after a plain confirm; with no playlists left the empty view
        // shows.
        edit.onContextItemSelected(menuItem(edit.recyclerView, 2, 3));
        answer(null);
        assertFalse(renamed.exists());
        assertEquals(View.VISIBLE, edit.emptyView.getVisibility());

        // a name that also stands in the extension ("u" in ".m3u8")
        File u = new File(cache + "/playlists/u.m3u8");
        Files.write(u.toPath(), "#EXTM3U\r\n".getBytes());
        edit.recyclerView.setTag(u.getPath());
        edit.onContextItemSelected(menuItem(edit.recyclerView, 2, 2));
        // new.m3u8 was deleted above, so its existence here shows that renaming u.m3u8 to "new"
        // changed only the name and left the extension intact.
        answer("new");
        assertTrue(renamed.exists());
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 200 rounds of 50 ms sleep plus 1 s of looper time; on timeout it returns quietly
        // and the assertions that follow fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void publishedPlaylistsAreSharedThroughTheSessionAndListed() throws Exception {
        // The device id names both the folder of published copies and the torrent the session
        // seeds.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        EditableTorrentsTest.menu(player, 5);
        for (String name : new String[]{"a", "b"}) {
            // Written before the edit screen opens so that screen lists both.
            Files.write(new File(cache + "/playlists/" + name + ".m3u8").toPath(), ("#EXTM3U\r\n#EXTINF:0," + name + "\r\n/x/" + name + ".mp3\r\n").getBytes());
        }
        EditableTorrentsTest.menu(player, 12);
        EditPlaylistsFragment edit = (EditPlaylistsFragment) activity.getSupportFragmentManager().findFragmentByTag(EditPlaylistsFragment.class.getName());
        for (String name : new String[]{"a", "b"}) {
            edit.recyclerView.setTag(cache + "/playlists/" + name + ".m3u8");
            // Group 2 order 4 is chosen for each playlist; publish then writes both under
            // shared/device1.
            edit.onContextItemSelected(menuItem(edit.recyclerView, 2, 4));
        }
        edit.publishButton.performClick();
        // Publishing runs in the background; the progress bar going away marks its end.
        waitUntil(() -> edit.progressBar.getVisibility() != View.VISIBLE);
        assertTrue(new File(cache + "/playlists/shared/device1/a.m3u8").exists());
        assertTrue(new File(cache + "/playlists/shared/device1/b.m3u8").exists());
        // seeded by the session
        torrent_handle th = player.session.get_torrents().get(0);
        assertEquals("device1", th.torrent_file_ptr().name());
        assertTrue(th.status().getIs_finished());
        // Removed so the refresh below has to add the torrent back to the session.
        player.session.remove_torrent(th);
        activity.getSupportFragmentManager().popBackStackImmediate();

        // the shared playlists screen reads the devices' items through the DHT: the torrent they name joins the session again
        EditableTorrentsTest.menu(player, 7);
        SharedPlaylistsFragment shared = (SharedPlaylistsFragment) activity.getSupportFragmentManager().findFragmentByTag(SharedPlaylistsFragment.class.getName());
        // Starts the shared screen's refresh; the toast check below separates a failed read from
        // an empty result.
        new TorrentFragmentCallbacks(shared, 0).onRefresh();
        waitUntil(() -> shared.progressBar.getVisibility() != View.VISIBLE);
        assertNotEquals(activity.getString(R.string.publication_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shared.playlists.size());
        assertTrue(player.session.get_torrents().get(0).status().getIs_finished());
    }

    @Test
    public void aReceivedSharedPlaylistIsHiddenAndShownAgain() throws Exception {
        String shared = cache + "/playlists/shared/";
        File received = new File(shared + "peer/a.m3u8");
        received.getParentFile().mkdirs();
        // A playlist as received from another device, under a per-device folder.
        Files.write(received.toPath(), "#EXTM3U\r\n#EXTINF:0,A\r\n/x/a.mp3\r\n".getBytes());

        SharedPlaylistsFragment list = show(new SharedPlaylistsFragment(shared, player.sharedPlaylistsCallback, player.playlistsCallback));
        assertEquals(1, list.playlists.size());
        list.recyclerView.setTag(received.getPath());
        // Group 2 order 4 on the shared screen hides the tagged playlist, which then drops out of
        // the list.
        list.onContextItemSelected(menuItem(list.recyclerView, 2, 4));
        assertTrue(list.playlists.isEmpty());
        activity.getSupportFragmentManager().popBackStackImmediate();

        HiddenPlaylistsFragment hidden = show(new HiddenPlaylistsFragment(shared));
        assertEquals(1, hidden.items.size());
        // stored relative to the shared folder the program passes (with its trailing slash)
        assertEquals("peer/a.m3u8", hidden.items.get(0).name);
        assertEquals("1", hidden.items.get(0).path);
        // Selects the hidden entry so the delete button acts on it; deleting it makes the playlist
        // visible again.
        new PlaylistCallbacks(hidden, 1).onItemSelected(hidden.items.get(0));
        hidden.deleteButton.performClick();
        assertTrue(hidden.items.isEmpty());
        activity.getSupportFragmentManager().popBackStackImmediate();

        list = show(new SharedPlaylistsFragment(shared, player.sharedPlaylistsCallback, player.playlistsCallback));
        assertEquals(1, list.playlists.size());
    }
}
