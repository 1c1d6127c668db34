/*
 * Runs one view update on PlayerFragment, chosen by kind. Every branch touches views or shows
 * toasts, so the Runnable must run on the UI thread. The kinds cover marking the current playlist
 * entry and setting the status title. They also cover overlay and info-panel visibility,
 * refreshing the list adapter, focusing the search field, and the publish-result toasts. Any other
 * value calls updateControls.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.media.library.R;

public final class TorrentActionRunnable implements Runnable {
    /**
     * Kinds 0 to 9 each have their own branch; any other value falls to updateControls.
     */
    public final int kind;
    public final PlayerFragment owner;


    @Override
    public final void run() {
        int action = this.kind;
        PlayerFragment t = this.owner;
        switch (action) {
            case 0:
                PlayerFragment player = t;
                // currentIndex is read when the Runnable runs, not when it is built.
                player.playlistView.setItemChecked(player.currentIndex, true);
                break;
            case 1:
                t.titleView.setText(R.string.checking_files);
                break;
            case 2:
                t.titleView.setText(R.string.prebuffering);
                break;
            case 3:
                t.overlay.setVisibility(android.view.View.VISIBLE);
                break;
            // The overlay (the screen's loading view) is hidden again; kind 3 shows it.
            case 4:
                PlayerFragment player1 = t;
                player1.overlay.setVisibility(android.view.View.GONE);
                break;
            case 5:
                PlayerFragment fragment = t;
                fragment.listAdapter.notifyDataSetChanged();
                break;
            case 6:
                // INVISIBLE hides the panel but keeps its layout space.
                t.infoPanel.setVisibility(View.INVISIBLE);
                break;
            case 7:
                PlayerFragment fragment1 = t;
                fragment1.searchField.requestFocus();
                // performClick follows requestFocus, so the field both holds focus and runs its
                // click handling.
                fragment1.searchField.performClick();
                break;
            case 8:
                PlayerFragment fragment2 = t;
                int i = PlayerFragment.DEFAULT_STATE;
                // The toast is skipped while getActivity() returns null. Kind 9 does the same.
                if (fragment2.getActivity() != null) {
                    Toast.makeText(fragment2.getActivity(), R.string.published_successfully, Toast.LENGTH_SHORT).show();
                }
                break;
            case 9:
                PlayerFragment fragment3 = t;
                int i2 = PlayerFragment.DEFAULT_STATE;
                if (fragment3.getActivity() != null) {
                    Toast.makeText(fragment3.getActivity(), R.string.publication_unsuccessful, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                PlayerFragment fragment4 = t;
                int i3 = PlayerFragment.DEFAULT_STATE;
                fragment4.updateControls();
                break;
        }
    }

    public TorrentActionRunnable(PlayerFragment owner, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.owner = owner;
                break;
        }
    }
}
