/*
 * Checks a typed cache folder path on every text change: an existing path turns the fragment's
 * folder field the given valid colour and shows its free space; otherwise the text is tried
 * against the fragment's folder path map, and a mapped path gets the same treatment while an
 * unmappable one turns the field red.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.media.library.R;

import app.task.FileUtils;

public class UrlInputWatcher implements TextWatcher {

	public final CacheSettingsFragment fragment;
	public final int validColor;

	public UrlInputWatcher(CacheSettingsFragment fragment, int validColor) {
		this.fragment = fragment;
		this.validColor = validColor;
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		String noMap = arg0.toString();
		if (FileUtils.fileExists(noMap)) {
			fragment.cacheFolderEdit.setTextColor(fragment.getResources().getColor(validColor));
			fragment.showFreeSpace(noMap);
		} else {
			String mapped = null;
			if (fragment.folderPaths.size() > 0) {
				for (String key : fragment.folderPaths.keySet()) {
					// The first key that prefixes the text wins and its value replaces that
					// prefix, e.g. key "/a" with value "/b" turns "/a/x" into "/b/x"; the map's
					// iteration order decides between overlapping keys.
					if (noMap.startsWith(key)) {
						mapped = fragment.folderPaths.get(key) + noMap.substring(key.length());
						break;
					}
				}
			}
			// A mapped path is coloured valid without checking that it exists.
			if (mapped == null) {
				fragment.cacheFolderEdit.setTextColor(fragment.getResources().getColor(R.color.red));
			} else {
				fragment.cacheFolderEdit.setTextColor(fragment.getResources().getColor(validColor));
				fragment.showFreeSpace(mapped);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg1, int arg2, int arg3, int arg4) {
	}
}
