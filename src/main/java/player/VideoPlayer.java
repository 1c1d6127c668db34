package player;

/**
 * A player view: Player (android.media.MediaPlayer), ExoGPlayer (ExoPlayer) or VlcPlayer (libVLC).
 * Track numbers are positions in the player's own audio and subtitle track lists.
 */
public interface VideoPlayer {
	/** Creates the engine if there is none; the flags are the engines' audio and output options. */
	void setup(boolean audioPassthrough, boolean spatialAudio, boolean openSlesOutput, boolean updateMetadata);

	/**
	 * Opens a path or URL, seeking to seekTo once prepared; hls marks an HLS playlist (ExoGPlayer
	 * opens it with its HLS source); a positive playLimit (ms) ends play there.
	 */
	void open(String path, int seekTo, boolean hls, int playLimit);

	void start();

	void pause();

	void seekTo(int msec);

	/** Stops the current media and keeps the engine for the next open(). */
	void reset();

	void release();

	boolean canPause();

	boolean isPaused();

	boolean isPlaying();

	boolean isMediaPlaying();

	boolean isCompleted();

	boolean isInPlaybackState();

	boolean isLive();

	boolean isSubtitlesEnabled();

	int getAudioSessionId();

	int getBufferPercentage();

	int getCurrentPosition();

	int getDuration();

	int getVideoWidth();

	int getVideoHeight();

	float getSpeed();

	void setSpeed(float speed);

	int getAudioTracks();

	String getAudioTrackName(int track);

	Integer getSelectedAudioTrack();

	void setSelectedAudioTrack(int track);

	int getSubtitlesTracks();

	String getSubtitlesTrackName(int track);

	Integer getSelectedSubtitlesTrack();

	void setSelectedSubtitlesTrack(int track);

	/** Turns subtitles on or off; a non-null view is the one they are shown in. */
	void setSubtitles(boolean enabled, Object view);

	void setAudioPassthrough(boolean passthrough);

	void setMetadataListener(MetadataListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setPlayPauseListener(PlayPauseListener listener);

	/** Gives the player its video surface back after the view was detached. */
	default void reattachSurface() {
	}

	default boolean canSeekBackward() {
		return false;
	}

	default boolean canSeekForward() {
		return false;
	}

	default boolean isSeekable() {
		return false;
	}

	default boolean isAudioPassthrough() {
		return false;
	}

	default boolean isOpenSlesEnabled() {
		return false;
	}

	default boolean isSpatialAudioEnabled() {
		return false;
	}

	default void onStop() {
	}

	// Implemented by the player views themselves (android.view.View).
	int getVisibility();

	void setVisibility(int visibility);
}
