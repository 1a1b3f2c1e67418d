/*
 * Hides a row's progress bar with GONE once the adapter's fade-out animation ends, so the
 * invisible bar stops taking layout space. Cancel, repeat and start events do nothing.
 */
package com.lorvirel.playerprp.video;

import android.animation.Animator;
import android.view.View;

final class AdapterFadeOutListener implements Animator.AnimatorListener {
  final VideoListAdapter adapter;

  final VideoItemHolder holder;

  AdapterFadeOutListener(VideoListAdapter adapter, VideoItemHolder holder) {
    this.adapter = adapter;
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
