/*
 * Handles three button actions on a HistoryFragment, chosen by kind. Kind 0 opens a dialog that
 * asks for a playlist name, kind 1 asks the user to confirm clearing, and any other kind pops the
 * parent fragment back stack. Both dialogs are built only while the fragment is attached to an
 * activity; otherwise the click does nothing.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.download.DialogClickListener;

import com.media.library.R;

public final class DialogButtonListener implements View.OnClickListener {
   public final int kind;
   public final HistoryFragment fragment;

   public DialogButtonListener(HistoryFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
         case 0: {
            HistoryFragment fragment = this.fragment;
            if (fragment.getActivity() != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                       R.style.Theme_AppCompat_Dialog);
               // The name field from the inflated layout goes to both the save listener and the
               // show listener, so both work on the same EditText.
               View content = View.inflate(fragment.getActivity(), com.media.library.R.layout.item_name, null);
               EditText nameText = (EditText)content.findViewById(com.media.library.R.id.etName);
               String title = fragment.getResources().getString(com.media.library.R.string.enter_playlist_name);
               builder.setTitle(title);
               builder.setView(content);
               builder.setPositiveButton(fragment.getResources().getString(com.media.library.R.string.save), new NameDialogClickListener(fragment, nameText));
               builder.setNegativeButton(fragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener.DISMISS_3);
               // create() is used instead of builder.show() because the show listener has to be
               // attached to the Dialog before the dialog is shown.
               Dialog dialog = builder.create();
               dialog.setOnShowListener(new DialogShowListener(fragment, nameText));
               dialog.show();
            }
            return;
         }
         case 1: {
            HistoryFragment fragment = this.fragment;
            if (fragment.getActivity() != null) {
               AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(),
                       R.style.Theme_AppCompat_Dialog);
               String message = fragment.getResources().getString(com.media.library.R.string.are_you_sure);
               builder.setMessage(message);
               // Confirming hands the fragment to DialogClickListener; cancel uses the shared
               // DismissClickListener2.KIND_3 instance.
               builder.setPositiveButton(fragment.getResources().getString(com.media.library.R.string.clear), new DialogClickListener(fragment));
               builder.setNegativeButton(fragment.getResources().getString(com.media.library.R.string.cancel), DismissClickListener2.KIND_3);
               builder.show();
            }
            return;
         }
         default:
            this.fragment.getParentFragmentManager().popBackStack();
            return;
      }
   }
}
