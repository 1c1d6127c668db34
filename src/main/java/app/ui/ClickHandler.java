/*
 * One click listener serves several EditQueueFragment buttons, and the kind passed to the
 * constructor picks the action. The naming dialog wires the same EditText into
 * NameDialogClickListener and DialogShowListener, so the field that gets focus is the one read on
 * save. Clearing updates the playlist, its adapter, the callbacks object and the empty view, in
 * that order.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.media.library.R;

// Kind 0 asks for a playlist name, kind 1 clears the queue, any other kind goes back.
public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final EditQueueFragment fragment;

    public ClickHandler(EditQueueFragment fragment1, int i) {
        this.kind = i;
        this.fragment = fragment1;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // With no attached activity the dialog is not built and the click does nothing.
                if (fragment.getActivity() != null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_AppCompat_Dialog);
                    View inflaten = View.inflate(fragment.getActivity(), com.media.library.R.layout.item_name, null);
                    EditText editText = inflaten.findViewById(com.media.library.R.id.etName);
                    alert.setTitle(fragment.getResources().getString(com.media.library.R.string.enter_playlist_name));
                    alert.setView(inflaten);
                    alert.setPositiveButton(fragment.getResources().getString(com.media.library.R.string.save), new NameDialogClickListener(fragment, editText));
                    alert.setNegativeButton(fragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener2.KIND_1);
                    final Dialog dialog = alert.create();
                    dialog.setOnShowListener(new DialogShowListener(fragment, editText));
                    dialog.show();
                }
                break;
            }
            case 1: {
                // trimToSize after clear releases the list's spare capacity. The adapter refresh
                // that follows stops the list view from showing rows that no longer exist.
                fragment.playlist.clear();
                fragment.playlist.trimToSize();
                ((app.playlist.QueueAdapter) fragment.queueList.getAdapter()).notifyDataSetChanged();
                ((PlayerFragment.PlayerCallback) fragment.callbacks).onPlaylistCleared();
                fragment.updateEmptyState();
                break;
            }
            default: {
                // Removes the top entry of the parent fragment manager's back stack.
                fragment.getParentFragmentManager().popBackStack();
                break;
            }
        }
    }
}
