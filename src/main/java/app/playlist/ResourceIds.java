package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.media.library.R;
import com.media.library.models.TorrentFile;

import java.util.List;

/**
 * OpenTorrentDialog's list of a torrent's files: one checkbox row per file, ticked when the file
 * is selected. Files already in the cache folder (exist) take the highlight colour.
 */
public class ResourceIds extends BaseAdapter {
	public final List<TorrentFile> files;
	public final int defaultColor;
	public final int existColor;

	public ResourceIds(List<TorrentFile> files, int defaultColor, int existColor) {
		this.files = files;
		this.defaultColor = defaultColor;
		this.existColor = existColor;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_torrent_file_select, parent, false);
		}
		final TorrentFile file = files.get(position);
		CheckBox checkBox = (CheckBox) view;
		// The listener is dropped before setChecked, so a recycled row does not write into the
		// file it showed before.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(file.getFilePath());
		checkBox.setChecked(file.isSelected());
		checkBox.setTextColor(file.isExist() ? existColor : defaultColor);
		checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton button, boolean checked) {
				file.setSelected(checked);
			}
		});
		return view;
	}
}
