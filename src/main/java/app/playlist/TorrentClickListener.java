/*
 * Routes a click on a torrent row to the adapter's callbacks with the torrent itself: mode 0 goes
 * to menuListener and any other mode to playListener. TorrentListAdapter passes 0 from the row
 * body and 1 from the menu button.
 */
package app.playlist;

import android.view.View;

import com.media.library.models.EditableTorrent;

public final class TorrentClickListener implements View.OnClickListener {
    public final EditableTorrent torrent;
    public final int mode;
    public final TorrentListAdapter adapter;
    public TorrentClickListener(TorrentListAdapter adapter, EditableTorrent torrent, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.torrent = torrent;
    }
    @Override
    public final void onClick(View v) {
        switch (mode) {
            // Arrow cases do not fall through, so exactly one callback runs per click.
            case 0 -> adapter.menuListener.onItemSelected(torrent);
            default -> adapter.playListener.onItemSelected(torrent);
        }
    }
}
