package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Two tabs at the sides of a bar, each a TabViews: an icon on its tab background, a label bar and
 * a target. The right tab has a second set of drawables for its off state. Grabbing a tab and
 * sliding it past the threshold (two thirds of the way across) triggers it.
 */
public class SlidingTab extends ViewGroup {

    /**
     * Told when a tab is grabbed or released and when a slide reaches its threshold.
     */
    public interface OnTriggerListener {
        /** No tab is grabbed. */
        int NO_HANDLE = 0;
        /** The left tab. */
        int LEFT_HANDLE = 1;
        /** The right tab. */
        int RIGHT_HANDLE = 2;

        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    private static final float THRESHOLD = 2.0f / 3.0f;
    private static final int ANIM_DURATION = 250;

    final TabViews firstTab;
    final TabViews secondTab;
    private final Drawable[] rightOn = new Drawable[4];
    private final Drawable[] rightOff = new Drawable[4];
    private boolean rightTabOn = true;
    private boolean leftSet;
    private boolean rightSet;

    private OnTriggerListener onTriggerListener;
    private int grabbedState = OnTriggerListener.NO_HANDLE;
    private boolean triggered;
    private boolean tracking;
    private boolean animating;
    private float threshold;
    private TabViews currentTab;
    private TabViews otherTab;
    private final Rect tmpRect = new Rect();

    /** Ends the hold after a trigger: both tabs go back to their places. */
    final Animation.AnimationListener animationListener = new SlidingTabAnimationListener(this);

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstTab = new TabViews(this, false);
        secondTab = new TabViews(this, false);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        onTriggerListener = listener;
    }

    public void setLeftHintText(String text) {
        firstTab.setLabelText(text);
    }

    public void setRightHintText(String text) {
        secondTab.setLabelText(text);
    }

    /**
     * Shows the right tab with its on (true) or off drawables.
     */
    public void setRightTabState(boolean on) {
        rightTabOn = on;
        if (rightSet) {
            Drawable[] d = rightTabOn ? rightOn : rightOff;
            applyDrawables(secondTab, d[0], d[1], d[2], d[3]);
        }
    }

    public void setLeftSliderDrawables(Drawable icon, Drawable tab, Drawable bar, Drawable target) {
        applyDrawables(firstTab, icon, tab, bar, target);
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
        applyDrawables(secondTab, d[0], d[1], d[2], d[3]);
        rightSet = true;
    }

    public void setLeftSliderTextAppearance(int normal, int active) {
        firstTab.setTextAppearances(normal, active);
        firstTab.refreshState();
    }

    public void setRightSliderTextAppearance(int normal, int active) {
        secondTab.setTextAppearances(normal, active);
        secondTab.refreshState();
    }

    private void applyDrawables(TabViews slider, Drawable icon, Drawable tab, Drawable bar, Drawable target) {
        slider.setIconDrawable(icon);
        slider.setIconBackground(tab);
        slider.setLabelBackground(bar);
        slider.setStateIcon(target);
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (animating || !leftSet || !rightSet) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        firstTab.icon.getHitRect(tmpRect);
        boolean leftHit = tmpRect.contains(x, y);
        secondTab.icon.getHitRect(tmpRect);
        boolean rightHit = tmpRect.contains(x, y);
        if (!tracking && !(leftHit || rightHit)) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tracking = true;
            triggered = false;
            if (leftHit) {
                currentTab = firstTab;
                otherTab = secondTab;
                threshold = THRESHOLD;
                setGrabbedState(OnTriggerListener.LEFT_HANDLE);
            } else {
                currentTab = secondTab;
                otherTab = firstTab;
                threshold = 1.0f - THRESHOLD;
                setGrabbedState(OnTriggerListener.RIGHT_HANDLE);
            }
            currentTab.setState(1);
            currentTab.fadeInStateIcon();
            otherTab.animateHide();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracking) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (x >= 0 && x <= getWidth() && y >= -getHeight() && y <= 2 * getHeight()) {
                        moveHandle(x);
                        float target = threshold * getWidth();
                        boolean thresholdReached = currentTab == firstTab ? x > target : x < target;
                        if (!triggered && thresholdReached) {
                            triggered = true;
                            tracking = false;
                            currentTab.setState(2);
                            boolean isLeft = currentTab == firstTab;
                            if (onTriggerListener != null) {
                                onTriggerListener.onTrigger(this,
                                        isLeft ? OnTriggerListener.LEFT_HANDLE : OnTriggerListener.RIGHT_HANDLE);
                            }
                            startAnimating();
                            setGrabbedState(OnTriggerListener.NO_HANDLE);
                        }
                        break;
                    }
                    // Outside the bar the grab ends as on release.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelGrab();
                    break;
            }
        }
        return tracking || super.onTouchEvent(event);
    }

    private void cancelGrab() {
        tracking = false;
        triggered = false;
        otherTab.animateIn();
        currentTab.showTab(false);
        currentTab.hideStateIcon();
        currentTab = null;
        otherTab = null;
        setGrabbedState(OnTriggerListener.NO_HANDLE);
    }

    private void moveHandle(float x) {
        View handle = currentTab.icon;
        int deltaX = (int) x - handle.getLeft() - handle.getWidth() / 2;
        handle.offsetLeftAndRight(deltaX);
        currentTab.label.offsetLeftAndRight(deltaX);
        invalidate();
    }

    /**
     * Slides the triggered tab off the bar, then holds both tabs for a second
     * (TabSwitchAnimationListener) before they come back.
     */
    private void startAnimating() {
        animating = true;
        TabViews slider = currentTab;
        int right = slider.icon.getRight();
        int left = slider.icon.getLeft();
        int viewWidth = getWidth();
        int dx = slider == secondTab ? -(right + viewWidth) : (viewWidth - left) + viewWidth;
        Animation trans1 = new TranslateAnimation(0, dx, 0, 0);
        trans1.setDuration(ANIM_DURATION);
        trans1.setInterpolator(new LinearInterpolator());
        trans1.setFillAfter(true);
        Animation trans2 = new TranslateAnimation(0, dx, 0, 0);
        trans2.setDuration(ANIM_DURATION);
        trans2.setInterpolator(new LinearInterpolator());
        trans2.setFillAfter(true);
        trans1.setAnimationListener(new TabSwitchAnimationListener(this, true, dx, 0));
        slider.hideStateIcon();
        slider.startAnimations(trans1, trans2);
    }

    private void setGrabbedState(int newState) {
        if (newState != grabbedState) {
            grabbedState = newState;
            if (onTriggerListener != null) {
                onTriggerListener.onGrabbedStateChange(this, grabbedState);
            }
        }
    }

    /** Puts both tabs back in place at once. */
    void resetTabs() {
        firstTab.showTab(false);
        secondTab.showTab(false);
    }

    /** The hold after a trigger has ended. */
    void onAnimationDone() {
        resetTabs();
        animating = false;
    }

    /** The triggered tab is off the bar; touches are taken again. */
    void stopAnimating() {
        animating = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        firstTab.measureViews();
        secondTab.measureViews();
        int width = Math.max(MeasureSpec.getSize(widthMeasureSpec),
                firstTab.getIconWidth() + secondTab.getIconWidth());
        int height = Math.max(firstTab.getIconHeight(), secondTab.getIconHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // edges: 0 left, 1 right; a tab is laid out once its drawables are set
        if (leftSet) {
            firstTab.layoutViews(0, 0, r - l, b - t, 0);
        }
        if (rightSet) {
            secondTab.layoutViews(0, 0, r - l, b - t, 1);
        }
    }
}
