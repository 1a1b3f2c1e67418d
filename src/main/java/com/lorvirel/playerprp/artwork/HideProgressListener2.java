/*
 * Animator listener that sets a progress bar to GONE once its fade-out ends, so the bar no longer
 * takes part in layout after reaching alpha 0. The other callbacks do nothing.
 */
package com.lorvirel.playerprp.artwork;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

final class HideProgressListener2 implements Animator.AnimatorListener
{
   final ArtGridAdapter adapter;
   final ProgressBar progressBar;

   HideProgressListener2(final ArtGridAdapter adapter, final ProgressBar progressBar)
   {
      this.adapter = adapter;
      this.progressBar = progressBar;
   }

   @Override
   public final void onAnimationCancel(final Animator animator)
   {
      // Ignore
   }

   @Override
   public final void onAnimationEnd(final Animator animator)
   {
      // Animator calls onAnimationEnd after onAnimationCancel as well, so a cancelled fade still
      // hides the bar.
      this.progressBar.setVisibility(View.GONE);
   }

   @Override
   public final void onAnimationRepeat(final Animator animator)
   {
      // Ignore
   }

   @Override
   public final void onAnimationStart(final Animator animator)
   {
      // NOOP
   }
}
