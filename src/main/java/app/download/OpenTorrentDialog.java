/*
 * Shows the files of a torrent with checkboxes and hands the chosen subset back to the target
 * fragment. onCreate reads the torrent and options from the arguments. onCreateView sorts the
 * files, marks those already found under the cache folder, and builds the list. It wires the four
 * buttons to TorrentDialogClickListener modes 0–3 and the select-all box to CheckAllListener. Mode
 * 0 stores the activity preferences in the preferences field before opening a FolderPickerDialog
 * that targets this dialog. onActivityResult reads that field when a request-9 result arrives, so
 * it depends on mode 0 having run first.
 */
package app.download;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.media.library.R;
import com.media.library.models.Options;
import com.media.library.models.TorrentFile;

import app.model.TorrentFileList;

import app.playlist.ActionClickListener;
import app.playlist.ResourceIds;

import app.sort.ItemComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick files from a torrent and marks those already in the cache folder. It passes
 * the torrent on through getTargetFragment() with result -1 and code 5, 6 or 7.
 */
public class OpenTorrentDialog extends DialogFragment {
	public static final int ZERO = 0;
	// The arguments keep both, so a dialog that the system re-creates takes them again in onCreate.
	public TorrentFileList torrent;
	/**
	 * Supplies the cache folder that is scanned for existing files and that serves as the default
	 * save folder.
	 */
	public Options options;
	/**
	 * Assigned in onCreateView and read in onActivityResult to pass the "downloaded" flag on.
	 */
	public CheckBox downloadedBox;
	/**
	 * Set only by TorrentDialogClickListener mode 0, just before the folder picker opens.
	 */
	public SharedPreferences preferences;

	/** For the system, which re-creates a shown dialog with its arguments. */
	public OpenTorrentDialog() {
	}

