/*
 * Opens a row's popup menu from its badge: fills it through the fragment's buildActionModeMenu
 * with the holder's hasArtist flag, then shows it; clicks are ignored while the adapter's
 * selection mode is active.
 */
package com.lorvirel.playerprp.track;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.PopupMenu;

final class TrackMenuClickListener implements View.OnClickListener {
	final TrackListAdapter2 adapter;
	final PopupMenu menu;
	final TrackViewHolder2 holder;

	TrackMenuClickListener(TrackListAdapter2 adapter, PopupMenu menu, TrackViewHolder2 holder) {
		this.adapter = adapter;
		this.menu = menu;
		this.holder = holder;
	}

	@TargetApi(11)
	@Override
	public void onClick(View v) {
		if (!adapter.selectionActive) {
			adapter.fragment.buildActionModeMenu(menu.getMenu(), true, holder.hasArtist);
			menu.show();
		}
	}
}
