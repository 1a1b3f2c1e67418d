/*
 * Implements the up-indicator delegate for action bars whose up-indicator setters must be reached
 * through UpIndicatorHelper. The helper returns an UpIndicatorHolder, which this delegate keeps
 * and hands back on later calls. Theme and home-as-up queries call the ActionBar directly.
 */
package com.lorvirel.playerprp.widgets;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * This delegate reflectively utilizes the {@link ActionBar} interface to drive the toggle
 * functionality.
 */
final class ReflectiveActionBarDelegate implements UpIndicatorDelegate {
    final Activity activity;
    /**
     * Holds the result of the last helper call; setContentDescription passes it back and replaces
     * it with the returned holder.
     */
    UpIndicatorHolder upIndicatorHolder;

    private ReflectiveActionBarDelegate(Activity activity) {
        this.activity = activity;
    }

    ReflectiveActionBarDelegate(Activity activity, byte unused) {
        this(activity);
    }

    @Override
    public final Drawable getUpIndicator() {
        return UpIndicatorHelper.getUpIndicator(activity);
    }

    @Override
    public final void setContentDescription(int resId) {
        upIndicatorHolder = UpIndicatorHelper.setContentDescription(upIndicatorHolder, activity, resId);
    }

    @Override
    public final void setUpIndicator(Drawable upDrawable, int contentDescriptionRes) {
        // Show-home is enabled only while the helper runs and is always disabled afterwards,
        // whatever it was before. This call assumes the activity has an action bar.
        activity.getActionBar().setDisplayShowHomeEnabled(true);
        upIndicatorHolder = UpIndicatorHelper.setUpIndicator(activity, upDrawable, contentDescriptionRes);
        activity.getActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public final Context getThemedContext() {
        final ActionBar actionBar = activity.getActionBar();
        return actionBar != null ? actionBar.getThemedContext() : activity;
    }

    @Override
    public final boolean isHomeAsUpEnabled() {
        final ActionBar actionBar = activity.getActionBar();
        return actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
