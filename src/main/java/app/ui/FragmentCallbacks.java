/*
 * Adapts an EditPlaylistsFragment to three callback interfaces. A swipe refresh reloads its
 * playlists, and completion posts a DelayedFocusRunnable in mode 5 to the UI thread. Item
 * selection opens a context menu on the selected item, or for type 1 posts the item on the
 * EventBus with tag 26 and closes the fragment.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import app.callback.CompletionListener;
import app.callback.DeviceCallback;
import app.model.Tagged;

public final class FragmentCallbacks implements SwipeRefreshLayout.OnRefreshListener, DeviceCallback, CompletionListener
{
    public final EditPlaylistsFragment owner;
    public final int type;

    public FragmentCallbacks(EditPlaylistsFragment owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }


    @Override
    public void onComplete(boolean refresh)
    {
        EditPlaylistsFragment owner = this.owner;

        // Skipped when the fragment is detached, since there is then no activity to run on.
        if(owner.getActivity()!=null)
        {
            owner.getActivity().runOnUiThread(new DelayedFocusRunnable(owner, 5));
        }
    }

    @Override public void onRefresh()
    {
        owner.refreshPlaylists();
    }

    @Override
    public void onItemSelected(Object object)
    {
        if(type!=1)
        {
            EditPlaylistsFragment owner = this.owner;
            // The selected object is stored as the recycler view's tag before the context menu
            // opens for it.
            owner.recyclerView.setTag(object);
            owner.getActivity().openContextMenu(owner.recyclerView);
        }
        else
        {
            Fragment owner = this.owner;
            EventBus.getDefault().post(new Tagged(26, object));
            owner.getParentFragmentManager().popBackStack();
        }
    }
}
