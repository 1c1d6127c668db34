/*
 * A RecyclerView adapter that shows TransferInfo entries in two layouts chosen by the starred
 * flag. Starred items get the compact layout with title, category and date. The others get the
 * full layout with five detail fields and a background picked from favorite, then watched.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on this split, because
 * binding casts the holder to the class that starred implies. Clicks on a row or its menu button
 * go through TorrentItemClickListener to leftAction or rightAction.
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

import app.listener.ActionListener;
import app.model.TransferInfo;
import com.media.library.R;

import java.util.List;

public class TransferListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * Read directly by every callback, so changes to it should be followed by a notify call such
     * as setItems.
     */
    public List<TransferInfo> items;

    public final Context context;
    public final ActionListener leftAction;
    public final ActionListener rightAction;

    /**
     * Holder for non-starred rows, view type 0; onBindViewHolder fills these views with title,
     * author, description, category, date and thumbnail.
     */
    public static class TorrentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public TextView nameView;
        public RelativeLayout containerView;
        public Button menuButton;
        public TextView downSpeedView;
        public TextView upSpeedView;
        public TextView downloadedView;
        public TextView uploadedView;
        public TextView percentView;

        public TorrentViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tvName);
            containerView = (RelativeLayout) view.findViewById(R.id.rlContainer);
            menuButton = (Button) view.findViewById(R.id.btMenu);
            downSpeedView = (TextView) view.findViewById(R.id.tvDownSpeedValue);
            upSpeedView = (TextView) view.findViewById(R.id.tvUpSpeedValue);
            downloadedView = (TextView) view.findViewById(R.id.tvDownloadedValue);
            uploadedView = (TextView) view.findViewById(R.id.tvUploadedValue);
            percentView = (TextView) view.findViewById(R.id.tvPercent);
        }
    }

    /**
     * Holder for starred rows, view type 1; sizeView receives the item's category and dateView its
     * date.
     */
    public static class TorrentCachedViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public RelativeLayout containerView;
        public Button menuButton;

        public TorrentCachedViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tvName);
            sizeView = (TextView) view.findViewById(R.id.tvSizeValue);
            dateView = (TextView) view.findViewById(R.id.tvDateValue);
            containerView = (RelativeLayout) view.findViewById(R.id.rlContainer);
            menuButton = (Button) view.findViewById(R.id.btMenu);
        }
    }

    public TransferListAdapter(Context ctx, List<TransferInfo> transferList, ActionListener leftActionIn, ActionListener rightActionIn) {
        items = transferList;
        context = ctx;
        leftAction = leftActionIn;
        rightAction = rightActionIn;
    }

    @Override
    public int getItemViewType(int position) {
        TransferInfo item = items.get(position);
        // A starred item gets type 1 and the compact layout; any other item gets type 0.
        return item.starred ? 1 : 0;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(0 == viewType) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            // Passing the parent with attachToRoot false applies the parent's layout params and
            // leaves attaching to RecyclerView.
            itemView = li.inflate(R.layout.item_torrent_list, parent, false);
            return new TorrentViewHolder(itemView);
        }
        else {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            itemView = li.inflate(R.layout.item_torrent_cached_list, parent, false);
            return new TorrentCachedViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder rvHolder, int position) {
        TransferInfo item = items.get(position);
        // This must test the same flag as getItemViewType; if starred changes without a notify
        // call, the cast below throws ClassCastException.
        if(item.starred) {
            TorrentCachedViewHolder holder = (TorrentCachedViewHolder)rvHolder;
            holder.nameView.setText(item.title);
            holder.sizeView.setText(item.category);
            holder.dateView.setText(item.date);

            // New listeners on every bind capture the current item; the container goes to
            // leftAction and the menu button to rightAction.
            holder.containerView.setOnClickListener(new TorrentItemClickListener(this, item, 0));
            holder.menuButton.setOnClickListener(new TorrentItemClickListener(this, item, 1));
        }
        else {
            TorrentViewHolder holder = (TorrentViewHolder)rvHolder;

            // favorite is checked first, so an item that is both favorite and watched gets the red
            // states.
            if(item.favorite) {
                // Each bind resolves the theme attribute and loads a new drawable, so recycled
                // rows never keep another item's background.
                holder.containerView.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentRedStates)));
                holder.menuButton.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentRedMenuStates)));
            }
            else if(item.watched) {
                holder.containerView.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.playlistItemStates)));
                holder.menuButton.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.playlistItemMenuStates)));
            }
            else {
                holder.containerView.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenStates)));
                holder.menuButton.setBackground(context.getResources().getDrawable(resolveThemeAttr(R.attr.torrentGreenMenuStates)));
            }

            holder.nameView.setText(item.title);
            holder.containerView.setOnClickListener(new TorrentItemClickListener(this, item, 2));
            holder.menuButton.setOnClickListener(new TorrentItemClickListener(this, item, 3));

            holder.downSpeedView.setText(item.author);
            holder.upSpeedView.setText(item.description);
            holder.downloadedView.setText(item.category);
            holder.uploadedView.setText(item.date);
            holder.percentView.setText(item.thumbnail);
        }
    }

    /** The refreshed list: rows are redrawn in place. */
    public void setItems(List<TransferInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int p) {
        return p;
    }

    /**
     * Returns the resource id the theme attribute points to; if the theme lacks the attribute, the
     * TypedValue keeps its default id of 0.
     */
    public final int resolveThemeAttr(int attrId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, typedValue, true);

        return typedValue.resourceId;
    }
}
