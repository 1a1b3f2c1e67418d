package com.lorvirel.playerprp.widgets;

/**
 * Listener for monitoring events about sliding panes.
 */
public interface PanelSlideListener {
    /**
     * Called when a sliding pane's position changes.
     *
     * @param slideOffset
     *         The new offset of this sliding pane within its range
     */
    void onPanelSlide(float slideOffset);

    /**
     * Called when a sliding pane becomes slid completely collapsed.
     */
    void onPanelCollapsed();

    /**
     * Called when a sliding pane becomes slid completely expanded.
     */
    void onPanelExpanded();
}
