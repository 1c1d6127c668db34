/*
 * Sends a click on a playlist row to one of the adapter's two callbacks with the playlist file's
 * path: mode 0 goes to playListener and any other mode to menuListener; PlaylistListAdapter passes
 * 0 from the row body and 1 from the menu button.
 */
package app.playlist;

import android.view.View;

import app.model.FileOption;

public final class PlaylistClickListener implements View.OnClickListener {
    public final FileOption entry;
    public final int mode;
    public final PlaylistListAdapter adapter;
    public PlaylistClickListener(PlaylistListAdapter adapter, FileOption entry, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.entry = entry;
    }
    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                adapter.playListener.onItemSelected(entry.file.getPath());
                break;
            }
            // Every nonzero mode is treated as the menu action.
            default: {
                adapter.menuListener.onItemSelected(entry.file.getPath());
                break;
            }
        }
    }
}
