/*
 * Handles the four buttons of OpenTorrentDialog, choosing its action by the mode given at
 * construction. Mode 0 opens a folder picker that targets the dialog. Modes 1 and 2 reduce the
 * torrent to its checked files and send it to the target fragment as request code 6 or 7, then
 * close the dialog. Mode 3 only closes the dialog.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.media.library.models.TorrentFile;

import java.util.ArrayList;

public final class TorrentDialogClickListener implements View.OnClickListener {
	public final OpenTorrentDialog dialog;
	public final int mode;

	public TorrentDialogClickListener(final OpenTorrentDialog dialog, final int mode) {
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		switch (mode) {
			case 0:
				final Activity a = dialog.getActivity();
				dialog.getActivity();
				// Mode 0 is MODE_PRIVATE; storing the preferences on the dialog lets its
				// onActivityResult save the chosen folder there.
				dialog.preferences = a.getPreferences(0);
				// The picker starts at the last saved download folder, or at the cache folder if
				// none has been saved; true lets it return a folder.
				final FolderPickerDialog picker = new FolderPickerDialog(
						dialog.preferences.getString("save_torrent_path_dialog",
								dialog.options.getCacheFolderPath()), true);
				// The picker reports back to the torrent dialog, registered here with request code
				// 0.
				picker.setTargetFragment(dialog, 0);
				picker.show(dialog.getParentFragmentManager(), "openFilePickerDialog");
				break;
			case 1:
				final ArrayList<TorrentFile> pfiles = new ArrayList<TorrentFile>();
				for (final TorrentFile f : dialog.torrent.files) {
					if (f.isSelected()) {
						pfiles.add(f);
					}
				}
				// Replacing the list means unchecked files are gone from the dialog's torrent as
				// well, not just from the result.
				dialog.torrent.files = pfiles;
				final Intent start_result = new Intent();
				start_result.putExtra("torrent_file", dialog.torrent);
				dialog.getTargetFragment().onActivityResult(6, -1, start_result);
				dialog.getDialog().dismiss();
				break;
			case 2:
				final ArrayList<TorrentFile> playfiles = new ArrayList<TorrentFile>();
				for (final TorrentFile f : dialog.torrent.files) {
					if (f.isSelected()) {
						playfiles.add(f);
					}
				}
				dialog.torrent.files = playfiles;
				final Intent play_result = new Intent();
				play_result.putExtra("torrent_file", dialog.torrent);
				dialog.getTargetFragment().onActivityResult(7, -1, play_result);
				dialog.getDialog().dismiss();
				break;
			case 3:
				dialog.getDialog().dismiss();
				break;
		}
	}
}
