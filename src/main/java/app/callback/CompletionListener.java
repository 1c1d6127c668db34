package app.callback;

/**
 * Told when a background request (publish, load, playlist request) has finished.
 */
public interface CompletionListener {
    void onComplete(boolean success);
}
