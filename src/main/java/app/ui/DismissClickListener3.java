/*
 * Dialog button listener that dismisses the dialog it is attached to, whatever button was pressed;
 * every branch of the switch, default included, calls dismiss, so the index never changes the
 * outcome.
 */
package app.ui;

import android.content.DialogInterface;

// Dismisses the dialog it is attached to
public final class DismissClickListener3 implements DialogInterface.OnClickListener {

    /**
     * Eight shared instances, one per index 0 to 7, let callers reuse a listener instead of
     * creating one per dialog; the class keeps no per-dialog state, so sharing works.
     */
    public static final DismissClickListener3 DISMISS_0 = new DismissClickListener3(0);
    public static final DismissClickListener3 DISMISS_1 = new DismissClickListener3(1);
    public static final DismissClickListener3 DISMISS_2 = new DismissClickListener3(2);
    public static final DismissClickListener3 DISMISS_3 = new DismissClickListener3(3);
    public static final DismissClickListener3 DISMISS_4 = new DismissClickListener3(4);
    public static final DismissClickListener3 DISMISS_5 = new DismissClickListener3(5);
    public static final DismissClickListener3 DISMISS_6 = new DismissClickListener3(6);
    public static final DismissClickListener3 DISMISS_7 = new DismissClickListener3(7);

    /**
     * Picks the switch branch; values above 6 or below 0 land in default.
     */
    public final int index;

    public DismissClickListener3(int index) {
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog comes in as a parameter, so one instance can serve any number of dialogs.
        switch (index) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 3:
                dialog.dismiss();
                return;
            case 4:
                dialog.dismiss();
                return;
            case 5:
                dialog.dismiss();
                return;
            case 6:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
