/*
 * Shows playlist files in a RecyclerView, each row with the file name, the number of entries in
 * the file and theme-dependent backgrounds. The entry counts are worked out once in the
 * constructor by reading each file and counting "#EXTINF" markers, so later changes to a file or
 * to the list are not counted. No context is passed in: the first onCreateViewHolder call takes it
 * from the parent, and onBindViewHolder and resolveThemeResource rely on that having happened. Row
 * clicks and menu-button clicks are routed through PlaylistClickListener to playListener and
 * menuListener.
 */
package app.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.DeviceCallback;
import app.model.FileOption;
import app.util.GeneralUtils;
import com.media.library.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class PlaylistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<FileOption> items;
    /**
     * Filled only in the constructor; an item with no entry here shows an empty count.
     */
    public HashMap<FileOption, Integer> counts;
    public final DeviceCallback playListener;
    public final DeviceCallback menuListener;
    public PlaylistListAdapter(List<FileOption> items, DeviceCallback playListener, DeviceCallback menuListener) {
        this.items = items;
        counts = new HashMap<>();
        // count the entries of every playlist file
        for (int i = 0, size = items.size(); i < size; i++) {
            try {
                InputStream is = new FileInputStream(items.get(i).file);
                String data = GeneralUtils.readStringFromStream(is, true);
                // The text is split on the marker and one is subtracted; for example
                // "#EXTM3U\n#EXTINF:a\n#EXTINF:b" gives three pieces, so the count is 2, and a
                // file with no marker gives 1 - 1 = 0.
                counts.put(items.get(i), data.split("#EXTINF").length-1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.playListener = playListener;
        this.menuListener = menuListener;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileOption item = items.get(position);
        PlaylistViewHolder pvh = (PlaylistViewHolder)holder;
        pvh.nameView.setText(item.file.getName());
        // Recursive entries get the green state drawables for both the row and its menu button;
        // others get the plain playlist ones.
        if (item.recursive) {
            pvh.containerView.setBackground(this.context.getResources().getDrawable(resolveThemeResource(R.attr.torrentGreenStates)));
            pvh.menuButton.setBackground(this.context.getResources().getDrawable(resolveThemeResource(R.attr.torrentGreenMenuStates)));
        } else {
            pvh.containerView.setBackground(this.context.getResources().getDrawable(resolveThemeResource(R.attr.playlistItemStates)));
            pvh.menuButton.setBackground(this.context.getResources().getDrawable(resolveThemeResource(R.attr.playlistItemMenuStates)));
        }
        pvh.containerView.setOnClickListener(new PlaylistClickListener(this, item, 0));
        pvh.menuButton.setOnClickListener(new PlaylistClickListener(this, item, 1));
        // A missing count shows as empty text rather than "null".
        pvh.countView.setText(counts.get(item) != null ? String.valueOf(counts.get(item)) : "");
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured from the first parent so later binds can load theme drawables.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_playlist_list, parent, false);
        PlaylistListAdapter.PlaylistViewHolder viewHolder = new PlaylistListAdapter.PlaylistViewHolder(view);
        return viewHolder;
    }
    /**
     * Resolves a theme attribute to the resource id it refers to, following references; if the
     * attribute is not in the theme, the fresh TypedValue keeps resourceId 0.
     */
    public final int resolveThemeResource(int resourceId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(resourceId, typedValue, true);
        return typedValue.resourceId;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public RelativeLayout containerView;
        public Button menuButton;
        public TextView countView;
        public PlaylistViewHolder(View v) {
            super(v);
            nameView = (TextView)v.findViewById(R.id.tvName);
            containerView = (RelativeLayout)v.findViewById(R.id.rlContainer);
            menuButton = (Button)v.findViewById(R.id.btMenu);
            countView = (TextView)v.findViewById(R.id.tvCountValue);
        }
    }
}
