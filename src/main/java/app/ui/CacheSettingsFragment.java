/*
 * Builds and drives the cache settings screen. onCreateView inflates the layout once, binds each
 * widget to a public field, fills the widgets from the stored options, works out the free space of
 * the cache folder and attaches listeners. The enable helpers grey out dependent controls
 * according to the checkbox that governs them. setCacheOptionsEnabled calls the other helpers, so
 * one switch cascades through the whole screen. loadCacheFolders fills folderNames with the
 * dropdown labels and folderPaths with a map from label prefix to real directory, which
 * onCreateView uses to turn a stored label into a path before measuring it. Listener objects are
 * constructed with this fragment and a selector number.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.media.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;

public class CacheSettingsFragment extends BaseFragment {
	public static final int NO_VALUE = 0;
	public CheckBox saveCacheCheck;
	public CheckBox saveToMusicCheck;
	public CheckBox deleteTempCheck;
	public CheckBox forceStreamCheck;
	public CheckBox cutFileCheck;
	public CheckBox joinChunksCheck;
	public CheckBox checkSizeCheck;
	public CheckBox toFreeSpaceCheck;
	public CheckBox preloadFilesCheck;
	public EditText sizeCacheEdit;
	public EditText numCacheEdit;
	public EditText maxFileSizeEdit;
	public EditText minStreamSizeEdit;
	public EditText cutFileSizeEdit;
	public EditText preloadCountEdit;
	public TextView sizeCacheText;
	public TextView numCacheText;
	public TextView maxSizeText;
	public TextView freeSpaceText;
	public TextView minStreamSizeText;
	public TextView chunkSettingsText;
	public TextView streamSettingsText;
	public TextView saveSettingsText;
	public TextView cutFileSizeText;
	public TextView filesText;
	public AutoCompleteTextView cacheFolderEdit;
	public ImageButton rightButton;
	public ImageButton leftButton;
	public ImageButton saveButton;
	public RelativeLayout container;
	/**
	 * Latest value passed to setUserVisibleHint; false until the first call.
	 */
	public boolean visibleToUser;
	/**
	 * Dropdown labels in display order; loadCacheFolders builds the folder adapter from this list.
	 */
	public List<String> folderNames = new ArrayList<>();
	/**
	 * Maps a label prefix, either a card root such as "Internal SD Card/" or a ".../files/" entry,
	 * to an absolute directory ending in the file separator. Labels ending in MediaLibrary have no
	 * key of their own and are resolved through their root's key.
	 */
	public HashMap<String, String> folderPaths = new HashMap<>();
	public String cacheFolderPath;

	/**
	 * Enables the minimum stream size field and its label only while forced streaming is on.
	 * onCreateView and setCacheOptionsEnabled pass the forced-streaming state.
	 */
	public final void setStreamingEnabled(boolean enabled) {
		if (enabled) {
			minStreamSizeEdit.setEnabled(true);
			minStreamSizeText.setEnabled(true);
		} else {
			minStreamSizeEdit.setEnabled(false);
			minStreamSizeText.setEnabled(false);
		}
	}

	/**
	 * While the free-space check is on, the cache size, cache count and maximum file size fields
	 * and their labels are disabled. Turning it off enables all six again.
	 */
	public final void applyFreeSpace(boolean freeSpace) {
		if (freeSpace) {
			sizeCacheText.setEnabled(false);
			sizeCacheEdit.setEnabled(false);
			numCacheText.setEnabled(false);
			numCacheEdit.setEnabled(false);
			maxSizeText.setEnabled(false);
			maxFileSizeEdit.setEnabled(false);
		} else {
			sizeCacheText.setEnabled(true);
			sizeCacheEdit.setEnabled(true);
			numCacheText.setEnabled(true);
			numCacheEdit.setEnabled(true);
			maxSizeText.setEnabled(true);
			maxFileSizeEdit.setEnabled(true);
		}
	}

	/**
	 * Rebuilds the folder dropdown from scratch, so repeated calls do not duplicate entries. The
	 * list ends up as the two internal entries, then a root and MediaLibrary pair for each card
	 * found. Each app-specific files folder goes either after its matching card or at the current
	 * insertion point. This must run before onCreateView resolves the stored folder, because that
	 * step reads folderPaths.
	 */
	public final void loadCacheFolders() {
		folderNames.clear();
		folderPaths.clear();
		folderNames.add("Internal SD Card/");
		folderNames.add("Internal SD Card/MediaLibrary");
		// Only the root label gets a path; the MediaLibrary entry below it is resolved by a prefix
		// match against this key.
		folderPaths.put("Internal SD Card/", Environment.getExternalStorageDirectory().toString() + File.separator);

		// Without a context, no card or app folder is probed, which leaves just the two internal
		// entries.
		if (getContext() != null) {
			int count = 1;
			// count numbers the external cards from 1. insertIndex starts after the two internal
			// entries and moves past each entry added below, so later entries keep the card order.
			int insertIndex = 2;

			File secondSdCards = new File("mnt/media_rw");
			File[] listOfFiles = secondSdCards.listFiles();

			// listFiles returns null when the directory is missing or unreadable; in that case no
			// external card entries are added.
			if (listOfFiles != null) {
				// Example: two entries in that directory put External SD Card 1/, its
				// MediaLibrary, External SD Card 2/ and its MediaLibrary at indexes 2 to 5,
				// leaving insertIndex at 6 and count at 3.
				for (File file : listOfFiles) {
					String path = "External SD Card " + count + "/";

					folderNames.add(insertIndex, path);
					folderNames.add(insertIndex + 1, path + "MediaLibrary");
					folderPaths.put(path, file.getPath() + File.separator);

					insertIndex += 2;
					count++;
				}
			}

			// app-specific folders on the external storages
			File[] listOfEmulatedStorage = ContextCompat.getExternalFilesDirs(getContext(), "");

			// Entries can be null when a storage is unavailable. Only folders that exist or can be
			// created are listed.
			for (File emulatedFolder : listOfEmulatedStorage) {
				if (emulatedFolder != null && (emulatedFolder.exists() || emulatedFolder.mkdirs())) {
					String path = emulatedFolder.getAbsolutePath();
					boolean exists = false;

					// With only the internal root mapped, matching is skipped and the folder is
					// labeled by the path text test below.
					if (folderPaths.size() > 1) {
						for (int i = 0; i < folderPaths.size(); i++) {
							// The value and key arrays come from the same HashMap, which is
							// unchanged inside the loop until just before the break, so index i
							// pairs each key with its own value.
							String value = (String) folderPaths.values().toArray()[i];
							// Searching from length - 2 skips the trailing separator, so the tail
							// is the last path segment with both of its separators. For instance,
							// "/mnt/media_rw/card/" yields "/card/", which an app folder such as
							// "/storage/card/Android/data/app/files" contains.
							int slashNumber = value.lastIndexOf(File.separator, value.length() - 2);

							// A value whose only earlier separator is at index 0, such as "/x/",
							// has no usable tail and is skipped.
							if (slashNumber > 0) {
								value = value.substring(slashNumber);

								if (path.contains(value)) {
									String key = (String) folderPaths.keySet().toArray()[i];
									int index = folderNames.indexOf(key);
									// Drops the key's trailing slash: "External SD Card 1/"
									// becomes "External SD Card 1.../files/".
									String newCacheFolderName = key.substring(0, key.length() - 1) + ".../files/";

									// index + 2 places the new entry after the card root and its
									// MediaLibrary entry. A key not in the list falls back to the
									// insertion point.
									if (index > -1) {
										folderNames.add(index + 2, newCacheFolderName);
									} else {
										folderNames.add(insertIndex, newCacheFolderName);
										insertIndex += 1;
									}

									folderPaths.put(newCacheFolderName, path + File.separator);

									exists = true;
									break;
								}
							}
						}
					}

					// An unmatched folder counts as internal when its path contains one of the two
					// internal markers. Otherwise it takes the next external card number.
					if (!exists) {
						String newCacheFolderName;

						if (path.contains("storage/emulated/0") || path.contains("storage/sdcard/Android")) {
							newCacheFolderName = "Internal SD Card/.../files/";
						} else {
							newCacheFolderName = "External SD Card " + count + ".../files/";
						}

						folderNames.add(insertIndex, newCacheFolderName);
						folderPaths.put(newCacheFolderName, path + File.separator);

						insertIndex += 1;
						// Both counters advance, so a further unmatched folder gets the next slot
						// and number.
						count += 1;
					}
				}
			}
		}

		// The adapter is attached after the list is complete, whether or not a context was
		// available.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, folderNames);

		cacheFolderEdit.setAdapter(adapter);
	}

	/**
	 * Shows usable space in whole megabytes by integer division by 1048576; for example,
	 * 1610612736 bytes shows 1536. A missing folder is measured through its parent, found by
	 * cutting the path at its last separator, one level only. A path with no separator after index
	 * 0 shows the cannot-detect text instead.
	 */
	public final void showFreeSpace(String path) {
		File folder = new File(path);

		if (folder.exists()) {
			freeSpaceText.setText(folder.getUsableSpace() / 1048576L + " " + getString(R.string.mbyte));
		} else {
			int lastIndex = path.lastIndexOf(File.separator);

			if (lastIndex > 0) {
				folder = new File(path.substring(0, lastIndex));
				freeSpaceText.setText(folder.getUsableSpace() / 1048576L + " " + getString(R.string.mbyte));
			} else {
				freeSpaceText.setText(R.string.impossible_detect);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and the bound widget fields are built once and reused when the view is
		// requested again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_options_cache, container, false);
			filesText = (TextView) findChildView(R.id.tvFiles);
			preloadFilesCheck = (CheckBox) findChildView(R.id.cbPreloadFiles);
			preloadCountEdit = (EditText) findChildView(R.id.etCountPreloadFiles);
			saveCacheCheck = (CheckBox) findChildView(R.id.cbSaveCache);
			saveToMusicCheck = (CheckBox) findChildView(R.id.cbSaveToMusic);
			deleteTempCheck = (CheckBox) findChildView(R.id.cbDelTemp);
			sizeCacheEdit = (EditText) findChildView(R.id.etSizeCache);
			numCacheEdit = (EditText) findChildView(R.id.etNumCache);
			cacheFolderEdit = (AutoCompleteTextView) findChildView(R.id.acCacheFolder);
			maxFileSizeEdit = (EditText) findChildView(R.id.etMaxFileSize);
			maxSizeText = (TextView) findChildView(R.id.tvMaxSize);
			sizeCacheText = (TextView) findChildView(R.id.tvSizeCache);
			numCacheText = (TextView) findChildView(R.id.tvNumCache);
			saveButton = (ImageButton) findChildView(R.id.ibSave);
			this.container = (RelativeLayout) findChildView(R.id.rlContainer);
			forceStreamCheck = (CheckBox) findChildView(R.id.cbForceStream);
			minStreamSizeEdit = (EditText) findChildView(R.id.etMinStreamSize);
			minStreamSizeText = (TextView) findChildView(R.id.tvMinStreamSize);
			chunkSettingsText = (TextView) findChildView(R.id.tvChunkSettings);
			streamSettingsText = (TextView) findChildView(R.id.tvStreamSettings);
			saveSettingsText = (TextView) findChildView(R.id.tvSaveSettings);
			cutFileCheck = (CheckBox) findChildView(R.id.cbCutFile);
			cutFileSizeText = (TextView) findChildView(R.id.tvCutFileSize);
			cutFileSizeEdit = (EditText) findChildView(R.id.etCutFileSize);
			joinChunksCheck = (CheckBox) findChildView(R.id.cbJoinChunks);
			checkSizeCheck = (CheckBox) findChildView(R.id.cbCheckSize);
			rightButton = (ImageButton) findChildView(R.id.ibRight);
			leftButton = (ImageButton) findChildView(R.id.ibLeft);
			freeSpaceText = (TextView) findChildView(R.id.tvFreeSpaceValue);
			toFreeSpaceCheck = (CheckBox) findChildView(R.id.cbToFreeSpace);

			// Options must be loaded before the fields are filled. The folder map must be built
			// before the stored folder label is resolved below.
			loadOptions();
			loadCacheFolders();

			sizeCacheEdit.setText(Integer.toString(options.getSizeCache()));
			numCacheEdit.setText(Integer.toString(options.getNumCache()));
			maxFileSizeEdit.setText(Integer.toString(options.getMaxSize()));
			cacheFolderPath = options.getCacheFolderPath();
			cacheFolderEdit.setText(options.getCacheFolder());

			// Puts the cursor after the restored folder text.
			cacheFolderEdit.setSelection(cacheFolderEdit.getText().length());
			cacheFolderEdit.setActivated(true);

			// The stored folder may be a dropdown label rather than a real path. In that case the
			// first key, in the map's iteration order, that prefixes it is swapped for its
			// directory. Example: "External SD Card 1/MediaLibrary" with key "External SD Card 1/"
			// mapped to "/mnt/media_rw/card/" gives "/mnt/media_rw/card/MediaLibrary". If no key
			// matches, the free-space text is left unset.
			if (!new File(options.getCacheFolder()).exists()) {
				String currentCacheFolder = null;

				for (String key : folderPaths.keySet()) {
					if (options.getCacheFolder().startsWith(key)) {
						currentCacheFolder = folderPaths.get(key) + options.getCacheFolder().substring(key.length());
						break;
					}
				}

				if (currentCacheFolder != null) {
					showFreeSpace(currentCacheFolder);
				}
			} else {
				showFreeSpace(options.getCacheFolder());
			}

			saveCacheCheck.setChecked(options.isSaveToCache());
			saveToMusicCheck.setChecked(options.isSaveToMusicFolder());
			deleteTempCheck.setChecked(options.isDeleteTempFiles());
			forceStreamCheck.setChecked(options.isForcedStreaming());
			minStreamSizeEdit.setText(Integer.toString(options.getStreamMinFileSize()));
			cutFileCheck.setChecked(options.isCutFile());
			cutFileSizeEdit.setText(Integer.toString(options.getCutFileSize()));
			joinChunksCheck.setChecked(options.isJoinChunks());
			checkSizeCheck.setChecked(options.isCheckSize());
			toFreeSpaceCheck.setChecked(options.isToFreeSpace());
			preloadFilesCheck.setChecked(options.isPreloadFiles());

			// false keeps focus and the keyboard away while the screen is being set up.
			setPreloadEnabled(options.isPreloadFiles(), false);

			preloadCountEdit.setText(Integer.toString(options.getPreloadCount()));

			// informing is false, so no toast appears at setup. The checkboxes are set above
			// because the enabled branch reads their states.
			setCacheOptionsEnabled(options.isSaveToCache(), false);

			// With caching on, the free-space, streaming and cut-file groups are set again from
			// the stored options.
			if (options.isSaveToCache()) {
				applyFreeSpace(options.isToFreeSpace());
				setStreamingEnabled(options.isForcedStreaming());
				setCutFileEnabled(options.isCutFile());
			}

			// Listeners are attached only after every checkbox holds its stored state, so the
			// setChecked calls above do not reach them. Each checkbox gets its own selector
			// number.
			preloadFilesCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 0));
			deleteTempCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 1));
			toFreeSpaceCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 2));
			saveCacheCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 3));
			forceStreamCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 4));
			cutFileCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 5));
			saveToMusicCheck.setOnCheckedChangeListener(new SettingCheckListener(this, 6));

			this.container.setOnClickListener(new DropDownClickListener(this, 1));

			sizeCacheEdit.setOnFocusChangeListener(new NumberFieldFocusListener(this, 1));
			numCacheEdit.setOnFocusChangeListener(new NumberFieldFocusListener(this, 2));
			maxFileSizeEdit.setOnFocusChangeListener(new NumberFieldFocusListener(this, 0));
			cacheFolderEdit.setOnClickListener(new DropDownClickListener(this, 0));

			// Resolves the theme's textColor attribute. Its resourceId, a resource id rather than
			// a color value, is handed to the folder text watcher.
			TypedValue typedValue = new TypedValue();
			Theme theme = getActivity().getTheme();

			theme.resolveAttribute(R.attr.textColor, typedValue, true);

			int defaultTextColor = typedValue.resourceId;

			cacheFolderEdit.addTextChangedListener(new UrlInputWatcher(this, defaultTextColor));
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The visible state is recorded before the keyboard is closed.
		this.visibleToUser = isVisibleToUser;

		// When this page becomes visible, any keyboard open for the currently focused view is
		// hidden; with no focused view, nothing is done.
		if (isVisibleToUser) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			//Find the currently focused view, so we can grab the correct window token from it.
			View view = getActivity().getCurrentFocus();

			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * The cut file size field, its label and the join-chunks check follow the cut-file state.
	 */
	public final void setCutFileEnabled(boolean enabled) {
		if (enabled) {
			cutFileSizeEdit.setEnabled(true);
			cutFileSizeText.setEnabled(true);
			joinChunksCheck.setEnabled(true);
		} else {
			cutFileSizeEdit.setEnabled(false);
			cutFileSizeText.setEnabled(false);
			joinChunksCheck.setEnabled(false);
		}
	}

	/**
	 * Master switch for the cache group. Enabling re-derives each dependent control from the
	 * current checkbox states through the other helpers. Disabling turns the dependents off but
	 * leaves the free-space, delete-temp and save-to-music checks, the folder field and the three
	 * limit fields as they were. informing adds a toast only when disabling and only while an
	 * activity is attached.
	 */
	public final void setCacheOptionsEnabled(boolean enabled, boolean informing) {
		if (enabled) {
			toFreeSpaceCheck.setEnabled(true);
			applyFreeSpace(toFreeSpaceCheck.isChecked());
			deleteTempCheck.setEnabled(true);

			// The folder field stays disabled while saving to the music folder is checked.
			if (saveToMusicCheck.isChecked()) {
				cacheFolderEdit.setEnabled(false);
			} else {
				cacheFolderEdit.setEnabled(true);
			}

			saveToMusicCheck.setEnabled(true);
			forceStreamCheck.setEnabled(true);
			setStreamingEnabled(forceStreamCheck.isChecked());
			chunkSettingsText.setEnabled(true);
			streamSettingsText.setEnabled(true);
			saveSettingsText.setEnabled(true);
			cutFileCheck.setEnabled(true);
			setCutFileEnabled(cutFileCheck.isChecked());
			joinChunksCheck.setEnabled(cutFileCheck.isChecked());
			checkSizeCheck.setEnabled(true);
			preloadFilesCheck.setEnabled(true);
			setPreloadEnabled(preloadFilesCheck.isChecked(), false);
		} else {
			forceStreamCheck.setEnabled(false);
			minStreamSizeEdit.setEnabled(false);
			minStreamSizeText.setEnabled(false);
			chunkSettingsText.setEnabled(false);
			streamSettingsText.setEnabled(false);
			saveSettingsText.setEnabled(false);
			cutFileCheck.setEnabled(false);
			cutFileSizeText.setEnabled(false);
			cutFileSizeEdit.setEnabled(false);
			joinChunksCheck.setEnabled(false);
			checkSizeCheck.setEnabled(false);
			preloadFilesCheck.setEnabled(false);
			filesText.setEnabled(false);
			preloadCountEdit.setEnabled(false);

			if (informing && getActivity() != null) {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.protocols_will_not_work),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * With setFocus, the count field also takes focus, gets the cursor at its end and opens the
	 * keyboard. onCreateView and setCacheOptionsEnabled pass false.
	 */
	public final void setPreloadEnabled(boolean enabled, boolean setFocus) {
		if (enabled) {
			preloadCountEdit.setEnabled(true);
			filesText.setEnabled(true);

			if (setFocus) {
				preloadCountEdit.requestFocus();
				preloadCountEdit.setSelection(preloadCountEdit.getText().length());
				showKeyboard(preloadCountEdit);
			}
		} else {
			preloadCountEdit.setEnabled(false);
			filesText.setEnabled(false);
		}
	}
}
