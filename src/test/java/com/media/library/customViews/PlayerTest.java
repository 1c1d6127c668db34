/*
 * Writes a short 8-bit mono PCM WAV file, registers its duration with ShadowMediaPlayer and drives
 * Player through open, start, seek, pause and completion, recording each listener callback in
 * order into a list. Timing comes from the registered MediaInfo, not from the file's bytes, so
 * simulated looper time decides when playback ends. A second test opens a file that does not exist
 * and expects one error.
 */
package com.media.library.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

import player.OnCompletionListener;
import player.OnPreparedListener;
import player.OnSeekCompleteListener;
import player.PlayPauseListener;

/** The classic engine (android.media.MediaPlayer) playing a small WAV through the VideoPlayer interface. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Header of 44 bytes, then one byte per sample at 8000 Hz: 2000 ms gives 16000 data bytes, a
	 * 16044-byte file and a RIFF size of 36 + 16000 = 16036.
	 */
	public static File writeWav(File file, int millis) throws Exception {
		int rate = 8000;
		int dataSize = rate * millis / 1000;
		byte[] b = new byte[44 + dataSize];
		System.arraycopy("RIFF".getBytes("US-ASCII"), 0, b, 0, 4);
		le(b, 4, 36 + dataSize);
		System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, b, 8, 8);
		le(b, 16, 16);
		b[20] = 1; // PCM
		b[22] = 1; // mono
		le(b, 24, rate);
		le(b, 28, rate); // byte rate: 8-bit mono
		// Block align of one byte and 8 bits per sample, matching the 8-bit mono byte rate above.
		b[32] = 1;
		b[34] = 8;
		System.arraycopy("data".getBytes("US-ASCII"), 0, b, 36, 4);
		le(b, 40, dataSize);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b);
		}
		return file;
	}

	/**
	 * Little-endian, low byte first: 8000 is 0x1F40 and is written as 40 1F 00 00.
	 */
	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (v >> (8 * i));
		}
	}

	@Test
	public void opensPlaysSeeksPausesAndReportsTheEnd() throws Exception {
		File wav = writeWav(folder.newFile("one.wav"), 2000);
		// Without this entry the shadow player has no duration for that path; 2000 ms matches the
		// written file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		final List<String> events = new ArrayList<>();
		Context context = RuntimeEnvironment.getApplication();
		final Player player = new Player(context, null);
		player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onStreamInfo(boolean hasAudio, boolean hasVideo, float frameRate, int width) {
				events.add("prepared");
				// Starting from inside the prepared callback is what makes "started" follow
				// "prepared" in the list.
				player.start();
			}
		});
		player.setPlayPauseListener(new PlayPauseListener() {
			@Override
			public void onStarted() {
				events.add("started");
			}

			@Override
			public void onPaused() {
				events.add("paused");
			}
		});
		player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
			@Override
			public void onSeekStarted() {
				events.add("seek");
			}

			@Override
			public void onSeekComplete() {
				events.add("seeked");
			}
		});
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion() {
				events.add("completed");
			}
		});

		player.setup(false, false, false, false);
		player.open(wav.getPath(), 0, false, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("prepared,started", String.join(",", events));
		assertTrue(player.isPlaying());
		assertEquals(2000, player.getDuration());

		player.seekTo(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains("seek"));
		// At least 500, since the shadow advances the position with simulated time after the seek.
		assertTrue(player.getCurrentPosition() >= 500);

		player.pause();
		assertFalse(player.isPlaying());
		assertTrue(events.contains("paused"));

		player.start();
		// Three simulated seconds are more than the remaining 1500 ms, so completion must fire and
		// come last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(player.isCompleted());
		assertEquals("completed", events.get(events.size() - 1));
	}

	@Test
	public void aMissingFileIsReportedAsAnError() {
		final List<Throwable> errors = new ArrayList<>();
		Player player = new Player(RuntimeEnvironment.getApplication(), null);
		player.setOnErrorListener(errors::add);
		player.open(new File(folder.getRoot(), "none.wav").getPath(), 0, false, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one error is expected, and the player must not count as being in a playback
		// state.
		assertEquals(1, errors.size());
		assertFalse(player.isInPlaybackState());
	}
}
