package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.media.library.R;
import com.media.library.models.Options;
import com.media.library.models.Site;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ChoiceList;
import app.model.ChunkRequest;
import app.model.RemoteItem;
import app.model.Tagged;
import listing.ListingCallback;

/**
 * Listing and downloading from an HTTP index page and an FTP server, both run on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSitesTest {

    static final byte[] SONG = "ID3 not really an mp3, but bytes to copy".getBytes(StandardCharsets.UTF_8);
    static final String INDEX = "<html><body><table>"
            + "<tr><td><img src=\"/icons/folder.gif\" alt=\"[DIR]\"></td><td><a href=\"more/\">more/</a></td></tr>"
            + "<tr><td><img src=\"/icons/sound2.gif\" alt=\"[SND]\"></td><td><a href=\"song.mp3\">song.mp3</a></td></tr>"
            + "</table></body></html>";

    Context context;
    HttpServer http;
    DefaultFtpServer ftp;
    int ftpPort;
    File ftpRoot;
    final List<Object> events = new ArrayList<>();

    /** What a listing hands to its source. */
    static class Result implements ListingCallback {
        byte[] data;
        FTPFile[] ftpFiles;
        String url;

        @Override
        public void onLoaded(byte[] data, FTPFile[] ftpFiles, List smbEntries, List megaNodes, String url, long priority) {
            this.data = data;
            this.ftpFiles = ftpFiles;
            this.url = url;
        }
    }

    public static class Events {
        final List<Object> seen;

        Events(List<Object> seen) {
            this.seen = seen;
        }

        @Subscribe
        public void onEvent(Tagged event) {
            if (event.id == 25)
                seen.add(event.value);
        }
    }

    Events subscriber;

    /** Starts an FTP server on 127.0.0.1 at a free port whose one login, user / secret, may write in home. */
    public static DefaultFtpServer startFtp(File home) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        DefaultFtpServer ftp = (DefaultFtpServer) serverFactory.createServer();
        ftp.start();
        return ftp;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/music/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("song.mp3") ? SONG : INDEX.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();

        ftpRoot = Files.createTempDirectory("ftp").toFile();
        File music = new File(ftpRoot, "music");
        new File(music, "b-dir").mkdirs();
        Files.write(new File(music, "a.mp3").toPath(), SONG);
        Files.write(new File(music, "c.ogg").toPath(), SONG);
        ftp = startFtp(ftpRoot);
        ftpPort = ftp.getListener("default").getPort();

        subscriber = new Events(events);
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
        http.stop(0);
        ftp.stop();
    }

    Options ftpOptions(String password) throws Exception {
        Options options = new Options();
        options.setSite(new Site("ftp://127.0.0.1:" + ftpPort));
        options.setLoginFtp("user");
        options.setPasFtp(password);
        return options;
    }

    static void finish(Thread thread) throws Exception {
        thread.start();
        thread.join(20000);
        assertFalse(thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void httpSiteHandsItsIndexPageToTheListing() throws Exception {
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/music/";
        Result result = new Result();
        RemoteItem folder = new RemoteItem(url, false, null, true, null, result, 0, null, false, 0);
        finish(new HttpDownloadThread(folder, new Options(), new ChoiceList(), context, null, 1, false, new ArrayList<>()));

        assertEquals(url, result.url);
        String page = new String(result.data, StandardCharsets.UTF_8);
        assertTrue(page.contains("href=\"song.mp3\""));
        assertTrue(page.contains("alt=\"[DIR]\"></td><td><a href=\"more/\""));
    }

    @Test
    public void ftpSiteListsFoldersFirstThenFilesByName() throws Exception {
        Result result = new Result();
        RemoteItem folder = new RemoteItem("ftp://127.0.0.1:" + ftpPort + "/music", false, null, true, null, result, 0, null, false, 0);
        finish(new DownloadThread(folder, ftpOptions("secret"), new ChoiceList(), context, null, 1, false, new ArrayList<>()));

        assertNotNull(result.ftpFiles);
        List<String> names = new ArrayList<>();
        for (FTPFile file : result.ftpFiles)
            names.add(file.getName());
        assertEquals(List.of("b-dir", "a.mp3", "c.ogg"), names);
        assertTrue(result.ftpFiles[0].isDirectory());

        // a folder the server does not have lists nothing, not the login folder
        Result missing = new Result();
        finish(new DownloadThread(new RemoteItem("ftp://127.0.0.1:" + ftpPort + "/nosuch", false, null, true, null, missing, 0, null, false, 0),
                ftpOptions("secret"), new ChoiceList(), context, null, 1, false, new ArrayList<>()));
        assertNull(missing.ftpFiles);
    }

    @Test
    public void ftpDownloadSavesTheFileAndEndsItsNotification() throws Exception {
        Options options = ftpOptions("secret");
        File target = new File(Files.createTempDirectory("music").toFile(), "a.mp3");
        ChoiceList active = new ChoiceList();
        String url = "ftp://127.0.0.1:" + ftpPort + "/music/a.mp3";
        RemoteItem item = new RemoteItem(url, false, target.getPath(), false, null, null, 0, null, false, 0);
        finish(new DownloadThread(item, options, active, context, null, 7, false, new ArrayList<>()));

        assertArrayEquals(SONG, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + "-ml").exists());
        assertTrue(active.isEmpty());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(1, events.size());
        assertEquals(url, ((ChunkRequest) events.get(0)).url);
    }

    @Test
    public void httpDownloadSavesTheFileThroughItsPartFile() throws Exception {
        File target = new File(Files.createTempDirectory("music").toFile(), "song.mp3");
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/music/song.mp3";
        RemoteItem item = new RemoteItem(url, false, target.getPath(), false, null, null, 0, null, false, 0);
        finish(new HttpDownloadThread(item, new Options(), new ChoiceList(), context, null, 3, true, new ArrayList<>()));

        assertArrayEquals(SONG, Files.readAllBytes(target.toPath()));
        assertEquals(1, events.size());
        assertTrue(((ChunkRequest) events.get(0)).silent);
    }

    @Test
    public void wrongFtpPasswordAndMissingHostShowTheCodesErrors() throws Exception {
        File target = new File(Files.createTempDirectory("music").toFile(), "a.mp3");
        RemoteItem item = new RemoteItem("ftp://127.0.0.1:" + ftpPort + "/music/a.mp3", false, target.getPath(), false, null, null, 0, null, false, 0);
        finish(new DownloadThread(item, ftpOptions("wrong"), new ChoiceList(), context, null, 1, false, new ArrayList<>()));
        assertFalse(target.exists());
        assertEquals(context.getString(R.string.file_not_exists), ShadowToast.getTextOfLatestToast());

        RemoteItem missing = new RemoteItem("http://no-such-host.invalid/music/song.mp3", false, target.getPath(), false, null, null, 0, null, false, 0);
        finish(new HttpDownloadThread(missing, new Options(), new ChoiceList(), context, null, 2, false, new ArrayList<>()));
        assertFalse(target.exists());
        assertEquals(context.getString(R.string.connecting_error), ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty());
    }
}
