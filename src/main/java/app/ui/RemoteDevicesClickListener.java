/*
 * Click handler for the remote-settings screen, with one action code fixed per instance. The add
 * path builds an AlertDialog from the item_remote_add layout, checks the IP field as it is typed,
 * and hands the dialog, both fields and the fragment to an on-show listener. A dismiss listener is
 * tied to the fragment.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.download.DialogDismissListener;
import com.media.library.R;

/**
 * Action 0 opens the add-device dialog, 1 rescans the network, and any other code calls popBackStack() on
 * getParentFragmentManager().
 */
public final class RemoteDevicesClickListener implements View.OnClickListener {
    public final int action;
    public final RemoteSettingsFragment fragment;

    public RemoteDevicesClickListener(RemoteSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // With getActivity() null no dialog is built and the click is ignored.
                if (fragment.getActivity() != null) {
                    // The dialog uses the AppCompat dialog theme, built on the fragment's
                    // activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_AppCompat_Dialog);

                    // Inflated with a null parent because the builder attaches the view itself.
                    View itemListView = View.inflate(fragment.getActivity(), com.media.library.R.layout.item_remote_add, null);
                    EditText nameField = itemListView.findViewById(com.media.library.R.id.etName);
                    EditText ipField = itemListView.findViewById(com.media.library.R.id.etIp);

                    // The IP watcher gets the fragment and the field it watches.
                    ipField.addTextChangedListener(new IpAddressWatcher(fragment, ipField));

                    builder.setTitle(com.media.library.R.string.new_device);
                    builder.setView(itemListView);
                    // The Add button gets no click listener here; PlaylistDialogShowListener
                    // receives the dialog and fields when it is shown.
                    builder.setPositiveButton(fragment.getResources().getString(com.media.library.R.string.add), null);
                    // Cancel uses the shared DismissClickListener3.DISMISS_2 instance.
                    builder.setNegativeButton(fragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener3.DISMISS_2);

                    final AlertDialog dialog = builder.create();

                    dialog.setOnShowListener(new PlaylistDialogShowListener(fragment, nameField, dialog, ipField));
                    dialog.setOnDismissListener(new DialogDismissListener(fragment));

                    dialog.show();
                }
                break;
            case 1:
                fragment.scanNetwork();
                break;
            default:
                fragment.getParentFragmentManager().popBackStack();
                break;
        }
    }
}
