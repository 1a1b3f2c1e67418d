/*
 * Holds the resource ids of the now-playing screen's views: time labels and seek bar, art and
 * track text, transport, shuffle and repeat buttons, playlist, ratings and volume controls, the
 * shortcut row, and the close, overflow and sliding-panel controls. Fields are public ints; the
 * empty constructor leaves all of them 0, and the byte constructor, whose argument is never read,
 * copies the app's R.id values. Code reading these ids must allow for 0, since eqId and
 * controlsBackgroundId are 0 after either constructor.
 */
package com.lorvirel.playerprp.skin;

import com.lorvirel.playerprp.R;

public final class NowPlayingIds {

    public int currentTimeId;
    public int totalTimeId;
    public int seekBarId;
    public int albumArtId;
    public int artistAlbumId;
    public int artistId;
    public int albumId;
    public int titleId;
    public int trackNumId;
    public int prevId;
    public int pauseId;
    public int nextId;
    public int playlistId;
    public int playlistContentId;
    public int shuffleId;
    public int repeatId;
    public int auxControlsId;
    public int ratingsFlipperId;
    public int ratingBarId;
    public int volumeControlId;
    public int volumeBarId;
    public int shortcutsId;
    public int viewLyricsId;
    public int viewLyricsTextId;
    public int shareId;
    public int shareTextId;
    public int addToId;
    public int addToTextId;
    public int closeId;
    public int eqId;
    public int overflowId;
    public int slidingPanelId;
    public int controlsBackgroundId;

    /**
     * Leaves every id at 0 for the caller to assign.
     */
    public NowPlayingIds() {

    }

    public NowPlayingIds(byte b) {
        currentTimeId = R.id.mp_currenttime;
        totalTimeId = R.id.mp_totaltime;
        seekBarId = R.id.mp_seekbar;
        albumArtId = R.id.mp_album_art;
        artistAlbumId = R.id.mp_nowplaying_artist_album;
        artistId = R.id.mp_nowplaying_artist;
        albumId = R.id.mp_nowplaying_album;
        titleId = R.id.mp_nowplaying_title;
        trackNumId = R.id.mp_tracknum;
        prevId = R.id.mp_control_prev;
        pauseId = R.id.mp_control_pause;
        nextId = R.id.mp_control_next;
        playlistId = R.id.mp_nowplaying_playlist;
        playlistContentId = R.id.plist_content;
        shuffleId = R.id.mp_control_shuffle;
        repeatId = R.id.mp_control_repeat;
        auxControlsId = R.id.mp_controls_aux;
        ratingsFlipperId = R.id.mp_volume_ratings_flipper;
        ratingBarId = R.id.mp_rating_bar;
        volumeControlId = R.id.mp_control_vol;
        volumeBarId = R.id.mp_volume_bar;
        shortcutsId = R.id.mp_shortcuts;
        viewLyricsId = R.id.mp_shortcut_viewlyrics;
        viewLyricsTextId = R.id.mp_shortcut_viewlyricstext;
        shareId = R.id.mp_shortcut_share;
        shareTextId = R.id.mp_shortcut_sharetext;
        addToId = R.id.mp_shortcut_addto;
        addToTextId = R.id.mp_shortcut_addtotext;
        closeId = R.id.mp_control_close;
        // eqId and controlsBackgroundId stay 0 even when the built-in ids are loaded.
        eqId = 0;
        overflowId = R.id.mp_control_overflow;
        slidingPanelId = R.id.mp_control_slidingpanel;
        controlsBackgroundId = 0;
    }
}
