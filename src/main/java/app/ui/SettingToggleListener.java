/*
 * Routes checkbox changes on a CreateTorrentFragment to one control update chosen by mode, mostly
 * passing the new state straight through.
 */
package app.ui;

import android.widget.CompoundButton;

final public class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final CreateTorrentFragment owner;

    public SettingToggleListener(CreateTorrentFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        CreateTorrentFragment owner = this.owner;
        switch (mode) {
            case 0:
                owner.updatePublishControls(isChecked);
                return;
            case 1:
                owner.updateEditableTorrentSelect(isChecked);
                return;
            case 2:
                // Inverted here: checking the box disables the trackers field, while the default
                // case below enables the playlist name field when checked.
                owner.trackersEdit.setEnabled(!isChecked);
                return;
            case 3:
                owner.updateSaveFolderControls(isChecked);
                return;
            default:
                owner.playlistNameEdit.setEnabled(isChecked);
                return;
        }
    }
}
