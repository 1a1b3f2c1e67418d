/*
 * Implements the up-indicator delegate on a support Toolbar's navigation icon. The icon and
 * description present at construction are remembered. getUpIndicator returns that icon, and a zero
 * resource id restores that description.
 */
package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * This delegate directly utilizes the {@link Toolbar} interface to drive the toggle functionality.
 */
final class ToolbarDelegate implements UpIndicatorDelegate {
    final Toolbar toolbar;
    final Drawable upIndicator;
    final CharSequence contentDescription;

    ToolbarDelegate(Toolbar toolbar) {
        this.toolbar = toolbar;
        // Captured once, so later setNavigationIcon calls do not change what getUpIndicator
        // returns.
        upIndicator = toolbar.getNavigationIcon();
        contentDescription = toolbar.getNavigationContentDescription();
    }

    @Override
    public final Drawable getUpIndicator() {
        return upIndicator;
    }

    @Override
    public final void setContentDescription(int contentDescriptionRes) {
        // Zero is never a valid resource id, so it is used to mean "restore the original
        // description".
        if (contentDescriptionRes == 0) {
            toolbar.setNavigationContentDescription(contentDescription);
        } else {
            toolbar.setNavigationContentDescription(contentDescriptionRes);
        }
    }

    @Override
    public final void setUpIndicator(Drawable upDrawable, int contentDescriptionRes) {
        toolbar.setNavigationIcon(upDrawable);
        setContentDescription(contentDescriptionRes);
    }

    @Override
    public final Context getThemedContext() {
        return toolbar.getContext();
    }

    @Override
    public final boolean isHomeAsUpEnabled() {
        // A toolbar navigation button always counts as up.
        return true;
    }
}