	public OpenTorrentDialog(final TorrentFileList file, final Options options) {
		this.torrent = file;
		this.options = options;
		final Bundle args = new Bundle();
		args.putSerializable("torrent", file);
		args.putSerializable("options", options);
		setArguments(args);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent requestedIntent) {
		// -1 is Activity.RESULT_OK; any other result and any request code but 9 are ignored.
		if (resultCode == -1) {
			switch (requestCode) {
				case 9:
					final SharedPreferences.Editor editor = preferences.edit();
					// A request-9 OK result is expected to carry a non-null intent with
					// "selected_path".
					final String selected_path = requestedIntent.getStringExtra("selected_path");
					editor.putString("save_torrent_path_dialog", selected_path);
					// commit() writes synchronously, so the next folder picker opened from mode 0
					// starts at this folder.
					editor.commit();
					final ArrayList<TorrentFile> files = new ArrayList<TorrentFile>();
					for (final TorrentFile f : torrent.files) {
						if (f.isSelected()) {
							files.add(f);
						}
					}
					// The torrent keeps only the checked files; unchecked ones are dropped from
					// this dialog's copy as well.
					torrent.files = files;
					final Intent result = new Intent();
					result.putExtra("torrent_file", torrent);
					result.putExtra("save_torrent_path_dialog", selected_path);
					result.putExtra("downloaded", downloadedBox.isChecked());
					// The torrent, the chosen folder and the checkbox state go to the target
					// fragment as request code 5, result -1, before this dialog closes.
					getTargetFragment().onActivityResult(5, -1, result);
					this.getDialog().dismiss();
					break;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requireArguments throws IllegalStateException when no arguments were set, which is the
		// case with the no-argument constructor unless the system supplies them.
		torrent = (TorrentFileList) requireArguments().getSerializable("torrent");
		options = (Options) requireArguments().getSerializable("options");
		setStyle(ZERO, R.style.TorrentDialog);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_open_torrent, container);
		final ListView lv = (ListView) view.findViewById(R.id.lvList);
		final CheckBox selectAll = (CheckBox) view.findViewById(R.id.cbSelectAll);
		downloadedBox = (CheckBox) view.findViewById(R.id.cbDownloaded);
		final Button closeTorrent = (Button) view.findViewById(R.id.btBack);
		final Button downloadTo = (Button) view.findViewById(R.id.btDownloadTo);
		final Button addToPlaylist = (Button) view.findViewById(R.id.btAddPlaylist);
		final Button play = (Button) view.findViewById(R.id.btPlay);
		final Resources rs = getResources();
		// The sites link appears only when the torrent carries filePaths.
		if (torrent.filePaths != null) {
			final TextView sites = (TextView) view.findViewById(R.id.tvSites);
			sites.setVisibility(View.VISIBLE);
			sites.setOnClickListener(new ActionClickListener(this, rs));

		}
		final LinearLayout.LayoutParams mgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mgParams.topMargin = rs.getDimensionPixelSize(R.dimen.medium_margin);
		// The cache folder is walked once here, and every torrent file is compared against this
		// one list.
		final List<String> croot = collectPaths(new File(options.getCacheFolderPath()));
		// Files are sorted before marking and before the adapter is built, so the list shows this
		// order.
		Collections.sort(torrent.files, ItemComparator.byTorrentPath);
		// Mark the torrent files that are already present in the cache folder
		for (int i = 0; i < torrent.files.size(); i++) {
			final TorrentFile f = torrent.files.get(i);
			final String name = f.toString();
			boolean result = false;
			final Iterator<String> iterator = croot.iterator();
			while (iterator.hasNext()) {
				final String path = iterator.next();
				// Matching on separator plus name avoids partial hits: "a/x.mp3" matches
				// "/cache/d/a/x.mp3", but "x.mp3" does not match "/cache/ax.mp3".
				if (path.endsWith(File.separator + name)) {
					result = true;
					break;
				}
			}
			f.setExist(result);
		}
		// A single-file torrent starts selected; the select-all box is checked before
		// CheckAllListener is attached, so no callback fires.
		if (torrent.files.size() == 1) {
			torrent.files.get(0).setSelected(true);
			selectAll.setChecked(true);
		}
		final ResourceIds adapter = new ResourceIds(torrent.files, rs.getColor(R.color.light_grey), rs.getColor(R.color.green_blue));
		lv.setAdapter(adapter);
		lv.setItemsCanFocus(true);
		// The mode numbers passed here select the branch in TorrentDialogClickListener: 0
		// download, 1 playlist, 2 play, 3 close.
		downloadTo.setOnClickListener(new TorrentDialogClickListener(this, 0));
		addToPlaylist.setOnClickListener(new TorrentDialogClickListener(this, 1));
		play.setOnClickListener(new TorrentDialogClickListener(this, 2));
		selectAll.setOnCheckedChangeListener(new CheckAllListener(this, adapter));
		closeTorrent.setOnClickListener(new TorrentDialogClickListener(this, 3));
		return view;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final RelativeLayout rl = new RelativeLayout(getActivity());
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final Dialog dialog = new Dialog(getActivity(), getTheme());
		dialog.setContentView(rl);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	// Recursively lists all paths below the folder, skipping the torrents and playlists folders
	public final List<String> collectPaths(final File throot) {
		final List<String> filePaths = new ArrayList<String>();
		// listFiles returns null for an unreadable folder, which yields an empty list here.
		final File[] fileEntries = throot.listFiles();
		if (fileEntries != null) {
			for (final File entry : fileEntries) {
				if (entry != null) {
					final String fname = entry.getName();
					// Any entry named exactly "torrents" or "playlists", at any depth, is dropped
					// together with everything beneath it.
					if (fname.equals("torrents") || fname.equals("playlists")) {
					} else if (entry.isDirectory()) {
						// A folder's own path is added before its contents, giving a depth-first,
						// parent-first order.
						filePaths.add(entry.getPath());
						filePaths.addAll(collectPaths(entry));
					} else {
						filePaths.add(entry.getPath());
					}
				}
			}
		}
		return filePaths;
	}
}
