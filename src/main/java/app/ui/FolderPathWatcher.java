/*
 * Keeps the create-torrent start button enabled only while the edited text and the fragment's path
 * field both name existing files or folders, checking again on every edit.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;

public class FolderPathWatcher implements TextWatcher {
	public final CreateTorrentFragment fragment;

	public FolderPathWatcher(CreateTorrentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (new File(s.toString()).exists() && new File(fragment.pathEdit.getText().toString()).exists()) {
			fragment.startButton.setEnabled(true);
		} else {
			fragment.startButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
