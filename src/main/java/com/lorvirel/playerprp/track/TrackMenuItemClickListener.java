/*
 * Runs a popup menu choice against one row: loads that row's track info, replaces the fragment's
 * selected ids and positions with the holder's single track, and only then calls handleActionItem,
 * returning its result.
 */
package com.lorvirel.playerprp.track;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class TrackMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	final TrackListAdapter2 adapter;
	final TrackViewHolder2 holder;

	TrackMenuItemClickListener(TrackListAdapter2 adapter, TrackViewHolder2 holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		adapter.fragment.loadSelectedTrackInfo(holder.position);
		adapter.fragment.selectedSongIds = new long[] {holder.audioId};
		adapter.fragment.selectedSongPositions = new int[] {holder.position};
		return adapter.fragment.handleActionItem(item.getItemId());
	}
}
