/*
 * Makes CreateEditableTorrentFragment re-evaluate its create button whenever the watched text
 * changes. The before-change and after-change callbacks are deliberately empty, so each edit
 * triggers one update.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class RefreshTextWatcher implements TextWatcher {
    public final CreateEditableTorrentFragment fragment;

    public RefreshTextWatcher(CreateEditableTorrentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CreateEditableTorrentFragment.updateCreateButton(fragment);
    }
}
