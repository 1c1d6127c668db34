/*
 * Shows a full-screen picker that browses folders and lets the user choose one image file. It
 * works like FolderPickerDialog, but populateList lists only directories and files that pass
 * ImageFileFilter. The list lives in the shared entries field, which ImageSelectAdapter displays.
 * onCreateView fills that list once; later, PickerItemClickListener (kind 1) clears it, calls
 * populateList for the tapped folder and notifies the adapter. A MultiTask built from the path
 * label and select button is passed to the adapter as its listener. currentPath is held only in
 * the field, so it has no bundle or argument backing.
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
import app.playlist.ImageSelectAdapter;
import app.playlist.ViewClickHandler;

import app.task.MultiTask;

import app.ui.ActionClickListener2;

import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickerDialog extends DialogFragment {
	public static final int ZERO = 0;
	/**
	 * Shared by reference with the adapter; cleared by the click listener before each refill,
	 * because populateList only appends.
	 */
	public List<FileEntry> entries = new ArrayList<FileEntry>();
	public String currentPath;

	public ImagePickerDialog() {
	}

	public ImagePickerDialog(final String path) {
		this.currentPath = path;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(ZERO, R.style.TorrentDialog);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_image_picker, container);
		final ListView lv = (ListView) view.findViewById(R.id.lvList);
		final Button select = (Button) view.findViewById(R.id.btSelect);
		final Button back = (Button) view.findViewById(R.id.btBack);
		final TextView path = (TextView) view.findViewById(R.id.tvPath);
		final RelativeLayout upDirectory = (RelativeLayout) view.findViewById(R.id.rlUpDirectory);
		// A missing start folder falls back to the file-system root.
		if (TextUtils.isEmpty(this.currentPath)) {
			this.currentPath = "/";
		}
		populateList(this.currentPath, upDirectory);
		final MultiTask listener = new MultiTask(path, select);
		final ImageSelectAdapter adapter = new ImageSelectAdapter(getContext(), this.entries, listener);
		upDirectory.setOnClickListener(new ActionClickListener2(this, upDirectory, adapter));
		back.setOnClickListener(new ViewClickHandler(this));
		lv.setAdapter(adapter);
		// This argument order selects the image-picker branch (kind 1) of PickerItemClickListener.
		lv.setOnItemClickListener(new PickerItemClickListener(this, select, upDirectory, adapter, path));
		select.setOnClickListener(new ActionClickListener(this, adapter));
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

	public final void populateList(final String path, final RelativeLayout upDirectory) {
		final File dir = new File(path);
		// Only the root "/" has no parent, so the up row is hidden there alone.
		if (dir.getParent() == null) {
			upDirectory.setVisibility(View.GONE);
		} else {
			upDirectory.setVisibility(View.VISIBLE);
		}
		// The filter keeps every subfolder and drops non-image files; a null result (unreadable or
		// not a folder) leaves the list empty.
		final File[] files = dir.listFiles(ImageFileFilter.INSTANCE);
		if (files != null) {
			Arrays.sort(files);
			String name;
			// Two passes over the sorted array put all folders before all images, each in path
			// order.
			for (final File file : files) {
				if (file.isDirectory()) {
					name = file.getPath();
					this.entries.add(new FileEntry(name, StringUtils.lastSegment(name, "/", 1), true));
				}
			}
			for (final File file : files) {
				if (!file.isDirectory()) {
					name = file.getPath();
					this.entries.add(new FileEntry(name, StringUtils.lastSegment(name, "/", 1), false));
				}
			}
		}
	}
}
