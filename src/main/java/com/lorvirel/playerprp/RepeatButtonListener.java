/*
 * Drives press-and-hold repetition for an image button. A long click records the start time and
 * posts a RepeatRunnable, which reports repeats while the button stays pressed. A key or touch
 * release stops it and reports a final event with count -1. With the three-argument constructor, a
 * touch also shows the animation's first frame over the touched view and starts it after release.
 * A pressStartTime of 0 means no repeat is running.
 */
package com.lorvirel.playerprp;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Key, long-click and touch listener for an image button that reports repeat events to a
 * {@link RepeatListener} while the button is held.
 */
public final class RepeatButtonListener implements View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener {
	
	final ImageButton button;
    final AnimationDrawable animation;

    private final LinearLayout container;
	private long pressStartTime;
	private int repeatCount;
    private RepeatListener listener;
    private Runnable repeatRunnable = new RepeatRunnable(this);

	/**
	 * The interval in millisec that will be used to generate events when key is
	 * being held.
	 */
	long repeatInterval = 500;

	public RepeatButtonListener(ImageButton button) {
		this.button = button;
        // A null container makes onTouch skip the animation and keep only the release handling.
        this.container = null;
        this.animation = null;
    }

    public RepeatButtonListener(ImageButton button, LinearLayout container, AnimationDrawable animation) {
        this.button = button;
        this.container = container;
        this.animation = animation;
    }

    void notifyListener(boolean cleared) {
        long now = SystemClock.elapsedRealtime();
        if (listener !=  null) {
            long duration = now - pressStartTime;
            // Post-increment, so the first repeat after a long click reports 0, then 1, 2 and so
            // on; a cleared call reports -1 and leaves the count alone.
            int repeatCount = cleared ? -1 : this.repeatCount++;
            listener.onRepeat(duration, repeatCount);
        }
    }

	public final void setRepeatListener(RepeatListener listener) {
		this.listener = listener;
        // Setting a listener also shortens the repeat period from 500 to 260 ms.
        this.repeatInterval = 260;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				button.onKeyDown(keyCode, event);
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				button.removeCallbacks(repeatRunnable);
				// Only a press that reached onLongClick has a start time; a short press falls
				// through and returns false.
				if (pressStartTime != 0) {
					notifyListener(true);
					pressStartTime = 0;
					button.setPressed(false);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final boolean onLongClick(View view) {
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
		button.post(repeatRunnable);
	
		return false;
	}
    
	@Override
	public final boolean onTouch(View v, MotionEvent e) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (container != null) {
                // Show the first frame of the animation centered over the touched view
                container.removeAllViews();
                ImageView imageview = new ImageView(button.getContext());
                imageview.setScaleType(ImageView.ScaleType.CENTER);
                // The image is square, sized by the drawable's intrinsic height, and the margins
                // centre it on v's bounds: a view from left 100 to right 200 with a 40 px wide
                // drawable gets a left margin of (100 + 200 - 40) / 2 = 130.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(animation.getIntrinsicHeight(), animation.getIntrinsicHeight());
                layoutParams.setMargins((v.getLeft() + v.getRight() - animation.getIntrinsicWidth()) / 2,
                        (v.getTop() + v.getBottom() - animation.getIntrinsicHeight()) / 2,0, 0);
                imageview.setLayoutParams(layoutParams);
                container.addView(imageview);
                imageview.setImageDrawable(animation);
                // Stopping and selecting frame 0 shows a still first frame until release starts
                // the animation.
                animation.stop();
                animation.selectDrawable(0);
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            if (container != null) {
                ImageView imageview = (ImageView)container.getChildAt(0);
                if (imageview != null) {
                    imageview.post(new AnimationStarter2(this));
                }
            }
			button.removeCallbacks(repeatRunnable);
			if (pressStartTime != 0) {
				notifyListener(true);
				pressStartTime = 0;
				button.setPressed(false);
				return true;
			}
		}
		// Returning false lets the button's own touch handling run, including the long-press
		// detection that leads to onLongClick.
		return false;
	}
}
