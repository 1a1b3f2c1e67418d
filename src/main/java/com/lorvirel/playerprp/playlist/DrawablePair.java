/*
 * Immutable pair of drawables that DrawableLoadTask passes from its background work to
 * onPostExecute.
 */
package com.lorvirel.playerprp.playlist;

import android.graphics.drawable.Drawable;

final class DrawablePair {
    final Drawable first, second;

    DrawablePair(Drawable firstDrawable, Drawable secondDrawable) {
        super();
        first = firstDrawable;
        second = secondDrawable;
    }
}
