package com.lorvirel.playerprp.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.d.a.a.e;

/**
 * Drag-sort list with parallax layers. The helper stays the list's real scroll listener for its
 * whole lifetime.
 */
public class ParallaxDragSortListView extends e {

	private ParallaxScrollHelper scrollHelper;

	public ParallaxDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		scrollHelper = new ParallaxScrollHelper(context, attrs, this);
		super.setOnScrollListener(scrollHelper);
	}
	
	/**
	 * Sets parallax layers
	 * 
	 * @param backView Background layer
	 * @param headerView Header layer
	 * @param frontView Front layer
	 * @param headerHeight Height of the header
	 * @param headerOffset Extra offset added to the header height when fading the front layer
	 */
	public final void setParallaxViews(View backView, View headerView, View frontView,
	        int headerHeight, int headerOffset) {
	    scrollHelper.setParallaxViews(backView, headerView, frontView, headerHeight, headerOffset);
	}

	/**
	 * Forces the parallax to be updated.
	 * Useful if the height of views was changed.
	 */
	public final void updateParallax() {
	    scrollHelper.updateParallax();
	}


	/**
	 * A caller's listener is chained behind the helper instead of replacing it, so the parallax
	 * keeps updating.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollHelper.setScrollListener(l);
	}

}
