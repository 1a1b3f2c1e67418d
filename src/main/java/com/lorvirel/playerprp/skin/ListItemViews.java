/*
 * Immutable bundle of a container view, a DynamicListView and an ImageButton, held in public final
 * fields that the constructor sets once, so the three references can be passed around or stored as
 * one object.
 */
package com.lorvirel.playerprp.skin;

import android.view.View;
import android.widget.ImageButton;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

public final class ListItemViews {
    public final View container;
    public final DynamicListView list;
    public final ImageButton button;

    public ListItemViews(View container, DynamicListView list, ImageButton button) {
        this.container = container;
        this.list = list;
        this.button = button;
    }
}
