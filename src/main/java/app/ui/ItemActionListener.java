/*
 * Handles an action on a TransferInfo row inside TorrentsManagementFragment, chosen by the integer
 * code given at construction. Codes 0 and 2 run the same open logic, and code 1 does the same as
 * any other code: it shows the context menu for that transfer. Opening checks the starred flag to
 * choose between loading the torrent directly and asking for file priorities first.
 */
package app.ui;

import app.download.PriorityDialog;
import app.listener.ActionListener;
import app.model.TransferInfo;

public final class ItemActionListener implements ActionListener {
    public final TorrentsManagementFragment owner;
    public final int action;

    public ItemActionListener(TorrentsManagementFragment torrentsManagementFragment, int action) {
        this.action = action;
        this.owner = torrentsManagementFragment;
    }

    public final void onAction(TransferInfo transferInfo) {
        switch (this.action) {
            case 2: {
                TorrentsManagementFragment fragment = this.owner;
                // Cached .torrent files (starred) are loaded into the session. Others open the
                // priority dialog first.
                if (transferInfo.starred) {
                    // openTorrent gets only the transfer's title, so the host must be able to find
                    // the torrent from that title alone.
                    fragment.host.openTorrent(transferInfo.title);
                } else {
                    // The tag "editPrioritiesDialog" is the name under which the parent fragment
                    // manager keeps this dialog.
                    new PriorityDialog(fragment.host, transferInfo.title).show(fragment.getParentFragmentManager(), "editPrioritiesDialog");
                }
                return;
            }
            case 1: {
                this.owner.showContextMenu(transferInfo);
                return;
            }
            // The order of the case labels does not matter here, because every branch returns;
            // this default is reached only for codes other than 0, 1 and 2.
            default: {
                this.owner.showContextMenu(transferInfo);
                return;
            }
            case 0: {
                TorrentsManagementFragment fragment = this.owner;
                if (transferInfo.starred) {
                    fragment.host.openTorrent(transferInfo.title);
                } else {
                    new PriorityDialog(fragment.host, transferInfo.title).show(fragment.getParentFragmentManager(), "editPrioritiesDialog");
                }
                return;
            }
        }
    }
}
