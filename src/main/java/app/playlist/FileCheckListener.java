package app.playlist;

import android.view.View;

import app.download.FolderPickerDialog;
import app.model.FileEntry;

/**
 * Checking an entry makes its path the only selected path. The whole list is rebound so the
 * previously checked row clears.
 */
public final class FileCheckListener implements View.OnClickListener {
    public final FileSelectAdapter adapter;
    public final FileSelectAdapter.FileViewHolder holder;
    public final FileEntry item;
    public final int position;
    public FileCheckListener(FileSelectAdapter adapter, FileSelectAdapter.FileViewHolder holder, FileEntry item, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }
    @Override
    public final void onClick(View v) {
        if (holder.selectCheckBox.isChecked()) {
            adapter.selectedPath = item.path;
            adapter.notifyDataSetChanged();
        } else {
            // unchecking the selected entry falls back to the default path
            if (adapter.selectedPath.equals(adapter.items.get(position).path)) {
                // The adapter's listener must be a FolderPickerDialog.Listener here, or the cast throws.
                // Unchecking a row that is not the selected one changes nothing.
                adapter.selectedPath = ((FolderPickerDialog.Listener)adapter.listener).owner.currentPath;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
