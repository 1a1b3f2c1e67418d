package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A layout of two children: the first fills it, the second is the panel, of which the top
 * panelHeight shows at the bottom while it is collapsed. The panel is dragged up over the first
 * child, or opened and closed by a tap on its visible part; it settles expanded, collapsed or, with
 * an anchor ratio, anchored. The slide offset runs from 0 (expanded) to 1 (collapsed).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Height of the collapsed panel: 68 dp.
     */
    final int panelHeight;
    /** The panel rises from the bottom (false: it hangs from the top). */
    final boolean slidingUp = true;
    /** Fraction of the range where the panel can stop half open; 0 for none. */
    float anchorRatio;
    /** How far the panel can move: its height less the collapsed height. */
    int slideRange;
    float slideOffset = 1.0f;
    SlidingPanelState slideState = SlidingPanelState.COLLAPSED;
    boolean dragLocked;
    final ViewDragHelper dragHelper;
    private View slideableView;
    private PanelSlideListener panelSlideListener;
    private boolean firstLayout = true;
    private final int touchSlop;
    private float downX;
    private float downY;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (68 * context.getResources().getDisplayMetrics().density + 0.5f);
        dragHelper = ViewDragHelper.create(this, 0.5f, new PanelDragCallback(this, (byte) 0));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isPanelExpanded() {
        return slideState == SlidingPanelState.EXPANDED;
    }

    public boolean expandPanel() {
        return slideTo(0.0f, SlidingPanelState.EXPANDED);
    }

    public boolean collapsePanel() {
        return slideTo(1.0f, SlidingPanelState.COLLAPSED);
    }

    /**
     * Before the first layout the state is only recorded (and told), and the layout places the
     * panel; after it the panel settles there and the drag callback tells the new state.
     */
    private boolean slideTo(float offset, SlidingPanelState state) {
        if (slideableView == null || slideState == state) {
            return false;
        }
        if (firstLayout) {
            slideOffset = offset;
            slideState = state;
            if (state == SlidingPanelState.EXPANDED) {
                dispatchPanelExpanded();
            } else {
                dispatchPanelCollapsed();
            }
            return true;
        }
        prepareForDrag();
        int top = getSlidingTop() + (int) (offset * slideRange);
        if (dragHelper.smoothSlideViewTo(slideableView, slideableView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    /** The top of the panel when it is expanded. */
    int getSlidingTop() {
        if (slideableView == null) {
            return getMeasuredHeight() - getPaddingBottom();
        }
        return getMeasuredHeight() - getPaddingBottom() - slideableView.getMeasuredHeight();
    }

    /** Called as the panel moves: its top is now newTop. */
    void onPanelDragged(int newTop) {
        slideOffset = slideRange == 0 ? 0.0f : (float) (newTop - getSlidingTop()) / slideRange;
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(slideOffset);
        }
    }

    /** Called as the panel opens: content it covers whole is not drawn. */
    void onPanelOpened() {
        View content = getChildAt(0);
        if (content != null && content != slideableView && slideableView != null
                && slideableView.getBackground() != null && slideableView.getTop() <= content.getTop()) {
            content.setVisibility(INVISIBLE);
        }
    }

    void dispatchPanelExpanded() {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelExpanded();
        }
    }

    void dispatchPanelCollapsed() {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelCollapsed();
        }
        sendAccessibilityEvent(32);
    }

    /** Called as the panel starts to move: everything is drawn again. */
    void prepareForDrag() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragLocked || !isOnPanel(ev)) {
            dragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /** A tap on the panel (a touch that did not move past the slop) opens or closes it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragLocked) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (dx * dx + dy * dy < touchSlop * touchSlop && isOnPanel(ev)) {
                    if (slideState == SlidingPanelState.COLLAPSED) {
                        expandPanel();
                    } else {
                        collapsePanel();
                    }
                }
                break;
        }
        return true;
    }

    private boolean isOnPanel(MotionEvent ev) {
        return slideableView != null && ev.getY() >= slideableView.getTop()
                && ev.getY() < slideableView.getBottom();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        slideableView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PanelLayoutParams lp = (PanelLayoutParams) child.getLayoutParams();
            lp.slideable = i == 1;
            if (lp.slideable) {
                slideableView = child;
            }
            int childHeight = i == 0 ? height - panelHeight : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (slideableView != null) {
            slideRange = slideableView.getMeasuredHeight() - panelHeight;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == slideableView ? getSlidingTop() + (int) (slideOffset * slideRange) : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        firstLayout = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SlidingPanelSavedState state = new SlidingPanelSavedState(super.onSaveInstanceState());
        state.state = slideState;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SlidingPanelSavedState saved = (SlidingPanelSavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        slideState = saved.state;
        slideOffset = slideState == SlidingPanelState.EXPANDED ? 0.0f
                : slideState == SlidingPanelState.ANCHORED ? anchorRatio : 1.0f;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PanelLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PanelLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new PanelLayoutParams((MarginLayoutParams) p)
                : new PanelLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PanelLayoutParams && super.checkLayoutParams(p);
    }
}
