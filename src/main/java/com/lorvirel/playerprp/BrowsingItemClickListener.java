/*
 * Handles taps on the drawer list. In edit mode the tap goes to the adapter; otherwise it switches
 * the main content to the picked entry. A switch records the new content and favorite ids, hands
 * the current playback state to the new fragment, clears the fragment back stack, swaps the
 * fragment in and posts BrowsingRefreshRunnable for the follow-up UI work.
 */
package com.lorvirel.playerprp;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

final class BrowsingItemClickListener implements AdapterView.OnItemClickListener {
    final BrowsingActivity activity;

    BrowsingItemClickListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.drawerEditMode) {
            activity.listAdapter.onEditItemClick(position);
            return;
        }
        int newContentId = activity.listAdapter.getContentId(position);
        int favoriteId = activity.listAdapter.getFavoriteId(position);
        // Switch content only when a different entry was picked; otherwise just close the menu
        if (newContentId != activity.contentId
                || (favoriteId != -1 && activity.favoriteId != favoriteId)
                || (favoriteId == -1 && activity.favoriteId != -1)) {
            // A switch happens, for example, with contentId 3 unchanged when a non-favorite entry
            // (favoriteId -1) is picked while favorite 7 is shown. A null browser leaves all state
            // unchanged and returns without touching the menu.
            BrowseFragment browseFragment = BrowsingActivity.browserFor(activity, newContentId, favoriteId);
            if (browseFragment != null) {
                activity.contentId = newContentId;
                BrowsingActivity.currentContentId = activity.contentId;
                activity.favoriteId = favoriteId;
                activity.listAdapter.setSelection(position);

                activity.currentFragment = browseFragment;
                activity.currentFragment.playTracks(activity.queuePosition,
                        activity.audioId,
                        activity.albumId,
                        activity.artistId,
                        activity.artistName);
                BrowsingActivity.leaveBackStack(activity);
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so with a null name every back stack entry
                // is popped before the replace.
                activity.fragmentManager.popBackStack(null, 1);
                activity.fragmentManager.beginTransaction()
                        .replace(R.id.browsing_content, (Fragment) activity.currentFragment).commit();
                activity.handler.post(new BrowsingRefreshRunnable(this));
                return;
            }
            return;
        }
        activity.slidingMenu.c();
    }
}
