package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

/**
 * Click handler that asks the playback service for the next track and reports the outcome through
 * resultCallback when one is set.
 */
final class ServiceActionClickListener implements View.OnClickListener {

    final WidgetSkinHelper2 owner;
    final IPlaybackService playbackControl;
    final ResultCallback resultCallback;

    ServiceActionClickListener(WidgetSkinHelper2 owner, IPlaybackService playbackControl) {
        this.owner = owner;
        this.playbackControl = playbackControl;
        this.resultCallback = null;
    }

    @Override
    public void onClick(View v) {
        try {
            playbackControl.next();
            if (resultCallback != null) resultCallback.onResult(Boolean.TRUE);
        } catch (RemoteException e) {
            if (resultCallback != null) resultCallback.onResult(Boolean.FALSE);
        }
    }
}
