/*
 * Runnable that either returns focus to an EditPlaylistsFragment's RecyclerView or, for any other
 * mode, refreshes its playlists and hides its progress bar.
 */
package app.ui;

import android.view.View;

public final class DelayedFocusRunnable implements Runnable {
    public final int mode;
    public final EditPlaylistsFragment fragment;

    public DelayedFocusRunnable(EditPlaylistsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Modes 0 through 4 all request focus. Any other value, including a negative one, takes
        // the refresh path, which reloads playlists before hiding the spinner.
        switch (mode) {
            case 0:
                fragment.recyclerView.requestFocus();
                break;
            case 1:
                fragment.recyclerView.requestFocus();
                break;
            case 2:
                fragment.recyclerView.requestFocus();
                break;
            case 3:
                fragment.recyclerView.requestFocus();
                break;
            case 4:
                fragment.recyclerView.requestFocus();
                break;
            default:
                fragment.refreshPlaylists();
                fragment.progressBar.setVisibility(View.GONE);
                break;
        }
    }
}
