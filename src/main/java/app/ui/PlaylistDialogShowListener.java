/*
 * When a RemoteSettingsFragment dialog is shown, it raises the keyboard for the first field and
 * moves its cursor to the end. It then replaces the positive button's click handling with a
 * DialogClickListener2 that receives the fragment, both fields and the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

// Focuses the first field and installs the click handler on the dialog's button once shown.
public final class PlaylistDialogShowListener implements DialogInterface.OnShowListener {

    public final RemoteSettingsFragment owner;
    public final EditText editText;
    public final AlertDialog dialog;
    public final EditText editText2;

    public PlaylistDialogShowListener(RemoteSettingsFragment fragment, EditText editText1, AlertDialog dialog, EditText editText2) {
        this.owner = fragment;
        this.editText = editText1;
        this.dialog = dialog;
        this.editText2 = editText2;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        RemoteSettingsFragment insts = owner;
        EditText editText1 = editText;
        AlertDialog dialog = this.dialog;
        EditText editText2 = this.editText2;

        insts.showKeyboard(editText1);
        editText1.setSelection(editText1.getText().length());

        // The button is reachable through getButton only after the dialog has been shown. Setting
        // the listener on the button itself stops the click from dismissing the dialog
        // automatically. Note that the second field is passed before the first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new app.download.DialogClickListener2(insts, editText2, editText1, dialog));
    }
}
