/*
 * Makes the title, album and artist views act as one group for selected state. A touch on one
 * toggles its selection and clears the other two.
 */
package com.lorvirel.playerprp.lockscreen;

import android.view.MotionEvent;
import android.view.View;

final class SelectionToggleTouchListener implements View.OnTouchListener {

    final LockScreenActivity activity;

    SelectionToggleTouchListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == activity.titleView) {
            activity.titleView.setSelected(!activity.titleView.isSelected());
            activity.albumView.setSelected(false);
            activity.artistView.setSelected(false);
        } else if (view == activity.albumView) {
            activity.titleView.setSelected(false);
            activity.albumView.setSelected(!activity.albumView.isSelected());
            activity.artistView.setSelected(false);
        } else if (view == activity.artistView) {
            activity.titleView.setSelected(false);
            activity.albumView.setSelected(false);
            activity.artistView.setSelected(!activity.artistView.isSelected());
        }
        // Returning false leaves the touch for the view's own handling.
        return false;
    }

}
