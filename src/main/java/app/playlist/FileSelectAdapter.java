/*
 * Lists file entries as rows with a type icon, a name and a checkbox, and keeps one selected path
 * that FileCheckListener reads and rewrites on each checkbox click before asking for a full
 * redraw. getView reuses recycled rows through a FileViewHolder kept in the view tag, then works
 * out the checked state again from selectedPath, so every row whose path equals it shows checked
 * and all others unchecked. When showFolders is true, only directory rows get a visible checkbox.
 */
package app.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ObserverBase;
import app.model.FileEntry;
import com.media.library.R;

import java.util.List;

public class FileSelectAdapter extends BaseAdapter {
    public final boolean showFolders;
    public final Context context;
    /**
     * FileCheckListener casts this to FolderPickerDialog.Listener when the selected row is
     * unchecked, so other listener types only work while that branch is never reached.
     */
    public final ObserverBase listener;
    /**
     * Starts empty, so no row is checked until a click sets a path; FileCheckListener writes this
     * field directly.
     */
    public String selectedPath;
    public List<FileEntry> items;

    public FileSelectAdapter(Context context, List<FileEntry> items, boolean showFolders, ObserverBase listener) {
        selectedPath = "";
        this.items = items;
        this.context = context;
        this.showFolders = showFolders;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        FileEntry item = items.get(position);
        FileViewHolder holder;
        // A view is inflated only when no recycled row is offered; the holder is stored as the tag
        // so later binds skip the findViewById lookups.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_file_select, null);
            holder = new FileViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (FileViewHolder)v.getTag();
        }

        // With showFolders false the checkbox visibility is not set here, so it keeps what the
        // layout declares.
        if (showFolders) {
            if (item.directory) {
                holder.typeIcon.setImageResource(R.drawable.folder_type);
                holder.selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                holder.typeIcon.setImageResource(R.drawable.file_type);
                holder.selectCheckBox.setVisibility(View.GONE);
            }
        } else {
            if (item.directory) {
                holder.typeIcon.setImageResource(R.drawable.folder_type);
            } else {
                holder.typeIcon.setImageResource(R.drawable.file_type);
            }
        }

        holder.nameView.setText(item.name);
        
        // A new listener is made on each bind so it holds this row's item and position, not those
        // of the entry the recycled view showed before.
        holder.selectCheckBox.setOnClickListener(new FileCheckListener(this, holder, item, position));

        // The checked state is set again on every bind because a recycled checkbox would otherwise
        // keep the check of its earlier row.
        if (selectedPath.equals(item.path)) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }

        return v;
    }

    public static class FileViewHolder {
        public TextView nameView;
        public CheckBox selectCheckBox;
        public ImageView typeIcon;
        public FileViewHolder(View v) {
            nameView = (TextView)v.findViewById(R.id.tvName);
            selectCheckBox = (CheckBox)v.findViewById(R.id.cbSelect);
            typeIcon = (ImageView)v.findViewById(R.id.ivType);
        }
    }

}
