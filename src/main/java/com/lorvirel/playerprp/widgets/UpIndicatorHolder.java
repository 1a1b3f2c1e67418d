/*
 * Finds how to set the action bar's up indicator. It first looks up the ActionBar setters by
 * reflection. If they are absent, it looks for an ImageView beside the home view instead. Only one
 * route is filled in, and both may be left null.
 */
package com.lorvirel.playerprp.widgets;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * Helper class to retain statically reflected methods.
 */
final class UpIndicatorHolder {

    public Method homeAsUpMethod;
    public Method contentDescriptionMethod;
    public ImageView homeIcon;

  UpIndicatorHolder(Activity activity) {
    try {
      Class klz = ActionBar.class;
      homeAsUpMethod =
          klz.getDeclaredMethod("setHomeAsUpIndicator", new Class[] {
            Drawable.class
          });
      contentDescriptionMethod =
          klz.getDeclaredMethod("setHomeActionContentDescription", new Class[] {
            Integer.TYPE
          });
      // Once both methods are found, the view search is skipped and homeIcon stays null.
      return;
    } catch (NoSuchMethodException e) {
      // Fall back to locating the up indicator view next to the home view.
    }

    View home = activity.findViewById(android.R.id.home);
    if (home == null) {
      return;
    }
    ViewGroup parent = (ViewGroup) home.getParent();
    int childCount = parent.getChildCount();
    // The layout must hold exactly two views, home and the up indicator; any other count leaves
    // homeIcon null.
    if (childCount != 2) {
      return;
    }

    View first = parent.getChildAt(0);
    View second = parent.getChildAt(1);
    // Takes whichever child is not home. For example, if child 0 has id home, child 1 is taken.
    View up = first.getId() == android.R.id.home ? second : first;
    if (up instanceof ImageView) {
      homeIcon = (ImageView) up;
    }
  }
}
