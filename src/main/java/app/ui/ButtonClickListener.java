/*
 * Routes one click to a TorrentListFragment operation chosen by the integer action code fixed at
 * construction. Code 2 starts a refresh and code 1 opens the editor with no item. Code 0 pops the
 * parent back stack, and any other code opens a dialog that asks for a public key and salt. The
 * listener holds only the fragment reference and the code, and it reads or changes the fragment's
 * views and helpers directly.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.media.library.R;

public final class ButtonClickListener implements View.OnClickListener {
    public final TorrentListFragment owner;
    public final int action;

    public ButtonClickListener(TorrentListFragment torrentListFragment, int action) {
        this.action = action;
        this.owner = torrentListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 2: {
                TorrentListFragment torrentListFragment = this.owner;
                torrentListFragment.syncButton.setEnabled(false);
                torrentListFragment.loadingBar.setVisibility(View.VISIBLE);
                // The sync button stays disabled and the loading bar stays shown here; the
                // selection callback passed to requestUpdate is the only link back to the fragment
                // once the update finishes.
                torrentListFragment.actions.requestUpdate(torrentListFragment.selectionCallback);
                return;
            }
            case 1: {
                this.owner.openEditor(null);
                return;
            }
            case 0: {
                this.owner.getParentFragmentManager().popBackStack();
                return;
            }
            default: {
                TorrentListFragment torrentListFragment = this.owner;
                // With no attached activity there is no context to build the dialog from, so the
                // click does nothing.
                if (torrentListFragment.getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(torrentListFragment.getActivity(), R.style.Theme_AppCompat_Dialog);
                    View dialogView = View.inflate(torrentListFragment.getActivity(), com.media.library.R.layout.dialog_editable_torrent_request, null);
                    EditText editText = dialogView.findViewById(com.media.library.R.id.etPublicKey);
                    EditText etSalt = dialogView.findViewById(com.media.library.R.id.etSalt);
                    // The salt field starts with the fixed text "MediaLibrary", while the public
                    // key field starts empty for the user to fill.
                    etSalt.setText("MediaLibrary");
                    String title = torrentListFragment.getResources().getString(com.media.library.R.string.request_data_from_dht);
                    builder.setTitle(title);
                    builder.setView(dialogView);
                    // DialogConfirmListener gets both EditText references, so it reads their
                    // contents when the positive button is pressed, not now.
                    builder.setPositiveButton(torrentListFragment.getResources().getString(com.media.library.R.string.get), new DialogConfirmListener(torrentListFragment, editText, etSalt));
                    builder.setNegativeButton(torrentListFragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener.DISMISS_2);
                    Dialog dialog = builder.create();

                    // The show listener is set before show() so that it runs when the dialog first
                    // appears, with the key field passed to it.
                    dialog.setOnShowListener(new DialogShowListener(torrentListFragment, editText));

                    dialog.show();
                }
                return;
            }
        }
    }
}
