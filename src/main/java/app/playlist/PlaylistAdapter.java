/*
 * Lists playlist folders in a RecyclerView, coloring each row by its selected and enabled flags
 * and showing how many entries the folder held at construction. The context is taken from the
 * first parent in onCreateViewHolder; onBindViewHolder and resolveAttrResource then use it to turn
 * theme attributes into drawables. Each row's menu button gets an ActionClickListener of kind 0,
 * which hands that row's PathChoice to listener.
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

import java.io.File;
import java.util.HashMap;
import java.util.List;

import app.callback.DeviceCallback;
import app.model.PathChoice;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public final List<PathChoice> items;
	/**
	 * Entry count per folder, computed once; later changes on disk are not reflected.
	 */
	public final HashMap<PathChoice, Integer> itemCounts;
	public final DeviceCallback listener;
	/**
	 * Set lazily in onCreateViewHolder. Binding depends on it, which works because RecyclerView
	 * creates a holder before binding it.
	 */
	public Context context;
	
	public PlaylistAdapter(List<PathChoice> items, DeviceCallback l)
	{
		this.items = items;
		this.itemCounts = new HashMap<PathChoice, Integer>();
		for (int i = 0; i < items.size(); i++)
		{
			PathChoice item = items.get(i);
			// listFiles returns null when the path is not a readable directory; that case and an
			// empty folder both count as 0.
			File[] files = item.file.listFiles();
			if (files == null || files.length == 0)
				itemCounts.put(item, 0);
			else
				itemCounts.put(item, files.length);
		}
		this.listener = l;
	}
	
	@Override
	public int getItemCount()
	{
		return items.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		PathChoice item = items.get(position);
		((PlaylistHolder) holder).nameView.setText(item.file.getName());
		// Neither flag gives the neutral look, selected gives red whatever enabled is, and enabled
		// alone gives green.
		if (!item.selected && !item.enabled)
		{
			((PlaylistHolder) holder).container.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.playlistItemStates)));
			((PlaylistHolder) holder).menuButton.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.playlistItemMenuStates)));
		} else if (item.selected)
		{
			((PlaylistHolder) holder).container.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.torrentRedStates)));
			((PlaylistHolder) holder).menuButton.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.torrentRedMenuStates)));
		} else if (item.enabled)
		{
			((PlaylistHolder) holder).container.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.torrentGreenStates)));
			((PlaylistHolder) holder).menuButton.setBackground(
					context.getResources().getDrawable(resolveAttrResource(R.attr.torrentGreenMenuStates)));
		}
		((PlaylistHolder) holder).menuButton.setOnClickListener(new ActionClickListener(this, item));
		((PlaylistHolder) holder).countView.setText(String.valueOf(itemCounts.get(item)));
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (context == null)
			this.context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.item_playlist_list, parent, false);
		PlaylistHolder holder = new PlaylistHolder(view);
		return holder;
	}
	
	/**
	 * Resolves a theme attribute to the resource it points at, following references; context must
	 * already be set.
	 */
	public final int resolveAttrResource(int attr)
	{
		TypedValue val = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(attr, val, true);
		return val.resourceId;
	}
	
	public static class PlaylistHolder extends RecyclerView.ViewHolder
	{
		public TextView nameView;
		public RelativeLayout container;
		public Button menuButton;
		public TextView countView;
		
		public PlaylistHolder(View itemView)
		{
			super(itemView);
			nameView = itemView.findViewById(R.id.tvName);
			container = itemView.findViewById(R.id.rlContainer);
			menuButton = itemView.findViewById(R.id.btMenu);
			countView = itemView.findViewById(R.id.tvCountValue);
		}
	}
}
