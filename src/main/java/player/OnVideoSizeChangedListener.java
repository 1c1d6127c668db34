package player;

/** Told when the size of the video a VideoPlayer shows becomes known or changes. */
public interface OnVideoSizeChangedListener {
	void onVideoSizeChanged(int width, int height);
}
