/*
 * Holds a header row's title and subtitle views; HeaderItem keeps this holder in the row's tag so
 * a reused row skips the view lookup.
 */
package com.lorvirel.playerprp;

import android.widget.TextView;

final class HeaderViews {

    public final TextView titleView;
    public final TextView subtitleView;

    public HeaderViews(TextView titleView, TextView subtitleView) {
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
