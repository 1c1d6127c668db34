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
                // The new state is posted before any check, so an on is announced even when the
                // toggle is reverted below.
                l8.b_2.b().g(new Tagged(31, isChecked));
                if (!isChecked) {
                    // Turning the account off also clears the stored secret and numbers.
                    fragment.options.setActiveMega(false);
                    fragment.options.setSecretMega(null);
                    fragment.options.setNumbersMega(null);
                } else if (isChecked && (fragment.megaNumbersInput.getText().length() < 3
                        || fragment.megaSecretInput.getText().length() < 3)) {
                    // both inputs need at least 3 characters
                    fragment.megaBox.setChecked(false);
                } else {
                    // Saved only once both inputs pass the length check. Event 14 follows the
                    // save.
                    fragment.saveMegaOptions(fragment.options);
                    l8.b_2.b().g(new Tagged(14, null));
                }
                break;
            default:
                // Same three-character rule for the second account. Nothing is saved or cleared
                // here.
                if (isChecked && (fragment.otherLoginInput.getText().length() < 3
                        || fragment.otherPasswordInput.getText().length() < 3)) {
                    fragment.otherAccountBox.setChecked(false);
                }
                break;
        }
    }
}
