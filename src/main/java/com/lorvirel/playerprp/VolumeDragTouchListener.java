/*
 * Tracks touches on the volume bar and mirrors them with a floating image in its own window. On
 * down it sets the seek bar from the touch's x and shows the image on the bar's center line. On
 * move the image is hidden once the finger leaves the bar, shown again on return, and otherwise
 * slid sideways. Up or cancel removes it. Every touch returns false.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Class to handle dragging the volume control, showing the drag image in an
 * overlay window while the finger stays near the bar.
 */
final class VolumeDragTouchListener implements View.OnTouchListener {
	final MediaPlaybackActivity activity;
	private WindowManager windowManager;
	/**
	 * Last local move point, starting at -1; a repeated point ends the move early.
	 */
	private int lastX;
	private int lastY;
	private ImageView dragView;
	private Bitmap dragBitmap;
	private WindowManager.LayoutParams dragParams;
	/**
	 * Pixels above and below the bar that still count as inside it.
	 */
	private int edgeSlope;
	private int halfWidth;
	private int halfHeight;
	/**
	 * Bar width, and bar height plus edgeSlope, captured each time the image is shown.
	 */
	private int viewWidth;
	private int viewHeight;

	public VolumeDragTouchListener(MediaPlaybackActivity activity) {
		this.activity = activity;
		windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		dragBitmap = activity.themeSettings.getSeekbarTouchBitmap();
		halfWidth = dragBitmap.getWidth() / 2;
		halfHeight = dragBitmap.getHeight() / 2;
		edgeSlope = activity.getResources().getDimensionPixelSize(R.dimen.volume_edge_slope);
		lastX = -1;
		lastY = -1;
	}

	/**
	 * Does nothing when no image is shown; the window is removed before the reference is dropped.
	 */
	private void hideDragView() {
		if (dragView != null) {
			dragView.setVisibility(View.GONE);
			windowManager.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}

	private void showDragView(int x, int y) {
		// Removing any earlier image first keeps at most one drag window open.
		hideDragView();

		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP | Gravity.START;
		// Offsetting by half the bitmap centers it: a 40x40 bitmap at (200, 500) gets its top-left
		// at (180, 480).
		dragParams.x = x - halfWidth;
		dragParams.y = y - halfHeight;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;

		dragView = new ImageView(activity);
		dragView.setScaleType(ImageView.ScaleType.CENTER);
		dragView.setImageBitmap(dragBitmap);
		windowManager.addView(dragView, dragParams);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			// Subtracting the local y and adding half the view height moves y to the bar's
			// vertical center in screen terms.
			y -= (int) event.getY();
			y += v.getHeight() / 2;
			viewWidth = v.getWidth();
			viewHeight = v.getHeight() + edgeSlope;
			showDragView(x, y);
			// The multiply runs before the division: x 150 on a 300-pixel bar gives 1500000 / 300
			// = 5000 out of 10000.
			activity.volumeSeekBar.setProgress(10000 * (int) event.getX() / viewWidth);
		} else if (action == MotionEvent.ACTION_MOVE) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			if (x == lastX && y == lastY) {
				return false;
			}

			lastX = x;
			lastY = y;

			// Inside means y from -edgeSlope to height plus edgeSlope and x from 0 up to, but not
			// including, the width.
			if (y < -edgeSlope || y > viewHeight || x < 0 || x >= viewWidth) {
				hideDragView();
			}

			else {
				if (dragView == null) {
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					// this.lastY was just set to the local y, so this centers y on the bar the
					// same way as on down.
					y -= this.lastY;
					y += v.getHeight() / 2;
					viewWidth = v.getWidth();
					viewHeight = v.getHeight() + edgeSlope;
					showDragView(x, y);
				}

				else {
					x = (int) event.getRawX();
					if (dragView != null) {
						// Only x follows the finger; the image keeps its vertical place on the
						// bar.
						dragParams.x = x - halfWidth;
						windowManager.updateViewLayout(dragView, dragParams);
					}
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			hideDragView();
		}
		return false;
	}
}
