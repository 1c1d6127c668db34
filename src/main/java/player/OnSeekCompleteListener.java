package player;

/** Told when a VideoPlayer starts a seek or buffering, and when it can play on again. */
public interface OnSeekCompleteListener {
	void onSeekStarted();

	void onSeekComplete();
}
