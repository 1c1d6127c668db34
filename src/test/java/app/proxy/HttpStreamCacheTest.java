package app.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui.PlayerFragment;

/**
 * An HTTP site's file played from the main screen streams through the local server on 127.0.0.1
 * (the port the settings name) and lands in the cache; a second play is served from the cache (the
 * range download still asks the site for the file's size, so the site's bytes are changed in
 * between: the cached ones are played).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStreamCacheTest {
    static final byte[] INDEX = ("<html><body><table><tr><td><img src=\"/icons/sound2.gif\" alt=\"[SND]\"></td>"
            + "<td><a href=\"song.mp3\">song.mp3</a></td></tr></table></body></html>").getBytes(StandardCharsets.UTF_8);

    public static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** Starts the app on the main screen with the site of options, the cache folder and the local server's port, and waits for its listing. */
    public static ActivityController<MainActivity> showSite(Options options, File cache, int port) throws Exception {
        options.setTypePlayer(0);
        options.setCacheFolder(cache.getPath(), cache.getPath());
        options.setStreamPort(port);
        ActivityController<MainActivity> controller = MainActivityTest.startWith(options);
        PlayerFragment screen = controller.get().playerFragment;
        for (int i = 0; i < 100 && screen.playlistItems.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return controller;
    }

    /**
     * Plays the listed song.mp3 from the main screen and reads it as the engine does: from the item's
     * URL on the local server (http://127.0.0.1 at the settings' port, whatever the site's scheme).
     */
    public static byte[] play(PlayerFragment screen, int port) throws Exception {
        String url = start(screen, port);
        return looping(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        });
    }

    /** Plays the listed song.mp3 from the main screen; its URL on the local server is returned. */
    static String start(PlayerFragment screen, int port) {
        String localUrl = null;
        for (int i = 0; i < screen.playlistItems.size(); i++) {
            String path = screen.playlistItems.get(i).getPath();
            if (path.endsWith("/song.mp3")) {
                String item = "http://127.0.0.1:" + port + path.substring(path.indexOf('/', path.indexOf("://") + 3));
                // the engine's URL, escaped as the player escapes it (a Mega item's holds line breaks)
                localUrl = Uri.encode(item, "://,?=&");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
                screen.playIndex(i);
                assertEquals(item, screen.torrentStreamer.params.localUrl);
            }
        }
        return localUrl;
    }

    /** Reads on another thread while this one runs the main looper, which the streaming side posts to. */
    static <T> T looping(java.util.concurrent.Callable<T> read) throws Exception {
        java.util.concurrent.FutureTask<T> fetch = new java.util.concurrent.FutureTask<>(read);
        new Thread(fetch).start();
        for (int i = 0; i < 300 && !fetch.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fetch.get(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void secondPlayComesFromTheCache() throws Exception {
        byte[] song = new byte[300_000];
        for (int i = 0; i < song.length; i++)
            song[i] = (byte) (i * 31);
        AtomicInteger requests = new AtomicInteger();
        byte[][] body = {song};
        byte[] index = INDEX;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/music", exchange -> {
            boolean file = exchange.getRequestURI().getPath().endsWith("song.mp3");
            if (file)
                requests.incrementAndGet();
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(200, file ? song.length : index.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file ? body[0] : index);
            } catch (Exception ignored) {
            }
        });
        http.start();
        int port = freePort();
        File cache = Files.createTempDirectory("cache").toFile();
        String site = "127.0.0.1:" + http.getAddress().getPort();

        Options options = new Options();
        options.setSite(new Site("http://" + site + "/music/"));
        ActivityController<MainActivity> controller = showSite(options, cache, port);
        try {
            PlayerFragment screen = controller.get().playerFragment;
            assertArrayEquals(song, play(screen, port));
            File cached = new File(cache, "song.mp3");
            for (int i = 0; i < 100 && !cached.exists(); i++)
                Thread.sleep(100);
            assertArrayEquals(song, Files.readAllBytes(cached.toPath()));
            assertEquals(1, requests.get());

            body[0] = new byte[song.length];
            assertArrayEquals(song, play(screen, port));
            assertTrue(requests.get() > 1);
        } finally {
            controller.pause().stop().destroy();
            http.stop(0);
        }
    }

    /** A site that answers ranges, with song.mp3 in /music/; its first answer of the file stalls after 600 kB until stall is released. */
    static HttpServer rangeSite(byte[] song, java.util.concurrent.CountDownLatch stall) throws Exception {
        AtomicInteger answers = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/music", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (!exchange.getRequestURI().getPath().endsWith("song.mp3")) {
                exchange.sendResponseHeaders(200, INDEX.length);
                exchange.getResponseBody().write(INDEX);
                exchange.close();
                return;
            }
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (song.length - 1) + "/" + song.length);
            exchange.sendResponseHeaders(range == null ? 200 : 206, song.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(song, from, 600_000);
                out.flush();
                if (answers.getAndIncrement() == 0)
                    stall.await(20, java.util.concurrent.TimeUnit.SECONDS);
                out.write(song, from + 600_000, song.length - from - 600_000);
            } catch (Exception ignored) {
            }
        });
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    static Options rangeOptions(HttpServer http) {
        Options options = new Options();
        options.setSite(new Site("http://127.0.0.1:" + http.getAddress().getPort() + "/music/"));
        // files of 1 MB and more are cached in parts
        options.setCutFileSize(1);
        return options;
    }

    /**
     * A 1.6 MB file streams from its start, whose download stalls: a seek to the middle is answered
     * at once, from a part of its own. After a restart the parts, which cover the file, show it as
     * partial, and the item menu joins them into the whole file.
     */
    @Test
    public void aSeekWhileStreamingIsAnsweredAtOnceAndItsPartsJoinAfterARestart() throws Exception {
        byte[] song = new byte[1_600_000];
        new java.util.Random(5).nextBytes(song);
        java.util.concurrent.CountDownLatch stall = new java.util.concurrent.CountDownLatch(1);
        HttpServer http = rangeSite(song, stall);
        File cache = Files.createTempDirectory("cache").toFile();
        Options options = rangeOptions(http);
        int port = freePort();
        ActivityController<MainActivity> controller = showSite(options, cache, port);
        try {
            String url = start(controller.get().playerFragment, port);
            HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
            assertArrayEquals(java.util.Arrays.copyOf(song, 100_000), looping(() -> whole.getInputStream().readNBytes(100_000)));
            HttpURLConnection middle = (HttpURLConnection) new URL(url).openConnection();
            middle.setRequestProperty("Range", "bytes=800000-");
            assertArrayEquals(java.util.Arrays.copyOfRange(song, 800_000, 900_000), looping(() -> middle.getInputStream().readNBytes(100_000)));
            assertEquals("bytes 800000-1599999/1600000", middle.getHeaderField("Content-Range"));
            assertTrue(new File(cache, "song.mp3-ml800000").exists());
            stall.countDown();
            // the parts cover the file: the streaming side marks it as partial (event 32)
            assertTrue(chunked(controller.get().playerFragment));

            controller.pause().stop().destroy();
            controller = showSite(options, cache, freePort());
            PlayerFragment screen = controller.get().playerFragment;
            assertTrue(chunked(screen));
            screen.playlistView.setSwipePosition(0);
            new app.ui.MenuItemClickListener(screen, screen.getResources(), new androidx.appcompat.app.AlertDialog.Builder(controller.get()).create()).onItemClick(null, null, 5, 8);
            File joined = new File(cache, "song.mp3");
            for (int i = 0; i < 100 && !joined.exists(); i++)
                Thread.sleep(100);
            assertArrayEquals(song, Files.readAllBytes(joined.toPath()));
        } finally {
            stall.countDown();
            controller.pause().stop().destroy();
            http.stop(0);
        }
    }

    static boolean chunked(PlayerFragment screen) throws Exception {
        for (int i = 0; i < 100 && !screen.playlistItems.get(0).isChunked(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.playlistItems.get(0).isChunked();
    }

    /** The player's first request starts in the middle (a saved position): the answer names the whole file's size. */
    @Test
    public void aFirstRequestFromTheMiddleHasTheWholeSize() throws Exception {
        byte[] song = new byte[1_600_000];
        new java.util.Random(6).nextBytes(song);
        HttpServer http = rangeSite(song, new java.util.concurrent.CountDownLatch(0));
        int port = freePort();
        ActivityController<MainActivity> controller = showSite(rangeOptions(http), Files.createTempDirectory("cache").toFile(), port);
        try {
            HttpURLConnection middle = (HttpURLConnection) new URL(start(controller.get().playerFragment, port)).openConnection();
            middle.setRequestProperty("Range", "bytes=800000-");
            assertArrayEquals(java.util.Arrays.copyOfRange(song, 800_000, song.length), looping(() -> middle.getInputStream().readAllBytes()));
            assertEquals("bytes 800000-1599999/1600000", middle.getHeaderField("Content-Range"));
        } finally {
            controller.pause().stop().destroy();
            http.stop(0);
        }
    }

    /** The site has moved song.mp3 (a redirect): the file streams from its new place into the cache under its new name, and the item takes that name. */
    @Test
    public void aMovedFileIsCachedUnderItsNewName() throws Exception {
        byte[] song = new byte[200_000];
        new java.util.Random(7).nextBytes(song);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/music", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("moved.mp3") ? song : INDEX;
            if (path.endsWith("song.mp3")) {
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + http.getAddress().getPort() + "/music/moved.mp3");
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.start();
        File cache = Files.createTempDirectory("cache").toFile();
        Options options = new Options();
        options.setSite(new Site("http://127.0.0.1:" + http.getAddress().getPort() + "/music/"));
        int port = freePort();
        ActivityController<MainActivity> controller = showSite(options, cache, port);
        try {
            PlayerFragment screen = controller.get().playerFragment;
            assertArrayEquals(song, play(screen, port));
            for (int i = 0; i < 100 && !screen.playlistItems.get(0).getPath().endsWith("/moved.mp3"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("moved.mp3", screen.playlistItems.get(0).getFileName());
            assertTrue(screen.playlistItems.get(0).isDownloaded());
            assertArrayEquals(song, Files.readAllBytes(new File(cache, "moved.mp3").toPath()));
        } finally {
            controller.pause().stop().destroy();
            http.stop(0);
        }
    }
}
