/*
 * When a dialog with an edit field appears, asks the owning fragment to show the keyboard for that
 * field and moves the cursor to the end of its text; both mode branches do the same.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {

    public final EditPlaylistsFragment owner;
    public final int mode;
    public final EditText editText;

    public FocusOnShowListener(EditPlaylistsFragment owner, EditText editText, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.editText = editText;
    }

    // Shows the keyboard and puts the cursor at the end of the text
    @Override
    public final void onShow(DialogInterface dialog) {
        switch (mode) {
            case 0:
                owner.showKeyboard(editText);
                // Selecting at the text length puts the caret after the last character, e.g. at 5
                // for "hello".
                editText.setSelection(editText.getText().length());
                return;
            default:
                owner.showKeyboard(editText);
                editText.setSelection(editText.getText().length());
        }
    }
}
