package com.lorvirel.playerprp;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a drawer row, kept in its tag, with the tasks that fill its count and its art.
 */
final class ItemViewHolder {

    final TextView titleText;
    final ImageView artView;
    final ImageView iconView;
    final View titleView;
    final TextView countText;
    final Drawable normalBackground;
    final Drawable selectedBackground;
    AsyncTask countTask;
    AsyncTask artTask;

    ItemViewHolder(TextView titleText, ImageView artView, ImageView iconView, View titleView,
                   TextView countText, Drawable normalBackground, Drawable selectedBackground) {
        this.titleText = titleText;
        this.artView = artView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.countText = countText;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
    }
}
