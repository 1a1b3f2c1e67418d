/*
 * Cross-fades two image views over the activity's medium animation duration, dimming one and
 * fading the other out.
 */
package com.lorvirel.playerprp;

import android.widget.ImageView;

final class CrossFadeRunnable implements Runnable {
  final BrowsingActivity activity;
  final ImageView imageView;
  final ImageView nextImageView;

  CrossFadeRunnable(BrowsingActivity activity, ImageView imageView, ImageView nextImageView) {
    this.activity = activity;
    this.imageView = imageView;
    this.nextImageView = nextImageView;
  }

  @Override
  public final void run() {
    // Clearing the listener matters because a view's property animator keeps the last listener set
    // on it.
    imageView.animate().alpha(0.2f).setDuration(activity.mediumAnimDuration)
        .setListener(null);

    nextImageView.animate().alpha(0f).setDuration(activity.mediumAnimDuration)
        .setListener(new CrossFadeAnimatorListener(this));
  }
}
