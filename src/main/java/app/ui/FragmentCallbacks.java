package app.ui;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.events.EventDispatcher;
import app.listeners.ActionListener2;
import app.listeners.DeviceCallback;
import app.model.Tagged;

/**
 * One object serves as refresh, device and item-action listener for EditPlaylistsFragment. type
 * only matters in onItemAction.
 */
public final class FragmentCallbacks implements SwipeRefreshLayout.OnRefreshListener, DeviceCallback, ActionListener2
{
    public final EditPlaylistsFragment owner;
    public final int type;

    public FragmentCallbacks(EditPlaylistsFragment owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }


    @Override
    public void onRefreshChanged(boolean refresh)
    {
        EditPlaylistsFragment owner = this.owner;

        // The refresh flag is not used. Work is posted to the UI thread, and skipped while g() is
        // null.
        if(owner.g()!=null)
        {
            owner.g().runOnUiThread(new DelayedFocusRunnable(owner, 5));
        }
    }

    @Override public void onRefresh()
    {
        owner.refreshPlaylists();
    }

    @Override
    public void onItemAction(Object object)
    {
        // The object is stored as the list's tag before the context menu opens, so the menu
        // handler can read it back. Type 1 dispatches event 26 with the object instead.
        if(type!=1)
        {
            EditPlaylistsFragment owner = this.owner;
            owner.recyclerView.setTag(object);
            owner.g().openContextMenu(owner.recyclerView);
        }
        else
        {
            Fragment owner = this.owner;
            EventDispatcher.getInstance().dispatch(new Tagged(26, object));
            owner.s().W();
        }
    }
}
