/*
 * Holds the resource ids a player widget and lockscreen layout use for their text views, control
 * buttons, album art containers and clock fields, plus the drawable ids for the shuffle, repeat
 * and large play/pause icons. All fields are public mutable ints, so a holder can be filled by
 * either constructor and then adjusted field by field. The no-argument constructor leaves every id
 * at 0, while the byte constructor copies the app's own R.id and R.drawable values into each
 * field.
 */
package com.lorvirel.playerprp.skin;

import com.lorvirel.playerprp.R;

public final class AppWidgetIds {

    public int artistId;
    public int titleId;
    public int albumId;
    public int pauseId;
    public int shuffleId;
    public int repeatId;
    public int trackNumId;
    public int prevId;
    public int nextId;
    public int ratingId;
    public int albumArtId;
    public int albumArtWrapperId;
    public int albumArtContainerId;
    public int dateTimeId;
    public int ampmId;
    public int dateId;

    // Lockscreen
    public int exitTabId;
    public int exitButtonId;
    public int lockscreenId;

    // Drawables
    public int repeatIcon;
    public int repeatPressedIcon;
    public int repeatCurrentIcon;
    public int shuffleIcon;
    public int shufflePressedIcon;
    public int pauseLargeIcon;
    public int playLargeIcon;

    /**
     * Every id stays 0 here until a caller assigns it.
     */
    public AppWidgetIds() {

    }

    /**
     * The byte argument is never read; it only distinguishes this overload from the empty
     * constructor.
     */
    public AppWidgetIds(byte b) {
        artistId = R.id.artist;
        titleId = R.id.title;
        albumId = R.id.album;
        pauseId = R.id.control_pause;
        shuffleId = R.id.control_shuffle;
        repeatId = R.id.control_repeat;
        trackNumId = R.id.tracknum;
        prevId = R.id.control_prev;
        nextId = R.id.control_next;
        ratingId = R.id.rating;
        albumArtId = R.id.album_appwidget_art;
        albumArtWrapperId = R.id.album_appwidget_art_wrapper;
        albumArtContainerId = R.id.album_appwidget_art_container;
        dateTimeId = R.id.dateTime;
        ampmId = R.id.ampmText;
        dateId = R.id.dateText;
        exitTabId = R.id.lockscreen_exit_tab;
        exitButtonId = R.id.lockscreen_exit_button;
        lockscreenId = R.id.lockscreen;
        repeatIcon = R.drawable.appwidget_control_repeat;
        repeatPressedIcon = R.drawable.appwidget_control_repeat_pressed;
        repeatCurrentIcon = R.drawable.appwidget_control_repeat_current_layer;
        shuffleIcon = R.drawable.appwidget_control_shuffle;
        shufflePressedIcon = R.drawable.appwidget_control_shuffle_pressed;
        pauseLargeIcon = R.drawable.appwidget_control_pause_large_selector;
        playLargeIcon = R.drawable.appwidget_control_play_large_selector;
    }
}
