package com.lorvirel.playerprp.playlist;

import android.view.View;

/**
 * Invoked when user pressed the cancel button.
 */
final class CancelClickListener implements View.OnClickListener {
    final SPLEditActivity activity;

    /**
     * Constructor of <code>CancelClickListener</code>.
     *
     * @param activity
     *            The editor activity.
     */
    CancelClickListener(SPLEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click, with the pressed view, to the editor activity's cancel handler.
        activity.splEditorCancel(v);
    }
}
