/*
 * Watches a text field in CreateEditableTorrentFragment and, after each change, asks its static
 * updateCreateButton to recompute the create button; the other two TextWatcher callbacks are
 * empty.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

// Updates the create button state whenever the watched text changes.
public class SearchTextWatcher implements TextWatcher {

    public final CreateEditableTorrentFragment owner;

    public SearchTextWatcher(CreateEditableTorrentFragment fragment) {
        this.owner = fragment;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, deletions included, so the button state follows the current text
        // rather than its first value.
        CreateEditableTorrentFragment.updateCreateButton(this.owner);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
