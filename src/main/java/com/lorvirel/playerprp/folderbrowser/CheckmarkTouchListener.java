package com.lorvirel.playerprp.folderbrowser;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.widget.CursorAdapter;

/**
 * Moves the ripple of a row's checkmark background to the touch point. Returns false so the
 * checkmark still handles the touch. The adapters install it only on API 21 and later.
 */
final class CheckmarkTouchListener implements View.OnTouchListener {
    final CursorAdapter adapter;

    CheckmarkTouchListener(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    @TargetApi(21)
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.getBackground().setHotspot(event.getX(), event.getY());
        return false;
    }
}
