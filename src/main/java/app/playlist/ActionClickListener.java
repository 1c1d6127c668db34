/*
 * Routes clicks from list rows, dialogs and an account screen to one of nine actions, chosen by
 * the constructor overload used. Each constructor stores a fixed kind from 0 to 8, the object that
 * owns the clicked view, and one extra value. onClick switches on kind and casts both values back
 * to the types that constructor took. The actions forward a playlist choice, copy text to a
 * clipboard listener, apply file priorities to a torrent, return a picked path to a target
 * fragment, open a file list, or start a login request or scrobble thread behind a 30-second
 * throttle.
 */
package app.playlist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.frostwire.jlibtorrent.swig.file_storage;
import com.frostwire.jlibtorrent.swig.int64_vector;
import com.frostwire.jlibtorrent.swig.int_vector;
import com.frostwire.jlibtorrent.swig.sha1_hash;
import com.frostwire.jlibtorrent.swig.torrent_handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.callback.ScrobbleListener;
import app.model.NamedCount;
import app.model.PathChoice;
import app.model.SizedItem;
import app.download.FolderPickerDialog;
import app.download.ImagePickerDialog;
import app.download.OpenTorrentDialog;
import app.download.PriorityDialog;
import app.feed.LabelProvider;
import download.DownloadTask;
import download.ScrobbleThread;
import app.ui.AccountOptionsFragment;
import app.ui.PlayerFragment.FeedSection.ClipboardListener;
import app.ui.ItemClickListener;
import app.ui.PlayerFragment.PlaylistCallback;
import app.ui.SecretCodeCallback;
import app.ui.ValueComparator;
import app.util.AndroidCompat;
import com.frostwire.jlibtorrent.Vectors;

import com.media.library.R;

public final class ActionClickListener implements View.OnClickListener
{
	/**
	 * Selects the branch in onClick. It is fixed by the constructor, so target and payload always
	 * match that branch's casts. Kind 8 is handled by the default branch.
	 */
	public final int kind;
	/**
	 * target is the owner whose fields the action reads; payload is the per-row or per-dialog
	 * value, such as the PathChoice for kind 0.
	 */
	public final Object target;
	public final Object payload;

	public ActionClickListener(PlaylistAdapter target, PathChoice playlist)
	{
		this.kind = 0;
		this.target = target;
		this.payload = playlist;
	}

	public ActionClickListener(RssFeedAdapter target, String host)
	{
		this.kind = 1;
		this.target = target;
		this.payload = host;
	}

	public ActionClickListener(RssFeedAdapter target, LabelProvider provider)
	{
		this.kind = 2;
		this.target = target;
		this.payload = provider;
	}

	public ActionClickListener(PriorityDialog target, List sortEntries)
	{
		this.kind = 3;
		this.target = target;
		this.payload = sortEntries;
	}

	public ActionClickListener(FolderPickerDialog target, FileSelectAdapter selectAdapter)
	{
		this.kind = 4;
		this.target = target;
		this.payload = selectAdapter;
	}

	public ActionClickListener(ImagePickerDialog target, ImageSelectAdapter imageSelectAdapter)
	{
		this.kind = 5;
		this.target = target;
		this.payload = imageSelectAdapter;
	}

	public ActionClickListener(OpenTorrentDialog target, Resources res)
	{
		this.kind = 6;
		this.target = target;
		this.payload = res;
	}

	public ActionClickListener(AccountOptionsFragment target, SecretCodeCallback secretCallback)
	{
		this.kind = 7;
		this.target = target;
		this.payload = secretCallback;
	}

	public ActionClickListener(AccountOptionsFragment target, ScrobbleListener scrobbleListener)
	{
		this.kind = 8;
		this.target = target;
		this.payload = scrobbleListener;
	}

