/*
 * Bound to a text field in AccountOptionsFragment. Only onTextChanged has a body, so any edit,
 * including a deletion, clears activeLastCheckBox.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

// Unchecks the check box whenever the watched text changes.
public class ClearCheckTextWatcher implements TextWatcher {

    public final AccountOptionsFragment owner;

    public ClearCheckTextWatcher(AccountOptionsFragment fragment) {
        this.owner = fragment;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This also runs when code sets the text, so the box must be checked after the text is
        // filled in or it is unchecked again.
        owner.activeLastCheckBox.setChecked(false);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
