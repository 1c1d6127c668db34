package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.RemoteDevice;
import com.media.library.models.RemoteMessage;
import com.media.library.models.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.GeneralUtils;
import player.VideoPlayer;

/**
 * The built-in remote control server, started by the main screen when the remote control setting
 * is on, on this device's Wi-Fi address (127.0.0.1 here): it answers a hello (type 1) with the
 * device name, the LAN scan of the remote settings finds it, and the control pad's commands reach
 * the player through it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {

    /**
     * A fresh temporary folder per test holds the media site and the cache folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    /**
     * Looked up by its class-name tag once the activity is set up; the tests read its server
     * socket and set its playlist, index and view directly.
     */
    private PlayerFragment player;
    /** The calls the player view received, e.g. "pause", "seekTo 30000", "open /b.mp3". */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startWithRemoteControlOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the recording and storage permissions before the activity is built, so its setup
        // runs with them held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        File media = folder.newFolder("media");
        // The options and device name are written to the activity's preferences before it is
        // built; the name is what the hello reply must carry.
        Options options = new Options();
        options.setSite(new Site("Music", media.getAbsolutePath()));
        options.setCacheFolder("cache", folder.newFolder("cache").getAbsolutePath());
        options.setRemoteControl(true);
        // MainActivity.getPreferences: named by its class name below the package.
        app.getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE).edit()
                .putString("OPTIONS", GeneralUtils.serializeToBase64(options))
                .putString("device_name", "Living room")
                .commit();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs main-looper tasks posted during setup, so the player fragment is attached before
        // the lookup.
        ShadowLooper.idleMainLooper();
        player = (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
        assertNotNull(player);
        // The server socket is set from another thread, so it is polled up to 100 times at 50 ms,
        // about 5 s, before the assertion fails.
        for (int i = 0; i < 100 && player.serverSocket == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("server not listening", player.serverSocket);
    }

    @After
    public void stop() {
        // Ends the activity's lifecycle after each test, before the next setup builds another.
        controller.pause().stop().destroy();
    }

    @Test
    public void helloIsAnsweredWithTheDeviceName() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 8082)) {
            OutputStream os = socket.getOutputStream();
            os.write(GeneralUtils.serialize(new RemoteMessage(1)));
            os.flush();
            // One request per connection: shutdownOutput marks the end of the serialized hello,
            // and the reply is read until the server closes the stream and read returns -1, each
            // read bounded by the 5 s timeout.
            socket.shutdownOutput();
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            // The reply is itself a serialized RemoteMessage whose data holds a second serialized
            // object, the device name stored in setup.
            RemoteMessage answer = (RemoteMessage) GeneralUtils.deserializeOrDefault(reply.toByteArray(), null);
            assertEquals(1, answer.getType());
            assertEquals("Living room", GeneralUtils.deserializeOrDefault(answer.getData(), null));
        }
    }

    @Test
    public void padPauseNextAndSeekActOnThePlayer() throws Exception {
        // Two items with the first current, so next must move to index 1 and open b's path.
        player.playlistItems.add(new PlaylistItem("/media/a.mp3", "a"));
        player.playlistItems.add(new PlaylistItem("/media/b.mp3", "b"));
        player.currentIndex = 0;
        // The proxy view reports playing with a 100 s duration, so pause and seek have a playing
        // item to act on.
        player.videoView = playingView();

        RemoteControlFragment pad = new RemoteControlFragment();
        Bundle args = new Bundle();
        // The pad targets this device's own name and loopback address, so its commands go through
        // the socket to this same player.
        args.putSerializable("current_remote_device", new RemoteDevice("Living room", "127.0.0.1"));
        pad.setArguments(args);
        // commitNow creates the pad's views at once, so its buttons can be clicked right after.
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.main, pad, "pad").commitNow();

        pad.pauseButton.performClick();
        awaitCall("pause");

        pad.nextButton.performClick();
        awaitCall("open /media/b.mp3");
        assertEquals(1, player.currentIndex);

        // Progress 300 on the 100 s item must arrive as seekTo 30000 ms; the stop-tracking
        // callback is fired by hand because setProgress alone does not call it.
        pad.seekBar.setProgress(300);
        shadowOf(pad.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(pad.seekBar);
        awaitCall("seekTo 30000");
    }

    @Test
    public void playOnADevicePlaysTheItemThere() throws Exception {
        player.videoView = playingView();

        // Sends item c to this same device; it must open in the player and become its current
        // item.
        player.sendToDevice(new RemoteDevice("Living room", "127.0.0.1"), new PlaylistItem("/media/c.mp3", "c"), 2);

        awaitCall("open /media/c.mp3");
        assertEquals("c", player.currentItem.getName());
    }

    @Test
    public void scanFindsThisDeviceOnceAcrossRescans() throws Exception {
        RemoteSettingsFragment settings = new RemoteSettingsFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(R.id.main, settings, "remote").commitNow();

        // The first scan must find this device by its hello reply and then stop by itself.
        settings.scanButton.performClick();
        awaitScan(settings);
        List<RemoteDevice> found = Collections.singletonList(new RemoteDevice("Living room", "127.0.0.1"));
        assertEquals(found, settings.devices);

        // swipe to refresh scans again: the device answers again and is not added twice
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; reading it
        // by reflection lets the test fire a refresh without a swipe gesture.
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(settings.swipeRefreshLayout)).onRefresh();
        awaitScan(settings);
        assertEquals(found, settings.devices);
        // The list kept in the remote_devices preference must also hold the device once.
        assertEquals(found, SitesCodec.parseSites(settings.prefs.getString("remote_devices", null)));
    }

    /** Waits (bounded) for the scan to stop by itself: its thread cleared and its dialog dismissed. */
    private void awaitScan(RemoteSettingsFragment settings) throws InterruptedException {
        // The scan's progress dialog is taken as the latest one shown and must be up when waiting
        // starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Up to 600 rounds of 50 ms, about 30 s, idling the main looper each round so the scan's
        // posts to the ui thread run.
        for (int i = 0; i < 600 && settings.scanThread != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs tasks posted as the scan thread was cleared, before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNull("scan did not stop", settings.scanThread);
        assertFalse(dialog.isShowing());
    }

    /** Waits (bounded) for the server thread and the ui handler to deliver a call to the player. */
    private void awaitCall(String call) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; the failure message lists every call recorded so
        // far.
        for (int i = 0; i < 100 && !calls.contains(call); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(call + " not in " + calls, calls.contains(call));
    }

    /** A player view that plays a 100 s item and records what it is asked to do. */
    private VideoPlayer playingView() {
        return (VideoPlayer) Proxy.newProxyInstance(VideoPlayer.class.getClassLoader(), new Class<?>[]{VideoPlayer.class}, (proxy, method, args) -> {
            String name = method.getName();
            // Each call is recorded as its method name, plus its first argument when it has any,
            // so seekTo(30000) becomes "seekTo 30000".
            calls.add(args == null || args.length == 0 ? name : name + " " + args[0]);
            switch (name) {
                case "isPlaying":
                case "isInPlaybackState":
                case "canPause":
                    return true;
                case "getDuration":
                    return 100000;
            }
            // Other methods get default values, because a null returned for a boolean, int or
            // float result would throw when the proxy unboxes it.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
