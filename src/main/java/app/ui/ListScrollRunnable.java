/*
 * Selects the last row of the player's playlist view, reaching the player through the clipboard
 * listener's outer listener; with an empty adapter the index passed is -1.
 */
package app.ui;

// Scroll to last position

public class ListScrollRunnable implements Runnable {

    public final PlayerFragment.LinkHandler.ClipboardListener owner;

    public ListScrollRunnable(PlayerFragment.LinkHandler.ClipboardListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PlayerFragment fragment = owner.outerListener.player;
        fragment.playlistView.setSelection(fragment.playlistAdapter.getCount() - 1);
    }
}
