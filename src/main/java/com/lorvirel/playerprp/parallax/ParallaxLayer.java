package com.lorvirel.playerprp.parallax;

import android.annotation.SuppressLint;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds its view through a weak reference, so a detached view is not kept alive. Every call does
 * nothing once the view is gone.
 */
public final class ParallaxLayer {
	protected int offset = 0;
	protected WeakReference<View> viewRef;

	/**
	 * @param view The view to wrap around
	 */
	public ParallaxLayer(View view) {
		viewRef = new WeakReference<View>(view);
	}

	/**
	 * @return The wrapped view
	 */
	public View getView() {
		return viewRef.get();
	}
	
	/**
	 * Change the translation of the wrapped view
	 * 
	 * @param translation View translation
	 */
	@SuppressLint("NewApi")
	public void setTranslation(float translation) {
		View v = viewRef.get();
		if (v != null) {
			v.setTranslationY(translation);
		}
	}
	
	/**
	 * Changes alpha value of wrapped view
	 * 
	 * @param alpha View alpha, should be between 0 and 1
	 */
	public void setViewAlpha(float alpha) {
		View v = viewRef.get();
		if (v != null) {
			v.setAlpha(alpha);
		}
	}

}
