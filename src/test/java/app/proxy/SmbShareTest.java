package app.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.media.library.activities.MainActivity;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.ui.PlayerFragment;
import app.util.GeneralUtils;

/**
 * An SMB share on a Samba server run on 127.0.0.1 (smbj reaches SMB on port 445 only, so this
 * needs Debian's samba and root, as .ci/run has them): the share set as the main screen's site
 * lists its files, and playing one streams it through the local server into the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbShareTest {
    static File root;
    static Process smbd;
    static byte[] song = new byte[200_000];

    @BeforeClass
    public static void startSamba() throws Exception {
        root = Files.createTempDirectory("samba").toFile();
        File share = new File(root, "share");
        share.mkdirs();
        new Random(3).nextBytes(song);
        Files.write(new File(share, "song.mp3").toPath(), song);
        Files.write(new File(share, "b.mp3").toPath(), new byte[1000]);
        share.setReadable(true, false);
        root.setExecutable(true, false);
        String dir = root.getAbsolutePath();
        String conf = "[global]\n interfaces = 127.0.0.1\n bind interfaces only = yes\n smb ports = 445\n disable netbios = yes\n"
                + " server role = standalone server\n load printers = no\n printcap name = /dev/null\n"
                + " passdb backend = tdbsam:" + dir + "/passdb.tdb\n"
                + " private dir = " + dir + "\n lock directory = " + dir + "\n state directory = " + dir + "\n"
                + " cache directory = " + dir + "\n pid directory = " + dir + "\n ncalrpc dir = " + dir + "/ncalrpc\n"
                + " log file = " + dir + "/smbd.log\n"
                + "[music]\n path = " + share.getAbsolutePath() + "\n read only = yes\n";
        Files.write(new File(root, "smb.conf").toPath(), conf.getBytes());
        Process passwd = new ProcessBuilder("smbpasswd", "-c", dir + "/smb.conf", "-s", "-a", "nobody").redirectErrorStream(true).start();
        passwd.getOutputStream().write("secret\nsecret\n".getBytes());
        passwd.getOutputStream().close();
        assertEquals(0, passwd.waitFor());
        smbd = new ProcessBuilder("smbd", "--foreground", "-s", dir + "/smb.conf")
                .redirectErrorStream(true).redirectOutput(new File(root, "smbd.out")).start();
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
        smbd.waitFor(10, TimeUnit.SECONDS);
    }

    @Test
    public void shareListsItsFilesAndPlaysOneThroughTheCache() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File cache = Files.createTempDirectory("cache").toFile();
        Options options = new Options();
        options.setSite(new Site("smb://127.0.0.1/music/"));
        options.setLoginSMB("nobody");
        options.setPassSMB("secret");
        options.setTypePlayer(0);
        options.setCacheFolder(cache.getPath(), cache.getPath());
        options.setStreamPort(port);
        RuntimeEnvironment.getApplication().getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE).edit()
                .putString("OPTIONS", GeneralUtils.serializeToBase64(options)).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            PlayerFragment screen = controller.get().playerFragment;
            for (int i = 0; i < 100 && screen.playlistItems.size() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(2, screen.playlistItems.size());
            assertEquals("b.mp3", screen.playlistItems.get(0).getName());

            String url = screen.playlistItems.get(1).getPath().replace("smb://127.0.0.1", "http://127.0.0.1:" + port);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
            screen.playIndex(1);
            // read on another thread while this one runs the main looper, which the streaming side posts to
            FutureTask<byte[]> fetch = new FutureTask<>(() -> {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    return in.readAllBytes();
                }
            });
            new Thread(fetch).start();
            for (int i = 0; i < 300 && !fetch.isDone(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(song, fetch.get(1, TimeUnit.SECONDS));
            File cached = new File(cache, "song.mp3");
            for (int i = 0; i < 100 && !cached.exists(); i++)
                Thread.sleep(100);
            assertArrayEquals(song, Files.readAllBytes(cached.toPath()));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
