package app.ui;

import app.download.PriorityDialog;
import app.listener.ActionListener;
import app.model.TransferInfo;

/**
 * Runs one of two flows for a tapped transfer item. The flow is picked by the action code given at
 * construction.
 */
public final class ItemActionListener implements ActionListener {
    public final TorrentsManagementFragment owner;
    public final int action;

    public ItemActionListener(TorrentsManagementFragment torrentsManagementFragment, int action) {
        this.action = action;
        this.owner = torrentsManagementFragment;
    }

    public final void onAction(TransferInfo transferInfo) {
        // Codes 0 and 2 behave the same, and so do code 1 and any other code. Keep each pair in
        // step when editing.
        switch (this.action) {
            case 2: {
                TorrentsManagementFragment fragment = this.owner;
                // Items flagged skipPriorities go straight to the callback. Others open the
                // priority dialog first.
                if (transferInfo.skipPriorities) {
                    fragment.transferCallback.select(transferInfo.id);
                } else {
                    new PriorityDialog(fragment.transferCallback, transferInfo.id).show(fragment.getParentFragmentManager(), "editPrioritiesDialog");
                }
                return;
            }
            case 1: {
                this.owner.openMethodDialog(transferInfo);
                return;
            }
            default: {
                this.owner.openMethodDialog(transferInfo);
                return;
            }
            case 0: {
                TorrentsManagementFragment fragment = this.owner;
                if (transferInfo.skipPriorities) {
                    fragment.transferCallback.select(transferInfo.id);
                } else {
                    new PriorityDialog(fragment.transferCallback, transferInfo.id).show(fragment.getParentFragmentManager(), "editPrioritiesDialog");
                }
                return;
            }
        }
    }
}
