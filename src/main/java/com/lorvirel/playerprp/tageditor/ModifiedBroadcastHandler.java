/*
 * On message 1, ends the activity's current scan task: cancels it, broadcasts the last scanned
 * path under the tag-modified action when there is one, and finishes the activity with the task's
 * result.
 */
package com.lorvirel.playerprp.tageditor;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ModifiedBroadcastHandler extends Handler {
    final EditActivity activity;

    ModifiedBroadcastHandler(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            this.activity.scanTask.cancel();
            String path = this.activity.scanTask.getScannedPath();
            // If the timeout fires before any scan completed, no broadcast is sent but the
            // activity still finishes.
            if (path != null) {
                Intent intent = new Intent();
                intent.setAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
                intent.putExtra("extra_modified", path);
                this.activity.sendBroadcast(intent);
            }

            this.activity.finishWithResult(true, this.activity.scanTask.getResult());
        }
    }
}
