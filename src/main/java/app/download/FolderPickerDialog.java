/*
 * Shows a full-screen dialog for browsing the file system from a starting folder. Each folder is
 * listed subfolders first, then files, each group sorted by path. populateList only appends to the
 * shared entries list, which the FileSelectAdapter also shows. onCreateView fills that list once
 * and wires the row, up, back and select handlers. PickerItemClickListener then clears entries,
 * calls populateList for the tapped folder and notifies the adapter, in that order. currentPath
 * and folderSelectable survive re-creation through the saved-state bundle, because the
 * two-argument constructor sets no fragment arguments.
 */
package app.download;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.media.library.R;

import app.model.FileEntry;

import app.playlist.ActionClickListener;
import app.playlist.FileSelectAdapter;
import app.playlist.ViewClickHandler;

import app.util.StringUtils;

import app.callback.ObserverBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderPickerDialog extends DialogFragment {
	public static int INIT_MARKER;
	public static final int ZERO = 0;
	/**
	 * The same list object is handed to the adapter, so it must be cleared and refilled in place,
	 * not replaced, or the list view would keep showing the old folder.
	 */
	public List<FileEntry> entries = new ArrayList<FileEntry>();
	/**
	 * The folder being shown; onCreateView turns a null or empty value into "/".
	 */
	public String currentPath;
	/**
	 * Passed to the adapter; in PickerItemClickListener, taps on plain files change the selection
	 * only when this is false.
	 */
	public boolean folderSelectable;
	private static final String STATE_PATH = "currentPath";
	private static final String STATE_SELECTABLE = "folderSelectable";
	public final ObserverBase listener = new Listener(this) {

	};

	/** The picker's listener as its adapter holds it: the picker it belongs to. */
	public static class Listener implements ObserverBase {
		public final FolderPickerDialog owner;

		public Listener(FolderPickerDialog owner) {
			this.owner = owner;
		}
	}

	public FolderPickerDialog() {
	}

	public FolderPickerDialog(final String path, final boolean selectable) {
		this.currentPath = path;
		this.folderSelectable = selectable;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The field value is the default, so a bundle without these keys keeps what the
			// constructor set.
			currentPath = savedInstanceState.getString(STATE_PATH, currentPath);
			folderSelectable = savedInstanceState.getBoolean(STATE_SELECTABLE, folderSelectable);
		}
		// Style 0 is DialogFragment.STYLE_NORMAL; the theme set here is what getTheme() returns
		// when onCreateDialog builds the window.
		setStyle(ZERO, R.style.TorrentDialog);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PATH, currentPath);
		outState.putBoolean(STATE_SELECTABLE, folderSelectable);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_file_picker, container);
		final ListView lvList = (ListView) view.findViewById(R.id.lvList);
		final Button select = (Button) view.findViewById(R.id.btSelect);
		final Button back = (Button) view.findViewById(R.id.btBack);
		final TextView tvPath = (TextView) view.findViewById(R.id.tvPath);
		final RelativeLayout upDirectory = (RelativeLayout) view.findViewById(R.id.rlUpDirectory);
		if (TextUtils.isEmpty(currentPath)) {
			currentPath = "/";
		}
		tvPath.setText(currentPath);
		populateList(currentPath, upDirectory);
		final FileSelectAdapter adapter = new FileSelectAdapter(getContext(), entries, folderSelectable, listener);
		// Starting the selection at the open folder means "Select" returns the folder itself when
		// no file has been tapped.
		adapter.selectedPath = currentPath;
		upDirectory.setOnClickListener(new DialogClickListener2(this, tvPath, upDirectory, adapter));
		back.setOnClickListener(new ViewClickHandler(this));
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(new PickerItemClickListener(this, tvPath, adapter, upDirectory, select));
		select.setOnClickListener(new ActionClickListener(this, adapter));
		return view;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The placeholder layout only gives the window its full-screen size; DialogFragment later
		// swaps in the view returned by onCreateView.
		final RelativeLayout rl = new RelativeLayout(getActivity());
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setContentView(rl);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	public final void populateList(final String path, final RelativeLayout upDirectory) {
		final File dir = new File(path);
		// "/" has no parent, so the up row is hidden only at the root.
		if (dir.getParent() == null) {
			upDirectory.setVisibility(View.GONE);
		} else {
			upDirectory.setVisibility(View.VISIBLE);
		}
		// listFiles returns null for a path that is not a readable directory; the list then stays
		// empty rather than failing.
		final File[] files = dir.listFiles();
		if (files != null) {
			// Sorting before the two passes keeps each group in path order, e.g. Music/, a.txt,
			// Books/ lists as Books, Music, a.txt.
			Arrays.sort(files);
			String name;
			for (final File file : files) {
				if (file.isDirectory()) {
					name = file.getPath();
					entries.add(new FileEntry(name, StringUtils.lastSegment(name, "/", 1), true));
				}
			}
			for (final File file : files) {
				if (!file.isDirectory()) {
					name = file.getPath();
					entries.add(new FileEntry(name, StringUtils.lastSegment(name, "/", 1), false));
				}
			}
		}
	}

}
