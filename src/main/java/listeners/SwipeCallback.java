package listeners;

/**
 * Told by a swiping list view when a row is swiped far enough: left removes the row, right
 * settles it back.
 */
public interface SwipeCallback {
    void onSwipeLeft();

    void onSwipeRight();
}
