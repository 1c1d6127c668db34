/*
 * Drives the Notifications service the way a notification button would: press builds a start
 * intent with the button's action and an optional "numNotif" extra, creates the service, delivers
 * one start command and idles the main looper. The player test starts MainActivity on a local
 * folder site, fills its PlayerFragment's playlist and swaps in a proxy player view whose calls
 * are logged to calls, then checks the index, logged calls and stopped service after each action.
 * The download test runs HttpDownloadThread against a slow local HTTP server and stops it by its
 * notification number.
 */
package com.media.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ChoiceList;
import app.model.RemoteItem;
import app.ui.PlayerFragment;
import download.HttpDownloadThread;
import player.VideoPlayer;

/**
 * The buttons of the app's notifications go through the Notifications service: previous, next,
 * play/pause and close act on the main screen's player, and a download's stop button ends that
 * download.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each proxy call appends its method name, followed by the first argument when there is one.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * A negative numNotif leaves the extra out, as the player buttons do with -1.
     */
    private void press(String action, int numNotif) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notifications.class).setAction(action);
        if (numNotif >= 0) {
            intent.putExtra("numNotif", numNotif);
        }
        // Each press creates a fresh service instance and delivers one command with flags 0 and
        // start id 1.
        Robolectric.buildService(Notifications.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playerButtonsActOnThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Options options = new Options();
        // A site on an existing local folder lets the activity open the player screen directly, so
        // the fragment lookup below finds it.
        options.setSite(new Site("Music", folder.newFolder("media").getAbsolutePath()));
        // MainActivity.getPreferences: named by its class name below the package.
        MainActivityTest.store(options);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
        assertNotNull(player);
        player.playlistItems.add(new PlaylistItem("/media/a.mp3", "a"));
        player.playlistItems.add(new PlaylistItem("/media/b.mp3", "b"));
        player.currentIndex = 0;
        // Replaced after setup, so all later player actions reach the logging proxy instead of a
        // real view.
        player.videoView = recordingView();

        press("ML_NEXT", -1);
        assertEquals(1, player.currentIndex);
        // The proxy logs only the first argument, so "open /media/b.mp3" matches whatever open
        // receives first.
        assertTrue(calls.contains("open /media/b.mp3"));

        press("ML_PREV", -1);
        assertEquals(0, player.currentIndex);
        assertTrue(calls.contains("open /media/a.mp3"));

        press("ML_PLAY_PAUSE", -1);
        // The proxy reports isPlaying as true, so the play/pause toggle is expected to pause.
        assertTrue(calls.contains("pause"));

        press("ML_EXIT", -1);
        assertTrue(calls.contains("reset"));
        // Exit both resets the player view and stops PlayerService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());

        // The torrent jobs' stop buttons mark the job of that notification number as cancelled.
        press("ML_STOP_TORRENT_GENERATE", 5);
        assertEquals(5, player.searchQueue.cancelledId);
        press("ML_STOP_TORRENT_UPDATE", 8);
        assertEquals(8, player.searchHost.cancelledId);
    }

    @Test
    public void stopButtonEndsThatDownload() throws Exception {
        // A file served slowly (1 KiB every 50 ms, at most 10 s) from 127.0.0.1.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 200 chunks of 1 KiB with 50 ms pauses take about 10 s; exceptions are swallowed, for
        // instance a failed write once the client has gone.
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 1024 * 200);
            try (OutputStream body = exchange.getResponseBody()) {
                for (int i = 0; i < 200; i++) {
                    body.write(new byte[1024]);
                    body.flush();
                    Thread.sleep(50);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            File target = new File(folder.getRoot(), "song.mp3");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
            RemoteItem item = new RemoteItem(url, false, target.getPath(), false, null, null, 0, null, false, 0);
            // 7 is the notification number that the stop press below must match.
            HttpDownloadThread download = new HttpDownloadThread(item, new Options(), new ChoiceList(), RuntimeEnvironment.getApplication(), null, 7, false, new ArrayList<>());
            download.start();
            // Gives the download time to connect and start writing before it is stopped.
            Thread.sleep(500);

            press("ML_STOP_DOWNLOAD", 7);

            assertEquals(7, download.stopId);
            // Waits at most 5 s; the thread must have ended and removed its partial file.
            download.join(5000);
            assertFalse(download.isAlive());
            assertFalse(target.exists());
        } finally {
            server.stop(0);
        }
    }

    /** A player view that is playing and records what it is asked to do. */
    private VideoPlayer recordingView() {
        // isPlaying and canPause answer true; other primitive results get zero or false, since
        // returning null from a proxy for a primitive result fails on unboxing.
        return (VideoPlayer) Proxy.newProxyInstance(VideoPlayer.class.getClassLoader(), new Class<?>[]{VideoPlayer.class}, (proxy, method, args) -> {
            String name = method.getName();
            calls.add(args == null || args.length == 0 ? name : name + " " + args[0]);
            if (name.equals("isPlaying") || name.equals("canPause")) {
                return true;
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
