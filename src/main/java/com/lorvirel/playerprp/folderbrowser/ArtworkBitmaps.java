/*
 * An immutable bundle of six bitmaps passed around as one object. The constructor stores each
 * reference as given, nulls included, and nothing here loads, scales or recycles them.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.graphics.Bitmap;

/**
 * The skin's thumbnail pieces for the folder rows, loaded together off the main thread.
 */
final class ArtworkBitmaps {
    final Bitmap thumbBackground;
    final Bitmap thumbShadow;
    final Bitmap thumbBorder;
    final Bitmap defaultArt;
    final Bitmap frameBackground;
    final Bitmap frameForeground;

    /**
     * Every parameter is a Bitmap, so arguments given in the wrong order still compile; they must
     * follow the field order.
     */
    ArtworkBitmaps(Bitmap thumbBackground, Bitmap thumbShadow, Bitmap thumbBorder, Bitmap defaultArt,
            Bitmap frameBackground, Bitmap frameForeground) {
        this.thumbBackground = thumbBackground;
        this.thumbShadow = thumbShadow;
        this.thumbBorder = thumbBorder;
        this.defaultArt = defaultArt;
        this.frameBackground = frameBackground;
        this.frameForeground = frameForeground;
    }
}
