package app.listener;

/**
 * Told when an entry was put at the head of the play queue while the queue screen is open.
 */
public interface QueueChangeListener {
    void onQueueChanged();
}
