package com.lorvirel.playerprp.video;

import android.view.View;

/**
 * Handles system UI visibility changes: when the fullscreen flag is
 * cleared, restores the layout flags and posts the activity's runnable.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final VideoPlayerActivity activity;

    SystemUiVisibilityListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Acts only once the fullscreen flag has been cleared, such as when the system bars are
        // brought back.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Posting runs the activity's runnable on a later pass of the decor view's message
            // loop, after the new flags are set.
            decorView.post(activity.decorRunnable);
        }
    }
}
