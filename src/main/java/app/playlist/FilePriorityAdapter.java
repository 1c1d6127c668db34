/*
 * Binds a list of SizedItem entries to rows that show a name, a size with a localized suffix and a
 * priority spinner. Each spinner writes the chosen label index back into the item's position
 * field, so the list passed in holds the user's choices and can be read once editing ends.
 * Directory names are drawn in the highlight color and other names in the normal color. Tapping a
 * name opens that row's spinner through ViewClickHandler.
 */
package app.playlist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.SizedItem;

import com.media.library.R;

import java.util.List;

public class FilePriorityAdapter extends android.widget.BaseAdapter {

    public final Context context;
    public List<SizedItem> files;
    /**
     * The spinner index is what gets stored in SizedItem.position, so this order is the stored
     * scale: 0 is "Ignore" and 4 is "Max".
     */
    public final String[] priorityLabels = { "Ignore", "Low", "Normal", "High", "Max" };
    public final String sizeSuffix;
    public int normalColor;
    public int highlightColor;

    public FilePriorityAdapter(Context ctx, List<SizedItem> filesIn, int normal, int highlight) {
        normalColor = normal;
        highlightColor = highlight;
        files = filesIn;
        context = ctx;
        // Built once with a leading space so getView can append it straight to each item's
        // sizeText.
        sizeSuffix = " " + context.getResources().getString(R.string.mbyte);
    }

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

        if(null == v) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.item_torrent_file_priority, null);
        }

        SizedItem item = files.get(p);
        TextView name = (TextView) v.findViewById(R.id.tvName);
        name.setText(item.name);

        if(item.directory) {
            name.setTextColor(highlightColor);
        }
        else {
            name.setTextColor(normalColor);
        }

        TextView size = (TextView) v.findViewById(R.id.tvSizeValue);
        size.setText(item.sizeText + sizeSuffix);

       	// The same ViewClickHandler type is used elsewhere for dialogs; this constructor makes a
       	// tap on the name act as a tap on the spinner.
       	Spinner prioritySpinner = (Spinner) v.findViewById(R.id.spPriority);
        name.setOnClickListener(new ViewClickHandler(prioritySpinner));

        // A fresh label adapter is set on every bind, including on recycled rows.
        ArrayAdapter<String> prAdapter = new ArrayAdapter<>(context, R.layout.item_simple_list, priorityLabels);
        prAdapter.setDropDownViewResource(R.layout.item_simple_list_bg);
        prioritySpinner.setAdapter(prAdapter);

        prioritySpinner.getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        // item.position must be within 0 to 4, because it indexes the five labels.
        prioritySpinner.setSelection(item.position);
       	// Replacing the listener on each bind makes selections on a recycled row update the item
       	// now bound to it, not the previous one.
       	prioritySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                item.position = position;
            }

       	    @Override
            public void onNothingSelected(AdapterView<?> parent) { }
       	});

        return v;
    }
}
