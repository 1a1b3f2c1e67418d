package com.lorvirel.playerprp.dialogs;

/**
 * Callback receiving a selected choice.
 */
public interface ItemSelectionListener {
    /**
     * Called with the id of the chosen item.
     */
    void onSelected(int id);
}
