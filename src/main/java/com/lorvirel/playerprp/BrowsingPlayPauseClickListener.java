/*
 * Toggles playback from the play/pause button, using the button's selected state as the requested
 * action.
 */
package com.lorvirel.playerprp;

import android.util.Log;
import android.view.View;

final class BrowsingPlayPauseClickListener implements View.OnClickListener {
    final BrowsingActivity activity;

    BrowsingPlayPauseClickListener(BrowsingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (view.isSelected()) {
                MusicUtils.service.play();
            }  else {
                MusicUtils.service.pause();
            }
        }
        catch (Exception ex) {
            // The log text is picked before the toggle below, so it names the action that failed.
            Log.e("BrowsingActivity",
                    view.isSelected() ?  "Failed to play: " : "Failed to pause: ", ex);
        }
        // The selection flips even when the service call failed.
        view.setSelected(!view.isSelected());
    }
}
