/*
 * Sets a progress bar GONE once its fade-out finishes, so it stops taking up space in the grid
 * cell.
 */
package com.lorvirel.playerprp.album;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides a ProgressBar when its fade-out animation ends.
 */
final class ProgressHideListener implements Animator.AnimatorListener {
    private final ProgressBar bar;
    private final AlbumArtGridAdapter adapter;

    ProgressHideListener(AlbumArtGridAdapter adapter, ProgressBar bar) {
        this.adapter = adapter;
        this.bar = bar;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Only the end event acts, so a cancelled fade leaves the bar VISIBLE; getView restores
        // alpha 1 when the cell is reused.
        bar.setVisibility(View.GONE);
    }
}
