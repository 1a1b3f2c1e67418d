/*
 * Slides the now playing bar up into view by moving its bottom margin from minus its height to 0;
 * e.g. height 120 gives -120 at time 0, -60 at 0.5 and 0 at 1. The shared params object is updated
 * and reapplied each frame.
 */
package com.lorvirel.playerprp;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

final class ShowBottomBarAnimation extends Animation {
  final ToggleBottomBarRunnable parent;
  final LinearLayout.LayoutParams params;

  ShowBottomBarAnimation(ToggleBottomBarRunnable parent,
      LinearLayout.LayoutParams params) {
    this.parent = parent;
    this.params = params;
  }

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    params.bottomMargin =
        (int)(parent.browsingActivity.nowPlayingHeight * interpolatedTime)
        - parent.browsingActivity.nowPlayingHeight;
    parent.browsingActivity.nowPlayingBar.setLayoutParams(params);
  }
}
