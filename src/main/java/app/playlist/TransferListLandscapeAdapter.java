/*
 * Feeds a RecyclerView of transfer rows in two layouts: starred items use a compact cached row,
 * and all others use a torrent row with speed, progress and peer fields. getItemViewType picks the
 * type from the starred flag, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder by the same flag, so the three must stay in agreement. Row
 * taps and menu buttons report through listeners built with this adapter, the item and a code from
 * 0 to 3.
 */
package app.playlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.library.R;

import app.listener.ActionListener;
import app.model.TransferInfo;

import java.util.List;

public class TransferListLandscapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final ActionListener menuListener;
    public final ActionListener itemListener;
    /**
     * Replaced wholesale by setItems and never copied, so later changes to the passed list show up
     * only after a notify.
     */
    public List<TransferInfo> items;

    public TransferListLandscapeAdapter(Context context, List<TransferInfo> items, ActionListener menuListener, ActionListener itemListener) {
        this.context = context;
        this.items = items;
        this.menuListener = menuListener;
        this.itemListener = itemListener;
    }

    /** The refreshed list: rows are redrawn in place. */
    public void setItems(List<TransferInfo> items) {
        this.items = items;
        // notifyDataSetChanged rebinds every row, because no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for starred items and 0 otherwise; onCreateViewHolder treats 0 as the torrent
        // row and any other value as the cached row.
        return items.get(position).starred ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TransferInfo item = items.get(position);
        // This flag must still match the one used when the holder was created, or the cast below
        // throws ClassCastException.
        if (item.starred) {
            CachedViewHolder cacheHolder = (CachedViewHolder) holder;
            cacheHolder.name.setText(item.url);
            cacheHolder.size.setText(item.category);
            cacheHolder.date.setText(item.date);
            // Cached rows use code 0 for the row and 1 for the menu; torrent rows use 2 and 3.
            cacheHolder.container.setOnClickListener(new TorrentMenuClickListener(this, item, 0));
            cacheHolder.menu.setOnClickListener(new TorrentMenuClickListener(this, item, 1));
        } else {
            TorrentViewHolder torrentHolder = (TorrentViewHolder) holder;
            // Background and visibility are set in every branch because holders are recycled
            // between rows. A favorite or watched row must hide the remaining-time block that a
            // previous item may have shown.
            if (item.favorite) {
                torrentHolder.container.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentRedStatesH)));
                torrentHolder.menu.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentRedMenuStates)));
                torrentHolder.remainingLayout.setVisibility(View.GONE);
            } else if (item.watched) {
                torrentHolder.container.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.playlistItemStatesH)));
                torrentHolder.menu.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.playlistItemMenuStates)));
                torrentHolder.remainingLayout.setVisibility(View.GONE);
            } else {
                torrentHolder.container.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenStatesH)));
                torrentHolder.menu.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenMenuStates)));
                torrentHolder.remainingLayout.setVisibility(View.VISIBLE);
                torrentHolder.remaining.setText(item.duration);
            }
            // TransferInfo fields are reused as display strings: url is the name, author and
            // description fill the speeds, category and date the transferred amounts, thumbnail
            // the percent, and so on.
            torrentHolder.name.setText(item.url);
            torrentHolder.container.setOnClickListener(new TorrentMenuClickListener(this, item, 2));
            torrentHolder.menu.setOnClickListener(new TorrentMenuClickListener(this, item, 3));
            torrentHolder.downSpeed.setText(item.author);
            torrentHolder.upSpeed.setText(item.description);
            torrentHolder.downloaded.setText(item.category);
            torrentHolder.uploaded.setText(item.date);
            torrentHolder.percent.setText(item.thumbnail);
            torrentHolder.peers.setText(item.quality);
            torrentHolder.available.setText(item.fileSize);
            torrentHolder.candidates.setText(item.format);
            torrentHolder.trackers.setText(item.language);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TorrentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_torrent_list_h, parent, false));
        }
        return new CachedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_torrent_cached_list_h, parent, false));
    }

    /**
     * Resolves a theme attribute to the resource id it references in the context's theme,
     * following references because the last argument is true.
     */
    public final int resolveThemeAttr(int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items move and stay the same across
        // different items.
        return position;
    }

    /**
     * Holder for starred rows; it looks its views up once, so binding only sets text and
     * listeners.
     */
    public static class CachedViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView size;
        public TextView date;
        public RelativeLayout container;
        public Button menu;

        public CachedViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.tvName);
            this.size = (TextView) view.findViewById(R.id.tvSizeValue);
            this.date = (TextView) view.findViewById(R.id.tvDateValue);
            this.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
            this.menu = (Button) view.findViewById(R.id.btMenu);
        }
    }

    /**
     * Holder for non-starred rows; remainingLayout wraps the remaining-time value so it can be
     * hidden as one block.
     */
    public static class TorrentViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RelativeLayout container;
        public Button menu;
        public TextView downSpeed;
        public TextView upSpeed;
        public TextView downloaded;
        public TextView uploaded;
        public TextView percent;
        public TextView peers;
        public TextView remaining;
        public TextView available;
        public TextView candidates;
        public TextView trackers;
        public LinearLayout remainingLayout;

        public TorrentViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.tvName);
            this.container = (RelativeLayout) view.findViewById(R.id.rlContainer);
            this.menu = (Button) view.findViewById(R.id.btMenu);
            this.downSpeed = (TextView) view.findViewById(R.id.tvDownSpeedValue);
            this.upSpeed = (TextView) view.findViewById(R.id.tvUpSpeedValue);
            this.downloaded = (TextView) view.findViewById(R.id.tvDownloadedValue);
            this.uploaded = (TextView) view.findViewById(R.id.tvUploadedValue);
            this.percent = (TextView) view.findViewById(R.id.tvPercent);
            this.peers = (TextView) view.findViewById(R.id.tvPeersValue);
            this.remaining = (TextView) view.findViewById(R.id.tvRemainsValue);
            this.available = (TextView) view.findViewById(R.id.tvAvailableValue);
            this.candidates = (TextView) view.findViewById(R.id.tvCandidatesValue);
            this.trackers = (TextView) view.findViewById(R.id.tvTrackersValue);
            this.remainingLayout = (LinearLayout) view.findViewById(R.id.llRemains);
        }
    }
}
