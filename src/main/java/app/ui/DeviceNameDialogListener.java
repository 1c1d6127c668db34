/*
 * When its dialog appears, opens the keyboard on nameField and fills the field with the device's
 * current name.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.media.library.models.RemoteDevice;

public final class DeviceNameDialogListener implements DialogInterface.OnShowListener {

    public final RemoteSettingsFragment owner;

    public final EditText nameField;

    public final RemoteDevice device;

    public DeviceNameDialogListener(RemoteSettingsFragment owner, EditText nameField,
                             RemoteDevice device) {
        this.owner = owner;
        this.nameField = nameField;
        this.device = device;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        owner.showKeyboard(nameField);
        nameField.setText(device.getName());
        // Selecting at the text length puts the cursor after the last character, e.g. index 6 for
        // a 6-character name.
        nameField.setSelection(nameField.getText().length());
    }

}
