package com.lorvirel.playerprp.widgets;

/**
 * A callback interface for handling drawer slide events.
 */
interface SlideListener {

    /**
     * Will be invoked when a drawer's position changes.
     */
    void onSlide(float slideOffset);
}
