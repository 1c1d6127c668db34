/*
 * Attached to an AccountOptionsFragment text field. Since only onTextChanged has a body, any
 * change, whether typed or set in code, leaves activeLastCheckBox unchecked.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

// Unchecks the check box whenever the watched text changes.
public class ResetCheckTextWatcher implements TextWatcher {

    public final AccountOptionsFragment owner;

    public ResetCheckTextWatcher(AccountOptionsFragment fragment) {
        this.owner = fragment;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, so checking the box must come after any text update.
        owner.activeLastCheckBox.setChecked(false);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
