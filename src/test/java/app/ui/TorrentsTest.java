/*
 * Tests the main screen's torrent features against a real libtorrent session under Robolectric.
 * Setup starts the activity on a fresh temp cache folder and a free stream port, then starts the
 * session. It writes two random files into <cache>/album and builds a .torrent over them, named by
 * its info-hash under <cache>/torrents. Tests then drive the open dialog, the management list, the
 * priority dialog, streaming through the local server and the session host's pause, stop, remove
 * and recheck calls. They poll the torrent handle's status, because libtorrent checks the data off
 * the main thread.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.frostwire.jlibtorrent.TorrentFlags;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.create_torrent;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.libtorrent;
import com.frostwire.jlibtorrent.swig.set_piece_hashes_listener;
import com.frostwire.jlibtorrent.swig.torrent_handle;
import com.frostwire.jlibtorrent.swig.torrent_info;
import com.media.library.R;
import com.media.library.customViews.Player;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.Site;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.download.OpenTorrentDialog;
import app.download.PriorityDialog;
import app.model.TorrentFileList;
import app.proxy.HttpStreamCacheTest;

/**
 * A .torrent made here over two small files whose data lies in the cache folder (the
 * session's save path), opened through the torrent session the main screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentsTest {
    /**
     * Replaced in tests that restart the activity, so tearDown destroys whichever activity is
     * current.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Tests reach the session through this fragment's searchHost and findTorrent; it is reassigned
     * after a restart.
     */
    PlayerFragment player;
    /**
     * Path of the temp folder used both as the cache option and as the base folder that holds the
     * torrent's data.
     */
    String cache;
    /**
     * Hex info-hash of the built torrent; it is also the .torrent file's name.
     */
    String hash;

    @Before
    public void setUp() throws Exception {
        // A new temp directory for each test keeps one test's torrents and data out of the next.
        cache = Files.createTempDirectory("cache").toString();
        Options options = MainActivityTest.withCache(cache);
        options.setTypePlayer(0);
        // The local stream server binds this port, and the stream URLs in the tests are built from
        // it.
        options.setStreamPort(HttpStreamCacheTest.freePort());
        controller = MainActivityTest.startWith(options);
        idle();
        activity = controller.get();
        player = activity.playerFragment;
        // The session has to be running before openTorrent, findTorrent or any host call below.
        player.startSession();

        // two files in <cache>/album and their .torrent under <cache>/torrents/<hash>.torrent
        File album = new File(cache, "album");
        album.mkdirs();
        byte[] a = new byte[40000];
        byte[] b = new byte[30000];
        // Fixed seeds give the same bytes on every run, so the info-hash is the same on every run.
        new Random(1).nextBytes(a);
        new Random(2).nextBytes(b);
        Files.write(new File(album, "a.mp3").toPath(), a);
        Files.write(new File(album, "b.mp3").toPath(), b);
        file_storage fs = new file_storage();
        // Entries are recorded under the folder's name, which is why the dialog shows
        // "album/a.mp3" rather than a bare file name.
        libtorrent.add_files(fs, album.getAbsolutePath(), create_torrent.optimize_alignment);
        // Pieces are 16384 bytes, so a.mp3's 40000 bytes span three pieces (two full, plus 7232
        // bytes). Alignment may add pad entries, and later checks skip or expect those by their
        // "/.pad" path.
        create_torrent ct = new create_torrent(fs, 16384, 0, create_torrent.optimize_alignment, -1);
        error_code ec = new error_code();
        // Hashing reads the files relative to cache, because their recorded paths start at
        // "album". The files must therefore be written before this call.
        libtorrent.set_piece_hashes_ex(ct, cache, new set_piece_hashes_listener(), ec);
        byte[] torrent = Vectors.byte_vector2bytes(ct.generate().bencode());
        // A placeholder name is used first, because the hash is only known once the written file
        // is parsed.
        File file = new File(cache + "/torrents/x.torrent");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), torrent);
        hash = new torrent_info(file.getAbsolutePath(), ec).info_hash().to_hex();
        // The rename puts the file where openTorrent(hash) and the management list look for it.
        // assertTrue stops the test if the rename fails.
        assertTrue(file.renameTo(new File(cache + "/torrents/" + hash + ".torrent")));
    }

    @After
    public void tearDown() {
        // Follows the lifecycle order, so the activity is paused and stopped before it is
        // destroyed.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs main-looper work due within one second of simulated time, so posted tasks and
        // fragment commits take effect after each action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the cached .torrent in the session and waits until its data at the save path is checked. */
    private torrent_handle open() throws Exception {
        player.searchHost.openTorrent(hash);
        torrent_handle th = player.findTorrent(hash);
        // Waits up to 100 × 50 ms = 5 s, because the check runs on libtorrent's own threads.
        for (int i = 0; i < 100 && !th.status().getIs_finished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(th.status().getIs_finished());
        return th;
    }

    private TorrentsManagementFragment showManagement() {
        // Built from the player's own host, queue, owner and editable list, so it lists the same
        // session the tests opened.
        TorrentsManagementFragment management = new TorrentsManagementFragment(player.searchHost, player.searchQueue,
                player.searchOwner, cache, player.editableTorrents, null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, management, "management").commit();
        idle();
        return management;
    }

    @Test
    public void openDialogListsBothFiles() {
        error_code ec = new error_code();
        torrent_info ti = new torrent_info(cache + "/torrents/" + hash + ".torrent", ec);
        // Built with cache as the base folder, so isExist looks where setUp wrote the data.
        TorrentFileList list = new TorrentFileList(ti.name(), cache, ti.files(), ti.collections());
        OpenTorrentDialog dialog = new OpenTorrentDialog(list, player.options);
        dialog.show(activity.getSupportFragmentManager(), "openTorrentDialog");
        idle();

        ListView files = dialog.getView().findViewById(R.id.lvList);
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("album/a.mp3", ((CheckBox) files.getAdapter().getView(0, null, files)).getText().toString());
        assertEquals("album/b.mp3", ((CheckBox) files.getAdapter().getView(1, null, files)).getText().toString());
        // both are in the cache folder already
        assertTrue(list.files.get(0).isExist() && list.files.get(1).isExist());
    }

    /** The system re-creates the open dialog with the screen (a restore after the app was put away): it comes back with the torrent's files. */
    @Test
    public void theOpenDialogComesBackWithItsFilesWhenTheScreenIsRecreated() throws Exception {
        // With a null first argument the .torrent is opened from the path, which shows the dialog
        // tagged "openTorrent".
        player.openInSession(null, cache + "/torrents/" + hash + ".torrent");
        idle();

        // Recreation rebuilds the activity, so the dialog must be looked up through
        // controller.get() again, not through the old activity.
        controller.recreate();
        idle();
        OpenTorrentDialog dialog = (OpenTorrentDialog) controller.get().getSupportFragmentManager().findFragmentByTag("openTorrent");
        ListView files = dialog.getView().findViewById(R.id.lvList);
        assertEquals(2, files.getAdapter().getCount());
    }

    @Test
    public void downloadToFolderAddsTheChosenFileWithThatSavePath() throws Exception {
        // the chosen folder holds a.mp3's data; the picker opens at the folder saved last
        File folder = Files.createTempDirectory("downloads").toFile();
        new File(folder, "album").mkdirs();
        Files.copy(new File(cache, "album/a.mp3").toPath(), new File(folder, "album/a.mp3").toPath());
        // The picker opens at this saved folder, so pressing Select picks the folder that holds
        // a.mp3.
        activity.getPreferences(0).edit().putString("save_torrent_path_dialog", folder.getAbsolutePath()).commit();
        player.openInSession(null, cache + "/torrents/" + hash + ".torrent");
        idle();
        OpenTorrentDialog dialog = (OpenTorrentDialog) activity.getSupportFragmentManager().findFragmentByTag("openTorrent");
        ListView files = dialog.getView().findViewById(R.id.lvList);
        ((CheckBox) files.getAdapter().getView(0, null, files)).setChecked(true);
        ((Button) dialog.getView().findViewById(R.id.btDownloadTo)).performClick();
        idle();
        androidx.fragment.app.Fragment picker = activity.getSupportFragmentManager().findFragmentByTag("openFilePickerDialog");
        ((Button) picker.getView().findViewById(R.id.btSelect)).performClick();
        idle();

        torrent_handle th = player.findTorrent(hash);
        for (int i = 0; i < 100 && !th.status().getIs_finished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(th.status().getIs_finished());
        // The save path is the chosen folder, not cache. The check finishes because a.mp3's data
        // is already there.
        assertEquals(folder.getAbsolutePath(), th.status().getSave_path());
        file_storage fs = th.torrent_file_ptr().files();
        for (int i = 0; i < fs.num_files(); i++) {
            if (!fs.file_path(i).contains("/.pad")) {
                // Priority 4 is expected for the chosen file and 0 for the rest. The path is
                // passed as the message, so a failure names the file.
                assertEquals(fs.file_path(i), fs.file_path(i).endsWith("a.mp3") ? 4 : 0, th.get_file_priorities2().get(i));
            }
        }
    }

    @Test
    public void playFromOpenDialogStreamsTheFileThroughLocalServer() throws Exception {
        // a .torrent kept outside the cache
        File outside = new File(Files.createTempDirectory("torrent").toFile(), "album.torrent");
        // Moving the .torrent out of the torrents folder tests opening from another place. The
        // data still lies under cache.
        Files.move(new File(cache + "/torrents/" + hash + ".torrent").toPath(), outside.toPath());
        player.openInSession(null, outside.getPath());
        idle();
        OpenTorrentDialog dialog = (OpenTorrentDialog) activity.getSupportFragmentManager().findFragmentByTag("openTorrent");
        ListView files = dialog.getView().findViewById(R.id.lvList);
        ((CheckBox) files.getAdapter().getView(1, null, files)).setChecked(true);
        String url = "http://127.0.0.1:" + player.options.getStreamPort() + "/album/b.mp3";
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it. Here that is a 600000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ((Button) dialog.getView().findViewById(R.id.btPlay)).performClick();
        assertStreams(url, "album/b.mp3");
    }

    /** The engine opens the stream's local URL once the file's pieces are checked, and the local server serves the file's data. */
    private void assertStreams(String url, String file) throws Exception {
        // Polls up to 100 times, sleeping 50 ms and idling the looper each time, until the Player
        // view has a media player with a data source set.
        for (int i = 0; i < 100 && (((Player) player.getVideoView()).mediaPlayer == null
                || shadowOf(((Player) player.getVideoView()).mediaPlayer).getDataSource() == null); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(DataSource.toDataSource(url), shadowOf(((Player) player.getVideoView()).mediaPlayer).getDataSource());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Bounds the wait if the server stalls while pieces are read.
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            // The served bytes must equal the file on disk under cache, byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(cache, file).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aTorrentSiteListsItsFilesAndPlaysOneThroughTheLocalServer() throws Exception {
        // the .torrent kept outside the cache, saved as the site; its data at the save path (the cache folder)
        File site = new File(Files.createTempDirectory("site").toFile(), "album.torrent");
        Files.move(new File(cache + "/torrents/" + hash + ".torrent").toPath(), site.toPath());
        // A restart with the .torrent as the site shows its files as the playlist. The old stream
        // port is reused, so the URL below stays valid.
        Options options = MainActivityTest.withCache(cache);
        options.setSite(new Site(site.getPath()));
        options.setTypePlayer(0);
        options.setStreamPort(player.options.getStreamPort());
        // The running activity is destroyed before the new one starts.
        controller.pause().stop().destroy();
        controller = MainActivityTest.startWith(options);
        idle();
        player = controller.get().playerFragment;

        assertEquals(2, player.playlistItems.size());
        assertEquals("a.mp3", player.playlistItems.get(0).getName());
        // (?s) lets the dot match line breaks in the part between the prefix and the file path.
        assertTrue(player.playlistItems.get(1).getPath().matches("(?s)https://torrent/.*/album/b\\.mp3"));
        String url = "http://127.0.0.1:" + player.options.getStreamPort() + "/album/b.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Index 1 is b.mp3, matching the URL registered just above.
        player.playIndex(1);
        assertStreams(url, "album/b.mp3");
    }

    @Test
    public void managementListsTheTorrentWithStateAndProgress() throws Exception {
        open();
        TorrentsManagementFragment management = showManagement();

        RecyclerView rows = management.torrentList;
        assertEquals(1, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        assertEquals(hash, ((TextView) row.itemView.findViewById(R.id.tvName)).getText().toString());
        // It reads 100% because open() waited until the data was fully checked.
        assertEquals("100%", ((TextView) row.itemView.findViewById(R.id.tvPercent)).getText().toString());
    }

    @Test
    public void managementOpensFromTheMenuOnAFreshStart() throws Exception {
        controller.pause().stop().destroy();
        // This file is not bencoded. The assertion below expects it to produce no row, leaving
        // only the real torrent.
        Files.write(new File(cache + "/torrents/junk.torrent").toPath(), "not bencoded".getBytes());
        controller = MainActivityTest.startWith(MainActivityTest.withCache(cache));
        idle();
        player = controller.get().playerFragment;
        EditableTorrentsTest.menu(player, 6);
        TorrentsManagementFragment management = (TorrentsManagementFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(TorrentsManagementFragment.class.getName());
        // the cached .torrent; one that does not parse gets no row
        assertEquals(1, management.torrentList.getAdapter().getItemCount());
    }

    @Test
    public void prioritiesAndRecheckAct() throws Exception {
        torrent_handle th = open();
        PriorityDialog dialog = new PriorityDialog(player.searchHost, hash);
        dialog.show(activity.getSupportFragmentManager(), "editPrioritiesDialog");
        idle();
        // "Ignore" for every file, then Apply
        Spinner all = dialog.getView().findViewById(R.id.spAllPriority);
        // Calls the spinner's listener directly with position 1, the entry the comment above calls
        // "Ignore".
        all.getOnItemSelectedListener().onItemSelected(all, null, 1, 1);
        ((Button) dialog.getView().findViewById(R.id.btApply)).performClick();
        idle();
        file_storage files = th.torrent_file_ptr().files();
        for (int i = 0; i < files.num_files(); i++) {
            // pad files keep theirs
            assertEquals(files.file_path(i).contains("/.pad") ? 4 : 0, th.get_file_priorities2().get(i));
        }

        // one changed byte in b.mp3: the recheck finds its last piece missing
        File b = new File(cache, "album/b.mp3");
        byte[] data = Files.readAllBytes(b.toPath());
        // Flips the lowest bit of the last byte. Only the last piece, which holds that byte, can
        // then fail its hash, while piece 0 stays good.
        data[data.length - 1] ^= 1;
        Files.write(b.toPath(), data);
        player.searchHost.recheckTorrent(hash);
        int last = th.torrent_file_ptr().num_pieces() - 1;
        // Waits up to 5 s for the last piece to be lost while piece 0 is kept.
        for (int i = 0; i < 100 && (th.have_piece(last) || !th.have_piece(0)); i++) {
            Thread.sleep(50);
        }
        assertFalse(th.have_piece(last));
        assertTrue(th.have_piece(0));
    }

    @Test
    public void stopAndRemoveAct() throws Exception {
        torrent_handle th = open();
        player.searchHost.pauseTorrent(hash);
        // The paused state shows as the PAUSED bit in the status flags.
        assertTrue(th.status().getFlags().and_(TorrentFlags.PAUSED).nonZero());

        player.searchHost.stopTorrent(hash);
        // Stopping takes the torrent out of the session, so no handle is found for the hash.
        assertNull(player.findTorrent(hash));

        // With true, the data folder and the cached .torrent are both deleted.
        player.searchHost.removeTorrent(hash, true);
        assertFalse(new File(cache, "album").exists());
        assertFalse(new File(cache + "/torrents/" + hash + ".torrent").exists());
    }

    @Test
    public void brokenTorrentShowsIncorrectTorrent() throws Exception {
        // Replaces the .torrent with a short bencoded value that is not a valid torrent, so
        // opening it shows the error toast and adds nothing.
        Files.write(new File(cache + "/torrents/" + hash + ".torrent").toPath(), "d4:infoi1e".getBytes());
        player.searchHost.openTorrent(hash);
        idle();
        assertEquals(activity.getString(R.string.incorrect_torrent), ShadowToast.getTextOfLatestToast());
        assertNull(player.findTorrent(hash));
    }
}
