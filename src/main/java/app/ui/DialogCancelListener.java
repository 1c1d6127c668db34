package app.ui;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
   public final PlayerFragment owner;

   public DialogCancelListener(PlayerFragment player) {
      owner = player;
   }

   /**
    * Runs only on cancel, not on a button dismissal, and clears dialogShown.
    */
   @Override
   public final void onCancel(DialogInterface dialog) {
      owner.dialogShown = false;
   }
}
