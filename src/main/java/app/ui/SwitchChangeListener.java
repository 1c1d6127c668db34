/*
 * Reacts to the switches of the play options screen, with one instance per switch and the id given
 * at construction. Ids 0, 3, 4 and 5 pass the new state to the fragment's setters. Ids 1 and 2
 * enable or disable a related checkbox. Any other id asks for the camera permission when the
 * switch is turned on.
 */
package app.ui;

import android.os.Build;
import android.widget.CompoundButton;

public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;
    public final PlayOptionsFragment fragment;

    public SwitchChangeListener(PlayOptionsFragment playOptionsFragment, int id) {
        type = id;
        fragment = playOptionsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean status) {
        if (type == 0) {
            fragment.setHistoryPercentEnabled(status, true);
        } else if (type != 1) {
            if (type == 2) {
                fragment.cameraLedCheck.setEnabled(status);
            } else if (type == 3) {
                fragment.setCheckMinutesEnabled(status, true);
            } else if (type == 4) {
                fragment.setSavePositionMinutesEnabled(status, true);
            } else if (type == 5) {
                fragment.setSyncPlayDelayEnabled(status, true);
            } else if (status && Build.VERSION.SDK_INT >= 23 && fragment.getActivity().checkSelfPermission("android.permission.CAMERA") != 0) {
                fragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 16);
            }
        } else {
            fragment.showCoversCheck.setEnabled(status);
        }
    }
}
