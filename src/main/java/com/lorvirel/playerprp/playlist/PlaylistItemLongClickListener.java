/*
 * Starts the fragment's selection action mode on a long press of a list row and passes the press
 * on to the fragment.
 */
package com.lorvirel.playerprp.playlist;

import android.view.View;
import android.widget.AdapterView;

final class PlaylistItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final PlaylistFragment owner;
	
	PlaylistItemLongClickListener(PlaylistFragment fragment) {
		owner = fragment;
	}

		/** {@inheritDoc} */
		@Override
		public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		    // The press is ignored while a mode is active, on header rows, or when selection is
		    // off; returning false then lets other handlers see it.
		    if (owner.actionMode == null && position >= owner.headerCount && !owner.selectionDisabled) {
		        owner.actionMode = owner.activity.startSupportActionMode(owner.actionModeCallback);
		        // Subtracting headerCount makes the position relative to the adapter's rows, so
		        // with one header, list position 3 becomes 2.
		        owner.onItemLongClick(view, position - owner.headerCount, id);
		        owner.actionMode.invalidate();
		        owner.onActionModeStarted();
		        return true;
		    }
			return false;
		}
	}
