/*
 * Drives the settings pager that MainActivity shows when the options have no site. It covers three
 * behaviours: the page buttons moving the ViewPager, startPlayback saving adjusted options to the
 * "OPTIONS" preference, and the torrent page's infinite wait box switching the waiting-time
 * fields. Each test starts a fresh activity through startOnSettings, which stores the controller
 * that tearDown destroys.
 */
package app.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.time.Duration;

import app.ui.TorrentOptionsFragment;
import app.util.GeneralUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagerAdapterTest {

	/**
	 * This field is set by startOnSettings. tearDown dereferences it, so every test must call
	 * startOnSettings first.
	 */
	private ActivityController<MainActivity> controller;

	// Starts without a site, so the settings pager shows.
	private SettingsPagerAdapter startOnSettings() {
		Options options = new Options();
		options.setSite(null);
		controller = MainActivityTest.startWith(options);
		// Runs one second of main-looper time so that setup work posted there finishes before the
		// adapter and its fragments are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return controller.get().browseFragment.pagerAdapter;
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	@Test
	public void thePageButtonsTurnThePagerThroughOptionsPagerFragment() {
		SettingsPagerAdapter pages = startOnSettings();
		ViewPager pager = controller.get().browseFragment.pager;

		pages.mainFragment.rightButton.performClick();
		pages.playerFragment.rightButton.performClick();
		// Right on the main page goes to page 1, and right on the player page goes to page 2. Left
		// on the cache page then goes back to 1, so the order is main, player, cache.
		assertEquals(2, pager.getCurrentItem());
		pages.cacheFragment.leftButton.performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void saveCapsTheHistoryPercentAndTurnsPreloadOffBelowOneFile() throws Exception {
		SettingsPagerAdapter pages = startOnSettings();

		// A real temporary folder is given as the site so that saving has an existing location.
		pages.mainFragment.siteSelectView.setText(Files.createTempDirectory("media").toString());
		// 150 is above the cap and is expected back as 100.
		pages.playerFragment.historyPercentInput.setText("150");
		pages.cacheFragment.preloadFilesCheck.setChecked(true);
		// With preload ticked but a count of 0, the saved options have preload off and a count of
		// 1.
		pages.cacheFragment.preloadCountEdit.setText("0");
		pages.startPlayback();

		// The options are stored as a Base64-serialized object under "OPTIONS", and a null default
		// is passed when reading them back.
		Options saved = (Options) GeneralUtils.deserializeBase64OrDefault(controller.get().prefs.getString("OPTIONS", null), null);
		assertEquals(100, saved.getHistoryPercent());
		assertFalse(saved.isPreloadFiles());
		assertEquals(1, saved.getPreloadCount());
	}

	@Test
	public void theInfiniteWaitBoxTurnsTheWaitingTimeOffAndUntickedOnAgain() {
		SettingsPagerAdapter pages = startOnSettings();
		pages.mainFragment.rightButton.performClick();
		pages.playerFragment.rightButton.performClick();
		// The third right click reaches page 3, the torrent page. The idle lets its fragment be
		// created before torrentFragment is read.
		pages.cacheFragment.rightButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TorrentOptionsFragment torrent = pages.torrentFragment;

		torrent.infinityWaitingBox.setChecked(true);
		assertFalse(torrent.torrentWaitingTimeInput.isEnabled());
		torrent.infinityWaitingBox.setChecked(false);
		// Unticking enables the label as well as the input.
		assertTrue(torrent.torrentWaitingTimeLabel.isEnabled());
		assertTrue(torrent.torrentWaitingTimeInput.isEnabled());
	}
}
