/*
 * Callbacks for SharedPlaylistsFragment covering pull-to-refresh, item selection and the end of a
 * host request. A refresh swaps the swipe indicator for the fragment's progress bar and asks host
 * for playlists through the fragment's callback. On item selection, kind 1 posts the item as a
 * Tagged event with tag 26 and leaves the screen, while other kinds open a context menu for it.
 * Completion results go to an ActivityRunnable.
 */
package app.ui;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.CompletionListener;
import app.callback.DeviceCallback;
import app.tasks.ActivityRunnable;
import app.model.Tagged;
import org.greenrobot.eventbus.EventBus;

public final class TorrentFragmentCallbacks implements SwipeRefreshLayout.OnRefreshListener, DeviceCallback, CompletionListener {
    public final int kind;
    public final SharedPlaylistsFragment owner;

    public TorrentFragmentCallbacks(SharedPlaylistsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        SharedPlaylistsFragment fragment = this.owner;
        // The swipe indicator is turned off at once, so during loading only the progress bar
        // shows.
        fragment.refreshLayout.setRefreshing(false);
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.host.requestPlaylists(fragment.callback);
    }

    @Override
    public void onItemSelected(Object t) {
        int action = this.kind;
        SharedPlaylistsFragment t2 = this.owner;
        switch (action) {
            case 1:
                SharedPlaylistsFragment fragment = t2;

                // The event carrying the chosen item is posted before the fragment calls getParentFragmentManager().popBackStack().
                EventBus.getDefault().post(new Tagged(26, t));
                fragment.getParentFragmentManager().popBackStack();
                break;

            default:
                SharedPlaylistsFragment SharedPlaylistsFragment = t2;
                // The item is set as the tag before the menu opens, so it is already on the view
                // when the menu is built.
                SharedPlaylistsFragment.recyclerView.setTag(t);
                SharedPlaylistsFragment.getActivity().openContextMenu(SharedPlaylistsFragment.recyclerView);
                break;
        }
    }

    @Override
    public void onComplete(boolean success) {
        SharedPlaylistsFragment owner = this.owner;
        // A result that arrives while getActivity() returns null is dropped. Otherwise the result is handled
        // on the UI thread.
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new ActivityRunnable(owner, success));
        }
    }
}
