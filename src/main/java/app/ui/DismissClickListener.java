/*
 * Dismisses the dialog whose button was clicked. The kind only decides which fragment constant is
 * read first, and eight shared instances cover kinds 0 to 7.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

   /**
    * Kinds 0 and 1 behave the same. Kinds 6 and 7 both reach the default branch, which also takes
    * any kind outside 0 to 5.
    */
   public static final DismissClickListener DISMISS_0 = new DismissClickListener(0);
   public static final DismissClickListener DISMISS_1 = new DismissClickListener(1);
   public static final DismissClickListener DISMISS_2 = new DismissClickListener(2);
   public static final DismissClickListener DISMISS_3 = new DismissClickListener(3);
   public static final DismissClickListener DISMISS_4 = new DismissClickListener(4);
   public static final DismissClickListener DISMISS_5 = new DismissClickListener(5);
   public static final DismissClickListener DISMISS_6 = new DismissClickListener(6);
   public static final DismissClickListener DISMISS_7 = new DismissClickListener(7);

   public final int kind;

   /**
    * The kind is fixed at construction, and the shared DISMISS_ constants make a new instance
    * unneeded for kinds 0 to 7.
    */
   public DismissClickListener(int kind) {
      this.kind = kind;
   }

   @Override
   public final void onClick(DialogInterface dialog, int flags) {
      // Reading the field makes sure the owning fragment class is initialized.
      switch(this.kind) {
         case 0:
            flags = EditPlaylistsFragment.DEFAULT_FLAG;
            dialog.dismiss();
            return;
         case 1:
            flags = EditPlaylistsFragment.DEFAULT_FLAG;
            dialog.dismiss();
            return;
         case 2:
            flags = TorrentListFragment.NO_FLAGS;
            dialog.dismiss();
            return;
         case 3:
            flags = HistoryFragment.DEFAULT_FLAG;
            dialog.dismiss();
            return;
         case 4:
            flags = OptionsFragment.MAX_PLAYER_TYPE;
            dialog.dismiss();
            return;
         case 5:
            flags = PlayerFragment.INITIAL_STATE;
            dialog.dismiss();
            return;
         default:
            flags = SharedPlaylistsFragment.DEFAULT_VALUE;
            dialog.dismiss();
      }
   }
}
