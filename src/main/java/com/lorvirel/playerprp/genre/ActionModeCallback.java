/*
 * Drives the contextual action bar for selecting several genres in the grid. Long and short clicks
 * start, invalidate or finish the mode, and each invalidate re-runs updateMenu. Menu clicks copy
 * the adapter's selection into the fragment and pass the item to the fragment's shared handler.
 * Ending the mode clears the selection and nulls fragment.actionMode, so taps play genres again.
 */
package com.lorvirel.playerprp.genre;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

/*package pkg*/ final class ActionModeCallback implements ActionMode.Callback {
	final GenreGridFragment fragment;

	ActionModeCallback(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// With nothing selected there is nothing to act on, so a warning toast is shown and the
		// click is reported as unhandled.
		if (fragment.adapter.getSelectedCount() == 0) {
			Toast.makeText(fragment.activity,
				fragment.getResources().getString(R.string.multiselect_warning_genre),
				Toast.LENGTH_SHORT).show();
			return false;
		}
		// Selection is copied into the fragment before handleActionItem, as ItemMenuClickListener
		// does for a single row.
		fragment.selectedPositions = fragment.adapter.getSelectedPositions();
		fragment.selectedIds = fragment.adapter.getSelectedIds();
		return GenreGridFragment.handleActionItem(fragment, item);
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// This runs before the long-pressed row is toggled, so the count is 0 and the multi-select
		// menu is built. The invalidate that follows, with a count of 1, rebuilds it as
		// single-select.
		updateMenu(mode, menu);
		fragment.adapter.setSelectionMode(true);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		fragment.adapter.setSelectionMode(false);
		// ItemClickListener2 and ItemLongClickListener test this field for null to tell whether
		// selection mode is active.
		fragment.actionMode = null;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return updateMenu(mode, menu);
	}

	private boolean updateMenu(ActionMode mode, Menu menu) {
		boolean singleSelect = (fragment.adapter.getSelectedCount() == 1);
		Boolean currentMode = Boolean.valueOf(singleSelect);
		// The mode's tag holds the single/multi flag the menu was last built for, and is null
		// before the first build. Example: going from 1 to 2 selected compares false with true and
		// rebuilds; going from 2 to 3 compares false with false and returns false, leaving the
		// menu as it is.
		Boolean lastMode = (Boolean)mode.getTag();
		if (currentMode.equals(lastMode)) {
			return false;
		}
		boolean unknownGenre = false;
		if (singleSelect) {
			GenreGridFragment.setSelectedGenre(fragment, fragment.adapter.getFirstSelectedPosition());
			// setSelectedGenre runs first, so the unknown check reads the name of the one selected
			// row.
			unknownGenre = MusicUtils.isUnknown(fragment.selectedGenreName);
		}
		GenreGridFragment.populateActionMenu(fragment, menu, singleSelect, unknownGenre);
		mode.setTag(currentMode);
		return true;
	}
}
