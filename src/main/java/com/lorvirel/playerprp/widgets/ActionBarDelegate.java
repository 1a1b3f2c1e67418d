/*
 * Implements the up-indicator delegate by calling the activity's framework ActionBar directly.
 * Each method fetches the bar anew. When there is no bar, the setters do nothing and the getters
 * fall back to the activity or to false. The default up drawable comes from the theme through the
 * themed context.
 */
package com.lorvirel.playerprp.widgets;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * This delegate directly utilizes the {@link ActionBar} interface to drive the toggle
 * functionality.
 */
final class ActionBarDelegate implements UpIndicatorDelegate {
    final Activity activity;

    private ActionBarDelegate(Activity activity) {
        this.activity = activity;
    }

    ActionBarDelegate(Activity activity, byte unused) {
        this(activity);
    }

    @Override
    public final Drawable getUpIndicator() {
        // Resolves homeAsUpIndicator through the actionBarStyle default style, so the drawable
        // follows the action bar's theme.
        final TypedArray attrs = getThemedContext().obtainStyledAttributes(null,
                new int[] { android.R.attr.homeAsUpIndicator }, android.R.attr.actionBarStyle, 0);
        final Drawable result = attrs.getDrawable(0);
        // The drawable is taken out before recycle, since the array must not be read afterwards.
        attrs.recycle();
        return result;
    }

    @Override
    public final void setContentDescription(int resId) {
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(resId);
        }
    }

    @Override
    public final void setUpIndicator(Drawable upDrawable, int contentDescriptionRes) {
        final ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(upDrawable);
            actionBar.setHomeActionContentDescription(contentDescriptionRes);
        }
    }

    @Override
    public final Context getThemedContext() {
        final ActionBar actionBar = activity.getActionBar();
        return actionBar != null ? actionBar.getThemedContext() : activity;
    }

    @Override
    public final boolean isHomeAsUpEnabled() {
        final ActionBar actionBar = activity.getActionBar();
        // True only if the bar exists and the DISPLAY_HOME_AS_UP bit is set in its display
        // options.
        return actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
