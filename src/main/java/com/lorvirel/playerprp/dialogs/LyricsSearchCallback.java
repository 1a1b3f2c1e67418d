/*
 * Lets a host continue once the user agrees to search for lyrics.
 */
package com.lorvirel.playerprp.dialogs;

public interface LyricsSearchCallback {
    public void onLyricsSearchDone();
}
