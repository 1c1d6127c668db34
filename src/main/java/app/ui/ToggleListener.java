/*
 * Keeps the torrent edit form's controls enabled in step with its check boxes, with one listener
 * per box and the action choosing which controls follow it. Actions 0 and 1 also tie the playlist
 * spinner to whether editable torrents exist and to the publish box. Actions 2 and 3 disable
 * fields while their box is checked, and any other value enables the playlist name box while its
 * box is checked.
 */
package app.ui;

import android.widget.CompoundButton;

import com.media.library.models.EditableTorrent;

import java.util.ArrayList;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final EditTorrentFragment owner;

    public ToggleListener(EditTorrentFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        EditTorrentFragment fragment;
        switch (this.action) {
            // Checking enables the path box, the file-or-folder view and the select button. The
            // publish box and spinner change only when editableTorrents is non-empty, and the
            // spinner is on only when this box and publish are both checked.
            case 0:
                fragment = this.owner;
                if (checked) {
                    if (!fragment.pathEdit.isEnabled()) {
                        fragment.pathEdit.setEnabled(true);
                        fragment.fileOrFolderView.setEnabled(true);
                        fragment.selectFileButton.setEnabled(true);
                    }
                } else {
                    fragment.pathEdit.setEnabled(false);
                    fragment.fileOrFolderView.setEnabled(false);
                    fragment.selectFileButton.setEnabled(false);
                }

                ArrayList<EditableTorrent> torrents = fragment.editableTorrents;
                if (torrents != null && !torrents.isEmpty()) {
                    fragment.publishCheckBox.setEnabled(checked);
                    if (checked && fragment.publishCheckBox.isChecked()) {
                        fragment.playlistSpinner.setEnabled(true);
                    } else {
                        fragment.playlistSpinner.setEnabled(false);
                    }
                }

                break;
            // The spinner is enabled only when the box is checked and editableTorrents is
            // non-empty; every other case falls through to disabling it.
            case 1:
                fragment = this.owner;
                if (checked) {
                    torrents = fragment.editableTorrents;
                    if (torrents != null && !torrents.isEmpty()) {
                        fragment.playlistSpinner.setEnabled(true);
                        break;
                    }
                }

                fragment.playlistSpinner.setEnabled(false);
                break;
            case 2:
                fragment = this.owner;
                // checked ^ true is the negation of checked, so checking the box disables the save
                // folder controls.
                fragment.saveFolderView.setEnabled(checked ^ true);
                fragment.saveFolderEdit.setEnabled(checked ^ true);
                fragment.selectSaveFolderButton.setEnabled(checked ^ true);
                break;
            case 3:
                fragment = this.owner;
                fragment.trackersEdit.setEnabled(checked ^ true);
                break;
            default:
                fragment = this.owner;
                fragment.playlistNameEdit.setEnabled(checked);
        }
    }
}
