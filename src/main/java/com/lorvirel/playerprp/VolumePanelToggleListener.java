package com.lorvirel.playerprp;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.lorvirel.playerprp.widgets.ViewFlipperWrapper;

/**
 * Slides the volume panel in or out. The button's selected state records which.
 */
final class VolumePanelToggleListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    VolumePanelToggleListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean selected = true;
        if (activity.volumeButton.isSelected()) {
            activity.volumeButton.setSelected(false);
            ViewFlipperWrapper panel1 = activity.volumePanel;
            // Type 2 is RELATIVE_TO_PARENT. When closing, the incoming view drops in from one
            // parent height above and the outgoing one leaves downward.
            TranslateAnimation inAnimation = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, -1F, 2, 0.0F);
            inAnimation.setDuration(200L);
            inAnimation.setInterpolator(new AccelerateInterpolator());
            panel1.setInAnimation(inAnimation);
            ViewFlipperWrapper panel2 = activity.volumePanel;
            TranslateAnimation outAnimation = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, 1.0F);
            outAnimation.setDuration(200L);
            outAnimation.setInterpolator(new AccelerateInterpolator());
            panel2.setOutAnimation(outAnimation);
            activity.volumePanel.showPrevious();
            selected = false;
        } else {
            activity.volumeButton.setSelected(true);
            // The seek bar spans 0..10000, so volume 7 of a maximum of 15 gives 4666. maxVolume
            // must be non-zero.
            activity.volumeSeekBar.setProgress((activity.audioManager.getStreamVolume(3) * 10000) / activity.maxVolume);
            ViewFlipperWrapper panel3 = activity.volumePanel;
            TranslateAnimation inAnimation2 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 1.0F, 2, 0.0F);
            inAnimation2.setDuration(200L);
            inAnimation2.setInterpolator(new AccelerateInterpolator());
            panel3.setInAnimation(inAnimation2);
            ViewFlipperWrapper panel4 = activity.volumePanel;
            TranslateAnimation outAnimation2 = new TranslateAnimation(2, 0.0F, 2, 0.0F, 2, 0.0F, 2, -1F);
            outAnimation2.setDuration(200L);
            outAnimation2.setInterpolator(new AccelerateInterpolator());
            panel4.setOutAnimation(outAnimation2);
            activity.volumePanel.showNext();
        }
        // True when this click opened the panel, false when it closed it.
        MediaPlaybackActivity.volumePanelShown = selected;
    }
}
