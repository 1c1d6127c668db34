package app.ui;

import player.OnSeekCompleteListener;
import player.OnVideoSizeChangedListener;
import player.PlayPauseListener;

/**
 * The main screen's listener for a player's play/pause, seek/buffering and video size reports: the
 * play/pause button shows what a press would do next, the buffering indicator runs while the
 * player seeks or fills its buffer, and the video size is kept for the fullscreen layout.
 */
public final class PlaybackHandler implements PlayPauseListener, OnSeekCompleteListener, OnVideoSizeChangedListener {
	public final PlayerFragment host;

	public PlaybackHandler(PlayerFragment host) {
		this.host = host;
	}

	@Override
	public void onStarted() {
		host.playPauseButton.setImageDrawable(host.pauseDrawable);
	}

	@Override
	public void onPaused() {
		host.playPauseButton.setImageDrawable(host.playDrawable);
	}

	@Override
	public void onSeekStarted() {
		host.setBuffering(true);
	}

	@Override
	public void onSeekComplete() {
		host.setBuffering(false);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		host.videoWidth = width;
		host.videoHeight = height;
	}
}
