/*
 * Starts multi-select on a long press, when no action mode is running, and selects the pressed
 * row.
 */
package com.lorvirel.playerprp.artist;

import android.view.View;
import android.widget.AdapterView;

final class ArtistItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
    final ArtistListFragment owner;

	ArtistItemLongClickListener(ArtistListFragment owner) {
        this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(final AdapterView parent,
			final View v, final int position, final long id) {
		if (owner.actionMode != null) {
			return false;
		}
		// Starting the mode runs onCreateActionMode while nothing is selected, so its tag records
		// false. After the toggle brings the count to 1, the invalidate below sees the change and
		// builds the single-item menu.
		owner.actionMode = owner.activity.startSupportActionMode(owner.actionModeCallback);
		owner.toggleSelection(v, position, id);
		owner.actionMode.invalidate();
		owner.updateMultiSelectTitle();
		return true;
	}
}
