/*
 * Closes the scaling dialog on the first tap and passes the tapped position to the callback, so
 * the reported index equals the option's place in the array.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class VideoScalingOptionListener implements DialogInterface.OnClickListener {
    VideoScalingOptionListener(VideoScalingDialog dialog,
                               VideoScalingCallback cb) {
        this.dialog = dialog;
        this.cb = cb;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        this.dialog.dismiss();
        cb.onScalingSelected(item);
    }

    private final VideoScalingDialog dialog;
    private final VideoScalingCallback cb;
}
