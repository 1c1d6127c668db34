/*
 * Keeps the torrent options screen's dependent controls in step with its checkboxes: the mode
 * given at construction picks which controls of the owning fragment a box enables, disables or
 * unchecks. Some modes delegate to owner methods, and two pairs interact: 7 and 8 uncheck each
 * other's box, while 10 and 11 enable the playlist controls when either of their two boxes is
 * checked.
 */
package app.ui;

import android.widget.CompoundButton;

// Change checkbox settings

public final class SettingChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final TorrentOptionsFragment owner;
    public final int mode;

    public SettingChangeListener(TorrentOptionsFragment owner, int mode) {
        this.mode = mode;
        // The switch has only a default branch, so owner is assigned for every mode.
        switch (mode) {
            default:
                this.owner = owner;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (mode) {
            case 0:
                // Checking restores the value fields according to webServerAutoPort, and unchecking
                // disables all three controls regardless of it.
                if (isChecked) {
                    owner.webServerAutoPort.setEnabled(true);
                    owner.applyWebServerAutoPort(owner.webServerAutoPort.isChecked());
                } else {
                    owner.webServerAutoPort.setEnabled(false);
                    owner.webServerUsePortLabel.setEnabled(false);
                    owner.webServerPortInput.setEnabled(false);
                }
                return;
            case 1:
                // The owner method decides which distribution controls follow this box.
                owner.setDistributeControlsEnabled(isChecked);
                return;
            case 2:
                // The label and its input follow the box, so the limit can only be edited while
                // the box is checked.
                owner.maxShareTorrentsLabel.setEnabled(isChecked);
                owner.maxShareTorrentsInput.setEnabled(isChecked);
                return;
            case 3:
                owner.maxCacheLabel.setEnabled(isChecked);
                owner.maxCacheInput.setEnabled(isChecked);
                return;
            case 4:
                owner.applyAutoSpeedLimit(isChecked);
                return;
            case 5:
                // Infinite waiting makes the waiting time irrelevant: checking disables both
                // controls, and unchecking enables them again.
                owner.torrentWaitingTimeLabel.setEnabled(!isChecked);
                owner.torrentWaitingTimeInput.setEnabled(!isChecked);
                return;
            case 6: {
                // Checking disables the web server port label and input, unchecking re-enables
                // them.
                boolean enabled = !isChecked;
                owner.webServerUsePortLabel.setEnabled(enabled);
                owner.webServerPortInput.setEnabled(enabled);
                return;
            }
            // Modes 7 and 8 make the two choice boxes exclude each other. Only the second box
            // drives downloadBlocklistsButton.
            case 7:
                if (isChecked) {
                    // setChecked fires the other box's own listener if its state actually changes.
                    owner.enableIpBlocklistsBox.setChecked(false);
                }
                return;
            case 8:
                if (isChecked) {
                    owner.disableInternetBox.setChecked(false);
                    // The blocklist download button is only usable while the second box is
                    // checked.
                    owner.downloadBlocklistsButton.setEnabled(true);
                } else {
                    owner.downloadBlocklistsButton.setEnabled(false);
                }
                return;
            case 9: {
                boolean enabled = !isChecked;
                // Checking disables the port label and input, unchecking re-enables them.
                owner.usePortLabel.setEnabled(enabled);
                owner.selectedPortInput.setEnabled(enabled);
                return;
            }
            case 10:
                // Both boxes are consulted, e.g. unchecking this box while useEditableTorrentsBox
                // stays checked still passes true and keeps the controls enabled.
                owner.setPlaylistControlsEnabled(isChecked || owner.useEditableTorrentsBox.isChecked());
                return;
            case 11:
                owner.setPlaylistControlsEnabled(isChecked || owner.useTorrentPlaylistsBox.isChecked());
                return;
            default:
                // Mode 12 and any value above 11 or below 0 land here.
                owner.setProxyControlsEnabled(isChecked);
        }
    }
}
