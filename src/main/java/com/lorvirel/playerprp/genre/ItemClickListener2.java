/*
 * A tap outside selection mode plays the genre. The fragment's cursor is moved to the tapped
 * position and its name column is read. In selection mode the tap toggles the row instead; an
 * empty selection finishes the mode, otherwise the menu and title are refreshed.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;
import android.widget.AdapterView;

/*package pkg*/ final class ItemClickListener2 implements AdapterView.OnItemClickListener {
	final GenreGridFragment fragment;

	ItemClickListener2(GenreGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
		long id)
	{
		if (fragment.actionMode == null) {
			fragment.cursor.moveToPosition(position);
			String name = fragment.cursor.getString(
				fragment.cursor.getColumnIndexOrThrow("name"));
			fragment.listener.playTrack(fragment.mode, id, name, false);
		} else {
			GenreGridFragment.toggleItemSelection(fragment, view, position, id);
			if (fragment.adapter.getSelectedCount() == 0) {
				fragment.actionMode.finish();
			} else {
				fragment.actionMode.invalidate();
				fragment.updateSelectionTitle();
			}
		}
	}
}
