/*
 * Click listener that swaps the volume panel in and out of a ViewAnimator with 200 ms slide
 * animations. volumeButton's selected state marks whether the panel is open. Before the panel
 * opens, the seek bar is loaded from the current music stream volume on a 0 to 10000 scale. The
 * static volumePanelShown keeps the new state.
 */
package com.lorvirel.playerprp;

import android.media.AudioManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class VolumePanelToggleListener implements View.OnClickListener {
    final MediaPlaybackActivity activity;

    VolumePanelToggleListener(MediaPlaybackActivity playbackActivity) {
        activity = playbackActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean selected = true;
        // The button is selected while the panel is open, so this branch closes it and goes back
        // to the previous child.
        if (activity.volumeButton.isSelected()) {
            activity.volumeButton.setSelected(false);
            // When closing, the incoming view drops in from one parent height above and the
            // outgoing one leaves downward.
            TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1F, Animation.RELATIVE_TO_PARENT, 0.0F);
            inAnimation.setDuration(200L);
            inAnimation.setInterpolator(new AccelerateInterpolator());
            activity.volumePanel.setInAnimation(inAnimation);
            TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
            outAnimation.setDuration(200L);
            outAnimation.setInterpolator(new AccelerateInterpolator());
            activity.volumePanel.setOutAnimation(outAnimation);
            activity.volumePanel.showPrevious();
            selected = false;
        } else {
            activity.volumeButton.setSelected(true);
            // The volume is scaled to 0 to 10000 before the panel appears. For example, volume 7
            // of a maximum of 15 gives 70000 / 15 = 4666.
            activity.volumeSeekBar.setProgress((activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10000) / activity.maxVolume);
            // When opening, the incoming view rises from one parent height below, and the outgoing
            // view leaves upward.
            TranslateAnimation inAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
            inAnimation2.setDuration(200L);
            inAnimation2.setInterpolator(new AccelerateInterpolator());
            activity.volumePanel.setInAnimation(inAnimation2);
            TranslateAnimation outAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -1F);
            outAnimation2.setDuration(200L);
            outAnimation2.setInterpolator(new AccelerateInterpolator());
            activity.volumePanel.setOutAnimation(outAnimation2);
            activity.volumePanel.showNext();
        }
        // The field is static, so it holds the panel state across activity instances.
        MediaPlaybackActivity.volumePanelShown = selected;
    }
}
