/*
 * Immutable bundle of a container view and two text views, held in public final fields set once by
 * the constructor, so callers can pass or store the three references together.
 */
package com.lorvirel.playerprp.skin;

import android.view.View;
import android.widget.TextView;

public final class ItemViews {
    public final View container;
    public final TextView primaryText;
    public final TextView secondaryText;

    public ItemViews(View container, TextView primaryText, TextView secondaryText) {
        this.container = container;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}
