package com.lorvirel.playerprp.playlist;

import android.view.View;

/**
 * Invoked when user pressed the save button.
 */
final class SaveClickListener implements View.OnClickListener {
    final SPLEditActivity activity;

    /**
     * Constructor of <code>SaveClickListener</code>.
     *
     * @param activity
     *            The editor activity.
     */
    SaveClickListener(SPLEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the click, with the pressed view, to the editor activity's save handler.
        activity.splEditorSave(v);
    }
}
