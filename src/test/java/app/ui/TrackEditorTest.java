/*
 * Tests the track editor fragment inside the main activity under Robolectric. Each test writes a
 * small tagged MP3 or FLAC into a JUnit temp folder, starts the app with that folder as its site
 * and opens the editor through the item-menu click listener. It then changes fields, presses save
 * and reads the file back with jaudiotagger. Cover tests pass picker results to onActivityResult
 * or drive ImagePickerDialog, then check the file and the art cache under the app's "vlc"
 * directory. The lyrics test points the editor's lyrics_site preference at a local
 * LyricsSiteServer.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.media.library.R;
import com.media.library.activities.MainActivity;
import com.media.library.activities.MainActivityTest;
import com.media.library.models.Options;
import com.media.library.models.Site;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import javax.imageio.ImageIO;

import app.download.ImagePickerDialog;
import lyrics.LyricsSiteServer;

/**
 * The track editor opened from the main screen's item menu ("edit tags", id 2) on an
 * MP3 of the site's folder whose tags were written with jaudiotagger.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEditorTest {
	/**
	 * Each test gets a fresh folder. It is the site, so the playlist holds only the files the test
	 * writes there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stays null if a test fails before starting the app, hence the null checks in tearDown.
	 */
	private ActivityController<MainActivity> controller;
	private LyricsSiteServer lyrics;
	/**
	 * The file under edit; tests read it back with jaudiotagger after saving.
	 */
	private File song;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (lyrics != null) {
			lyrics.stop();
		}
	}

	private static void idle(int millis) {
		// Runs main-looper work due within the given simulated time, so dialog and fragment
		// changes take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A tiny valid MP3 (40 silent MPEG-1 layer III frames, 128 kbit/s) tagged "Old Artist - Old Title". */
	private File mp3() throws Exception {
		File file = new File(folder.getRoot(), "song.mp3");
		// 40 frames of 417 bytes make 16680 bytes of audio.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		try (FileOutputStream out = new FileOutputStream(file)) {
			for (int i = 0; i < 40; i++) {
				out.write(frame);
			}
		}
		// jaudiotagger adds the tag to the raw frames, and commit writes it into the file.
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, "Old Title");
		tag.setField(FieldKey.ARTIST, "Old Artist");
		tag.setField(FieldKey.ALBUM, "Old Album");
		audio.commit();
		return file;
	}

	/** A tiny FLAC (a valid STREAMINFO: 44.1 kHz, stereo, 16 bits, 1 s; then frame bytes) tagged by jaudiotagger. */
	private File flac() throws Exception {
		File file = new File(folder.getRoot(), "song.flac");
		long info = (44100L << 44) | (1L << 41) | (15L << 36) | 44100L;
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("fLaC".getBytes("US-ASCII"));
			out.write(new byte[] {(byte) 0x80, 0, 0, 34, 0x10, 0, 0x10, 0, 0, 0, 0, 0, 0, 0});
			// Writes the 64-bit value most significant byte first, shifting right by 56 down to 0
			// bits.
			for (int i = 7; i >= 0; i--) {
				out.write((int) (info >>> (8 * i)));
			}
			out.write(new byte[16]);
			out.write(new byte[] {(byte) 0xFF, (byte) 0xF8, 0x69, 0x18, 0, 0});
			out.write(new byte[64]);
		}
		// As with the MP3, the tag is created and committed after the raw stream is written.
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, "Flac Title");
		tag.setField(FieldKey.ARTIST, "Flac Artist");
		audio.commit();
		return file;
	}

	/** Starts the app on a folder with the MP3 and picks "edit tags" in the item menu of its row. */
	private TrackEditorFragment openEditor() throws Exception {
		return openEditor(mp3());
	}

	private TrackEditorFragment openEditor(File media) throws Exception {
		// Set before startup so the assertions compare against the file that was opened.
		song = media;
		Options options = new Options();
		options.setSite(new Site(folder.getRoot().getAbsolutePath()));
		controller = MainActivityTest.startWith(options);
		idle(100);
		MainActivity activity = controller.get();
		PlayerFragment screen = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
		// The file must be the first row, because editTags acts on position 0.
		assertEquals(song.getName(), screen.playlistItems.get(0).getName());
		return editTags();
	}

	private PlayerFragment screen() {
		return (PlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.class.getName());
	}

	/** "edit tags" in the item menu of the first row. */
	private TrackEditorFragment editTags() {
		MainActivity activity = controller.get();
		PlayerFragment screen = screen();
		// Chooses the row that the item menu acts on.
		screen.playlistView.setSwipePosition(0);
		// An empty dialog is passed only because the listener takes the menu it belongs to.
		AlertDialog itemMenu = new AlertDialog.Builder(activity).create();
		// Position 2 is the "edit tags" entry named in the class comment.
		new MenuItemClickListener(screen, screen.getResources(), itemMenu).onItemClick(null, null, 2, 2);
		idle(100);
		// The editor is added with its class name as the tag.
		return (TrackEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(TrackEditorFragment.class.getName());
	}

	@Test
	public void theEditorShowsTheTags() throws Exception {
		TrackEditorFragment editor = openEditor();

		assertEquals("Old Title", editor.titleField.getText().toString());
		assertEquals("Old Artist", editor.artistField.getText().toString());
		assertEquals("Old Album", editor.albumField.getText().toString());
		assertEquals(song.getAbsolutePath(), editor.pathField.getText().toString());
	}

	@Test
	public void aFlacFilesTagsAreShownAndSaved() throws Exception {
		TrackEditorFragment editor = openEditor(flac());
		assertEquals("Flac Title", editor.titleField.getText().toString());
		assertEquals("Flac Artist", editor.artistField.getText().toString());
		// The information text is built from the file's audio header, here the FLAC stream's
		// sample size.
		assertTrue(editor.informationText.getText().toString().contains("FLAC 16 bits"));

		editor.titleField.setText("New Title");
		editor.saveButton.performClick();
		idle(100);
		Tag tag = AudioFileIO.read(song).getTag();
		assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
		// The artist was left alone, so saving must keep its old value.
		assertEquals("Flac Artist", tag.getFirst(FieldKey.ARTIST));
	}

	@Test
	public void savingWritesTheChangedTitleAndArtist() throws Exception {
		TrackEditorFragment editor = openEditor();
		editor.titleField.setText("New Title");
		editor.artistField.setText("New Artist");
		editor.saveButton.performClick();
		idle(100);

		Tag tag = AudioFileIO.read(song).getTag();
		assertEquals("New Title", tag.getFirst(FieldKey.TITLE));
		assertEquals("New Artist", tag.getFirst(FieldKey.ARTIST));
		// An untouched field keeps its old value after the save.
		assertEquals("Old Album", tag.getFirst(FieldKey.ALBUM));
	}

	/** The picker's choice of an image of 10 MiB or more is dropped; one just below is taken. */
	@Test
	public void aCoverOverTheSizeLimitIsRefused() throws Exception {
		TrackEditorFragment editor = openEditor();
		File cover = new File(folder.getRoot(), "cover.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", cover);
		try (RandomAccessFile out = new RandomAccessFile(cover, "rw")) {
			// Pads the valid PNG with zeros to exactly 10 × 1024 × 1024 = 10485760 bytes, the
			// smallest size that is refused.
			out.setLength(10 * 1024 * 1024);
		}
		Intent picked = new Intent().putExtra("selected_path", cover.getAbsolutePath());

		// Nothing is taken, so the delete-cover button stays disabled.
		editor.onActivityResult(0, Activity.RESULT_OK, picked);
		assertNull(editor.artwork);
		assertFalse(editor.deleteCoverButton.isEnabled());

		try (RandomAccessFile out = new RandomAccessFile(cover, "rw")) {
			// 10485759 bytes, one byte under the limit, is accepted.
			out.setLength(10 * 1024 * 1024 - 1);
		}
		editor.onActivityResult(0, Activity.RESULT_OK, picked);
		assertNotNull(editor.artwork);
	}

	/**
	 * A cover picked in ImagePickerDialog (it opens on the cache folder) is saved into the file and
	 * into the art cache under artist/album; deleting it in the editor removes both.
	 */
	@Test
	public void aCoverIsSetThroughThePickerAndDeleted() throws Exception {
		TrackEditorFragment editor = openEditor();
		// The picker opens on the editor's cache folder, so the image is placed there to be
		// listed.
		File cover = new File(editor.cacheDir, "cover.png");
		cover.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", cover);

		editor.changeCoverButton.performClick();
		idle(100);
		ImagePickerDialog picker = (ImagePickerDialog) editor.getParentFragmentManager().findFragmentByTag("openImagePickerDialog");
		ListView files = picker.getView().findViewById(R.id.lvList);
		// Clicks the row whose path is the cover, wherever the picker has sorted it.
		for (int i = 0; i < picker.entries.size(); i++) {
			if (picker.entries.get(i).path.equals(cover.getPath())) {
				files.performItemClick(null, i, i);
			}
		}
		picker.getView().findViewById(R.id.btSelect).performClick();
		assertNotNull(editor.artwork);
		editor.saveButton.performClick();
		idle(100);

		// Cached art sits under artist, then album, taken from the tags the MP3 was written with.
		File artDir = new File(controller.get().getDir("vlc", Context.MODE_PRIVATE), ".cache/art/artistalbum/Old Artist/Old Album");
		File[] art = artDir.listFiles();
		assertEquals(1, art.length);
		assertEquals(art[0].getPath(), screen().playlistItems.get(0).getCover());
		assertNotNull(AudioFileIO.read(song).getTag().getFirstArtwork());

		// The editor is reopened from the menu, so the delete acts on the saved state.
		editor = editTags();
		editor.deleteCoverButton.performClick();
		editor.saveButton.performClick();
		idle(100);
		// Deleting the cover empties the art folder, clears the row's cover and removes the
		// artwork from the file.
		assertEquals(0, artDir.listFiles().length);
		assertNull(screen().playlistItems.get(0).getCover());
		assertNull(AudioFileIO.read(song).getTag().getFirstArtwork());
	}

	/** After a save with a new cover, the list keeps the saved name and cover when it is listed again (TagCache). */
	@Test
	public void theListShowsTheSavedNameAndCoverWhenListedAgain() throws Exception {
		TrackEditorFragment editor = openEditor();
		File cover = new File(folder.getRoot(), "cover.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", cover);
		// The request code differs from the size test, and the picked path is taken all the same.
		editor.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("selected_path", cover.getAbsolutePath()));
		// The name is written in the "Artist - Title" form that the list shows.
		editor.nameField.setText("New Artist - New Title");
		editor.saveButton.performClick();
		idle(100);
		PlayerFragment screen = screen();
		String art = screen.playlistItems.get(0).getCover();
		assertNotNull(art);

		// Relisting reads the folder again, so the saved name and cover must come back from the
		// cache.
		screen.refreshPlaylist(false, false);
		assertEquals("New Artist - New Title", screen.playlistItems.get(0).getName());
		assertEquals(art, screen.playlistItems.get(0).getCover());
	}

	@Test
	public void loadLyricsFillsTheFieldFromTheLyricsSite() throws Exception {
		// Port 0 lets the server take a free port, which getPort then reports.
		lyrics = new LyricsSiteServer(0);
		lyrics.add("Old Artist", "Old Title", "First line\nSecond line");
		TrackEditorFragment editor = openEditor();
		// Set after the editor opens and before the click, so the lookup goes to the local server.
		editor.prefs.edit().putString("lyrics_site", "http://127.0.0.1:" + lyrics.getPort() + "/").commit();

		editor.loadLyricsButton.performClick();
		// Waits up to 200 × 50 ms = 10 s, idling the looper so that a result posted to the main
		// thread reaches the field.
		for (int i = 0; i < 200 && editor.lyricsField.getText().length() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("First line\nSecond line", editor.lyricsField.getText().toString());
	}
}
