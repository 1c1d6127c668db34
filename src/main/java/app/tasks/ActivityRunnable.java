package app.tasks;

import android.view.View;
import android.widget.Toast;

import com.media.library.R;

import app.ui.PlayerFragment;
import app.ui.SharedPlaylistsFragment;
import app.ui.TorrentListFragment;

/**
 * Run on the UI thread when a background DHT request of a screen ended (sync of the editable
 * torrents, request of the shared playlists): the progress goes, the buttons come back, and the
 * result is told. For the main screen, a torrent finished (success: the streamed one): the list
 * redraws the items' downloaded marks.
 */
public final class ActivityRunnable implements Runnable {
    public final Object owner;
    public final boolean success;

    public ActivityRunnable(TorrentListFragment owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    public ActivityRunnable(PlayerFragment owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    public ActivityRunnable(SharedPlaylistsFragment owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public void run() {
        if (owner instanceof TorrentListFragment) {
            TorrentListFragment fragment = (TorrentListFragment) owner;
            fragment.loadingBar.setVisibility(View.GONE);
            fragment.syncButton.setEnabled(true);
            fragment.requestButton.setEnabled(true);
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), success ? R.string.published_successfully : R.string.publication_unsuccessful, Toast.LENGTH_SHORT).show();
            }
        } else if (owner instanceof PlayerFragment) {
            PlayerFragment fragment = (PlayerFragment) owner;
            if (fragment.playlistAdapter != null) {
                fragment.playlistAdapter.notifyDataSetChanged();
            }
        } else {
            SharedPlaylistsFragment fragment = (SharedPlaylistsFragment) owner;
            fragment.progressBar.setVisibility(View.GONE);
            fragment.refreshList();
        }
    }
}
