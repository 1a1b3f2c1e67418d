/*
 * Handles the per-cell popup menu. bindView keeps the row fields current for the recycled view. A
 * click makes that row the fragment's single selection and dispatches through handleActionItem,
 * the same path the action mode uses.
 */
package com.lorvirel.playerprp.genre;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

/*package pkg*/ final class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
	final GenreGridFragment fragment;
	long genreId;
	String genre;
	int position;
	boolean unknownGenre;

	ItemMenuClickListener(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		fragment.selectedGenreId = genreId;
		fragment.selectedGenreName = genre;
		fragment.selectedIds = new long[]{ this.genreId };
		fragment.selectedPositions = new int[]{ this.position };
		return GenreGridFragment.handleActionItem(fragment, item);
	}
}
