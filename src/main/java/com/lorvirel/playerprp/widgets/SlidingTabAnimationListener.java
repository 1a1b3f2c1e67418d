/*
 * Tells its SlidingTab that an animation finished by calling onAnimationDone when one ends; start
 * and repeat events are ignored.
 */
package com.lorvirel.playerprp.widgets;

import android.view.animation.Animation;

final class SlidingTabAnimationListener implements Animation.AnimationListener {
   final SlidingTab tab;

   SlidingTabAnimationListener(SlidingTab tab) {
      this.tab = tab;
   }

   public final void onAnimationEnd(Animation animation) {
      this.tab.onAnimationDone();
   }

   public final void onAnimationRepeat(Animation animation) {
   }

   public final void onAnimationStart(Animation animation) {
   }
}
