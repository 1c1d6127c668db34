/*
 * Answers a dialog button by calling the stored DeviceCallback with null and ignores which button
 * was pressed. Kind 0 reads no fragment constant. Kinds 1 to 3 read the constant of
 * EditQueueFragment, HistoryFragment or PlayerFragment in that order. Every other value, negative
 * ones included, falls through to SharedPlaylistsFragment.
 */
package app.ui;

import android.content.DialogInterface;

import app.callback.DeviceCallback;

/**
 * Every kind ends in callback.onItemSelected(null). The kind only picks which fragment constant is read
 * first.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
   public final int kind;
   public final DeviceCallback callback;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Reading the field makes sure the owning fragment class is initialized.
      switch(this.kind) {
         case 0:
            // Kind 0 calls back directly without touching any fragment class.
            this.callback.onItemSelected(null);
            return;
         case 1: {
            DeviceCallback callback = this.callback;
            int unused = EditQueueFragment.NO_FLAGS;
            callback.onItemSelected(null);
            return;
         }
         case 2: {
            DeviceCallback callback = this.callback;
            int unused = HistoryFragment.DEFAULT_FLAG;
            callback.onItemSelected(null);
            return;
         }
         case 3: {
            DeviceCallback callback = this.callback;
            int unused = PlayerFragment.INITIAL_STATE;
            callback.onItemSelected(null);
            return;
         }
         default: {
            DeviceCallback callback = this.callback;
            int unused = SharedPlaylistsFragment.DEFAULT_VALUE;
            callback.onItemSelected(null);
            return;
         }
      }
   }

   /**
    * Every branch stores the callback the same way, so the kind changes nothing at construction
    * and only affects onClick.
    */
   public DialogClickHandler(DeviceCallback callback, int kind) {
      this.kind = kind;
      if (kind != 1) {
         if (kind != 2) {
            if (kind != 3) {
               this.callback = callback;
               return;
            }
            this.callback = callback;
            return;
         }
         this.callback = callback;
         return;
      }
      this.callback = callback;
   }
}
