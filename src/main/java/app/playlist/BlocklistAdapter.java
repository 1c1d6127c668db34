/*
 * Binds a list of NamedFlag items to checkbox rows, one row per item, with the row position used
 * as the item id. Each row's check state mirrors the item's expanded field, and a
 * CheckChangeListener writes changes back into that same item, so the list is state shared between
 * the view and whoever owns it. The text color comes from three colors passed in at construction,
 * picked by the item's selected and enabled flags.
 */
package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.media.library.R;

import java.util.List;

import app.model.NamedFlag;

public class BlocklistAdapter extends BaseAdapter {

    public final int defaultColor;
    public final int enabledColor;

    public final int selectedColor;

    /**
     * Held by reference, not copied, so changes made by the owner show up in rows rebound after
     * the adapter is notified.
     */
    public final List<NamedFlag> items;

    public BlocklistAdapter(List<NamedFlag> list, int defaultColor, int enabledColor, int selectedColor) {
        this.items = list;
        this.defaultColor = defaultColor;
        this.enabledColor = enabledColor;
        this.selectedColor = selectedColor;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The inflated layout's root must itself be a CheckBox, because the view is cast
            // directly below; recycled views are reused as they are.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_torrent_file_select, null);
        }
        NamedFlag namedFlag = this.items.get(i);
        CheckBox checkBox = (CheckBox) view;
        checkBox.setText(namedFlag.key);
        // The listener is swapped before setChecked, so setting the state of a recycled row writes
        // into this row's item and not the previous one; setting the item's own value back into it
        // leaves it unchanged.
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(namedFlag));
        checkBox.setChecked(namedFlag.expanded);
        // selected takes priority over enabled; an item with both flags set gets selectedColor.
        if (namedFlag.selected) {
            checkBox.setTextColor(this.selectedColor);
        } else if (namedFlag.enabled) {
            checkBox.setTextColor(this.enabledColor);
        } else {
            checkBox.setTextColor(this.defaultColor);
        }
        return view;
    }
}
