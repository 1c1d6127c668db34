package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.media.library.models.Site;

import java.util.List;

import app.model.NamedCount;

/**
 * The sites a torrent carries, as OpenTorrentDialog's "sites" list shows them: one row per name,
 * in the theme's text colour when it is a valid site and in the warning colour when it is not
 * (a click opens only a valid one). The item id is the entry's index in the torrent, which the
 * click listener reads.
 */
public class ColoredListAdapter extends BaseAdapter {
	public final List<NamedCount> items;
	public final int normalColor;
	public final int invalidColor;

	public ColoredListAdapter(List<NamedCount> items, int normalColor, int invalidColor) {
		this.items = items;
		this.normalColor = normalColor;
		this.invalidColor = invalidColor;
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
		return items.get(position).count;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) view;
		NamedCount item = items.get(position);
		text.setText(item.name);
		text.setTextColor(new Site(item.name).isValidSite() ? normalColor : invalidColor);
		return view;
	}
}
