package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.download.DialogDismissListener;
import wseemann.media.R;

/**
 * Action 0 opens the add-device dialog, 1 rescans the network, and any other code calls W() on
 * s().
 */
public final class RemoteDevicesClickListener implements View.OnClickListener {
    public final int action;
    public final AddressFragment fragment;

    public RemoteDevicesClickListener(AddressFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // With g() null no dialog is built and the click is ignored.
                if (fragment.g() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.g(), R.style.Theme_AppCompat_Dialog);

                    View itemListView = View.inflate(fragment.g(), com.media.library.R.layout.item_remote_add, null);
                    EditText nameField = itemListView.findViewById(com.media.library.R.id.etName);
                    EditText ipField = itemListView.findViewById(com.media.library.R.id.etIp);

                    // The IP field gets its own watcher before the dialog exists.
                    ipField.addTextChangedListener(new IpAddressWatcher(fragment, ipField));

                    builder.d(com.media.library.R.string.new_device);
                    builder.a.o = itemListView;
                    // The Add button is registered without a listener; the show listener receives
                    // the dialog and both fields.
                    builder.c(fragment.x().getString(com.media.library.R.string.add), null);
                    builder.b(fragment.x().getString(com.media.library.R.string.cancel), DismissClickListener3.INSTANCE);

                    final AlertDialog dialog = builder.a();

                    dialog.setOnShowListener(new PlaylistDialogShowListener(fragment, nameField, dialog, ipField));
                    dialog.setOnDismissListener(new DialogDismissListener(fragment));

                    dialog.show();
                }
                break;
            case 1:
                fragment.scanNetwork();
                break;
            default:
                fragment.s().W();
                break;
        }
    }
}
