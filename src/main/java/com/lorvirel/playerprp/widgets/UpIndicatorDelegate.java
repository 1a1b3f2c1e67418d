package com.lorvirel.playerprp.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Delegate interface. Implementations of this interface provide the up indicator
 * functionality for each of the supported modes of operation: either
 * based on an {@link android.app.ActionBar} from the framework, or based on a
 * {@link android.support.v7.widget.Toolbar} from the support library.
 */
public interface UpIndicatorDelegate {

    /**
     * Returns the current up drawable.
     */
    Drawable getUpIndicator();

    /**
     * Called to check if Home should be treated as an Up affordance.
     */
    boolean isHomeAsUpEnabled();

    /**
     * Sets the content description of the affordance.
     */
    void setContentDescription(int contentDescriptionId);

    /**
     * Sets the new drawable for the up affordance and its content description.
     */
    void setUpIndicator(Drawable upDrawable, int contentDescriptionId);

    /**
     * Return the themed {@link Context} for displaying the indicator.
     */
    Context getThemedContext();
}
