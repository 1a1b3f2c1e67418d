/*
 * Maps a tapped row of the share list back to an attachment type, using the row positions recorded
 * when the list was built.
 */
package com.lorvirel.playerprp.dialogs;

import android.content.DialogInterface;

final class ShareAttachmentListener implements DialogInterface.OnClickListener {
    ShareAttachmentListener(ShareMusicDialog dialog,
                            int artistidx,
                            ShareAttachmentCallback cb,
                            int albumidx,
                            int audioidx) {
        this.dialog = dialog;
        this.artistindex = artistidx;
        this.callback = cb;
        this.albumindex = albumidx;
        this.audioindex = audioidx;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // Dismissal happens before the callback runs.
        dialog.dismiss();
        // Absent rows carry index -1, which a tap position never equals, so a missing album or
        // artist row cannot match; position 0, the none row, falls through to NONE.
        if (item == artistindex) {
            callback.onAttachmentChosen(ShareAttachmentType.ARTIST);
        } else if (item == albumindex) {
            callback.onAttachmentChosen(ShareAttachmentType.ALBUM);
        } else if (item == audioindex){
            callback.onAttachmentChosen(ShareAttachmentType.AUDIO);
        } else {
            callback.onAttachmentChosen(ShareAttachmentType.NONE);
        }
    }

    final private ShareMusicDialog dialog;
    final private int artistindex;
    final private ShareAttachmentCallback callback;
    final private int albumindex;
    final private int audioindex;
}
