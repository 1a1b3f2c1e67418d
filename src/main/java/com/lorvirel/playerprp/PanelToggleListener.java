/*
 * Click listener that swaps the now-playing panel with the pager, or with the album art when there
 * is no pager, by cross-fading their alpha over shortAnimTime. nowPlayingHidden records which side
 * is shown. PanelAnimatorListener hides the faded view and clears the flag only when the fade-out
 * ends.
 */
package com.lorvirel.playerprp;

import android.view.View;

final class PanelToggleListener implements android.view.View.OnClickListener {
    final MediaPlaybackActivity activity;

    PanelToggleListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onClick(View view) {
        View fadedView;
        // The pager, when present, is the one faded.
        if (activity.viewPager != null) {
            fadedView = activity.viewPager;
        } else {
            fadedView = activity.albumArtView;
        }
        if (activity.nowPlayingHidden) {
            // setListener(null) removes any PanelAnimatorListener left on this animator from an
            // earlier fade. Without it, that listener would hide the view again at the end of this
            // fade.
            activity.nowPlayingPanel.animate().alpha(1.0F).setDuration(activity.shortAnimTime).setListener(null);
            fadedView.animate().alpha(0.0F).setDuration(activity.shortAnimTime).setListener(new PanelAnimatorListener(this, fadedView));
            activity.nowPlayingButton.setSelected(true);
            return;
        } else {
            activity.nowPlayingPanel.animate().alpha(0.0F).setDuration(activity.shortAnimTime).setListener(null);
            // The view is made visible before fading in, because the earlier fade-out left it
            // GONE.
            fadedView.setVisibility(View.VISIBLE);
            fadedView.animate().alpha(1.0F).setDuration(activity.shortAnimTime).setListener(null);
            // The flag flips at once here, whereas the other branch clears it only when the
            // animation ends.
            activity.nowPlayingHidden = true;
            activity.nowPlayingButton.setSelected(false);
            return;
        }
    }
}
