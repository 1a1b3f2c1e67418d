package com.lorvirel.playerprp.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose background layer moves with the first visible row and whose front layer fades as
 * the header scrolls away.
 */
public class ParallaxListView extends ListView {
    private ParallaxScrollHelper scrollHelper;

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHelper(context, attrs);
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initHelper(context, attrs);
    }

    /**
     * Both constructors route through here, so the helper is always installed as the list's own
     * scroll listener.
     */
    private void initHelper(Context context, AttributeSet attrs) {
        scrollHelper = new ParallaxScrollHelper(context, attrs, this);
        super.setOnScrollListener(scrollHelper);
    }

    /**
     * Forces the parallax to be updated.
     * Useful if the height of views was changed.
     */
    public final void updateParallax() {
        scrollHelper.updateParallax();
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
     * The caller's listener is chained behind the helper. Passing null removes only that listener,
     * not the parallax.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollHelper.setScrollListener(l);
    }
}
