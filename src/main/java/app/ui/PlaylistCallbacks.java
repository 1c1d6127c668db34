/*
 * Refresh and item callbacks for HiddenPlaylistsFragment. A refresh reloads the playlists whatever
 * the kind. On item selection, kind 1 flips the item's selected flag, which
 * HiddenPlaylistsClickListener uses to pick entries for removal, and redraws the list. Other kinds
 * set the item as the recycler view's tag and open its context menu.
 */
package app.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.LabeledPair;
import app.callback.DeviceCallback;

public final class PlaylistCallbacks implements SwipeRefreshLayout.OnRefreshListener, DeviceCallback {
    public final int kind;
    public final HiddenPlaylistsFragment owner;

    public PlaylistCallbacks(HiddenPlaylistsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.loadPlaylists();
    }

    @Override
    public void onItemSelected(Object t) {
        switch (kind) {
            case 1:
                HiddenPlaylistsFragment fragment = owner;
                LabeledPair pair = (LabeledPair) t;
                pair.selected = !pair.selected;
                fragment.recyclerView.getAdapter().notifyDataSetChanged();
                break;

            default:
                HiddenPlaylistsFragment HiddenPlaylistsFragment = owner;
                // The item is set as the tag before the menu opens, so it is already on the view
                // when the menu is built.
                HiddenPlaylistsFragment.recyclerView.setTag(t);
                HiddenPlaylistsFragment.getActivity().openContextMenu(HiddenPlaylistsFragment.recyclerView);
                break;
        }
    }
}
