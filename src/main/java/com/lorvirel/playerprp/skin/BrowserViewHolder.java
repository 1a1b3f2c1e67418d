package com.lorvirel.playerprp.skin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one sliding menu row: its root, art, title, the view shown while reordering, the
 * item count and the icon shown while editing.
 */
public final class BrowserViewHolder {

    public final View rootView;
    public final ImageView artView;
    public final TextView titleText;
    public final TextView titleView;
    public final TextView countText;
    public final ImageView iconView;

    public BrowserViewHolder(View rootView, ImageView artView, TextView titleText, TextView titleView,
            TextView countText, ImageView iconView) {
        this.rootView = rootView;
        this.artView = artView;
        this.titleText = titleText;
        this.titleView = titleView;
        this.countText = countText;
        this.iconView = iconView;
    }
}
