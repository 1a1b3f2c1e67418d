package com.lorvirel.playerprp;

import android.view.View;

/**
 * Flips edit mode. The flag, the button and the adapter are kept in step.
 */
final class BrowsingSelectModeToggleListener implements View.OnClickListener {
    final BrowsingActivity activity;

    BrowsingSelectModeToggleListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.pendingRestore = (!activity.pendingRestore);
        activity.editSlidingButton.setSelected(activity.pendingRestore);
        activity.listAdapter.setEditMode(activity.pendingRestore);
    }
}
