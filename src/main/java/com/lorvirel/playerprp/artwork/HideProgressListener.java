/*
 * Animation listener that hides a grid cell's progress bar with GONE once its fade-out ends, so
 * the bar stops taking layout space.
 */
package com.lorvirel.playerprp.artwork;

import android.animation.Animator;
import android.view.View;

final class HideProgressListener implements Animator.AnimatorListener {

	final ThumbnailLoadTask task;
	final ViewHolder holder;

	HideProgressListener(ThumbnailLoadTask loadTask, ViewHolder viewHolder) {
		task = loadTask;
		holder = viewHolder;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// The fade leaves the bar at alpha 0, and GONE removes it from the cell after the
		// animation finishes.
		holder.progress.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {}

	@Override
	public final void onAnimationStart(Animator animation) {}
}
