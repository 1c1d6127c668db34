package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import app.download.FolderPickerDialog;

/**
 * The main screen's controls from the start (MainActivity), with a site folder holding a.wav, b.wav
 * and sub/c.wav (MainScreenTest's WAV files) and the classic engine unless a test names another.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {
	private final MainScreenTest files = new MainScreenTest();
	@Rule
	public TemporaryFolder folder = files.folder;

	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private PlayerFragment start(int engine) throws Exception {
		files.wav("a.wav", 10000);
		files.wav("b.wav", 10000);
		folder.newFolder("sub");
		files.wav("sub/c.wav", 10000);
		Options options = new Options();
		options.setSite(new Site(folder.getRoot().getAbsolutePath()));
		options.setTypePlayer(engine);
		options.setForwardMillis(1000);
		controller = MainActivityTest.startWith(options);
		idle(100);
		return controller.get().playerFragment;
	}

	/** The site's whole tree is listed, and a tapped row plays. */
	@Test
	public void theFolderTreeIsListedAndATappedRowPlays() throws Exception {
		PlayerFragment screen = start(0);
		assertEquals(3, screen.playlistItems.size());
		assertEquals("c.wav", screen.playlistItems.get(2).getName());

		screen.playlistView.performItemClick(screen.playlistView.getChildAt(1), 1, 1);
		idle(100);
		assertEquals("b.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());
	}

	@Test
	public void playAfterStopPlaysTheItemAgain() throws Exception {
		PlayerFragment screen = start(0);
		screen.playPauseButton.performClick();
		idle(100);
		screen.stopButton.performClick();
		assertFalse(screen.videoView.isPlaying());

		screen.playPauseButton.performClick();
		idle(100);
		assertEquals("a.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());
	}

	/** Stop, then a tapped row: at its end the next item plays (the Stop is over). */
	@Test
	public void aRowTappedAfterStopPlaysOnToTheNext() throws Exception {
		PlayerFragment screen = start(0);
		screen.playPauseButton.performClick();
		idle(100);
		screen.stopButton.performClick();

		screen.playlistView.performItemClick(screen.playlistView.getChildAt(1), 1, 1);
		idle(10500);
		assertEquals("c.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());
	}

	/** The item menu's Play (id 4) of a local file: ExoPlayer plays it (it opened it as HLS). */
	@Test
	public void theItemMenusPlayPlaysWithExoPlayer() throws Exception {
		PlayerFragment screen = start(1);
		screen.playlistView.setSwipePosition(1);
		screen.showItemMenu();
		ListView menu = MainScreenTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(4, menu.getAdapter().getItemId(1));
		menu.performItemClick(null, 1, 4);

		for (int i = 0; i < 50 && !screen.videoView.isPlaying(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("b.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());
	}

	/** The main menu's Open file (id 11) opens the picker on the shared storage; the media file chosen there plays. */
	@Test
	public void openFilePlaysTheChosenFile() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
		PlayerFragment screen = start(0);

		MainScreenTest.clickMenu(screen, 11);
		idle(100);
		FolderPickerDialog picker = (FolderPickerDialog) screen.getParentFragmentManager().findFragmentByTag("openFilePickerDialog");
		ListView files = picker.getView().findViewById(R.id.lvList);
		for (int i = 0; i < picker.entries.size(); i++) {
			if (picker.entries.get(i).path.endsWith("b.wav")) {
				files.performItemClick(null, i, i);
			}
		}
		picker.getView().findViewById(R.id.btSelect).performClick();
		idle(100);
		assertEquals("b.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());
	}

	@Test
	public void channelUpPlaysTheNextItem() throws Exception {
		PlayerFragment screen = start(0);
		screen.playPauseButton.performClick();

		controller.get().onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
		idle(100);
		assertEquals("b.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());
	}

	/** With the controls and (blue key) the list hidden, two D-pad right steps seek twice the forward step when the overlay hides. */
	@Test
	public void dpadSeekStepsSeekWhenTheOverlayHides() throws Exception {
		PlayerFragment screen = start(0);
		screen.playPauseButton.performClick();
		screen.hideControls();
		controller.get().onKeyDown(KeyEvent.KEYCODE_PROG_BLUE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_BLUE));
		assertEquals(View.GONE, screen.playlistView.getVisibility());
		idle(500);

		int before = screen.videoView.getCurrentPosition();
		for (int i = 0; i < 2; i++) {
			controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		idle(3000);
		int moved = screen.videoView.getCurrentPosition() - before;
		assertTrue("moved " + moved, moved >= 3000 + 2 * 1000 && moved < 3000 + 2 * 1000 + 200);
	}

	/** Robolectric's Equalizer with a device's level range, -15 to +15 dB (its own reports none). */
	@Implements(Equalizer.class)
	public static class RangedEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE)))) {
				return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).flip());
			}
			return super.getDefaultParameter(parameter);
		}
	}

	/** The main menu's equalizer panel (id 18) with its switch on: a band's slider sets that band's level (1 dB a step). */
	@Test
	@Config(shadows = RangedEqualizer.class)
	public void anEqualizerSliderSetsItsBand() throws Exception {
		PlayerFragment screen = start(0);
		MainScreenTest.clickMenu(screen, 18);
		screen.equalizerSwitch.performClick();
		assertEquals(0, screen.equalizer.getBandLevel((short) 1));

		screen.equalizerBand2.setProgress(screen.equalizerBand2.getProgress() + 5);
		assertEquals(500, screen.equalizer.getBandLevel((short) 1));
		assertEquals(0, screen.equalizer.getBandLevel((short) 0));
	}

	/** The equalizer switched on from the main menu's panel (id 18) is on again after a restart. */
	@Test
	public void theEqualizerStaysOnAfterARestart() throws Exception {
		PlayerFragment screen = start(0);
		MainScreenTest.clickMenu(screen, 18);
		screen.equalizerSwitch.performClick();
		controller.pause().stop().destroy();

		controller = MainActivityTest.startWith(screen.options);
		idle(100);
		screen = controller.get().playerFragment;
		assertTrue(screen.equalizerSwitch.isChecked());
		assertTrue(screen.equalizerEnabled);
	}
}
