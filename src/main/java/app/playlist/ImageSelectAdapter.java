/*
 * Lists FileEntry rows so that one file can be chosen. Directories show a folder icon and no
 * checkbox, and files show a file icon and a checkbox. selectedPath holds the chosen path, and
 * getView checks only the box whose file path equals it. ImageCheckListener changes selectedPath
 * and the widgets in selectionState on each toggle, then calls notifyDataSetChanged so every row
 * is bound again.
 */
package app.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.FileEntry;
import app.task.MultiTask;
import com.media.library.R;

import java.util.List;

public class ImageSelectAdapter extends android.widget.BaseAdapter {

    public final Context context;
    public final MultiTask selectionState;
    public List<FileEntry> files;
    /**
     * An empty string means nothing is selected; it is kept non-null so getView and
     * ImageCheckListener can call equals on it directly.
     */
    public String selectedPath = "";

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int p) {
        return files.get(p);
    }

    @Override
    public long getItemId(int p) {
        return p;
    }
    
    @Override
    public View getView(int p, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        if(null == v) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.item_file_select, null);

            // The holder stores the three view lookups in the view's tag, so a recycled row skips
            // findViewById.
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }
        
        final FileEntry file = files.get(p);

        if(file.directory) {
            holder.typeIcon.setImageResource(R.drawable.folder_type);
            holder.checkBox.setVisibility(View.GONE);
        }
        else {
            holder.typeIcon.setImageResource(R.drawable.file_type);
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(file.name);
        // The listener is set before setChecked so that the state change below reaches a listener
        // holding this row's file, not the file of the view's earlier row.
        holder.checkBox.setOnCheckedChangeListener(new ImageCheckListener(this, file, p));

        if(selectedPath.equals(file.path)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return v;
    }

    public ImageSelectAdapter(Context ctx, List<FileEntry> filesIn, MultiTask pair) {
        files = filesIn;
        context = ctx;
        selectionState = pair;
    }

    /**
     * Holds the name, checkbox and type-icon views of one inflated row.
     */
    public static class ViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public ImageView typeIcon;

        public ViewHolder(View view) {
            nameView = (TextView)view.findViewById(R.id.tvName);
            checkBox = (CheckBox)view.findViewById(R.id.cbSelect);
            typeIcon = (ImageView)view.findViewById(R.id.ivType);
        }
    }
}
