package com.lorvirel.playerprp.playlist;

import android.view.View;

/**
 * Invoked when user pressed the remove rule button.
 */
final class IndexClickListener implements View.OnClickListener {
    final SPLEditActivity activity;
    final int index;

    /**
     * Constructor of <code>IndexClickListener</code>.
     *
     * @param activity
     *            The editor activity
     * @param index
     *            The index of the rule to remove
     */
    IndexClickListener(SPLEditActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // index is captured at construction and never updated, so it must still match the rule's
        // position when clicked.
        activity.splEditorRemoveRule(index);
    }
}
