/*
 * Shows editable torrents in a RecyclerView, each row with the torrent name, a container and a
 * menu button. Both clickable views get a TorrentClickListener holding the row's torrent, with
 * mode 0 for the container and 1 for the button, and that listener picks menuListener or
 * playListener. No context is passed in; the first onCreateViewHolder call takes it from the
 * parent.
 */
package app.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.DeviceCallback;
import com.media.library.R;
import com.media.library.models.EditableTorrent;

import java.util.ArrayList;

public class TorrentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so changes to this
     * list show up in the next layout pass.
     */
    public ArrayList<EditableTorrent> torrents;
    public final DeviceCallback playListener;
    public final DeviceCallback menuListener;
    public TorrentListAdapter(ArrayList<EditableTorrent> torrents, DeviceCallback playListener, DeviceCallback menuListener) {
        super();
        this.torrents = torrents;
        this.playListener = playListener;
        this.menuListener = menuListener;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditableTorrent item = torrents.get(position);
        TorrentViewHolder tvh = (TorrentViewHolder)holder;
        // New listeners on each bind hold this row's torrent, so a recycled holder never reports
        // the torrent it showed before.
        tvh.containerView.setOnClickListener(new TorrentClickListener(this, item, 0));
        tvh.nameView.setText(item.getName());
        tvh.menuButton.setOnClickListener(new TorrentClickListener(this, item, 1));
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept and used to inflate every later row.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_editable_torrent_list, parent, false);
        TorrentListAdapter.TorrentViewHolder viewHolder = new TorrentListAdapter.TorrentViewHolder(view);
        return viewHolder;
    }
    @Override
    public int getItemCount() {
        return torrents.size();
    }
    /**
     * Looks up the three row views once when the holder is created, so binds only set the text and
     * listeners.
     */
    public static class TorrentViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout containerView;
        public TextView nameView;
        public Button menuButton;
        public TorrentViewHolder(View v) {
            super(v);
            containerView = (RelativeLayout)v.findViewById(R.id.rlContainer);
            nameView = (TextView)v.findViewById(R.id.tvName);
            menuButton = (Button)v.findViewById(R.id.btMenu);
        }
    }
}
