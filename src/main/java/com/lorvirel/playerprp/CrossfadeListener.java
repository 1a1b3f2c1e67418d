package com.lorvirel.playerprp;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.widgets.PanelSlideListener;

/**
 * Cross-fades two drawables as the panel slides, and shows or dismisses the help dialog on expand
 * and collapse.
 */
final class CrossfadeListener implements PanelSlideListener {
    final MediaPlaybackActivity activity;
    final Drawable drawableFrom;
    final Drawable drawableTo;

    CrossfadeListener(MediaPlaybackActivity playbackActivity, Drawable drawable, Drawable drawable1) {
        activity = playbackActivity;
        drawableFrom = drawable;
        drawableTo = drawable1;
    }

    @Override
    public final void onPanelExpanded() {
        if (activity.helpDialog != null) {
            MediaPlaybackActivity.showNowPlayingListHelp(activity);
        }
    }

    @Override
    public final void onPanelSlide(float f) {
        // Maps offset 0..1 to alpha 0..255. An offset of 0.5 gives 127 to each, since the cast
        // truncates.
        drawableFrom.setAlpha((int) (255F * f));
        drawableTo.setAlpha((int) (255F * (1.0F - f)));
    }

    @Override
    public final void onPanelCollapsed() {
        // Cleared before dismissal. The return skips hiding the panel on this collapse.
        if (activity.helpDialog != null) {
            activity.helpDialog = null;
            MediaPlaybackActivity.showEqualizerHelp(activity);
            return;
        }
        if (activity.panelWasExpanded) {
            MediaPlaybackActivity.clearPanelWasExpanded(activity);
            activity.updateUi();
        }
    }
}
