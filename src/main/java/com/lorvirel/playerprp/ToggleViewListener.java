package com.lorvirel.playerprp;

import android.view.View;

/**
 * Click listener that hides the quick actions, whichever view was clicked.
 */
final class ToggleViewListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    ToggleViewListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onClick(View view) {
        MediaPlaybackActivity.hideQuickActions(activity);
    }
}
