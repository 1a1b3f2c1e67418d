/*
 * Receives the position of the scaling option the user picked.
 */
package com.lorvirel.playerprp.dialogs;

public interface VideoScalingCallback {
    public void onScalingSelected(int option);
}
