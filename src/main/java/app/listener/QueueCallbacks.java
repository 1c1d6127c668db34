package app.listener;

/**
 * The main screen's side of the play queue: told when the queue screen's list has changed the
 * queue (an entry swiped away or moved).
 */
public interface QueueCallbacks {
    void onQueueChanged();
}
