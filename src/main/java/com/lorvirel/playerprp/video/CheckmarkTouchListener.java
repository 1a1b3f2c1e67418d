package com.lorvirel.playerprp.video;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the ripple of a row's checkmark to the touch point; the touch itself goes on to the row.
 */
final class CheckmarkTouchListener implements View.OnTouchListener {
  final VideoListAdapter adapter;

  CheckmarkTouchListener(VideoListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  @TargetApi(21)
  public final boolean onTouch(View view, MotionEvent event) {
    view.getBackground().setHotspot(event.getX(), event.getY());
    return false;
  }
}
