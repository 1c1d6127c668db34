/*
 * Backs a ListView in one of three modes fixed at construction. Mode 0 shows plain NamedCount
 * names, and mode 1 shows MenuEntry titles with an optional check box. Mode 2 builds a main menu
 * in which each MenuEntry's type picks a title row, a checked row or a non-clickable divider. Most
 * overrides switch on mode, and modes other than 0 require the list to hold MenuEntry objects.
 */
package app.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.media.library.R;

import java.util.List;

import model.MenuEntry;
import app.model.NamedCount;

public class MenuListAdapter extends BaseAdapter
{
	/**
	 * getView sends every value other than 0 and 1 to the main-menu branch, while the view-type
	 * and enablement overrides treat only 2 specially.
	 */
	public final int mode;
	public final List<NamedCount> items;

	public MenuListAdapter(List items_, int type)
	{
		mode = type;
		items = items_;
	}

	/**
	 * Returns the position itself, boxed, in every mode; getItem returns this, so callers get the
	 * index rather than the item.
	 */
	public Integer boxPosition(int position)
	{
		switch (mode)
		{
			case 0:
				return position;
			case 1:
				return position;
			default:
				return position;
		}
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids come from each item's count in mode 0 and from MenuEntry.id otherwise. Counts may
		// repeat, so stable ids are declared only outside mode 0, where ids must be unique.
		return mode != 0;
	}

	@Override
	public int getCount()
	{
		switch (mode)
		{
			case 0:
				return items.size();
			case 1:
				return items.size();
			default:
				return items.size();
		}
	}

	@Override
	public Object getItem(int position)
	{
		switch (mode)
		{
			case 0:
				return boxPosition(position);
			case 1:
				return boxPosition(position);
			default:
				return boxPosition(position);
		}
	}

	@Override
	public long getItemId(int position)
	{
		switch (mode)
		{
			case 0:
				return (long) items.get(position).count;
			case 1:
				return (long) ((MenuEntry)items.get(position)).id;
			default:
				return (long) ((MenuEntry)items.get(position)).id;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (mode)
		{
			case 0:
			{
				if (convertView == null)
				{
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					// The layout's root is cast straight to TextView when the name is set.
					convertView = inflater.inflate(R.layout.item_simple_list_bg, null);
				}
				((TextView) convertView).setText(items.get(position).name);
				return convertView;
			}
			case 1:
			{
				if (convertView == null)
				{
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					convertView = inflater.inflate(R.layout.item_list_bg, null);
				}
				MenuEntry item = (MenuEntry)items.get(position);
				((TextView) convertView.findViewById(com.media.library.R.id.tvText)).setText(item.title);
				// Hides the box for type 0 and shows it otherwise. Both paths set visibility
				// because in this mode a recycled row may carry the other state.
				if (item.type == 0)
				{
					((CheckBox) convertView.findViewById(com.media.library.R.id.cbCheck)).setVisibility(View.GONE);
				}
				else
				{
					CheckBox cb = convertView.findViewById(com.media.library.R.id.cbCheck);
					cb.setChecked(item.checked);
					cb.setVisibility(View.VISIBLE);
				}
				return convertView;
			}
			default:
			{
				final Context context = parent.getContext();
				if (convertView == null)
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(com.media.library.R.layout.item_main_menu, null);
				}
				MenuEntry item = (MenuEntry)items.get(position);

				// Type 0 sets only the title, and type 1 also shows and sets the check box. Any
				// other type discards convertView and inflates a new divider on every call.
				if (item.type == 0)
				{
					((TextView) convertView.findViewById(com.media.library.R.id.tvTitle)).setText(((MenuEntry)items.get(position)).title);
				}
				else if (item.type == 1)
				{
					((TextView) convertView.findViewById(com.media.library.R.id.tvTitle)).setText(((MenuEntry)items.get(position)).title);
					CheckBox cb = convertView.findViewById(com.media.library.R.id.cbCheck);
					cb.setChecked(item.checked);
					cb.setVisibility(View.VISIBLE);
				}
				else
				{
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(com.media.library.R.layout.item_menu_divider_vector, null);
				}
				return convertView;
			}
		}
	}

	@Override
	public int getViewTypeCount()
	{
		switch (mode)
		{
			case 2:
				// Four view types let getItemViewType return the MenuEntry type directly. Types
				// must stay within 0 to 3, because ListView requires view types below
				// getViewTypeCount.
				return 4;
			default:
				return super.getViewTypeCount();
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		switch (mode)
		{
			case 2:
				return ((MenuEntry)items.get(position)).type;
			default:
				return super.getItemViewType(position);
		}
	}

	@Override
	public boolean isEnabled(int position)
	{
		switch (mode)
		{
			case 2:
				// Only types 0 and 1 can be clicked, so dividers ignore taps. areAllItemsEnabled
				// returns false in this mode so that ListView checks each row.
				return ((MenuEntry)items.get(position)).type <= 1;
			default:
				return super.isEnabled(position);
		}
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		switch (mode)
		{
			case 2:
				return false;
			default:
				return super.areAllItemsEnabled();
		}
	}
}
