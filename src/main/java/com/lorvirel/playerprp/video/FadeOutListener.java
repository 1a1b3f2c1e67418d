/*
 * Hides a row's progress bar with GONE when the fade-out started by VideoArtTask finishes. Cancel,
 * repeat and start events do nothing.
 */
package com.lorvirel.playerprp.video;

import android.animation.Animator;
import android.view.View;

final class FadeOutListener implements Animator.AnimatorListener {
  final VideoArtTask task;

  final VideoItemHolder holder;

  FadeOutListener(VideoArtTask task, VideoItemHolder holder) {
    this.task = task;
    this.holder = holder;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    holder.progress.setVisibility(View.GONE);
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
  }

  @Override
  public final void onAnimationStart(Animator animation) {
  }
}
