/*
 * Click handler that flips drawer edit mode and pushes the new flag to both the edit button's
 * selected state and the list adapter, so the three stay in step.
 */
package com.lorvirel.playerprp;

import android.view.View;

final class BrowsingSelectModeToggleListener implements View.OnClickListener {
    final BrowsingActivity activity;

    BrowsingSelectModeToggleListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.drawerEditMode = (!activity.drawerEditMode);
        activity.editSlidingButton.setSelected(activity.drawerEditMode);
        activity.listAdapter.setEditMode(activity.drawerEditMode);
    }
}
