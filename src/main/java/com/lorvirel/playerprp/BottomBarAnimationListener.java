/*
 * Ends a now playing bar slide: when the bar is meant to be hidden it is set to GONE once the
 * animation finishes, so it stops taking layout space after sliding out.
 */
package com.lorvirel.playerprp;

import android.view.View;
import android.view.animation.Animation;

final class BottomBarAnimationListener implements Animation.AnimationListener {
  final ToggleBottomBarRunnable parent;

  BottomBarAnimationListener(ToggleBottomBarRunnable parent) {
    this.parent = parent;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    if (!parent.browsingActivity.nowPlayingVisible) {
      parent.browsingActivity.nowPlayingBar.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
    // Do nothing.
  }

  @Override
  public final void onAnimationStart(Animation animation) {
    // Do nothing.
  }
}
