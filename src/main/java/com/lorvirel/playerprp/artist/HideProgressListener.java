/*
 * Hides a progress bar by setting it GONE when the animator it listens to reports its end.
 */
package com.lorvirel.playerprp.artist;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Animation listener that hides the progress bar when the animation ends.
 */
final class HideProgressListener implements Animator.AnimatorListener {
  final ArtPickerAdapter owner;
  final ProgressBar progressBar;

  HideProgressListener(final ArtPickerAdapter artPickerAdapter, ProgressBar progressBar) {
    owner = artPickerAdapter;
    this.progressBar = progressBar;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    // Ignore.
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Setting GONE also frees the bar's layout space; the other callbacks do nothing.
    progressBar.setVisibility(View.GONE);
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
    // Ignore.
  }

  @Override
  public void onAnimationStart(Animator animation) {
    // Ignore.
  }
}
