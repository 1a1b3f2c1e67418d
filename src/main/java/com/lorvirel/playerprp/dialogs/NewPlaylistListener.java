package com.lorvirel.playerprp.dialogs;

/**
 * Interface to notify when a playlist type has been selected.
 */
public interface NewPlaylistListener {
    /**
     * Called with the type code of the chosen playlist kind.
     */
    void onPlaylistTypeSelected(int id);
}
