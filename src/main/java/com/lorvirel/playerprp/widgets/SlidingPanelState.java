package com.lorvirel.playerprp.widgets;

/**
 * The possible panel states. A panel can be EXPANDED, COLLAPSED or ANCHORED.
 */
enum SlidingPanelState {
    /**
     * The constant names are stored in saved state, so renaming one makes old saved state restore
     * as COLLAPSED.
     */
    EXPANDED, COLLAPSED, ANCHORED
}
