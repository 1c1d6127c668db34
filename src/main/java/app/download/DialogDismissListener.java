/*
 * Runs cleanup whenever a dialog closes, by any route, and picks the action from the constructor
 * that built the listener. For the blocklist dialog it drops the fetch thread reference. For the
 * track editor it interrupts the worker and drops it. For remote settings it hides the keyboard.
 */
package app.download;

import android.content.DialogInterface;

import app.ui.BaseFragment;
import app.ui.RemoteSettingsFragment;
import app.ui.TrackEditorFragment;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    // Selects the action by the kind of target
    public final int type;

    public DialogDismissListener (BlockListDialog target) {
        this.type = 0;
        this.target = target;
    }

    public DialogDismissListener (TrackEditorFragment target) {
        this.type = 1;
        this.target = target;
    }

    public DialogDismissListener (RemoteSettingsFragment target) {
        this.type = 2;
        this.target = target;
    }

    @Override
    public final void onDismiss (DialogInterface dialog) {
        switch (type) {
            case 0: {
                // Repeats the Cancel handler's clearing; after a Cancel click, the dismissal that
                // follows finds the field already null.
                if (((BlockListDialog) target).fetchThread != null) {
                    ((BlockListDialog) target).fetchThread = null;
                }

                break;
            }

            case 1: {
                // A worker already interrupted and cleared by the Cancel handler is skipped here.
                if (((TrackEditorFragment) target).worker != null) {
                    ((TrackEditorFragment) target).worker.interrupt();
                    ((TrackEditorFragment) target).worker = null;
                }

                break;
            }

            // Every type other than 0 and 1 is treated as the remote-settings fragment;
            // hideKeyboard is reached through its BaseFragment type.
            default: {
                BaseFragment fragment = (RemoteSettingsFragment) target;
                int flag = RemoteSettingsFragment.DEFAULT_FLAG;
                fragment.hideKeyboard();
                break;
            }
        }
    }
}
