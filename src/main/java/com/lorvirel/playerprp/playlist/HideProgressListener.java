/*
 * Animator listener that hides a progress bar once an animation ends; start, repeat and cancel
 * callbacks do nothing.
 */
package com.lorvirel.playerprp.playlist;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

final class HideProgressListener implements android.animation.Animator.AnimatorListener {
    final PlaylistFragment fragment;
	final ProgressBar progressBar;

    HideProgressListener(PlaylistFragment playlistFragment, ProgressBar progress) {
        fragment = playlistFragment;
        progressBar = progress;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the bar also stops taking layout space after the
        // animation finishes.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

}
