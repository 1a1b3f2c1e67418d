/*
 * A SearchView that, when expanded, moves the activity's cast and now-playing menu items into the
 * overflow and, when collapsed, shows them on the action bar again.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.support.v7.widget.SearchView;

final class BrowsingSearchView extends SearchView {
	final BrowsingActivity activity;

	BrowsingSearchView(BrowsingActivity browsingActivity, Context context) {
		super(context);
		activity = browsingActivity;
	}

	@Override
	public final void onActionViewCollapsed() {
		super.onActionViewCollapsed();
		// Both menu items can be null, so each is checked separately.
		if (activity.castMenuItem != null)
			activity.castMenuItem.setShowAsAction(2);
		if (activity.nowPlayingMenuItem != null)
			activity.nowPlayingMenuItem.setShowAsAction(2);
	}

	@Override
	public final void onActionViewExpanded() {
		super.onActionViewExpanded();
		if (activity.castMenuItem != null)
			activity.castMenuItem.setShowAsAction(0);
		if (activity.nowPlayingMenuItem != null)
			activity.nowPlayingMenuItem.setShowAsAction(0);
	}
}
