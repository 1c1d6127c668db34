/*
 * Handles the buttons of an EditPlaylistsFragment, with type choosing the action. Type 0 publishes
 * through the owner's navigator the files of every playlist item marked recursive; when none are
 * marked, it scans the shared folder under baseDir to decide between publishing and a toast saying
 * there is nothing to publish. Type 1 opens a dialog asking for a playlist name, with save handled
 * by NameDialogClickListener and cancel simply dismissing. Any other type pops the back stack.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.media.library.R;

import java.io.File;
import java.util.ArrayList;

import app.model.FileOption;

public final class HistoryClickListener implements View.OnClickListener {
    public final EditPlaylistsFragment owner;
    public final int type;

    public HistoryClickListener(EditPlaylistsFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (type == 0) {
            EditPlaylistsFragment owner = this.owner;
            // Disabled on entry in every branch of this action, including the branch that only
            // shows a toast.
            owner.publishButton.setEnabled(false);
            ArrayList<File> pls = new ArrayList<>();

            for (FileOption oo : owner.playlistItems) {
                if (oo.recursive) {
                    pls.add(oo.file);
                }
            }

            // With no item marked, the shared folder under baseDir is scanned; if it holds
            // playlists, publishing proceeds with the progress bar shown, otherwise a toast
            // appears when an activity is available.
            if (pls.isEmpty()) {
                ArrayList<File> found = new ArrayList<>();
                owner.collectPlaylists(found, owner.baseDir + "shared");
                if (!found.isEmpty()) {
                    owner.progressBar.setVisibility(View.VISIBLE);
                    ((PlayerFragment.PlayerNavigator) owner.navigator).publish(pls, owner.menuListener, false, null, null);
                } else if (owner.getActivity() != null) {
                    Toast.makeText(owner.getActivity(), R.string.cannot_publish_if_no_files, Toast.LENGTH_LONG).show();
                }
            } else {
                owner.progressBar.setVisibility(View.VISIBLE);
                ((PlayerFragment.PlayerNavigator) owner.navigator).publish(pls, owner.menuListener, false, null, null);
            }
        } else if (type == 1) {
            EditPlaylistsFragment owner = this.owner;
            if (owner.getActivity() != null) {
                // The dialog is built only while attached to an activity; otherwise the click does
                // nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity(),
                        R.style.Theme_AppCompat_Dialog);
                View dView = View.inflate(owner.getActivity(), R.layout.item_name, null);
                final EditText editText = dView.findViewById(R.id.etName);
                String title = owner.getResources().getString(R.string.enter_playlist_name);
                builder.setTitle(title);
                builder.setView(dView);

                builder.setPositiveButton(owner.getResources().getString(R.string.save), new NameDialogClickListener(owner, editText));
                builder.setNegativeButton(owner.getResources().getString(R.string.cancel), DismissClickListener.DISMISS_0);

                final Dialog dialog = builder.create();
                // The listener receives the name field so it can act on it once the dialog
                // appears.
                dialog.setOnShowListener(new FocusOnShowListener(owner, editText, 0));
                dialog.show();
            }
        } else {
            EditPlaylistsFragment owner = this.owner;
            owner.getParentFragmentManager().popBackStack();
        }
    }
}
