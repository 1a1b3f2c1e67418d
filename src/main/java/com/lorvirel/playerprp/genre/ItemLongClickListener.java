/*
 * A long press starts selection mode only when none is active; otherwise it returns false and
 * leaves the event unconsumed. The pressed row is toggled after the mode starts, and the
 * invalidate then rebuilds the menu for one selection.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;
import android.widget.AdapterView;

/*package pkg*/ final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final GenreGridFragment fragment;

	ItemLongClickListener(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, final View view,
		final int position, final long id)
	{
		if (fragment.actionMode == null) {
			fragment.actionMode = fragment.activity.startSupportActionMode(fragment.actionModeCallback);
		} else {
			return false;
		}
		GenreGridFragment.toggleItemSelection(fragment, view, position, id);
		fragment.actionMode.invalidate();
		fragment.updateSelectionTitle();
		return true;
	}
}
