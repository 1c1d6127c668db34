/*
 * Keeps the owner's create button in step with the watched text: every change calls
 * CreateEditableTorrentFragment.updateCreateButton, and the other two TextWatcher callbacks do
 * nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ServerUrlWatcher implements TextWatcher {

    public final CreateEditableTorrentFragment owner;

    public ServerUrlWatcher(CreateEditableTorrentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called during each edit, so the button state is recomputed before afterTextChanged.
        CreateEditableTorrentFragment.updateCreateButton(owner);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op — required by TextWatcher.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No-op — required by TextWatcher.
    }
}
