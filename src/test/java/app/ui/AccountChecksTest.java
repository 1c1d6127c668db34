/*
 * Exercises AccountOptionsFragment's Mega and Last.fm check buttons against local MegaServer and
 * LastFmServer instances. The mega_api and lastfm_api system properties point the app's requests
 * at these servers. A good login is expected to store a secret in both the in-memory and the saved
 * options, while a wrong password stores nothing. The Last.fm session key is then used to
 * scrobble, either directly through ScrobbleThread or by MainActivity playing a short local WAV
 * file to its end. tearDown stops only the controller and servers that a test created.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.util.GeneralUtils;
import download.ScrobbleThread;
import lastfm.LastFmServer;
import mega.MegaServer;

/**
 * The account page's check buttons against the Mega and Last.fm stand-ins on 127.0.0.1: a good
 * login stores the secret (and keeps it in the saved options), a wrong password shows error_auth
 * and stores nothing; the Last.fm session key stored by the check scrobbles a played track.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

    /**
     * TemporaryFolder gives each test fresh folders that are deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * These fields are set only by the tests that need them, which is why tearDown checks each one
     * for null.
     */
    private MegaServer mega;
    private LastFmServer lastFm;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (mega != null) mega.stop();
        if (lastFm != null) lastFm.stop();
    }

    private AccountOptionsFragment open() {
        // The fragment is hosted in a plain FragmentActivity rather than MainActivity, with an
        // AppCompat theme set before it is added.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat);
        AccountOptionsFragment fragment = new AccountOptionsFragment();
        // commitNow adds the fragment synchronously, so its view fields exist when open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "accounts").commitNow();
        // the checks allow one request per 30 s of uptime
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        return fragment;
    }

    /** Clicks and waits until the check's line shows again (the answer arrived). */
    private static void clickAndWait(View button, View line) throws InterruptedException {
        button.performClick();
        // The line is hidden right after the click, which shows that a check is in progress.
        assertEquals(View.GONE, line.getVisibility());
        // Polls up to 600 times, 50 ms apart (about 30 s), idling the main looper so that the
        // posted answer can make the line visible.
        for (int i = 0; i < 600 && line.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, line.getVisibility());
    }

    /**
     * The server is built from this field. megaCheckTakesAPasswordBeyondAscii changes it before
     * calling megaPage, so the server and the typed password agree.
     */
    private String megaPassword = "correct horse";

    private AccountOptionsFragment megaPage(String password) throws Exception {
        File folder = tmp.newFolder();
        Files.write(new File(folder, "a.mp3").toPath(), new byte[] { 1 });
        // Port 0 lets the server choose a free port, which getPort reports.
        mega = new MegaServer(0, folder, "user@example.com", megaPassword);
        // The property is set before the fragment opens, so the check's requests go to this
        // server.
        System.setProperty("mega_api", "http://127.0.0.1:" + mega.getPort() + "/");
        AccountOptionsFragment fragment = open();
        fragment.loginMegaField.setText("user@example.com");
        fragment.passMegaField.setText(password);
        clickAndWait(fragment.checkMegaButton, fragment.megaLine);
        return fragment;
    }

    @Test
    public void megaCheckStoresSecret() throws Exception {
        AccountOptionsFragment fragment = megaPage("correct horse");

        assertEquals(fragment.getString(R.string.ok_auth), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.activeMegaCheckBox.isChecked());
        Options saved = (Options) GeneralUtils.deserializeBase64OrDefault(fragment.prefs.getString("OPTIONS", null), null);
        assertNotNull(saved.getSecretMega());
        // A good login also stores four numbers alongside the secret.
        assertEquals(4, saved.getNumbersMega().length);
        // The persisted secret must equal the in-memory one, so the check updates both.
        assertEquals(fragment.options.getSecretMega(), saved.getSecretMega());
    }

    @Test
    public void megaCheckTakesAPasswordBeyondAscii() throws Exception {
        // The password contains a non-ASCII letter (u with umlaut), so the login only succeeds if
        // the app and the server encode it the same way.
        megaPassword = "gr\u00fcn";
        AccountOptionsFragment fragment = megaPage(megaPassword);

        assertEquals(fragment.getString(R.string.ok_auth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void megaCheckWithWrongPasswordShowsErrorAuth() throws Exception {
        AccountOptionsFragment fragment = megaPage("wrong horse");

        assertEquals(fragment.getString(R.string.error_auth), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.activeMegaCheckBox.isChecked());
        // A rejected login leaves the box unticked and the secret null.
        assertNull(fragment.options.getSecretMega());
    }

    @Test
    public void lastFmCheckStoresSessionKeyAndPlayedTrackIsScrobbled() throws Exception {
        lastFm = new LastFmServer(0);
        lastFm.addUser("listener", "pass123");
        System.setProperty("lastfm_api", "http://127.0.0.1:" + lastFm.getPort() + "/2.0/");
        AccountOptionsFragment fragment = open();
        fragment.loginLastField.setText("listener");
        fragment.passLastField.setText("pass123");
        clickAndWait(fragment.checkLastButton, fragment.lastLine);

        String key = fragment.options.getSecretLast();
        assertNotNull(key);
        // The stored session key is expected to be 32 characters long.
        assertEquals(32, key.length());
        assertTrue(fragment.activeLastCheckBox.isChecked());

        // The track name "Some Artist - Some Song" is split at " - " into artist and title, as the
        // expected scrobble record shows, and 1700000000 appears as the record's last field.
        ScrobbleThread played = new ScrobbleThread("listener", "pass123", key, fragment.getContext(), null,
                new PlaylistItem("/music/Some Artist - Some Song.mp3", true), 1700000000L, 0);
        played.start();
        // Waits at most 30 s for the scrobble request to finish.
        played.join(30_000);
        // Each scrobble is recorded as user|artist|title|timestamp, and exactly one is expected.
        assertEquals(Collections.singletonList("listener|Some Artist|Some Song|1700000000"), lastFm.getScrobbles());
    }

    /** With Last.fm active, a track the main screen plays to its end (PlaylistController.onCompletion) is scrobbled. */
    @Test
    public void aTrackPlayedToItsEndIsScrobbled() throws Exception {
        lastFm = new LastFmServer(0);
        lastFm.addUser("listener", "pass123");
        System.setProperty("lastfm_api", "http://127.0.0.1:" + lastFm.getPort() + "/2.0/");
        File folder = tmp.newFolder();
        File track = new File(folder, "Some Artist - Some Song.wav");
        // an 8 kHz 8-bit mono WAV of one second
        byte[] wav = new byte[44 + 8000];
        // Little-endian WAV header. The RIFF size is 36 + 8000 = 8036, the file's 8044 bytes minus
        // 8. The fmt chunk has size 16, PCM format 1, 1 channel, 8000 Hz, a byte rate of 8000 × 1
        // × 1 = 8000, block align 1 and 8 bits, followed by the data chunk's size of 8000.
        java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + 8000).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000);
        Files.write(track.toPath(), wav);
        // The shadow player reports a duration of 1000 ms with no preparation delay for this path,
        // so playback can complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Options options = new Options();
        options.setSite(new Site(folder.getAbsolutePath()));
        options.setActiveLast(true);
        options.setLoginLast("listener");
        options.setPassLast("pass123");
        controller = MainActivityTest.startWith(options);
        // The player screen is looked up by its fragment tag, which is the class name.
        PlayerFragment screen = (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());

        // Lets the folder listing load before play is pressed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        screen.playPauseButton.performClick();
        // Polls up to 400 rounds, each advancing the looper 50 ms and sleeping 50 ms, until a
        // scrobble arrives.
        for (int i = 0; i < 400 && lastFm.getScrobbles().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, lastFm.getScrobbles().size());
        // Only the prefix is checked, because the timestamp is taken at playback time.
        assertTrue(lastFm.getScrobbles().get(0).startsWith("listener|Some Artist|Some Song|"));
    }
}
