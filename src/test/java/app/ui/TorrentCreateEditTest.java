/*
 * Starts the main activity with a temporary cache, starts the player's torrent session, and writes
 * an album folder of two random files seeded so each run has the same bytes. One test creates a
 * torrent through the management and create screens, then checks its piece hashes against the
 * files and that the session seeds it. One edits a cached torrent's comment and trackers, and one
 * adds a file to a seeded torrent's folder and asks for an update. Results are read back with the
 * file's own bencode decoder and the player's findTorrent, with bounded polls for files, toasts
 * and completion.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/**
 * A torrent created from a folder of two files (DispatchTask kind 25) and edited
 * (kinds 23/24), checked with a bencode reader of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class TorrentCreateEditTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    PlayerFragment player;
    /**
     * Torrents in the cache's torrents subfolder are named by info hash, which the edit and update
     * tests rely on when they rename and filter files.
     */
    String cache;
    File album;
    File out;

    @Before
    public void setUp() throws Exception {
        cache = Files.createTempDirectory("cache").toString();
        Options options = MainActivityTest.withCache(cache);
        controller = MainActivityTest.startWith(options);
        idle();
        activity = controller.get();
        player = activity.playerFragment;
        // The torrent session is started before any test creates, edits or looks up torrents.
        player.startSession();

        File root = Files.createTempDirectory("media").toFile();
        album = new File(root, "album");
        album.mkdirs();
        byte[] a = new byte[40000];
        byte[] b = new byte[30000];
        // Fixed seeds give the 40000 and 30000 byte files the same contents on every run.
        new Random(1).nextBytes(a);
        new Random(2).nextBytes(b);
        Files.write(new File(album, "a.mp3").toPath(), a);
        Files.write(new File(album, "b.mp3").toPath(), b);
        out = Files.createTempDirectory("out").toFile();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(File file) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s, idling the looper each round; once the file
        // appears it waits 200 ms more before the test reads it.
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(200);
        assertTrue(file + " written", file.exists());
    }

    // A bencode reader of its own: Long, byte[], List or Map with String keys.
    private static int at;

    /**
     * decode resets the shared position at to 0; next reads one value starting there and leaves at
     * just past it, so nested calls carry on where the previous value ended.
     */
    private static Object decode(byte[] b) {
        at = 0;
        return next(b);
    }

    private static Object next(byte[] b) {
        // The first byte picks the kind: 'i' an integer, 'l' a list, 'd' a dictionary, anything
        // else a length-prefixed byte string.
        char c = (char) b[at];
        if (c == 'i') {
            // An integer runs to the next 'e': for i42e, end is 3, the digits 42 are parsed and at
            // becomes 4.
            int end = indexOf(b, 'e', at);
            long v = Long.parseLong(new String(b, at + 1, end - at - 1, StandardCharsets.US_ASCII));
            at = end + 1;
            return v;
        } else if (c == 'l' || c == 'd') {
            at++;
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new LinkedHashMap<>();
            // Items are read until an 'e' at the current position; in a dictionary each item read
            // is a key string and its value is read right after, so keys keep file order.
            while (b[at] != 'e') {
                Object item = next(b);
                if (c == 'l') {
                    list.add(item);
                } else {
                    map.put(new String((byte[]) item, StandardCharsets.UTF_8), next(b));
                }
            }
            at++;
            return c == 'l' ? list : map;
        }
        // A string is its decimal length, a colon and that many raw bytes: for 4:spam the colon is
        // at 1, the length is 4, and at ends at 6.
        int colon = indexOf(b, ':', at);
        int len = Integer.parseInt(new String(b, at, colon - at, StandardCharsets.US_ASCII));
        byte[] s = new byte[len];
        System.arraycopy(b, colon + 1, s, 0, len);
        at = colon + 1 + len;
        return s;
    }

    private static int indexOf(byte[] b, char c, int from) {
        // Finds the first position at or after from that holds c; the input must contain c past
        // that point.
        while (b[from] != c) {
            from++;
        }
        return from;
    }

    private static String str(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createdTorrentHashesMatchTheFilesAndItSeeds() throws Exception {
        // Built from the player's search host, queue and owner, the cache and the editable
        // torrents, and added with commit, which the idle then runs.
        TorrentsManagementFragment management = new TorrentsManagementFragment(player.searchHost, player.searchQueue,
                player.searchOwner, cache, player.editableTorrents, null);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, management, "management").commit();
        idle();
        management.createTorrentButton.performClick();
        idle();
        CreateTorrentFragment create = null;
        // The create screen is found by type among the attached fragments; the last match is kept.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CreateTorrentFragment) {
                create = (CreateTorrentFragment) f;
            }
        }
        assertNotNull(create);
        create.pathEdit.setText(album.getAbsolutePath());
        create.saveToCacheBox.setChecked(false);
        create.saveFolderEdit.setText(out.getAbsolutePath());
        // The 16384-byte piece length this selection must give is asserted once the file is
        // decoded.
        create.pieceSizeSpinner.setSelection(1); // 16kb
        create.autoTrackersBox.setChecked(false);
        // A fixed tracker with automatic trackers off, and saved to the out folder rather than the
        // cache, so the file lands at out/album.torrent.
        create.trackersEdit.setText("http://127.0.0.1:6969/announce");
        create.commentEdit.setText("two files");
        create.startDistributionBox.setChecked(true);
        create.startButton.performClick();
        File torrent = new File(out, "album.torrent");
        waitFor(torrent);

        Map<String, Object> meta = (Map<String, Object>) decode(Files.readAllBytes(torrent.toPath()));
        Map<String, Object> info = (Map<String, Object>) meta.get("info");
        assertEquals("two files", str(meta.get("comment")));
        int pieceLength = ((Long) info.get("piece length")).intValue();
        assertEquals(16384, pieceLength);
        // the files in torrent order, pad files as zeros
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // real counts the non-pad entries; each real file's bytes are read back from the album by
        // the last element of its path.
        int real = 0;
        for (Object f : (List<Object>) info.get("files")) {
            Map<String, Object> file = (Map<String, Object>) f;
            List<Object> path = (List<Object>) file.get("path");
            int length = ((Long) file.get("length")).intValue();
            if (str(path.get(0)).equals(".pad")) {
                data.write(new byte[length]);
            } else {
                data.write(Files.readAllBytes(new File(album, str(path.get(path.size() - 1))).toPath()));
                real++;
            }
        }
        assertEquals(2, real);
        byte[] all = data.toByteArray();
        byte[] pieces = (byte[]) info.get("pieces");
        // The piece count rounds up: 70000 bytes at 16384 per piece give (70000 + 16383) / 16384 =
        // 5 pieces and 100 bytes of SHA-1 hashes, the last piece covering 70000 - 4 * 16384 = 4464
        // bytes.
        int count = (all.length + pieceLength - 1) / pieceLength;
        assertEquals(count * 20, pieces.length);
        for (int p = 0; p < count; p++) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(all, p * pieceLength, Math.min(pieceLength, all.length - p * pieceLength));
            byte[] expected = sha1.digest();
            byte[] got = new byte[20];
            System.arraycopy(pieces, p * 20, got, 0, 20);
            assertArrayEquals("piece " + p, expected, got);
        }

        // seeded from the folder: the session holds it, checked complete
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] raw = Files.readAllBytes(torrent.toPath());
        // The info hash is the SHA-1 of the raw info dictionary: indexOf finds the "4:info" key
        // and +6 lands on its 'd'. The hashed span stops before the last byte, the outer
        // dictionary's closing 'e', so info must be the final key.
        int infoStart = new String(raw, StandardCharsets.ISO_8859_1).indexOf("4:infod") + 6;
        sha1.update(raw, infoStart, raw.length - 1 - infoStart);
        String hash = app.util.AndroidCompat.toHexString(sha1.digest());
        // The session must hold the torrent under that hex hash; completion is polled up to about
        // 5 s while it checks the folder's data.
        com.frostwire.jlibtorrent.swig.torrent_handle th = player.findTorrent(hash);
        assertNotNull(th);
        for (int i = 0; i < 100 && !th.status().getIs_finished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(th.status().getIs_finished());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editingCommentAndTrackersSavesANewTorrent() throws Exception {
        // a torrent of the folder in the cache's torrents folder, as the management screen lists it
        com.frostwire.jlibtorrent.swig.file_storage fs = new com.frostwire.jlibtorrent.swig.file_storage();
        // Builds a torrent of the album with jlibtorrent directly, with aligned padding and
        // 16384-byte pieces, hashed from the album's parent so that stored paths start with album.
        com.frostwire.jlibtorrent.swig.libtorrent.add_files(fs, album.getAbsolutePath(), com.frostwire.jlibtorrent.swig.create_torrent.optimize_alignment);
        com.frostwire.jlibtorrent.swig.create_torrent ct = new com.frostwire.jlibtorrent.swig.create_torrent(fs, 16384, 0,
                com.frostwire.jlibtorrent.swig.create_torrent.optimize_alignment, -1);
        com.frostwire.jlibtorrent.swig.libtorrent.set_piece_hashes_ex(ct, album.getParent(), new com.frostwire.jlibtorrent.swig.set_piece_hashes_listener(),
                new com.frostwire.jlibtorrent.swig.error_code());
        byte[] original = com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(ct.generate().bencode());
        // Written under a temporary name first, because the final name is its info hash, which is
        // read from the written file.
        File file = new File(cache + "/torrents/old.torrent");
        Files.write(file.toPath(), original);
        String hash = new com.frostwire.jlibtorrent.swig.torrent_info(file.getAbsolutePath(), new com.frostwire.jlibtorrent.swig.error_code()).info_hash().to_hex();
        File cached = new File(cache + "/torrents/" + hash + ".torrent");
        assertTrue(file.renameTo(cached));

        // as the management menu's "change torrent" (id 9) opens it
        EditTorrentFragment edit = new EditTorrentFragment(cache + "/torrents/" + hash + ".torrent", hash, cache, player.searchOwner, player.editableTorrents);
        // The edit screen opens the cached file by its hash name, with the same cache and the
        // player's owner and editable torrents.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, edit, "edit").commit();
        idle();
        edit.commentEdit.setText("edited");
        edit.autoTrackersCheckBox.setChecked(false);
        // Two trackers, one per line, saved to the cache so the result appears in its torrents
        // folder.
        edit.trackersEdit.setText("http://127.0.0.1:6969/announce\nhttp://127.0.0.1:6970/announce");
        edit.saveToCacheCheckBox.setChecked(true);
        edit.startButton.performClick();

        File[] saved = null;
        for (int i = 0; i < 200; i++) {
            // Any .torrent whose name does not start with the old hash is the new one; polled up
            // to about 10 s.
            saved = new File(cache, "torrents").listFiles((dir, name) -> name.endsWith(".torrent") && !name.startsWith(hash));
            if (saved != null && saved.length > 0) {
                break;
            }
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, saved.length);
        Map<String, Object> meta = (Map<String, Object>) decode(Files.readAllBytes(saved[0].toPath()));
        assertEquals("edited", str(meta.get("comment")));
        List<Object> tiers = (List<Object>) meta.get("announce-list");
        assertEquals("http://127.0.0.1:6969/announce", str(((List<Object>) tiers.get(0)).get(0)));
        // The two trackers may be stored as one tier of two or as two tiers of one; either way the
        // count must be 2.
        assertEquals(2, tiers.size() == 1 ? ((List<Object>) tiers.get(0)).size() : tiers.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void updateAfterAFileIsAddedSavesAndSeedsANewTorrent() throws Exception {
        // a torrent made for updates (every file padded to a piece boundary) over <cache>/album, seeded
        File data = new File(cache, "album");
        data.mkdirs();
        Files.copy(new File(album, "a.mp3").toPath(), new File(data, "a.mp3").toPath());
        Files.copy(new File(album, "b.mp3").toPath(), new File(data, "b.mp3").toPath());
        com.frostwire.jlibtorrent.swig.file_storage fs = new com.frostwire.jlibtorrent.swig.file_storage();
        com.frostwire.jlibtorrent.swig.create_flags_t flags = com.frostwire.jlibtorrent.swig.create_torrent.optimize_alignment
                .or_(com.frostwire.jlibtorrent.swig.create_torrent.mutable_torrent_support);
        // The same flags are used for the file list and the torrent, and the hashes are read from
        // the cache, the parent of the data folder.
        com.frostwire.jlibtorrent.swig.libtorrent.add_files(fs, data.getAbsolutePath(), flags);
        com.frostwire.jlibtorrent.swig.create_torrent ct = new com.frostwire.jlibtorrent.swig.create_torrent(fs, 16384, 0, flags, -1);
        com.frostwire.jlibtorrent.swig.libtorrent.set_piece_hashes_ex(ct, cache, new com.frostwire.jlibtorrent.swig.set_piece_hashes_listener(),
                new com.frostwire.jlibtorrent.swig.error_code());
        File file = new File(cache + "/torrents/old.torrent");
        Files.write(file.toPath(), com.frostwire.jlibtorrent.Vectors.byte_vector2bytes(ct.generate().bencode()));
        String hash = new com.frostwire.jlibtorrent.swig.torrent_info(file.getAbsolutePath(), new com.frostwire.jlibtorrent.swig.error_code()).info_hash().to_hex();
        assertTrue(file.renameTo(new File(cache + "/torrents/" + hash + ".torrent")));
        // Opening by hash must add the torrent to the session before the update runs.
        player.searchHost.openTorrent(hash);
        assertNotNull(player.findTorrent(hash));

        // a third file joins the folder; the menu's "update torrent" runs DispatchTask kind 26
        byte[] c = new byte[20000];
        new Random(3).nextBytes(c);
        // 20000 random bytes from seed 3 become the third file in the seeded folder.
        Files.write(new File(data, "c.mp3").toPath(), c);
        player.searchHost.processTorrentAsync(hash);

        File[] saved = null;
        for (int i = 0; i < 200; i++) {
            saved = new File(cache, "torrents").listFiles((dir, name) -> name.endsWith(".torrent") && !name.startsWith(hash));
            if (saved != null && saved.length > 0) {
                break;
            }
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, saved.length);
        String updated = activity.getString(R.string.torrent_updated_successfully);
        // Besides the new file, the success toast must appear; its text is polled, since it can
        // show after the file is written.
        for (int i = 0; i < 100 && !updated.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(updated, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) decode(Files.readAllBytes(saved[0].toPath()))).get("info");
        // Counting non-pad entries by their first path element: the update must list all three
        // files.
        int real = 0;
        for (Object f : (List<Object>) info.get("files")) {
            if (!str(((List<Object>) ((Map<String, Object>) f).get("path")).get(0)).equals(".pad")) {
                real++;
            }
        }
        assertEquals(3, real);
        // the session seeds the new torrent from the folder in place of the old one
        String newHash = saved[0].getName().substring(0, 40);
        com.frostwire.jlibtorrent.swig.torrent_handle th = player.findTorrent(newHash);
        assertNotNull(th);
        for (int i = 0; i < 100 && !th.status().getIs_finished(); i++) {
            Thread.sleep(50);
        }
        assertTrue(th.status().getIs_finished());
        // The old hash must be gone from the session once the new torrent is seeded.
        assertEquals(null, player.findTorrent(hash));
    }
}
