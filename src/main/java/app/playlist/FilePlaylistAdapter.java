/*
 * Shows playlist files in a RecyclerView with each file's name and an entry count read once at
 * construction. Counts are kept in entryCounts, keyed by File. Each bound row gets two
 * FileClickListener objects: kind 0 on the row body for selecting and kind 1 on the menu button
 * for removing.
 */
package app.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.library.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import app.callback.DeviceCallback;
import app.util.GeneralUtils;

public class FilePlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public File[] files;
	public HashMap<File, Integer> entryCounts;
	public final DeviceCallback selectListener;
	public final DeviceCallback removeListener;
	
	public FilePlaylistAdapter(File[] files, DeviceCallback selectListener, DeviceCallback removeListener)
	{
		this.files = files;
		this.entryCounts = new HashMap<File, Integer>();
		for (int i = 0; i < files.length; i++)
			try
			{
				// The entry count is the number of "#EXTINF" markers. For example, "h#EXTINF
				// a#EXTINF b" splits into 3 tokens, giving 2; an empty file or one without markers
				// gives 0. Every file is read in full inside the constructor.
				String content = GeneralUtils.readStringFromStream(new FileInputStream(files[i]), true);
				String tokens[] = content.split("#EXTINF");
				this.entryCounts.put(files[i], tokens.length - 1);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		this.selectListener = selectListener;
		this.removeListener = removeListener;
	}
	
	@Override
	public int getItemCount()
	{
		return files.length;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// getItemCount reads files.length at call time, and the field is not final, so replacing
		// the array changes what is shown on the next layout.
		File file = files[position];
		((FilePlaylistHolder) holder).nameView.setText(file.getName());
		((FilePlaylistHolder) holder).container.setOnClickListener(new FileClickListener(this, file, 0));
		((FilePlaylistHolder) holder).menuButton.setOnClickListener(new FileClickListener(this, file, 1));
		((FilePlaylistHolder) holder).countView.setText(entryCounts.get(file) != null ? String.valueOf(entryCounts.get(file)) : "");
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_playlist_list, parent, false);
		FilePlaylistHolder holder = new FilePlaylistHolder(view);
		return holder;
	}
	
	public static class FilePlaylistHolder extends RecyclerView.ViewHolder
	{
		public TextView nameView;
		public RelativeLayout container;
		public Button menuButton;
		public TextView countView;
		
		public FilePlaylistHolder(View itemView)
		{
			super(itemView);
			nameView = itemView.findViewById(R.id.tvName);
			container = itemView.findViewById(R.id.rlContainer);
			menuButton = itemView.findViewById(R.id.btMenu);
			countView = itemView.findViewById(R.id.tvCountValue);
		}
	}
}
