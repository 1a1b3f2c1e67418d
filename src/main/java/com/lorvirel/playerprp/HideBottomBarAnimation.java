/*
 * Slides the now playing bar down out of view by driving its bottom margin from 0 to minus its
 * height; e.g. height 120 at interpolated time 0.5 gives -60. The same params object is changed
 * and set again on each frame.
 */
package com.lorvirel.playerprp;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

final class HideBottomBarAnimation extends Animation {
  final ToggleBottomBarRunnable parent;
  final LinearLayout.LayoutParams params;

  HideBottomBarAnimation(ToggleBottomBarRunnable parent,
      LinearLayout.LayoutParams params) {
    this.parent = parent;
    this.params = params;
  }

  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    params.bottomMargin =
        -(int)(parent.browsingActivity.nowPlayingHeight * interpolatedTime);
    parent.browsingActivity.nowPlayingBar.setLayoutParams(params);
  }
}
