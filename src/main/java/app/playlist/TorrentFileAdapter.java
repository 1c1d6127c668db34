/*
 * Lists playlist files from FileOption entries in a RecyclerView. Each row shows the file's name,
 * turns green when the option is recursive, and shows an entry count read once at construction.
 * Each bound row gets a TorrentFileClickListener of kind 0 on its body, which reports the path to
 * selectListener, and one of kind 1 on its menu button, which reports it to removeListener. The
 * context is captured in onCreateViewHolder and used for theme lookups while binding.
 */
package app.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.media.library.R;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import app.callback.DeviceCallback;
import app.model.FileOption;
import app.util.GeneralUtils;

public class TorrentFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public List<FileOption> items;
	/**
	 * Number of "#EXTINF" markers per file; for example, two markers split into three tokens, so 2
	 * is stored. Files that fail to read have no entry.
	 */
	public HashMap<FileOption, Integer> itemCounts;
	public final DeviceCallback selectListener;
	public final DeviceCallback removeListener;
	/**
	 * Taken from the first parent in onCreateViewHolder; onBindViewHolder and resolveAttrResource
	 * need it set.
	 */
	public Context context;
	
	public TorrentFileAdapter(List<FileOption> items, DeviceCallback selectListener, DeviceCallback removeListener)
	{
		this.items = items;
		this.itemCounts = new HashMap<FileOption, Integer>();
		for (int i = 0; i < items.size(); i++)
		{
			try
			{
				FileOption item = items.get(i);
				String content = GeneralUtils.readStringFromStream(new FileInputStream(item.file), true);
				String tokens[] = content.split("#EXTINF");
				itemCounts.put(item, tokens.length - 1);
			} catch (Exception e)
			{
				
			}
		}
		this.selectListener = selectListener;
		this.removeListener = removeListener;
	}
	
	@Override
	public int getItemCount()
	{
		return items.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		FileOption item = items.get(position);
		((TorrentFileAdapter.TorrentFileHolder) holder).nameView.setText(item.file.getName());
		// Recursive options use the green state drawables; all others use the neutral playlist
		// ones.
		if (item.recursive)
		{
			((TorrentFileHolder) holder).container.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.torrentGreenStates)));
			((TorrentFileHolder) holder).menuButton.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.torrentGreenMenuStates)));
		} else
		{
			((TorrentFileHolder) holder).container.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.playlistItemStates)));
			((TorrentFileHolder) holder).menuButton.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.playlistItemMenuStates)));
		}
		((TorrentFileHolder) holder).container.setOnClickListener(new TorrentFileClickListener(this, item, 0));
		((TorrentFileHolder) holder).menuButton.setOnClickListener(new TorrentFileClickListener(this, item, 1));
		((TorrentFileHolder) holder).countView.setText(itemCounts.get(item) != null ? String.valueOf(itemCounts.get(item)) : "");
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (context == null)
			this.context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_playlist_list, parent, false);
		TorrentFileHolder holder = new TorrentFileHolder(view);
		return holder;
	}
	
	/**
	 * Returns the resource id that a theme attribute resolves to, following references.
	 */
	public final int resolveAttrResource(int attr)
	{
		TypedValue val = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(attr, val, true);
		return val.resourceId;
	}
	
	public static class TorrentFileHolder extends RecyclerView.ViewHolder
	{
		public TextView nameView;
		public RelativeLayout container;
		public Button menuButton;
		public TextView countView;
		
		public TorrentFileHolder(View itemView)
		{
			super(itemView);
			nameView = itemView.findViewById(R.id.tvName);
			container = itemView.findViewById(R.id.rlContainer);
			menuButton = itemView.findViewById(R.id.btMenu);
			countView = itemView.findViewById(R.id.tvCountValue);
		}
	}
}
