package listeners;

import android.Manifest;
import android.content.DialogInterface;

import com.media.library.activities.MainActivity;

/**
 * The start dialogs of MainActivity: kind 1 asks for the permissions (request 15, answered in
 * onRequestPermissionsResult), kind 0 closes the activity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final int kind;

	public DialogClickListener(MainActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (kind == 1) {
			activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
		} else {
			activity.finish();
		}
	}
}
