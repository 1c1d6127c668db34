/*
 * Handles a tap on a row in either picker: a folder opens in place, and a file toggles the
 * selection. Both branches read the row from the owning dialog's entries by position, because the
 * adapter shows that same list in order. When a folder is opened, the listener sets the dialog's
 * currentPath, clears entries, refills them with populateList and then calls notifyDataSetChanged.
 * The clear must come first because populateList only appends. The select button and path label
 * are updated here directly, not by the dialogs.
 */
package app.download;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.FileEntry;

import app.playlist.FileSelectAdapter;
import app.playlist.ImageSelectAdapter;

/**
 * Shared item-click handler for both pickers. kind is fixed by the constructor used: 0 for
 * FolderPickerDialog with FileSelectAdapter, 1 for ImagePickerDialog with ImageSelectAdapter. It
 * decides how owner and adapter are cast.
 */
public final class PickerItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Kept as Object so one class can serve both dialog types; kind decides the cast.
	 */
	public final Object owner;
	public final TextView pathView;
	/**
	 * Cast to FileSelectAdapter or ImageSelectAdapter according to kind.
	 */
	public final Object adapter;
	public final RelativeLayout upLayout;
	public final Button selectButton;
	public final int kind;

	public PickerItemClickListener(final FolderPickerDialog dialog, final TextView path, final FileSelectAdapter a,
					   final RelativeLayout upDirectory, final Button select) {
		this.kind = 0;
		this.owner = dialog;
		this.pathView = path;
		this.adapter = a;
		this.upLayout = upDirectory;
		this.selectButton = select;
	}

	public PickerItemClickListener(final ImagePickerDialog dialog, final Button select, final RelativeLayout upDirectory,
					  final ImageSelectAdapter a, final TextView path) {
		this.kind = 1;
		this.owner = dialog;
		this.selectButton = select;
		this.upLayout = upDirectory;
		this.adapter = a;
		this.pathView = path;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		switch (kind) {
			case 0:
				final FolderPickerDialog fD = ((FolderPickerDialog) owner);
				final FileEntry clickedFile = fD.entries.get(position);
				if (clickedFile.directory) {
					fD.currentPath = clickedFile.path;
					fD.entries.clear();
					pathView.setText(fD.currentPath);
					final String selectedPath = fD.currentPath;
					((FileSelectAdapter) adapter).selectedPath = selectedPath;
					fD.populateList(selectedPath, upLayout);
					((FileSelectAdapter) adapter).notifyDataSetChanged();
				} else if (!fD.folderSelectable) {
					// selectedPath must be non-null here. Tapping the selected file again returns
					// the selection to the current folder, e.g. selecting "/m/a.mp3" and tapping
					// it twice leaves "/m".
					if (((FileSelectAdapter) adapter).selectedPath.equals(clickedFile.path)) {
						((FileSelectAdapter) adapter).selectedPath = fD.currentPath;
					} else {
						((FileSelectAdapter) adapter).selectedPath = clickedFile.path;
						// The select button is enabled on a file pick but not disabled when the
						// pick is undone.
						selectButton.setEnabled(true);
					}
					((FileSelectAdapter) adapter).notifyDataSetChanged();
				}
				break;
			case 1:
				final ImagePickerDialog iD = ((ImagePickerDialog) owner);
				final FileEntry clickImage = iD.entries.get(position);
				if (clickImage.directory) {
					iD.currentPath = clickImage.path;
					iD.entries.clear();
					// Entering a folder disables select, but selectedPath and the path label keep
					// the earlier image.
					selectButton.setEnabled(false);
					iD.populateList(iD.currentPath, upLayout);
					((ImageSelectAdapter) adapter).notifyDataSetChanged();
				} else {
					// selectedPath must be non-null; tapping the chosen image again clears the
					// selection, the label and the button.
					if (((ImageSelectAdapter) adapter).selectedPath.equals(clickImage.path)) {
						((ImageSelectAdapter) adapter).selectedPath = "";
						pathView.setText("");
						selectButton.setEnabled(false);
					} else {
						((ImageSelectAdapter) adapter).selectedPath = clickImage.path;
						pathView.setText(clickImage.path);
						selectButton.setEnabled(true);
					}
					((ImageSelectAdapter) adapter).notifyDataSetChanged();
				}
				break;
		}
	}
}
