/*
 * Each test builds folders and options through start, opens the settings page through the player's
 * showSettings, changes a view on the pager's main OptionsFragment and presses save. It then
 * checks the player fragment's playlist, panels, view type, server socket or preferences. Media
 * are short WAV files that the shadow media player is told about, so they can play under
 * Robolectric. Time moves by idle, which advances the main looper one second of clock time, and by
 * bounded polls for playback or the server socket.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.customViews.ExoGPlayer;
import com.media.library.customViews.Player;
import com.media.library.customViews.PlayerTest;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Settings saved from the main screen (its settings entry, the pager's save button) reach the
 * running screen: the site, the engine, the remote control server, Back exit, a media file typed
 * as the site.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSaveTest {
	/**
	 * Holds folders a and b; start creates them, so it runs once per test, and every test calls
	 * it, which sets the controller teardown uses.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<MainActivity> controller;
	private File a, b;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private static void idle() {
		// Advances the main looper by one second of clock time, running tasks posted with delays
		// up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private File wav(File dir, String name) throws Exception {
		// Writes a 3000 ms WAV and registers the same duration with ShadowMediaPlayer, with no
		// preparation delay, so the shadow player can prepare and play that path.
		File file = PlayerTest.writeWav(new File(dir, name), 3000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return file;
	}

	/** Starts on folder a (a1.wav, a2.wav), beside folder b (b.wav), with options changed by set. */
	private PlayerFragment start(java.util.function.Consumer<Options> set) throws Exception {
		a = folder.newFolder("a");
		b = folder.newFolder("b");
		wav(a, "a1.wav");
		wav(a, "a2.wav");
		wav(b, "b.wav");
		Options options = new Options();
		// Folder a is the starting site; set then changes further options before the activity
		// starts with them.
		options.setSite(new Site(a.getPath()));
		set.accept(options);
		controller = MainActivityTest.startWith(options);
		idle();
		return (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
	}

	/** The settings entry of the main menu: the pager's first page. */
	private OptionsFragment settings(PlayerFragment screen) {
		screen.showSettings();
		idle();
		// The page is read from the browse fragment's pager adapter after showSettings and an idle
		// have built it.
		return controller.get().browseFragment.pagerAdapter.mainFragment;
	}

	private static void save(OptionsFragment page) {
		page.saveButton.performClick();
		idle();
	}

	private static void awaitPlaying(PlayerFragment screen) throws Exception {
		// Up to 50 rounds of 20 ms looper time plus a 20 ms real sleep, about 1 s, so both looper
		// tasks and other threads can advance playback.
		for (int i = 0; i < 50 && !screen.videoView.isPlaying(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(screen.videoView.isPlaying());
	}

	@Test
	public void savingAnotherFolderListsItAtOnceAndBackExitThenLeaves() throws Exception {
		PlayerFragment screen = start(o -> { });
		OptionsFragment page = settings(screen);
		page.siteSelectView.setText(b.getPath());
		page.backExitCheckBox.setChecked(true);
		save(page);

		// Saving b as the site relists at once: one item named b.wav, with b's path as the title;
		// back exit saved in the same click makes Back finish the activity.
		assertEquals(1, screen.playlistItems.size());
		assertEquals("b.wav", screen.playlistItems.get(0).getName());
		assertEquals(b.getPath(), screen.titleView.getText().toString());
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	/** A feed site saved, then a folder site: the folder's list shows, the feed panel goes. */
	@Test
	public void aFolderSavedAfterAFeedShowsTheList() throws Exception {
		PlayerFragment screen = start(o -> { });
		OptionsFragment page = settings(screen);
		page.siteSelectView.setText("http://127.0.0.1:9/feed.rss");
		save(page);
		// A URL as the site shows the feed panel.
		assertEquals(android.view.View.VISIBLE, screen.rssPanel.getVisibility());

		page = settings(screen);
		page.siteSelectView.setText(b.getPath());
		save(page);
		// A folder saved next must hide the feed panel, show the content panel and list b.
		assertEquals(android.view.View.GONE, screen.rssPanel.getVisibility());
		assertEquals(android.view.View.VISIBLE, screen.contentPanel.getVisibility());
		assertEquals("b.wav", screen.playlistItems.get(0).getName());
	}

	@Test
	public void withBackExitOnBackOnTheMainScreenFinishesTheActivity() throws Exception {
		// Back exit is set in the starting options, with no settings save.
		start(o -> o.setBackExit(true));
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
	}

	/** Saving the ExoPlayer kind: the next item plays with ExoPlayer; the classic kind again reuses its view. */
	@Test
	public void savingAnotherPlayerKindPlaysTheNextItemWithIt() throws Exception {
		// Type 0 starts with the classic Player view; spinner position 1 saves the ExoGPlayer
		// kind, used by the next item, and position 0 brings the classic kind back for the
		// previous item.
		PlayerFragment screen = start(o -> o.setTypePlayer(0));
		screen.playPauseButton.performClick();
		awaitPlaying(screen);
		assertTrue(screen.videoView instanceof Player);

		OptionsFragment page = settings(screen);
		page.playerSpinner.setSelection(1);
		save(page);
		screen.nextButton.performClick();
		awaitPlaying(screen);
		assertTrue(screen.videoView instanceof ExoGPlayer);
		assertEquals(1, screen.currentIndex);

		page = settings(screen);
		page.playerSpinner.setSelection(0);
		save(page);
		screen.prevButton.performClick();
		awaitPlaying(screen);
		assertTrue(screen.videoView instanceof Player);
	}

	@Test
	public void tickingRemoteControlOpensPort8082AndUntickingClosesIt() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		PlayerFragment screen = start(o -> { });
		OptionsFragment page = settings(screen);
		page.remoteControlCheckBox.setChecked(true);
		save(page);
		// The server opens after the save on another thread, so its socket is polled up to about 5
		// s before a plain connect to port 8082 must succeed.
		for (int i = 0; i < 100 && screen.serverSocket == null; i++) {
			Thread.sleep(50);
		}
		new Socket("127.0.0.1", 8082).close();

		page = settings(screen);
		page.remoteControlCheckBox.setChecked(false);
		save(page);
		// After unticking, the connect must be refused; a ConnectException is the expected outcome
		// and a successful connect fails the test.
		try {
			new Socket("127.0.0.1", 8082).close();
			fail("port 8082 still open");
		} catch (java.net.ConnectException expected) {
		}
	}

	/** A media file's path saved as the site is no site: the file plays, the listed site stays. */
	@Test
	public void aMediaFilesPathSavedAsTheSitePlaysThatFile() throws Exception {
		PlayerFragment screen = start(o -> { });
		OptionsFragment page = settings(screen);
		String path = new File(b, "b.wav").getPath();
		page.siteSelectView.setText(path);
		save(page);

		// The file becomes the current item and plays, while the options' site keeps folder a and
		// no file_link preference is stored.
		assertEquals(path, screen.currentItem.getPath());
		awaitPlaying(screen);
		assertEquals(a.getPath(), screen.options.getSite().getUrl());
		assertNull(screen.prefs.getString("file_link", null));
	}
}
