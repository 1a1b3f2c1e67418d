/*
 * Serves as a ListView's scroll listener that drives a parallax header. On every scroll the back
 * layer moves up by the first child's scroll distance divided by parallaxFactor, and the front
 * layer fades while the header is the first visible row. Nothing happens until setParallaxViews
 * supplies the layers. Scroll callbacks are forwarded to any listener given to setScrollListener.
 */
package com.lorvirel.playerprp.parallax;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.lorvirel.playerprp.AttrStyleables;

public final class ParallaxScrollHelper implements OnScrollListener {
    private float parallaxFactor = 1.9f;
    private OnScrollListener scrollListener = null;
    private ParallaxLayer backLayer;
    private ParallaxLayer frontLayer;
    private int headerHeight;
    private int headerOffset;
    private View headerView;
    private ListView listView;

    protected ParallaxScrollHelper(Context context, AttributeSet attrs, ListView listView) {
        this.listView = listView;

        TypedArray style = context.obtainStyledAttributes(attrs, AttrStyleables.ParallaxScroll);
        // Attribute index 1 of the ParallaxScroll styleable overrides the default factor of 1.9,
        // and the TypedArray is recycled once read.
        this.parallaxFactor = style.getFloat(1, 1.9f);
        style.recycle();
    }

    private void applyParallax() {
        if (backLayer != null) {
            if (listView.getChildCount() > 0) {
                View firstChild = listView.getChildAt(0);
                int top = firstChild.getTop();
                int scrolled = -top;

                // Distance is measured from the first visible child: a top of -190 with factor 1.9
                // moves the back layer by -100.
                float newPos = (float) scrolled / parallaxFactor;
                backLayer.setTranslation(-newPos);

                // Fade front layer
                View backView = backLayer.getView();
                // frontLayer is set together with backLayer, so it is non-null here, but either
                // weakly held view may already be gone, which skips the fade.
                View frontView = frontLayer.getView();

                if (backView != null && frontView != null) {
                    if (headerView == firstChild) {
                        int visibleRange = headerHeight + headerOffset;
                        int backHeight = visibleRange - scrolled;

                        if (backHeight >= 0) {
                            // Alpha falls linearly over header height plus offset: 300 and 100
                            // give 400, so 100 px scrolled leaves 300/400 = 0.75.
                            float alpha = ((float) backHeight * 1.0f) / (float) visibleRange;
                            alpha = alpha < 0 ? 0 : alpha;
                            frontLayer.setViewAlpha(alpha);
                        } else {
                            frontLayer.setViewAlpha(0);
                        }
                    } else {
                        // Once the header row has scrolled off, the front layer stays fully
                        // transparent.
                        frontLayer.setViewAlpha(0);
                    }
                }
            }
        }
    }

    public void updateParallax() {
        applyParallax();
    }

    protected void setParallaxViews(View backView, View headerView, View frontView,
            int headerHeight, int headerOffset) {
        backLayer = new ParallaxLayer(backView);
        this.headerView = headerView;
        frontLayer = new ParallaxLayer(frontView);
        this.headerHeight = headerHeight;
        this.headerOffset = headerOffset;
    }

    protected void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The parallax is applied before the client listener runs, so that listener sees the
        // layers already placed for this scroll.
        applyParallax();

        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
