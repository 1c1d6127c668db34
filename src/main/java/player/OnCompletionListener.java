package player;

/** Told once when the media of a VideoPlayer has played to its end (or to its play limit). */
public interface OnCompletionListener {
	void onCompletion();
}
