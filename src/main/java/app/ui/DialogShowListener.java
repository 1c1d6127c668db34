/*
 * When a text-entry dialog appears, it raises the soft keyboard for the dialog's EditText through
 * the owning fragment's showKeyboard. Each constructor takes a different fragment type and fixes a
 * kind from 0 to 4, and onShow uses that kind to choose the cast applied to target. Every kind
 * except 1 also moves the cursor to the end of any text already in the field.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

// Shows the keyboard for the dialog's text field once the dialog appears.
public final class DialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Set by whichever constructor ran. It must match the runtime type of target, because onShow
     * casts on it.
     */
    public final int kind;
    /**
     * Typed as Object so one field can hold any of the five fragment types.
     */
    public final Object target;
    public final EditText editText;

    public DialogShowListener(PlayerFragment parent, EditText editText1) {
        this.kind = 3;
        this.target = parent;
        this.editText = editText1;
    }

    public DialogShowListener(EditQueueFragment fragment2, EditText editText1) {
        this.kind = 0;
        this.target = fragment2;
        this.editText = editText1;
    }

    public DialogShowListener(TorrentListFragment fragment4, EditText editText1) {
        this.kind = 1;
        this.target = fragment4;
        this.editText = editText1;
    }

    public DialogShowListener(HistoryFragment fragment4, EditText editText1) {
        this.kind = 2;
        this.target = fragment4;
        this.editText = editText1;
    }

    public DialogShowListener(SharedPlaylistsFragment fragment4, EditText editText1) {
        this.kind = 4;
        this.target = fragment4;
        this.editText = editText1;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                EditQueueFragment fragment = (EditQueueFragment) target;
                fragment.showKeyboard(editText);
                // The selection at the text length puts the cursor after prefilled text; with
                // "Road trip" in the field it lands at index 9.
                editText.setSelection(editText.getText().length());
                break;
            }
            case 1: {
                ((TorrentListFragment) target).showKeyboard(editText);
                break;
            }
            case 2: {
                HistoryFragment fragment = (HistoryFragment) target;
                fragment.showKeyboard(editText);
                editText.setSelection(editText.getText().length());
                break;
            }
            case 3: {
                PlayerFragment fragment = (PlayerFragment) target;
                fragment.showKeyboard(editText);
                editText.setSelection(editText.getText().length());
                break;
            }
            // Kind 4, and any unknown kind, lands here and is cast to SharedPlaylistsFragment.
            default: {
                SharedPlaylistsFragment fragment = (SharedPlaylistsFragment) target;
                fragment.showKeyboard(editText);
                editText.setSelection(editText.getText().length());
                break;
            }
        }
    }
}
