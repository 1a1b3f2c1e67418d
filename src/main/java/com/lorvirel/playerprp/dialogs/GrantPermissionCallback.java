/*
 * Receives a no-argument notification when the grant button of a permission prompt is pressed.
 */
package com.lorvirel.playerprp.dialogs;

public interface GrantPermissionCallback {
    public void onPermissionGranted();
}
