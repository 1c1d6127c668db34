package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.customViews.ExoGPlayer;
import com.media.library.customViews.Player;
import com.media.library.customViews.VlcPlayer;
import com.media.library.models.Options;
import com.media.library.models.PlaylistItem;
import com.media.library.models.Site;

import org.junit.After;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.util.GeneralUtils;

/**
 * The main screen from the start (MainActivity) with a local folder of small WAV files as the
 * site: the classic engine (android.media.MediaPlayer through Robolectric's shadow) unless a test
 * names another; the main menu's sort and search.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<MainActivity> controller;
	/** The intent the app starts with (null: the launcher's). */
	private Intent startIntent;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** An 8 kHz 8-bit mono WAV of millis length, known to the media player shadow. */
	File wav(String name, int millis) throws Exception {
		File file = new File(folder.getRoot(), name);
		int size = 8 * millis;
		byte[] b = new byte[44 + size];
		System.arraycopy("RIFF".getBytes("US-ASCII"), 0, b, 0, 4);
		le(b, 4, 36 + size);
		System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, b, 8, 8);
		le(b, 16, 16);
		b[20] = 1;
		b[22] = 1;
		le(b, 24, 8000);
		le(b, 28, 8000);
		b[32] = 1;
		b[34] = 8;
		System.arraycopy("data".getBytes("US-ASCII"), 0, b, 36, 4);
		le(b, 40, size);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		return file;
	}

	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	/** Starts the app with path as the site and the classic engine; returns the main screen (null if none shows). */
	private PlayerFragment start(String path) {
		return start(path, 0);
	}

	/** engine: the settings' player kind (0 classic, 1 ExoPlayer, 2 VLC). */
	private PlayerFragment start(String path, int engine) {
		Options options = new Options();
		options.setSite(new Site(path));
		options.setTypePlayer(engine);
		return start(options);
	}

	private PlayerFragment start(Options options) {
		options.setForwardMillis(1000);
		MainActivityTest.store(options);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller = Robolectric.buildActivity(MainActivity.class, startIntent).setup();
		idle(100);
		return (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
	}

	private PlayerFragment startWithThreeFiles() throws Exception {
		wav("b.wav", 3000);
		wav("a.wav", 3000);
		wav("c.wav", 1000);
		new File(folder.getRoot(), "notes.txt").createNewFile();
		return start(folder.getRoot().getAbsolutePath());
	}

	private static String names(PlayerFragment screen) {
		StringBuilder names = new StringBuilder();
		for (PlaylistItem item : screen.playlistItems) {
			names.append(names.length() == 0 ? "" : ",").append(item.getName());
		}
		return names.toString();
	}

	@Test
	public void theFolderIsListedAndPlayStartsTheFirstFile() throws Exception {
		PlayerFragment screen = startWithThreeFiles();

		assertEquals("a.wav,b.wav,c.wav", names(screen));
		assertEquals(3, screen.playlistView.getAdapter().getCount());

		screen.playPauseButton.performClick();
		idle(100);
		assertTrue(screen.videoView instanceof Player);
		assertEquals(0, screen.currentIndex);
		assertTrue(screen.videoView.isPlaying());
	}

	@Test
	public void nextPreviousPauseAndSeekAct() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		screen.playPauseButton.performClick();
		idle(100);

		screen.nextButton.performClick();
		idle(100);
		assertEquals(1, screen.currentIndex);
		assertEquals("b.wav", screen.currentItem.getName());
		assertTrue(screen.videoView.isPlaying());

		screen.prevButton.performClick();
		idle(100);
		assertEquals(0, screen.currentIndex);

		screen.fastForward();
		idle(100);
		assertEquals(0, screen.currentIndex);
		assertTrue(screen.videoView.getCurrentPosition() >= 1000);

		screen.playPauseButton.performClick();
		idle(100);
		assertFalse(screen.videoView.isPlaying());
	}

	@Test
	public void atTheEndOfAnItemTheNextOnePlays() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		screen.playIndex(2);
		screen.previousTrack();
		idle(100);
		assertEquals(1, screen.currentIndex);

		idle(3500);
		assertEquals(2, screen.currentIndex);
		assertTrue(screen.videoView.isPlaying());
	}

	/** The site's folder was chosen (it existed then) and has gone since: the listing says so. */
	@Test
	public void aMissingFolderShowsTheListingError() throws Exception {
		File gone = folder.newFolder("gone");
		Options options = new Options();
		options.setSite(new Site(gone.getAbsolutePath()));
		gone.delete();
		PlayerFragment screen = start(options);

		assertEquals(0, screen.playlistItems.size());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.files_not_found), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the main menu with the menu button and clicks its entry of id. */
	static void clickMenu(PlayerFragment screen, long id) {
		screen.menuButton.performClick();
		ListView menu = findList(screen.menuDialog.getWindow().getDecorView());
		for (int position = 0; position < menu.getAdapter().getCount(); position++) {
			if (menu.getAdapter().getItemId(position) == id) {
				menu.performItemClick(null, position, id);
				return;
			}
		}
		throw new AssertionError("no menu entry " + id);
	}

	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = findList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	@Test
	public void theMenusSortOrdersTheListByTitle() throws Exception {
		wav("1 - c.wav", 1000);
		wav("2 - a.wav", 1000);
		wav("3 - b.wav", 1000);
		PlayerFragment screen = start(folder.getRoot().getAbsolutePath());
		assertEquals("1 - c.wav,2 - a.wav,3 - b.wav", names(screen));

		clickMenu(screen, 13);
		findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);

		assertEquals("2 - a.wav,3 - b.wav,1 - c.wav", names(screen));
	}

	@Test
	public void theMenusSearchFindsTheNextMatch() throws Exception {
		PlayerFragment screen = startWithThreeFiles();

		clickMenu(screen, 3);
		idle(500);
		assertEquals(View.VISIBLE, screen.searchClear.getVisibility());

		screen.searchField.setText("zzz");
		screen.searchClear.findViewById(R.id.btSearchNext).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red), screen.searchField.getCurrentTextColor());

		screen.searchField.setText("C.WAV");
		screen.searchClear.findViewById(R.id.btSearchNext).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.white), screen.searchField.getCurrentTextColor());
	}

	@Test
	public void playStartsWithTheExoPlayerSetting() throws Exception {
		wav("a.wav", 3000);
		PlayerFragment screen = start(folder.getRoot().getAbsolutePath(), 1);

		screen.playPauseButton.performClick();
		for (int i = 0; i < 50 && !screen.videoView.isPlaying(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(screen.videoView instanceof ExoGPlayer);
		assertTrue(screen.videoView.isPlaying());
	}

	@Test
	public void playStartsWithTheVlcSetting() throws Exception {
		wav("a.wav", 3000);
		PlayerFragment screen = start(folder.getRoot().getAbsolutePath(), 2);

		screen.playPauseButton.performClick();
		idle(100);
		assertTrue(screen.videoView instanceof VlcPlayer);
		assertTrue(screen.videoView.isPlaying());
	}

	/** Repeat (either repeat button, pref "repeat"): at its end the same item plays again. */
	@Test
	public void withRepeatOnTheEndReplaysTheSameItem() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		screen.repeatButtonBottom.performClick();
		assertTrue(screen.prefs.getBoolean("repeat", false));

		screen.playPauseButton.performClick();
		idle(3500);
		assertEquals(0, screen.currentIndex);
		assertTrue(screen.videoView.isPlaying());
	}

	/** Shuffle (pref "random"): next picks any item, not the one after the current. */
	@Test
	public void withShuffleOnNextPicksAtRandom() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		screen.shuffleButtonTop.performClick();
		assertTrue(screen.prefs.getBoolean("random", false));

		screen.playPauseButton.performClick();
		boolean outOfOrder = false;
		for (int i = 0; i < 20; i++) {
			int before = screen.currentIndex;
			screen.nextButton.performClick();
			outOfOrder |= screen.currentIndex != before + 1;
		}
		assertTrue(outOfOrder);
	}

	/** The lock hides the transport buttons, stops seeking, list swipes and the drawer, and keeps the MENU key; unlocking undoes it. */
	@Test
	public void theLockBlocksTheControlsUntilUnlocked() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		screen.lockButton.performClick();

		assertEquals(View.GONE, screen.nextButton.getVisibility());
		assertEquals(View.GONE, screen.playPauseButton.getVisibility());
		assertFalse(screen.seekBar.isEnabled());
		assertTrue(screen.playlistView.blocked);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, screen.drawerLayout.getDrawerLockMode(android.view.Gravity.START));
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

		screen.lockButton.performClick();
		assertEquals(View.VISIBLE, screen.nextButton.getVisibility());
		assertTrue(screen.seekBar.isEnabled());
		assertFalse(screen.playlistView.blocked);
	}

	/** The seek bar follows the playing item, and a drag seeks to where it ends. */
	@Test
	public void theSeekBarFollowsAndSeeks() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		screen.playPauseButton.performClick();
		idle(1100);
		assertEquals(3000, screen.seekBar.getMax());

		shadowOf(screen.seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(screen.seekBar);
		screen.seekBar.setProgress(2000);
		shadowOf(screen.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.seekBar);
		idle(100);
		assertTrue(screen.videoView.getCurrentPosition() >= 2000);
	}

	/** Save position on (for items of at least 0 minutes): an item stopped mid-way resumes there when played again. */
	@Test
	public void withSavePositionAStoppedItemResumesWhereItWas() throws Exception {
		wav("a.wav", 3000);
		Options options = new Options();
		options.setSite(new Site(folder.getRoot().getAbsolutePath()));
		options.setSavePosition(true);
		options.setSavePositionMinutes(0);
		PlayerFragment screen = start(options);
		screen.playPauseButton.performClick();
		idle(1500);
		screen.stopPlayback();

		screen.playIndex(0);
		idle(100);
		assertTrue(screen.videoView.isPlaying());
		assertTrue(screen.videoView.getCurrentPosition() >= 1500);
	}

	/** A media file given to the start (ACTION_VIEW) plays; one given to the running app (onNewIntent) plays next. */
	@Test
	public void aViewIntentPlaysItsFile() throws Exception {
		wav("a.wav", 3000);
		folder.newFolder("other");
		File viewed = wav("other/v.wav", 3000);
		File another = wav("other/w.wav", 3000);
		startIntent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(viewed));
		PlayerFragment screen = start(folder.getRoot().getAbsolutePath());
		idle(100);
		assertEquals(viewed.getAbsolutePath(), screen.currentItem.getPath());
		assertTrue(screen.videoView.isPlaying());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(another)));
		idle(100);
		assertEquals(another.getAbsolutePath(), screen.currentItem.getPath());
		assertTrue(screen.videoView.isPlaying());
	}

	/** A row swiped right opens its item menu; the menu's "add to queue" (id 0) queues the row's item. */
	@Test
	public void aRowSwipedRightOpensTheItemMenuWhoseAddToQueueQueuesIt() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		ListView menu = swipeRowRight(screen);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(0, menu.getAdapter().getItemId(0));
		menu.performItemClick(null, 0, 0);
		assertEquals(1, screen.queue.size());
		assertSame(screen.playlistItems.get(1), screen.queue.get(0).playlistItem);
		assertFalse(dialog.isShowing());
	}

	/** The item menu's "open with" (id 1) hands the local file on through the app's FileProvider, with leave to read it. */
	@Test
	public void theItemMenusOpenWithHandsTheFileOnAsAContentUri() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		ListView menu = swipeRowRight(screen);
		assertEquals(1, menu.getAdapter().getItemId(2));
		menu.performItemClick(null, 2, 1);

		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content", target.getData().getScheme());
		assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	/** Swipes the second row right; returns the list of the item menu that opens. */
	private static ListView swipeRowRight(PlayerFragment screen) {
		com.media.library.customViews.PlayListView list = screen.playlistView;
		int y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 315, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 315, y, 0));
		idle(500);
		return findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** A long press on the site title offers the stored sites (pref "sites"); the one chosen becomes the site and is listed. */
	@Test
	public void aLongPressOnTheSiteTitleOffersTheStoredSites() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		File other = folder.newFolder("other");
		wav("other/o.wav", 1000);
		ArrayList<Site> sites = new ArrayList<>();
		sites.add(new Site(folder.getRoot().getAbsolutePath()));
		sites.add(new Site(other.getAbsolutePath()));
		// Stored as the site editor stores them: the activity's preferences.
		screen.prefs.edit().putString("sites", GeneralUtils.serializeToBase64(sites)).commit();

		assertTrue(screen.titleView.performLongClick());
		ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		idle(500);
		assertEquals(other.getAbsolutePath(), screen.settings.getSite().getUrl());
		assertEquals("o.wav", names(screen));
	}

	/** A row swiped left leaves the list when its animation ends; if the list has scrolled it out of view by then, every row stays. */
	@Test
	public void aRowSwipedLeftAndScrolledOutOfViewLeavesEveryRow() throws Exception {
		PlayerFragment screen = startWithThreeFiles();
		for (int i = 0; i < 60; i++) {
			screen.playlistItems.add(new PlaylistItem(folder.getRoot() + "/more" + i + ".wav", "more" + i));
		}
		screen.playlistAdapter.notifyDataSetChanged();
		idle(100);
		com.media.library.customViews.PlayListView list = screen.playlistView;
		int y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 315, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, y, 0));
		list.setSelection(62);
		idle(1000);

		assertEquals(63, screen.playlistItems.size());
		assertEquals("more59", screen.playlistItems.get(62).getName());
	}
}
