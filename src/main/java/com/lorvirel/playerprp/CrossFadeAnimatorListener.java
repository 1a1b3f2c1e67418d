/*
 * Cleans up after the cross-fade started by CrossFadeRunnable: when nextImageView's fade ends,
 * that view is set to GONE and its bitmap cleared, so it no longer holds the image.
 */
package com.lorvirel.playerprp;

import android.animation.Animator;
import android.view.View;

final class CrossFadeAnimatorListener implements Animator.AnimatorListener {
  final CrossFadeRunnable parent;

  CrossFadeAnimatorListener(CrossFadeRunnable parent) {
    this.parent = parent;
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    // Do nothing
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    parent.nextImageView.setVisibility(View.GONE);
    parent.nextImageView.setImageBitmap(null);
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
    // Do nothing
  }

  @Override
  public final void onAnimationStart(Animator animator) {
    // Do nothing
  }
}
