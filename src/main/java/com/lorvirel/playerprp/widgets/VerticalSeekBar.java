package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical SeekBar widget that reports tracking and progress changes to an
 * {@link OnSeekBarChangeListener}.
 */
public class VerticalSeekBar extends AbsVerticalSeekBar {


    /**
     * Chains to the two-argument constructor with no attributes, which applies the platform
     * seekBarStyle as the default style.
     */
    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    final void onStartTracking() {
        if (seekListener != null) {
            seekListener.onStartTrackingTouch(this);
        }
    }

    @Override
    final void onProgressUpdate(float progress, boolean fromUser) {
        // The superclass handles the update before the listener is told, and the listener gets the
        // int from getProgress() rather than the float passed in.
        super.onProgressUpdate(progress, fromUser);
        if (seekListener != null) {
            seekListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    final void onStopTracking() {
        if (seekListener != null) {
            seekListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Passing null turns off all three callbacks; each one checks for null first.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.seekListener = l;
    }

    private OnSeekBarChangeListener seekListener;

    /**
     * A callback that notifies clients when the progress level has been
     * changed, either by the user or programmatically.
     */
    public interface OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those that
         * occurred programmatically.
         *
         * @param seekBar The SeekBar whose progress has changed
         * @param progress The current progress level
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(View seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(View seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(View seekBar);
    }
}
