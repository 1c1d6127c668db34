package app.listeners;

/**
 * Held by the main screen while the history screen is open. The history screen hands one with no
 * methods: nothing is called through it.
 */
public interface EmptyListener {
}
