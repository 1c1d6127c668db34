/*
 * Dismiss handler for PlayerFragment dialogs, with the cleanup chosen by kind. Kinds 0 and 1 run
 * identical code. They remove a torrent handle from the session only while it is still valid, but
 * they null the handle in either case, so a later dismiss finds nothing to remove.
 */
package app.ui;

import android.content.DialogInterface;

// Kinds 0 and 1 drop the pending torrent; any other kind clears the dialog flag.
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final PlayerFragment player;

    public DialogDismissListener(PlayerFragment param, int i) {
        this.kind = i;
        this.player = param;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                if (player.torrentHandle != null) {
                    if (player.torrentHandle.isValid()) {
                        // isValid is checked first, so only a live handle's swig() object reaches
                        // remove_torrent.
                        player.session.remove_torrent(player.torrentHandle.swig());
                    }
                    player.torrentHandle = null;
                }
                break;
            }
            case 1: {
                if (player.torrentHandle != null) {
                    if (player.torrentHandle.isValid()) {
                        player.session.remove_torrent(player.torrentHandle.swig());
                    }
                    player.torrentHandle = null;
                }
                break;
            }
            default: {
                // Resetting dialogShown lets the fragment open that dialog again.
                player.dialogShown = false;
                break;
            }
        }
    }
}
