/*
 * Button listener for AlbumInfoNotFoundDialog; it finishes the activity captured when the dialog
 * was built, whichever button is pressed.
 */
package com.lorvirel.playerprp.album;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    
    final AlbumInfoNotFoundDialog fragment;
    
    final Activity activity;
    
    FinishActivityListener(AlbumInfoNotFoundDialog fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