	@Override
	public final void onClick(View view)
	{
		switch (this.kind)
		{
			case 0:
			{
				PlaylistAdapter adapter = (PlaylistAdapter) this.target;
				PathChoice playlist = (PathChoice) this.payload;

				// Hands this row's PathChoice to the adapter's DeviceCallback.
				adapter.listener.onItemSelected(playlist);
				return;
			}
			case 1:
			{
				// Kinds 1 and 2 both require the adapter's listener to be a ClipboardListener, or
				// the cast throws ClassCastException. Kind 1 copies the stored host; kind 2 copies
				// the provider's label, read at click time.
				RssFeedAdapter adapter = (RssFeedAdapter) this.target;
				String host = (String) this.payload;

				((ClipboardListener) adapter.listener).copy(host);
				return;
			}
			case 2:
			{
				RssFeedAdapter adapter = (RssFeedAdapter) this.target;
				LabelProvider provider = (LabelProvider) this.payload;

				((ClipboardListener) adapter.listener).copy(provider.getLabel());
				return;
			}
			case 3:
			{
				PriorityDialog dialog = (PriorityDialog) this.target;
				List<SizedItem> sortEntries = (List<SizedItem>) this.payload;
				PlaylistCallback playlistCallback = (PlaylistCallback) dialog.listener;
				String infoHash = dialog.infoHash;

				// Rebuilds the binary info hash from the dialog's hex string so the live torrent
				// handle can be found in the session.
				sha1_hash hash = new sha1_hash(Vectors.bytes2byte_vector(AndroidCompat.hexToBytes(infoHash)));
				torrent_handle th = playlistCallback.owner.session.find_torrent(hash);
				file_storage fs = th.torrent_file_ptr().orig_files();
				int torrentFiles = fs.num_files();
				// Starts from the torrent's current priorities so padding files, which are skipped
				// below, keep theirs. fp receives the bytes downloaded per file, which are
				// compared with file size to find unfinished files.
				int_vector newPriorities = th.get_file_priorities2();
				int64_vector fp = new int64_vector();
				th.file_progress(fp);

				// Sorted in place. Afterwards the n-th entry belongs to the n-th non-padding file,
				// so the list needs at least one entry per such file or get throws.
				Collections.sort(sortEntries, new ValueComparator(playlistCallback));

				int sortedIndex = 0;
				for (int index = 0; index < torrentFiles; ++index)
				{
					// padding files have no entry in the sorted list
					if (fs.file_path(index).contains("/.pad"))
						continue;

					// The chosen level is the entry's position. An unfinished file given a level
					// above 0 gets "-ml" appended to its path.
					int value = sortEntries.get(sortedIndex).position;
					if (value > 0 && fs.file_size(index) > fp.get(index))
						th.rename_file(index, fs.file_path(index) + "-ml");
					// map the chosen level onto a libtorrent file priority
					switch (value)
					{
						// Levels 0 and 1 pass through unchanged; for example, level 3 is stored as
						// 6 and level 4 as 7.
						case 2:
							value = 4;
							break;
						case 3:
							value = 6;
							break;
						case 4:
							value = 7;
							break;
						default:
							break;
					}
					newPriorities.set(index, value);
					// Advances only for real files, so padding files never use up a sorted entry.
					sortedIndex++;
				}
				// Applies every priority in one call, then closes the dialog.
				th.prioritize_files2(newPriorities);
				dialog.getDialog().dismiss();
				return;
			}
			case 4:
			{
				FolderPickerDialog dialog = (FolderPickerDialog) this.target;
				FileSelectAdapter selectAdapter = (FileSelectAdapter) this.payload;

				Intent resultIntent = new Intent();
				resultIntent.putExtra("selected_path", selectAdapter.selectedPath);
				// Returns the path through the target fragment's onActivityResult, with request
				// code 9 when the dialog allows picking folders and 8 otherwise.
				if (dialog.folderSelectable)
					dialog.getTargetFragment().onActivityResult(9, Activity.RESULT_OK, resultIntent);
				else
					dialog.getTargetFragment().onActivityResult(8, Activity.RESULT_OK, resultIntent);
				dialog.getDialog().dismiss();
				return;
			}
			case 5:
			{
				ImagePickerDialog dialog = (ImagePickerDialog) this.target;
				ImageSelectAdapter selectAdapter = (ImageSelectAdapter) this.payload;

				Intent resultIntent = new Intent();
				resultIntent.putExtra("selected_path", selectAdapter.selectedPath);
				// Same hand-back as the folder picker, with request code 10.
				dialog.getTargetFragment().onActivityResult(10, Activity.RESULT_OK, resultIntent);
				dialog.getDialog().dismiss();
				return;
			}
			case 6:
			{
				OpenTorrentDialog dialog = (OpenTorrentDialog) this.target;
				Resources res = (Resources) this.payload;
				// Opens a second dialog listing the torrent's files. Its row click listener
				// receives both the open-torrent dialog and this alert.
				AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getActivity(), R.style.Theme_AppCompat_Dialog);
				ListView torrentFilesList = new ListView(dialog.getActivity());
				builder.setView(torrentFilesList);
				// Each entry pairs a file name with its index in filePaths, so every row keeps its
				// position in the torrent.
				ArrayList<NamedCount> listFiles = new ArrayList<NamedCount>();
				// Each file name is paired with its index i, so a row still knows its position in
				// filePaths.
				for (int i = 0; i < dialog.torrent.filePaths.length; ++i)
				{
					listFiles.add(new NamedCount(dialog.torrent.filePaths[i], i));
				}
				TypedValue typedValue = new TypedValue();
				// Row text color comes from the theme's textColor attribute; red is passed to the
				// adapter as its second color.
				dialog.getActivity().getTheme().resolveAttribute(com.media.library.R.attr.textColor, typedValue, true);
				torrentFilesList.setAdapter(new ColoredListAdapter(listFiles,
					res.getColor(typedValue.resourceId),
					res.getColor(com.media.library.R.color.red)));
				final AlertDialog alert = builder.create();

				torrentFilesList.setOnItemClickListener(new ItemClickListener(dialog, alert));
				alert.show();
				return;
			}
			case 7:
			{
				AccountOptionsFragment fragment = (AccountOptionsFragment) this.target;
				SecretCodeCallback secretCallback = (SecretCodeCallback) this.payload;

				// The current uptime in milliseconds, taken at each click.
				fragment.clickTime = SystemClock.uptimeMillis();
				// Throttle: a request is refused within 30000 ms of the last one that started. For
				// example, a start at 10000 and a click at 25000 give 15000, so only the timeout
				// toast shows. lastRequestTime moves only when a request starts, so refused clicks
				// don't extend the wait.
				if ((fragment.clickTime - fragment.lastRequestTime) < (long) 30000)
				{
					Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(
						com.media.library.R.string.timeout_30_sec), Toast.LENGTH_SHORT).show();
				}
				else if (fragment.loginMegaField.getText().length() < 3 ||
						fragment.passMegaField.getText().length() < 3) {
					// Login and password each need at least 3 characters.
					Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(
						com.media.library.R.string.enter_login_pass), Toast.LENGTH_SHORT).show();
				} else {
					// Hides the input line and shows progress, then starts DownloadTask with the
					// secret-code callback.
					fragment.megaLine.setVisibility(View.GONE);
					fragment.megaProgressBar.setVisibility(View.VISIBLE);
					fragment.lastRequestTime = fragment.clickTime;
					new DownloadTask(fragment.loginMegaField.getText().toString(),
						fragment.passMegaField.getText().toString(), secretCallback,
						fragment.getActivity().getApplicationContext()).start();
				}
				return;
			}
			default:
			{
				// Kind 8 and any other kind: applies the same throttle and length checks, using
				// lastSavedTime and the loginLast and passLast fields, then starts ScrobbleThread
				// with the scrobble listener.
				AccountOptionsFragment fragment = (AccountOptionsFragment) this.target;
				ScrobbleListener scrobbleListener = (ScrobbleListener) this.payload;

				fragment.clickTime = SystemClock.uptimeMillis();
				if ((fragment.clickTime - fragment.lastSavedTime) < (long) 30000)
				{
					Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(
						com.media.library.R.string.timeout_30_sec), Toast.LENGTH_SHORT).show();
				}
				else if (fragment.loginLastField.getText().length() < 3 ||
						fragment.passLastField.getText().length() < 3) {
					Toast.makeText(fragment.getActivity(), fragment.getActivity().getResources().getString(
						com.media.library.R.string.enter_login_pass), Toast.LENGTH_SHORT).show();
				} else {
					fragment.lastLine.setVisibility(View.GONE);
					fragment.lastProgressBar.setVisibility(View.VISIBLE);
					fragment.lastSavedTime = fragment.clickTime;
					new ScrobbleThread(
						fragment.loginLastField.getText().toString(),
						fragment.passLastField.getText().toString(),
						null, fragment.getActivity().getApplicationContext(), scrobbleListener,
						null, 0L, 0).start();
				}
			}
		}
	}
}
