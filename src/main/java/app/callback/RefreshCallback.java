package app.callback;

/**
 * Told when the editable torrents list changed, so the screen that shows it redraws.
 */
public interface RefreshCallback {
    void onRefresh();
}
