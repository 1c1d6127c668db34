/*
 * Saves the device name to shared preferences on each text change and refills an emptied field
 * with Build.MODEL.
 */
package app.ui;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

public class DeviceNameWatcher implements TextWatcher {

    public final RemoteSettingsFragment owner;

    public DeviceNameWatcher(RemoteSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable edit) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        RemoteSettingsFragment fragment = this.owner;

        // Non-empty text is written at once with commit, which writes synchronously; empty text is
        // never stored, and the name field is reset to the device model instead.
        if (s.length() > 0) {
            fragment.prefsEditor = fragment.prefs.edit();
            fragment.prefsEditor.putString("device_name", s.toString());
            fragment.prefsEditor.commit();
        } else {
            fragment.deviceNameEdit.setText(Build.MODEL);
        }
    }
}
