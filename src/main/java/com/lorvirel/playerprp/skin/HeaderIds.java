/*
 * Holds the resource ids of a list header's title lines, art, count, shortcut area and its
 * play-all, shuffle-all and queue-all controls. The empty constructor leaves every id at 0; the
 * byte constructor, whose argument is never read, fills each field from the app's R.id values.
 */
package com.lorvirel.playerprp.skin;

import com.lorvirel.playerprp.R;

public final class HeaderIds {

    public int titlesId;
    public int titleId;
    public int subtitleId;
    public int subSubtitleId;
    public int artId;
    public int numId;
    public int shortcutsId;
    public int playAllId;
    public int shuffleAllId;
    public int shuffleAllTextId;
    public int queueAllId;

    public HeaderIds() {

    }

    public HeaderIds(byte b) {
        titlesId = R.id.header_titles;
        titleId = R.id.header_title;
        subtitleId = R.id.header_subtitle;
        subSubtitleId = R.id.header_subsubtitle;
        artId = R.id.header_art;
        numId = R.id.header_num;
        shortcutsId = R.id.header_shortcuts;
        playAllId = R.id.header_playall;
        shuffleAllId = R.id.header_shuffleall;
        shuffleAllTextId = R.id.header_shufflealltext;
        queueAllId = R.id.header_queueall;
    }
}
