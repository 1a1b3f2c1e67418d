package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Parameters that should be used for views inside of SlidingUpPanelLayout.
 */
public final class PanelLayoutParams extends ViewGroup.MarginLayoutParams {
    private static final int[] LAYOUT_ATTRS = new int[] {
            android.R.attr.layout_weight
    };

    /**
     * If this View is the one sliding in the SlidingUpPanelLayout.
     */
    boolean slideable;

    boolean dimWhenOffset;

    /**
     * slideable and dimWhenOffset start false in every constructor; only the superclass fields are
     * set.
     */
    public PanelLayoutParams() {
        super(FILL_PARENT, FILL_PARENT);
    }

    public PanelLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);

        final TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
        a.recycle();
    }

    public PanelLayoutParams(android.view.ViewGroup.LayoutParams source) {
        super(source);
    }

    /**
     * Copies margins as well as size, unlike the plain LayoutParams constructor.
     */
    public PanelLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
