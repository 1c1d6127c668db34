/*
 * Enables the fragment's start button only while the typed path exists on disk and either the
 * cache checkbox is ticked or the path typed in the save folder field exists, re-checking on every
 * text change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;

public class FilePathWatcher implements TextWatcher {

	public final CreateTorrentFragment fragment;

	public FilePathWatcher(CreateTorrentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg1, int arg2, int arg3, int arg4) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// With the cache box ticked the save folder field is never read, so an empty or missing
		// save folder still enables the button.
		if (new File(arg0.toString()).exists() && (fragment.saveToCacheBox.isChecked() || new File(fragment.saveFolderEdit.getText().toString()).exists())) {
			fragment.startButton.setEnabled(true);
		} else {
			fragment.startButton.setEnabled(false);
		}
	}
}
