/*
 * Routes a dialog button click to one of six targets, fixed by the constructor that built the
 * listener. type records that choice, and target is cast back to match it. Blocklist and
 * track-editor clicks drop their thread reference and dismiss. Playlist clicks delete the file
 * whose path is held in the recycler view's tag, reload the list and post a focus runnable. The
 * history click empties the list, and the remote-settings click forgets the scan thread.
 */
package app.download;

import android.content.DialogInterface;

import java.io.File;

import app.playlist.HistoryAdapter;
import app.ui.DelayedFocusRunnable;
import app.ui.EditPlaylistsFragment;
import app.ui.FocusRunnable;
import app.ui.HistoryFragment;
import app.ui.RemoteSettingsFragment;
import app.ui.SharedPlaylistsFragment;
import app.ui.TrackEditorFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    // Selects the action by the kind of target
    public final int type;

    public DialogClickListener (BlockListDialog target) {
        this.type = 0;
        this.target = target;
    }

    public DialogClickListener (TrackEditorFragment target) {
        this.type = 1;
        this.target = target;
    }

    public DialogClickListener (EditPlaylistsFragment target) {
        this.type = 2;
        this.target = target;
    }

    public DialogClickListener (HistoryFragment target) {
        this.type = 3;
        this.target = target;
    }

    public DialogClickListener (RemoteSettingsFragment target) {
        this.type = 4;
        this.target = target;
    }

    public DialogClickListener (SharedPlaylistsFragment target) {
        this.type = 5;
        this.target = target;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                if (((BlockListDialog) target).fetchThread != null) {
                    ((BlockListDialog) target).fetchThread = null;
                }

                dialog.dismiss();
                break;
            }

            case 1: {
                // The worker is interrupted before its reference is dropped, while it can still be
                // reached through the field.
                if (((TrackEditorFragment) target).worker != null) {
                    ((TrackEditorFragment) target).worker.interrupt();
                    ((TrackEditorFragment) target).worker = null;
                }

                dialog.dismiss();
                break;
            }

            case 2: {
                int flag = EditPlaylistsFragment.DEFAULT_FLAG;
                // The recycler view's tag must hold the playlist path as a String, or the cast
                // throws; File.delete reports failure only through its return value, so the list
                // is refreshed either way.
                new File((String) ((EditPlaylistsFragment) target).recyclerView.getTag()).delete();
                ((EditPlaylistsFragment) target).refreshPlaylists();
                ((EditPlaylistsFragment) target).recyclerView.post(
                    new DelayedFocusRunnable((EditPlaylistsFragment) target, 1));
                break;
            }

            // trimToSize after clear releases the backing array's capacity, which clear alone
            // keeps allocated; updateEmptyState runs after the adapter refresh so the fragment
            // sees the list already empty.
            case 3: {
                ((HistoryFragment) target).items.clear();
                ((HistoryFragment) target).items.trimToSize();
                ((HistoryAdapter) ((HistoryFragment) target).historyList.getAdapter()).notifyDataSetChanged();
                ((HistoryFragment) target).updateEmptyState();
                break;
            }

            case 4: {
                ((RemoteSettingsFragment) target).scanThread = null;
                break;
            }

            // Any type above 4 is the shared-playlists target: the same steps as case 2, with its
            // own refresh and focus runnable.
            default: {
                int flag = SharedPlaylistsFragment.DEFAULT_FLAG;
                new File((String) ((SharedPlaylistsFragment) target).recyclerView.getTag()).delete();
                ((SharedPlaylistsFragment) target).refreshList();
                ((SharedPlaylistsFragment) target).recyclerView.post(new FocusRunnable((SharedPlaylistsFragment) target, 1));
                break;
            }
        }
    }
}
