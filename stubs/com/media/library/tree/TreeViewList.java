package com.media.library.tree;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for the tree-view list library's TreeViewList (not served by any registry): a ListView whose
 * row clicks go to its item handler, the one member that the app's ClickDispatcher uses.
 */
public class TreeViewList extends ListView {

	public interface ItemHandler {
		void handleItemClick(View view, Object tag);
	}

	public ItemHandler itemHandler;

	public TreeViewList(Context context) {
		super(context);
	}
}
