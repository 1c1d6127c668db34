package app.callback;

/**
 * Told when a background request (publish, load, playlist request) has finished.
 */
public interface ActionListener2 {
    void onComplete(boolean success);
}
