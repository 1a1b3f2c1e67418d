package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Two tabs at the sides of a bar, each a TabViews: an icon on its tab background, a label bar and
 * a target. The right tab has a second set of drawables for its off state.
 */
public class SlidingTab extends ViewGroup {

    private final TabViews leftSlider;
    private final TabViews rightSlider;
    private final Drawable[] rightOn = new Drawable[4];
    private final Drawable[] rightOff = new Drawable[4];
    private boolean rightTabOn = true;
    private boolean leftSet;
    private boolean rightSet;

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftSlider = new TabViews(this, false);
        rightSlider = new TabViews(this, false);
    }

    public void setLeftSliderDrawables(Drawable icon, Drawable tab, Drawable bar, Drawable target) {
        applyDrawables(leftSlider, icon, tab, bar, target);
        leftSet = true;
    }

    /**
     * The right tab's drawables for its on state, then for its off state, then its targets for
     * both.
     */
    public void setRightSliderDrawables(Drawable iconOn, Drawable iconOff, Drawable tabOn, Drawable tabOff,
            Drawable barOn, Drawable barOff, Drawable targetOn, Drawable targetOff) {
        rightOn[0] = iconOn;
        rightOn[1] = tabOn;
        rightOn[2] = barOn;
        rightOn[3] = targetOn;
        rightOff[0] = iconOff;
        rightOff[1] = tabOff;
        rightOff[2] = barOff;
        rightOff[3] = targetOff;
        Drawable[] d = rightTabOn ? rightOn : rightOff;
        applyDrawables(rightSlider, d[0], d[1], d[2], d[3]);
        rightSet = true;
    }

    public void setLeftSliderTextAppearance(int normal, int active) {
        leftSlider.setTextAppearances(normal, active);
        leftSlider.refreshState();
    }

    public void setRightSliderTextAppearance(int normal, int active) {
        rightSlider.setTextAppearances(normal, active);
        rightSlider.refreshState();
    }

    private void applyDrawables(TabViews slider, Drawable icon, Drawable tab, Drawable bar, Drawable target) {
        slider.setIconDrawable(icon);
        slider.setIconBackground(tab);
        slider.setLabelBackground(bar);
        slider.setStateIcon(target);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        leftSlider.measureViews();
        rightSlider.measureViews();
        int width = Math.max(MeasureSpec.getSize(widthMeasureSpec),
                leftSlider.getIconWidth() + rightSlider.getIconWidth());
        int height = Math.max(leftSlider.getIconHeight(), rightSlider.getIconHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // edges: 0 left, 1 right; a tab is laid out once its drawables are set
        if (leftSet) {
            leftSlider.layoutViews(0, 0, r - l, b - t, 0);
        }
        if (rightSet) {
            rightSlider.layoutViews(0, 0, r - l, b - t, 1);
        }
    }
}
