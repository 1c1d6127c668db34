package app.listeners;

/**
 * The main screen's callbacks as the history screen receives them (the main screen's PlayerCallback
 * implements it; the screen casts back to that class).
 */
public interface PlaylistCallbacks {
}
