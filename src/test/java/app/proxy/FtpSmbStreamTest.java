/*
 * Runs the app's remote listing and streaming against real servers on 127.0.0.1. startSamba
 * launches one smbd for the whole class and waits for its port, and stopSamba ends it. The SMB and
 * FTP tests both go through listAndPlay, which reuses HttpStreamCacheTest's helpers to show the
 * site, play song.mp3 through the local server, and compare both the streamed bytes and the cached
 * file with song. The share-listing test calls SmbDownloadThread directly and collects share names
 * through its callback.
 */
package app.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.media.library.activities.MainActivity;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.model.ChoiceList;
import app.model.HostPort;
import app.model.RemoteItem;
import app.ui.PlayerFragment;
import download.SmbDownloadThread;

/**
 * An FTP server (in process) and an SMB share on a Samba server (smbj reaches SMB on port 445 only,
 * so this needs Debian's samba and root, as .ci/run has them), both on 127.0.0.1 and holding the same
 * folder (music/ in the FTP user's home, the share): set as the main screen's site, each lists its files, and playing one streams it through the
 * local server into the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpSmbStreamTest {
    /**
     * Static state that startSamba fills in and every test reads. root holds the Samba config,
     * password database and runtime files, music is the shared folder, and song holds the bytes
     * expected back from streaming.
     */
    static File root;
    static File music;
    static Process smbd;
    static byte[] song = new byte[200_000];

    @BeforeClass
    public static void startSamba() throws Exception {
        root = Files.createTempDirectory("samba").toFile();
        music = new File(root, "music");
        music.mkdirs();
        // A fixed seed of 3 gives the same 200,000 bytes on every run.
        new Random(3).nextBytes(song);
        Files.write(new File(music, "song.mp3").toPath(), song);
        // b.mp3 is a second, 1000-byte file; listAndPlay expects it as the first listed item.
        Files.write(new File(music, "b.mp3").toPath(), new byte[1000]);
        // Gives every user read access to music and search access to root, so accounts other than
        // the owner can reach the shared files.
        music.setReadable(true, false);
        root.setExecutable(true, false);
        String dir = root.getAbsolutePath();
        // The config keeps smbd on loopback port 445 with NetBIOS and printers off. It places the
        // password database and the private, lock, state, cache, pid, ncalrpc and log locations
        // under root, and defines a read-only [music] share on the music folder.
        String conf = "[global]\n interfaces = 127.0.0.1\n bind interfaces only = yes\n smb ports = 445\n disable netbios = yes\n"
                + " server role = standalone server\n load printers = no\n printcap name = /dev/null\n"
                + " passdb backend = tdbsam:" + dir + "/passdb.tdb\n"
                + " private dir = " + dir + "\n lock directory = " + dir + "\n state directory = " + dir + "\n"
                + " cache directory = " + dir + "\n pid directory = " + dir + "\n ncalrpc dir = " + dir + "/ncalrpc\n"
                + " log file = " + dir + "/smbd.log\n"
                + "[music]\n path = " + music.getAbsolutePath() + "\n read only = yes\n";
        Files.write(new File(root, "smb.conf").toPath(), conf.getBytes());
        // With -s, smbpasswd reads the new password and its confirmation from standard input. -a
        // adds the nobody account to the tdbsam database named in this config.
        Process passwd = new ProcessBuilder("smbpasswd", "-c", dir + "/smb.conf", "-s", "-a", "nobody").redirectErrorStream(true).start();
        passwd.getOutputStream().write("secret\nsecret\n".getBytes());
        // Closing standard input ends the password input so that smbpasswd can finish; an exit
        // code of 0 is then required.
        passwd.getOutputStream().close();
        assertEquals(0, passwd.waitFor());
        // smbd makes its own process group (the one it ends when it stops)
        smbd = new ProcessBuilder("smbd", "--foreground", "-s", dir + "/smb.conf")
                .redirectErrorStream(true).redirectOutput(new File(root, "smbd.out")).start();
        // Probes port 445 up to 100 times, 100 ms apart (about 10 s), and returns at the first
        // successful connect. If none succeeds, the method still returns normally and the tests
        // fail later.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", 445)) {
                return;
            } catch (Exception starting) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        smbd.destroy();
        // Waits at most 10 s for smbd to exit after being asked to stop.
        smbd.waitFor(10, TimeUnit.SECONDS);
    }

    /** Shows the site, checks its listing (b.mp3, song.mp3) and plays song.mp3 through the cache. */
    static void listAndPlay(Options options) throws Exception {
        // The port is taken by binding port 0 and then releasing it, and the local stream server
        // is told to use it.
        int port = HttpStreamCacheTest.freePort();
        File cache = Files.createTempDirectory("cache").toFile();
        ActivityController<MainActivity> controller = HttpStreamCacheTest.showSite(options, cache, port);
        try {
            PlayerFragment screen = controller.get().playerFragment;
            assertEquals(2, screen.playlistItems.size());
            assertEquals("b.mp3", screen.playlistItems.get(0).getName());
            // play reads song.mp3 from the local server and must return exactly the bytes written
            // to the share.
            assertArrayEquals(song, HttpStreamCacheTest.play(screen, port));
            File cached = new File(cache, "song.mp3");
            // The cache file appears asynchronously, so this polls for it up to 100 times, 100 ms
            // apart.
            for (int i = 0; i < 100 && !cached.exists(); i++)
                Thread.sleep(100);
            assertArrayEquals(song, Files.readAllBytes(cached.toPath()));
        } finally {
            // Tearing down in finally frees the activity even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void smbShareListsAndPlaysThroughTheCache() throws Exception {
        Options options = new Options();
        options.setSite(new Site("smb://127.0.0.1/music/"));
        options.setLoginSMB("nobody");
        options.setPassSMB("secret");
        listAndPlay(options);
    }

    @Test
    public void smbServerWithoutShareListsItsShares() throws Exception {
        Options options = new Options();
        options.setLoginSMB("nobody");
        options.setPassSMB("secret");
        List<String> shares = new ArrayList<>();
        // The item points at the server root with no share. The callback casts each SMB entry to
        // HostPort and collects its host field, which here holds the share name.
        RemoteItem server = new RemoteItem("smb://127.0.0.1/", false, null, true, null, (data, ftpFiles, smbEntries, megaNodes, url, priority) -> {
            for (Object entry : smbEntries)
                shares.add(((HostPort) entry).host);
        }, 0, null, false, 0);
        Thread listing = new SmbDownloadThread(server, options, new ChoiceList(), RuntimeEnvironment.getApplication(), null, 1, false, new ArrayList<>());
        listing.start();
        // Waits at most 20 s for the listing thread. Idling the main looper then delivers anything
        // the thread posted there before shares is checked.
        listing.join(20000);
        ShadowLooper.idleMainLooper();
        // On failure the message shows the names that were collected.
        assertTrue(shares.toString(), shares.contains("music"));
    }

    @Test
    public void ftpSiteListsAndPlaysThroughTheCache() throws Exception {
        // The FTP server is started over root, so /music/ on the site is the same folder Samba
        // shares. Its port is read from the "default" listener.
        org.apache.ftpserver.impl.DefaultFtpServer ftp = download.RemoteSitesTest.startFtp(root);
        try {
            Options options = new Options();
            options.setSite(new Site("ftp://127.0.0.1:" + ftp.getListener("default").getPort() + "/music/"));
            options.setLoginFtp("user");
            options.setPasFtp("secret");
            listAndPlay(options);
        } finally {
            // Stopping the server in finally releases its port even when listAndPlay fails.
            ftp.stop();
        }
    }
}
