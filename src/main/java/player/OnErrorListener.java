package player;

/** Told when a VideoPlayer fails to open or play its media; the cause may be null. */
public interface OnErrorListener {
	void onError(Throwable cause);
}
