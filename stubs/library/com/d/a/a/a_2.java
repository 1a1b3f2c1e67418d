/*
 * Stand-in for the DragSortListView library (com.mobeta.android.dslv), which the registry does not
 * serve: DragSortController, which reads the list's touches. A touch that starts on a row's drag
 * handle (the view with the drag handle id) drags that row: let go over another row, the row moves
 * there when sorting is on; flung sideways past a third of the list's width on the fling handle, it
 * is removed when removal is on. Other touches go on to the list. a(int) sets the drag handle id,
 * b(int) the fling handle id, a(boolean) sorting, b(boolean) removal; a() has drags start on the
 * touch down and b() has removal by fling, the modes this stand-in knows.
 */
package com.d.a.a;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class a_2 implements View.OnTouchListener {

	private final e list;
	private int dragHandleId;
	private int flingHandleId;
	private boolean sortEnabled;
	private boolean removeEnabled;
	private int dragPosition = -1;
	private boolean onFlingHandle;
	private float downX;
	private float downY;

	public a_2(e list) {
		this.list = list;
	}

	public void a(int id) {
		dragHandleId = id;
	}

	public void a() {
		dragPosition = -1;
	}

	public void a(boolean enabled) {
		sortEnabled = enabled;
	}

	public void b(int id) {
		flingHandleId = id;
	}

	public void b() {
		onFlingHandle = false;
	}

	public void b(boolean enabled) {
		removeEnabled = enabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				dragPosition = -1;
				if (!list.isDragEnabled()) {
					return false;
				}
				int position = list.pointToPosition((int) event.getX(), (int) event.getY());
				if (position < list.getHeaderViewsCount()) {
					return false;
				}
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				boolean onDragHandle = isOn(row, dragHandleId, event);
				onFlingHandle = isOn(row, flingHandleId, event);
				if (onDragHandle || onFlingHandle) {
					dragPosition = position;
					downX = event.getX();
					downY = event.getY();
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE:
				return dragPosition != -1;
			case MotionEvent.ACTION_UP: {
				if (dragPosition == -1) {
					return false;
				}
				int from = dragPosition;
				dragPosition = -1;
				if (removeEnabled && onFlingHandle
						&& Math.abs(event.getX() - downX) > list.getWidth() / 3f
						&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
					list.remove(from);
				} else if (sortEnabled) {
					int to = list.pointToPosition((int) downX, (int) event.getY());
					if (to == android.widget.AdapterView.INVALID_POSITION) {
						to = event.getY() < downY ? list.getFirstVisiblePosition() : list.getLastVisiblePosition();
					}
					list.drop(from, to);
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
				dragPosition = -1;
				return false;
			default:
				return false;
		}
	}

	/** Whether the touch falls on the row's view with the given id. */
	private static boolean isOn(View row, int id, MotionEvent event) {
		if (row == null || id == 0) {
			return false;
		}
		View handle = row.findViewById(id);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect hit = new Rect();
		handle.getHitRect(hit);
		View parent = (View) handle.getParent();
		while (parent != null && parent != row) {
			hit.offset(parent.getLeft(), parent.getTop());
			parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
		}
		hit.offset(row.getLeft(), row.getTop());
		return hit.contains((int) event.getX(), (int) event.getY());
	}
}
