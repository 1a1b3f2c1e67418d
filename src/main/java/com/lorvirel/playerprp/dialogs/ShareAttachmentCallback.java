/*
 * Receives the ShareAttachmentType constant chosen in the share dialog.
 */
package com.lorvirel.playerprp.dialogs;

public interface ShareAttachmentCallback {
    public void onAttachmentChosen(int what);
}
