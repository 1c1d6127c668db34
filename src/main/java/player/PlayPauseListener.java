package player;

/** Told after each start() and pause() call of a VideoPlayer, whether or not it was ready. */
public interface PlayPauseListener {
	void onStarted();

	void onPaused();
}
