package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertController;

import app.download.DialogClickListener;

import wseemann.media.R;

/**
 * Kind 0 asks for a playlist name and kind 1 asks to confirm clearing. Any other kind takes the
 * default branch.
 */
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
            // No dialog is built while g() returns null.
            if (fragment.g() != null) {
               androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(fragment.g(),
                       R.style.Theme_AppCompat_Dialog);
               View content = View.inflate(fragment.g(), com.media.library.R.layout.item_name, null);
               EditText nameText = (EditText)content.findViewById(com.media.library.R.id.etName);
               String title = fragment.x().getString(com.media.library.R.string.enter_playlist_name);
               AlertController.b_2 params = builder.a;
               params.d = title;
               params.o = content;
               builder.c(fragment.x().getString(com.media.library.R.string.save), new SavePlaylistClickListener(fragment, nameText));
               // Cancel reuses the shared DISMISS_3 instance, which only dismisses.
               builder.b(fragment.x().getString(com.media.library.R.string.cancel), DismissClickListener.DISMISS_3);
               Dialog dialog = builder.a();
               // Set before show() so that it applies to the first display.
               dialog.setOnShowListener(new NameDialogShowListener(fragment, nameText));
               dialog.show();
            }
            return;
         }
         case 1: {
            HistoryFragment fragment = this.fragment;
            if (fragment.g() != null) {
               androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(fragment.g(),
                       R.style.Theme_AppCompat_Dialog);
               String message = fragment.x().getString(com.media.library.R.string.are_you_sure);
               builder.a.f = message;
               // Clearing happens only in DialogClickListener, after the positive button is
               // pressed.
               builder.c(fragment.x().getString(com.media.library.R.string.clear), new DialogClickListener(fragment));
               builder.b(fragment.x().getString(com.media.library.R.string.cancel), CancelClickListener.CANCEL);
               builder.e();
            }
            return;
         }
         default:
            this.fragment.s().W();
            return;
      }
   }
}
