/*
 * Handles a tap in a list of playlist files: the tapped position indexes the files array, while
 * the item written is the one at the playlist view's current swipe position in the fragment's
 * playlist items. A toast then confirms with the item name; a failure shows an error toast only
 * when the exception carries a message, and the dialog is dismissed in both cases.
 */
package app.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.media.library.R;
import com.media.library.models.PlaylistItem;

import app.task.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;

//Класс. Дописывает выбранный элемент плейлиста в конец выбранного файла плейлиста в формате #EXTINF.
public final class PlaylistExportListener implements AdapterView.OnItemClickListener {
	public final PlayerFragment fragment;
	public final File[] files;
	public final Resources resources;
	public final androidx.appcompat.app.AlertDialog dialog;

	public PlaylistExportListener(PlayerFragment fragment, File[] files, Resources resources, androidx.appcompat.app.AlertDialog dialog) {
		this.fragment = fragment;
		this.files = files;
		this.resources = resources;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			//открываем выбранный файл для дозаписи
			try (FileOutputStream outputStream = new FileOutputStream(files[position], true)) {

			String formatedDuration;
			// Start time and duration both at or below zero write "0"; otherwise both are joined
			// by a colon, e.g. start 10 and duration 120 give "#EXTINF:10:120,Name".
			if (fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getStartTime() <= 0 && fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getDuration() <= 0) {
				formatedDuration = "0";
			} else {
				formatedDuration = fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getStartTime() + ":" + fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getDuration();
			}
			// The name follows the comma and the path takes the next line, both ended by CRLF;
			// getBytes without arguments encodes with the platform default charset.
			outputStream.write(("#EXTINF:" + formatedDuration + "," + fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getName() + "\r\n" + fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getPath() + "\r\n").getBytes());
			outputStream.flush();
			outputStream.close();
			}

			Toast.makeText(fragment.getActivity(), resources.getString(R.string.successfully_added) + ": " + fragment.playlistItems.get(fragment.playlistView.getSwipePosition()).getName(), Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			if (e.getMessage() != null) {
				ToastHelper.showError(e, fragment.getActivity(), Toast.LENGTH_SHORT);
			}
			e.printStackTrace();
		}
		dialog.dismiss();
	}
}
