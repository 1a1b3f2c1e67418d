/*
 * Reports a chosen media track by kind, MIME type and track id.
 */
package com.lorvirel.playerprp.dialogs;

public interface TrackSelectionCallback {
    public void onTrackSelected(int kind, String mime, long trackId);
}
