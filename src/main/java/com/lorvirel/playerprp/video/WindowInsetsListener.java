/*
 * Copies the system window insets into two layout parameter objects as margins. The top parameters
 * get the top and right insets, and the bottom parameters get the bottom and right insets, so the
 * two overlays stay clear of the system bars; the left inset is never applied.
 */
package com.lorvirel.playerprp.video;

import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Adjusts layout margins when window insets are applied,
 * so overlay controls don't overlap with system bars.
 */
final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    final VideoPlayerActivity activity;
    final FrameLayout.LayoutParams topLayoutParams;
    final FrameLayout.LayoutParams bottomLayoutParams;

    WindowInsetsListener(VideoPlayerActivity activity,
            FrameLayout.LayoutParams topLayoutParams,
            FrameLayout.LayoutParams bottomLayoutParams) {
        this.activity = activity;
        this.topLayoutParams = topLayoutParams;
        this.bottomLayoutParams = bottomLayoutParams;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // The margins are written in place on the objects passed to the constructor, and no
        // setLayoutParams call is made here.
        int top = insets.getSystemWindowInsetTop();
        int right = insets.getSystemWindowInsetRight();
        int bottom = insets.getSystemWindowInsetBottom();
        topLayoutParams.topMargin = top;
        topLayoutParams.rightMargin = right;
        bottomLayoutParams.rightMargin = right;
        bottomLayoutParams.bottomMargin = bottom;
        // The insets go back unaltered, so this listener consumes none of them.
        return insets;
    }
}
