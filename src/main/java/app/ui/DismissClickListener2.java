/*
 * Dialog button listener whose branch is chosen by an int kind fixed at construction; the seven
 * shared instances cover kinds 0 to 6, and whichever button is pressed, every branch ends by
 * dismissing the dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
	public static final DismissClickListener2 KIND_1 = new DismissClickListener2(1);
	public static final DismissClickListener2 KIND_2 = new DismissClickListener2(2);
	public static final DismissClickListener2 KIND_3 = new DismissClickListener2(3);
	public static final DismissClickListener2 KIND_4 = new DismissClickListener2(4);
	public static final DismissClickListener2 KIND_5 = new DismissClickListener2(5);
	public static final DismissClickListener2 KIND_6 = new DismissClickListener2(6);
	public static final DismissClickListener2 DISMISS_ONLY = new DismissClickListener2(0);

	/**
	 * Read on every click; kind 6 and any value outside 0 to 5 passed to the public constructor
	 * fall to the default branch.
	 */
	public final int kind;

	public DismissClickListener2(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// most kinds read a static field of their owning screen before dismissing
		switch (kind) {
			case 0:
				int itemsFlag = PlayerFragment.INITIAL_STATE;
				dialog.dismiss();
				break;
			case 1:
				int editQueueFlag = EditQueueFragment.NO_FLAGS;
				dialog.dismiss();
				break;
			case 2:
				dialog.dismiss();
				break;
			case 3:
				int historyFlag = HistoryFragment.DEFAULT_FLAG;
				dialog.dismiss();
				break;
			case 4:
				int optionsFlag = OptionsFragment.MAX_PLAYER_TYPE;
				dialog.dismiss();
				break;
			case 5:
				int playerFlag = PlayerFragment.INITIAL_STATE;
				dialog.dismiss();
				break;
			default:
				int remoteFlag = RemoteSettingsFragment.NO_VALUE;
				dialog.dismiss();
				break;
		}
	}
}
