/*
 * Slide listener for the now-playing panel. It cross-fades two drawables in step with the slide
 * offset and chains help prompts through the activity's helpDialog field.
 */
package com.lorvirel.playerprp;

import android.graphics.drawable.Drawable;

import com.lorvirel.playerprp.widgets.PanelSlideListener;

final class CrossfadeListener implements PanelSlideListener {
    final MediaPlaybackActivity activity;
    final Drawable drawableFrom;
    final Drawable drawableTo;

    CrossfadeListener(MediaPlaybackActivity playbackActivity, Drawable from, Drawable to) {
        activity = playbackActivity;
        drawableFrom = from;
        drawableTo = to;
    }

    @Override
    public final void onPanelExpanded() {
        if (activity.helpDialog != null) {
            MediaPlaybackActivity.showNowPlayingListHelp(activity);
        }
    }

    @Override
    public final void onPanelSlide(float slideOffset) {
        // The two alphas always add to about 255. For example, offset 0.25 gives 63 for
        // drawableFrom and 191 for drawableTo, after the int cast truncates.
        drawableFrom.setAlpha((int) (255F * slideOffset));
        drawableTo.setAlpha((int) (255F * (1.0F - slideOffset)));
    }

    @Override
    public final void onPanelCollapsed() {
        // A pending help dialog on collapse is cleared, and the equalizer help is shown next. The
        // return skips the panelWasExpanded refresh for this collapse.
        if (activity.helpDialog != null) {
            activity.helpDialog = null;
            MediaPlaybackActivity.showEqualizerHelp(activity);
            return;
        }
        // The UI is refreshed only once after an expansion, because the flag is cleared before
        // updateUi runs.
        if (activity.panelWasExpanded) {
            MediaPlaybackActivity.clearPanelWasExpanded(activity);
            activity.updateUi();
        }
    }
}
