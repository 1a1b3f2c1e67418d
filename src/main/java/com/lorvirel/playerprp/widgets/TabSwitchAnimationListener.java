/*
 * Chains a follow-up animation onto both tabs of a SlidingTab when the animation it listens to
 * ends. Horizontal mode calls stopAnimating and holds the tabs at (dx, dy) for one second;
 * otherwise it calls resetTabs and fades them from half to full opacity over 250 ms. The new
 * animation reports to the tab's animationListener.
 */
package com.lorvirel.playerprp.widgets;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class TabSwitchAnimationListener implements Animation.AnimationListener {
   final SlidingTab tab;
   final boolean horizontal;
   final int dx;
   final int dy;

   TabSwitchAnimationListener(SlidingTab tab, boolean horizontal, int dx, int dy) {
      this.tab = tab;
      this.horizontal = horizontal;
      this.dx = dx;
      this.dy = dy;
   }

   public final void onAnimationEnd(Animation animation) {
       Animation anim;
       if (this.horizontal) {
           // Equal from and to values mean no movement: the views are simply drawn at the offset
           // for the whole run.
           anim = new TranslateAnimation(dx, dx, dy, dy);
           anim.setDuration(1000);
           this.tab.stopAnimating();
       } else {
           anim = new AlphaAnimation(0.5f, 1f);
           anim.setDuration(250);
           this.tab.resetTabs();
       }
       anim.setAnimationListener(this.tab.animationListener);
       this.tab.firstTab.startAnimations(anim, anim);
       this.tab.secondTab.startAnimations(anim, anim);
   }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
