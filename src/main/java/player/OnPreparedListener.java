package player;

/**
 * Told once the media of a VideoPlayer is prepared: whether it has sound and video, the video frame
 * rate (0 when unknown) and the video width in pixels (0 without video).
 */
public interface OnPreparedListener {
	void onStreamInfo(boolean hasAudio, boolean hasVideo, float frameRate, int width);
}
