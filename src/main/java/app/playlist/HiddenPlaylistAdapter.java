/*
 * RecyclerView adapter showing LabeledPair entries as playlist rows with a name, a path or "-"
 * line, and a menu button. onCreateViewHolder stores the Context the first time a row is created,
 * and onBindViewHolder uses it to resolve themed backgrounds, so binding relies on a holder having
 * been created first. Row taps and menu taps go through PlaylistActionListener with kind 0 and 1,
 * which call the two callbacks given to the constructor.
 */
package app.playlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.library.R;

import java.util.List;

import app.callback.DeviceCallback;
import app.model.LabeledPair;

public class HiddenPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set from the first parent view group in onCreateViewHolder; null until then.
     */
    public Context context;
    public List<LabeledPair> items;

    public final DeviceCallback onPrimaryAction;

    public final DeviceCallback onMenuAction;

    public static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public TextView countView;
        public RelativeLayout container;
        public Button menuButton;
        public TextView nameView;

        public PlaylistViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.tvName);
            this.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
            this.menuButton = (Button) view.findViewById(R.id.btMenu);
            this.countView = (TextView) view.findViewById(R.id.tvCountValue);
        }
    }

    public HiddenPlaylistAdapter(List<LabeledPair> list, DeviceCallback act, DeviceCallback act2) {
        this.items = list;
        this.onPrimaryAction = act;
        this.onMenuAction = act2;
    }

    /**
     * Looks up a theme attribute in the current theme, following references, and returns the
     * resource id it points to, which getDrawable then loads.
     */
    public final int resolveThemeAttr(int i) {
        TypedValue typedValue = new TypedValue();
        this.context.getTheme().resolveAttribute(i, typedValue, true);
        return typedValue.resourceId;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Three looks: with a path, the path is shown and the row is green if selected or uses
        // playlist styling otherwise; with no path, "-" is shown and the row is green if selected
        // or grey otherwise.
        LabeledPair labeledPair = this.items.get(i);
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) viewHolder;
        playlistViewHolder.nameView.setText(labeledPair.name);
        playlistViewHolder.container.setOnClickListener(new PlaylistActionListener(this, labeledPair, 0));
        playlistViewHolder.menuButton.setOnClickListener(new PlaylistActionListener(this, labeledPair, 1));
        String str = labeledPair.path;
        if (str != null) {
            playlistViewHolder.countView.setText(str);
            if (labeledPair.selected) {
                playlistViewHolder.container.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenStates)));
                playlistViewHolder.menuButton.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenMenuStates)));
                // Returning here keeps the playlist styling below from overwriting the green
                // background.
                return;
            }
            playlistViewHolder.container.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.playlistItemStates)));
            playlistViewHolder.menuButton.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.playlistItemMenuStates)));
        } else if (labeledPair.selected) {
            playlistViewHolder.countView.setText("-");
            playlistViewHolder.container.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenStates)));
            playlistViewHolder.menuButton.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenMenuStates)));
        } else {
            playlistViewHolder.countView.setText("-");
            playlistViewHolder.container.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreyStates)));
            playlistViewHolder.menuButton.setBackground(this.context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreyMenuStates)));
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only the first parent's context is kept; later rows reuse it.
        if (this.context == null) {
            this.context = viewGroup.getContext();
        }
        return new PlaylistViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_playlist_list, viewGroup, false));
    }
}
