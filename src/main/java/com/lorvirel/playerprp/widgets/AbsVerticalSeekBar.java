/*
 * Turns a horizontal ProgressBar on its side: width and height are swapped when measuring and
 * sizing, and the canvas is rotated when drawing. A touch maps to a fraction of the padded height,
 * which onProgressUpdate scales to getMax(); tracking hooks bracket each drag.
 */
package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * A seek bar drawn and dragged bottom to top: the progress bar is drawn turned a quarter,
 * and a touch sets the progress from its height. Subclasses hear when tracking starts and stops
 * and each progress change.
 */
public abstract class AbsVerticalSeekBar extends ProgressBar {

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void onStartTracking() {
    }

    /**
     * @param progress 0 at the bottom to 1 at the top
     */
    void onProgressUpdate(float progress, boolean fromUser) {
        // With getMax() 100 and progress 0.374, 37.4 rounds to 37.
        setProgress(Math.round(progress * getMax()));
    }

    void onStopTracking() {
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar measures itself as if horizontal with the specs swapped, then the measured width
        // and height are swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 turns the x axis upward; shifting by -getHeight() brings the bar back into
        // view, so it starts at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // getAction() is not masked, so secondary pointer events fall to default and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTracking();
                onProgressUpdate(positionOf(event), true);
                break;
            case MotionEvent.ACTION_MOVE:
                onProgressUpdate(positionOf(event), true);
                break;
            case MotionEvent.ACTION_UP:
                onProgressUpdate(positionOf(event), true);
                onStopTracking();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopTracking();
                setPressed(false);
                break;
            default:
                break;
        }
        return true;
    }

    private float positionOf(MotionEvent event) {
        // Height 200 with padding 10 top and bottom gives 180; a touch at y 100 gives 1 - 90/180 =
        // 0.5; a touch above the top padding clamps to 1. A zero height returns 0 instead of
        // dividing.
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        if (available <= 0) {
            return 0;
        }
        float position = 1 - (event.getY() - getPaddingTop()) / available;
        return Math.max(0, Math.min(1, position));
    }
}
