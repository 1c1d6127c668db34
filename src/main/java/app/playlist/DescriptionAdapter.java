/*
 * Supplies the rows of a drag-and-drop grid whose item values are Long indexes into the items
 * list. Each row shows that entry's description, and a click hands the row's id to the
 * DeviceCallback.
 */
package app.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.media.library.R;

import app.callback.DeviceCallback;
import app.grid.DragGridAdapter;
import app.grid.DragGridView;
import app.grid.GridItem;
import app.model.DescriptionItem;

import java.util.ArrayList;

public class DescriptionAdapter extends DragGridAdapter<Long> {

    public final DeviceCallback listener;
    public final Context context;
    public final ArrayList<DescriptionItem> items;

    public DescriptionAdapter(DragGridView dragNDropGridView, int sid, Context context, DeviceCallback listener, ArrayList<DescriptionItem> items) {
        super(dragNDropGridView, sid, context);
        this.listener = listener;
        this.context = context;
        this.items = items;
    }

    @Override
    public View createView(GridItem<Long> params) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with a null parent, so the row is not attached here; bindView then fills its
        // text.
        return bindView(inflater.inflate(R.layout.item_list, null), params);
    }

    @Override
    public void onItemClick(View v, Object id) {
        this.listener.onItemSelected(id);
    }

    @Override
    public long getItemId(int position) {
        // The id is the Long value held in the inherited data source at that position, cast and
        // unboxed.
        return (Long) dataSource.getItems().get(position);
    }

    @Override
    public LinearLayout bindView(View convertView, GridItem<Long> params) {
        LinearLayout linear = (LinearLayout) convertView;
        TextView titleTv = (TextView) linear.findViewById(R.id.list_item_description);
        // The grid value is narrowed to int and used as a list index, so a value outside the
        // list's range makes the get below throw.
        long res = params.value.longValue();
        titleTv.setText(this.items.get((int) res).description);
        return linear;
    }
}
