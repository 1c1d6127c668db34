/*
 * Checkbox listener for the account options screen. Mode 0 publishes the new state on the default
 * EventBus and then takes one of three paths: it clears the stored Mega credentials, unchecks a
 * box whose login or password is too short, or saves and posts a second event. Other modes only
 * reject short input and save nothing.
 */
package app.ui;

import android.widget.CompoundButton;
import app.model.Tagged;

/**
 * Account toggles in the account options — validates the inputs before a toggle may stay on.
 * Mode 0: Mega account, other modes: the second account toggle.
 */
public final class MegaToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final AccountOptionsFragment fragment;

    public MegaToggleListener(AccountOptionsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: // Mega account toggle
                // The tag-31 event goes out before any validation, so subscribers also see a check
                // that is undone a moment later.
                org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(31, isChecked));
                if (!isChecked) {
                    fragment.options.setActiveMega(false);
                    fragment.options.setSecretMega(null);
                    fragment.options.setNumbersMega(null);
                } else if (isChecked && (fragment.loginMegaField.getText().length() < 3
                        || fragment.passMegaField.getText().length() < 3)) {
                    // both inputs need at least 3 characters
                    fragment.activeMegaCheckBox.setChecked(false);
                } else {
                    // Saving happens only on the accepted path. For example, a 3-character login
                    // with a 5-character password passes, but a 2-character login does not.
                    fragment.saveOptions(fragment.options);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Tagged(14, null));
                }
                break;
            default:
                if (isChecked && (fragment.loginLastField.getText().length() < 3
                        || fragment.passLastField.getText().length() < 3)) {
                    fragment.activeLastCheckBox.setChecked(false);
                }
                break;
        }
    }
}
