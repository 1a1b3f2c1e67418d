package com.lorvirel.playerprp.utils;

/**
 * Callback used to initialize data on the MusicProvider class
 */
public interface InitCallback {

    /**
     * On initialization finished
     *
     * @param success True if initialization was successful
     */
    void onInitFinished(boolean success);
}
