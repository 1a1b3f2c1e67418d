package com.lorvirel.playerprp.skin;

/**
 * The views and drawables of a home-screen widget skin, as WidgetSkinHelper resolves them (from a
 * skin package by name, or the built-in skins). An id of 0 means the skin has no such view or
 * drawable.
 */
public final class WidgetViewIds {
    public int titleId;
    public int artistId;
    public int albumId;
    public int trackNumberId;
    public int shuffleButtonId;
    public int repeatButtonId;
    public int playButtonId;
    public int nextButtonId;
    public int prevButtonId;
    public int albumArtId;
    public int titlesId;
    /** The ratings row, and its five stars. */
    public int ratingsId;
    public int[] ratingIds;
    public int errorTextId;
    /** The widget's background view. */
    public int rootId;

    public int unknownArtDrawable;
    public int playDrawable;
    public int pauseDrawable;
    public int prevDrawable;
    public int nextDrawable;
    /** Drawn over the play or pause drawable when set (the custom skin tints the pair). */
    public int playFgDrawable;
    public int pauseFgDrawable;
    public int shuffleDrawable;
    public int shufflePressedDrawable;
    public int repeatDrawable;
    public int repeatPressedDrawable;
    public int repeatCurrentDrawable;
    public int repeatCurrentFgDrawable;
    public int ratingFullDrawable;
    public int ratingEmptyDrawable;
    public int ratingFgDrawable;
    /** The built-in skin's controls are layered drawables. */
    public boolean layeredControls;
    /** The colour the skin's controls are drawn in; another chosen colour tints them. */
    public int customColor;
}
