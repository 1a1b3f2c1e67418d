/*
 * Completes the spinner fade that the art callbacks start: once the alpha animation ends, the bar
 * is set GONE.
 */
package com.lorvirel.playerprp.genre;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

final class ProgressHideListener implements Animator.AnimatorListener {
    final ProgressBar bar;
    final ArtGridAdapter adapter;

    ProgressHideListener(ArtGridAdapter adapter, ProgressBar bar) {
        this.adapter = adapter;
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Alpha 0 alone would leave the bar VISIBLE; the callbacks take a VISIBLE bar as the cue
        // to fade it out, so it must end as GONE.
        this.bar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
