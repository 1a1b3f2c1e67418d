/*
 * Opens a cell's popup menu from its menu button. The menu is first filled as a single-selection
 * menu, with the row's unknown-genre flag. Clicks are ignored while the adapter is in multi-select
 * mode, matching the disabled button set in bindView.
 */
package com.lorvirel.playerprp.genre;

import android.support.v7.widget.PopupMenu;
import android.view.View;

/*package pkg*/ final class PopupMenuClickListener implements View.OnClickListener {
	final GenreAdapter adapter;
	final PopupMenu popupMenu;
	final ItemMenuClickListener itemHolder;

	PopupMenuClickListener(GenreAdapter adapter, PopupMenu popupMenu, ItemMenuClickListener itemHolder) {
		this.adapter = adapter;
		this.popupMenu = popupMenu;
		this.itemHolder = itemHolder;
	}

	@Override
	public final void onClick(View v) {
		if (!adapter.multiSelectMode) {
			GenreGridFragment.populateActionMenu(adapter.fragment, popupMenu.getMenu(), true, itemHolder.unknownGenre);
			popupMenu.show();
		}
	}
}
