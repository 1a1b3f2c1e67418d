/*
 * Animates the now playing bar in or out over the short animation duration: a bar state of -1
 * picks the slide-in animation, any other value the slide-out one.
 */
package com.lorvirel.playerprp;

import android.view.animation.Animation;
import android.widget.LinearLayout;

final class ToggleBottomBarRunnable implements Runnable {
  final BrowsingActivity browsingActivity;

  ToggleBottomBarRunnable(BrowsingActivity browsingActivity) {
    this.browsingActivity = browsingActivity;
  }

  @Override
  public final void run() {
    Animation anim = null;
    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams)browsingActivity.nowPlayingBar.getLayoutParams();
    if (browsingActivity.nowPlayingBarState == -1) {
      anim = new ShowBottomBarAnimation(this, params);
    } else {
      anim = new HideBottomBarAnimation(this, params);
    }
    anim.setDuration(browsingActivity.shortAnimDuration);
    // The listener sets the bar to GONE at the end when nowPlayingVisible is false.
    anim.setAnimationListener(new BottomBarAnimationListener(this));
    browsingActivity.nowPlayingBar.startAnimation(anim);
  }
}
