package com.lorvirel.playerprp;

/**
 * The attribute sets that custom views and preferences read from their layout attributes.
 */
public final class AttrStyleables {
    public static final int[] DeleteArtPreference = R.styleable.DeleteArtPreference;
    public static final int[] ParallaxScroll = R.styleable.ParallaxScroll;
    public static final int[] WidgetPreviewPreference = R.styleable.WidgetPreviewPreference;
}
