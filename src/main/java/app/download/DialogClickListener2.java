/*
 * Handles a click in one of two dialogs, chosen by the constructor that built it: a folder
 * picker's go-up button or a remote-device form's confirm button. Each constructor stores a kind
 * tag and its four collaborators as plain Objects. onClick then casts them back according to that
 * tag, so the constructors fix which tag goes with which types.
 */
package app.download;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.RemoteDevice;

import app.playlist.FileSelectAdapter;
import app.ui.RemoteSettingsFragment;

import java.util.regex.Matcher;

public final class DialogClickListener2
        implements View.OnClickListener {
    /**
     * 0 for the folder picker and 1 for the remote-device form. Only the constructors set it, and
     * onClick uses it to choose both a branch and the casts that go with that branch.
     */
    public final int kind;
    public final Object target;
    public final Object view1;
    public final Object view2;
    public final Object owner;

    public DialogClickListener2(FolderPickerDialog target, TextView view1, RelativeLayout view2, FileSelectAdapter owner) {
        this.kind = 0;
        this.target = target;
        this.view1 = view1;
        this.view2 = view2;
        this.owner = owner;
    }

    public DialogClickListener2(RemoteSettingsFragment target, EditText view1, EditText view2, androidx.appcompat.app.AlertDialog owner) {
        this.kind = 1;
        this.target = target;
        this.view1 = view1;
        this.view2 = view2;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                RelativeLayout relativeLayout;
                FolderPickerDialog folderPickerDialog = (FolderPickerDialog) this.target;
                TextView textView = (TextView) this.view1;
                relativeLayout = (RelativeLayout) this.view2;
                FileSelectAdapter fileSelectAdapter = (FileSelectAdapter) this.owner;
                FolderPickerDialog fileSystemDialog = folderPickerDialog;
                // Drops the last path segment: /storage/emulated/0 becomes /storage/emulated, and
                // /storage becomes the empty string, which the next check turns into the root. At
                // the root, lastIndexOf returns 0, so the path empties and is set back to /, and
                // pressing again stays there.
                fileSystemDialog.currentPath = fileSystemDialog.currentPath.substring(0, fileSystemDialog.currentPath.lastIndexOf("/"));
                if (fileSystemDialog.currentPath.equals("")) {
                    fileSystemDialog.currentPath = "/";
                }
                // The old entries are cleared before populateList is called for the new path. The
                // adapter's selectedPath then points at the new folder, and notifyDataSetChanged
                // redraws its rows.
                fileSystemDialog.entries.clear();
                textView.setText(fileSystemDialog.currentPath);
                fileSystemDialog.populateList(fileSystemDialog.currentPath, relativeLayout);
                fileSelectAdapter.selectedPath = fileSystemDialog.currentPath;
                fileSelectAdapter.notifyDataSetChanged();
                return;
            }
        }
        // Any kind other than 0 reaches this code, and the second constructor guarantees these
        // casts. view1 holds the IP address and view2 the device name.
        RemoteSettingsFragment nsdServerFragment = (RemoteSettingsFragment) this.target;
        EditText editText = (EditText) this.view1;
        EditText editText2 = (EditText) this.view2;
        androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) this.owner;
        RemoteSettingsFragment remoteSettingsFragment = nsdServerFragment;
        String string2 = editText.getText().toString();
        String string3 = editText2.getText().toString();
        // The name is checked before the address, so when both fields are wrong only the name
        // error shows. In every failing case the dialog stays open and focus moves to the field
        // that needs fixing.
        if (string3.length() == 0) {
            editText2.requestFocus();
            Toast.makeText(remoteSettingsFragment.getContext(), remoteSettingsFragment.getResources().getString(R.string.enter_device_name), Toast.LENGTH_LONG).show();
        } else {
            Matcher matcher = Patterns.IP_ADDRESS.matcher(string2);
            if (matcher.matches()) {
                remoteSettingsFragment.devices.add(new RemoteDevice(string3, string2));
                remoteSettingsFragment.refreshDevices();
                alertDialog.dismiss();
            } else {
                editText.requestFocus();
                editText.setTextColor(remoteSettingsFragment.getResources().getColor(R.color.red));
                Toast.makeText(remoteSettingsFragment.getContext(), remoteSettingsFragment.getResources().getString(R.string.enter_valid_ip), Toast.LENGTH_LONG).show();
            }
        }
    }
}
