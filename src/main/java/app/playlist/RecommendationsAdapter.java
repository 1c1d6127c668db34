package app.playlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import app.model.StringPair;

/**
 * Rows of AddRecommendationsDialog: one check box per recommendation, showing its name and URL and
 * writing its state into the pair's enabled flag.
 */
public final class RecommendationsAdapter extends BaseAdapter {
    public static final int DEFAULT_INDEX = 0;
    public final ArrayList<StringPair> items;

    public RecommendationsAdapter(ArrayList<StringPair> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StringPair getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(parent.getContext());
        StringPair pair = items.get(position);
        // The old listener is dropped first, so setting the state of a reused row changes no pair.
        row.setOnCheckedChangeListener(null);
        row.setText(pair.name + "\n" + pair.path);
        row.setChecked(pair.enabled);
        row.setOnCheckedChangeListener(new CheckChangeListener(pair));
        return row;
    }
}
