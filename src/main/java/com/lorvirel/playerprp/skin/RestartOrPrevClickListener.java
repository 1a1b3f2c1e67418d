package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Click handler that either goes to the previous track or seeks to position 0, depending on the
 * position the service reports.
 */
final class RestartOrPrevClickListener implements View.OnClickListener {

    final WidgetSkinHelper2 owner;
    final IPlaybackService playbackControl;
    final ResultCallback resultCallback;

    RestartOrPrevClickListener(WidgetSkinHelper2 owner, IPlaybackService playbackControl) {
        this.owner = owner;
        this.playbackControl = playbackControl;
        this.resultCallback = null;
    }

    @Override
    public void onClick(View v) {
        try {
            // Positions below 2000 ms call prev(); any later one seeks to 0. A RemoteException from
            // either call is reported as FALSE.
            if (playbackControl.position() < 2000L) {
                playbackControl.prev();
            } else {
                playbackControl.seek(0L);
            }
            if (resultCallback != null) resultCallback.onResult(Boolean.TRUE);
        } catch (RemoteException e) {
            if (resultCallback != null) resultCallback.onResult(Boolean.FALSE);
        }
    }
}
