package com.lorvirel.playerprp.dialogs;

/**
 * Interface used to notify the host activity about the acknowledgement
 * of the permissions info dialog.
 */
public interface PermissionInfoCallback {
    /**
     * Called when the user taps the acknowledgement button.
     */
    void onAcknowledged();
}
