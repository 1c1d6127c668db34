/*
 * Click listener for HiddenPlaylistAdapter rows that passes the row's LabeledPair to one of the
 * adapter's callbacks. Kind 0, set on the row container, calls onPrimaryAction; any other kind,
 * set on the menu button, calls onMenuAction.
 */
package app.playlist;

import android.view.View;

import app.model.LabeledPair;

public final class PlaylistActionListener implements View.OnClickListener {
    public final int kind;

    public final HiddenPlaylistAdapter adapter;

    public final LabeledPair item;

    public PlaylistActionListener(HiddenPlaylistAdapter playlistAdapter2, LabeledPair labeledPair, int kind) {
        this.kind = kind;
        this.adapter = playlistAdapter2;
        this.item = labeledPair;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.adapter.onPrimaryAction.onItemSelected(this.item);
                return;
            default:
                this.adapter.onMenuAction.onItemSelected(this.item);
                return;
        }
    }
}
