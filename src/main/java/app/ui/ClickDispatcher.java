/*
 * Serves as one list item click listener for four owners. The constructor that is chosen fixes
 * kind (0 to 3), and onItemClick casts target back to that owner's type and acts on the clicked
 * row.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.media.library.models.PlaylistItem;
import com.media.library.tree.TreeViewList;

import app.model.QueueEntry;
import app.model.Tagged;
import org.greenrobot.eventbus.EventBus;

public final class ClickDispatcher implements AdapterView.OnItemClickListener {

    public final Object target;
    public final int kind;

    public ClickDispatcher(EditQueueFragment owner) {
        kind = 0;
        this.target = owner;
    }

    public ClickDispatcher(HistoryFragment owner) {
        kind = 1;
        this.target = owner;
    }

    public ClickDispatcher(OptionsFragment owner) {
        kind = 2;
        this.target = owner;
    }

    public ClickDispatcher(TreeViewList owner) {
        kind = 3;
        this.target = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                EditQueueFragment owner = (EditQueueFragment) target;
                // Rows map by position into owner.playlist. An entry without a playlistItem is
                // turned into one built from its historyItem before being passed to
                // onItemSelected.
                QueueEntry entry = owner.playlist.get(position);
                PlaylistItem item = entry.playlistItem;
                if (item != null) {
                    ((PlayerFragment.PlayerCallback) owner.callbacks).onItemSelected(item);
                } else {
                    ((PlayerFragment.PlayerCallback) owner.callbacks).onItemSelected(new PlaylistItem(
                            entry.historyItem));
                }
                break;
            }
            case 1: {
                HistoryFragment owner = (HistoryFragment) target;
                ((PlayerFragment.PlayerCallback) owner.callbacks).openItem(
                        new PlaylistItem(owner.items.get(position)), false);
                break;
            }
            case 2: {
                OptionsFragment owner = (OptionsFragment) target;
                // Indexes sites by the row id, narrowed to int, rather than by the position. A
                // match with the fixed FTP URL posts Tagged 7, which AccountOptionsFragment
                // handles. A match with the other fixed URL shows page 5, but only while
                // isActiveMega() is false.
                owner.selectedSite = owner.sites.get((int) id);
                if (owner.selectedSite.getUrl().equals("ftp://files.example/")) {
                    EventBus.getDefault().post(new Tagged(7, null));
                } else if (owner.selectedSite.getUrl().equals("https://mega.nz/") &&
                        !owner.options.isActiveMega())
                    owner.pendingListener.showPage(5);
                break;
            }
            // Kind 3, the TreeViewList owner, hands the view and its tag to the item handler.
            default: {
                TreeViewList owner = (TreeViewList) target;
                owner.itemHandler.handleItemClick(view, view.getTag());
                break;
            }
        }

    }

}
