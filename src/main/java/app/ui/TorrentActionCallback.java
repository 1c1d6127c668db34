/*
 * Passes torrent-list callbacks back to a TorrentListFragment. Completion is posted to the UI
 * thread, and a selected item either opens the editor or the list's context menu, depending on
 * mode.
 */
package app.ui;

import com.media.library.models.EditableTorrent;

import app.callback.CompletionListener;
import app.callback.DeviceCallback;
import app.tasks.ActivityRunnable;

public final class TorrentActionCallback implements DeviceCallback, CompletionListener {
    public final int mode;
    public final TorrentListFragment owner;

    @Override
    public void onComplete(boolean visible) {
        TorrentListFragment torrentListFragment = owner;
        if (torrentListFragment.getActivity() != null) {
            // runOnUiThread runs the ActivityRunnable with the visible flag on the main thread.
            // Nothing happens once the fragment has no activity.
            torrentListFragment.getActivity().runOnUiThread(new ActivityRunnable(torrentListFragment, visible));
        }
    }

    @Override
    public void onItemSelected(Object actionTarget) {
        // Mode 0 expects an EditableTorrent and fails with ClassCastException on anything else.
        // Any other mode treats the target as an opaque tag.
        switch (mode) {

            case 0: {
                TorrentListFragment torrentListFragment = owner;
                EditableTorrent torrentInfo = (EditableTorrent) actionTarget;
                torrentListFragment.openEditor(torrentInfo);
                break;
            }
            default: {
                TorrentListFragment torrentListFragment = owner;
                // The tag carries the selected item to the context-menu code, so it is set before
                // openContextMenu is called.
                torrentListFragment.torrentList.setTag(actionTarget);
                torrentListFragment.getActivity().openContextMenu(torrentListFragment.torrentList);
                break;
            }
        }
    }

    public TorrentActionCallback(TorrentListFragment torrentListFragment, int i) {
        mode = i;
        owner = torrentListFragment;
    }
}
