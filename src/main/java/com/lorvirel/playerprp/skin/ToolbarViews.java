/*
 * Groups a toolbar with eight related views, namely root, art, title and subtitle text, menu
 * button, controls, album art and overflow icon, so they can be passed around as one object. Every
 * reference is final and stored exactly as given, without null checks, so a holder's fields never
 * change after construction.
 */
package com.lorvirel.playerprp.skin;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class ToolbarViews {

    public final Toolbar toolbar;
    public final View rootView;
    public final ImageView artView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageButton menuButton;
    public final View controlsView;
    public final ImageView albumArtView;
    public final ImageView overflowView;

    public ToolbarViews(
            Toolbar toolbar,
            View rootView,
            ImageView artView,
            TextView titleView,
            TextView subtitleView,
            ImageButton menuButton,
            View controlsView,
            ImageView albumArtView,
            ImageView overflowView) {
        this.toolbar = toolbar;
        this.rootView = rootView;
        this.artView = artView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.menuButton = menuButton;
        this.controlsView = controlsView;
        this.albumArtView = albumArtView;
        this.overflowView = overflowView;
    }
}
