/*
 * Click listener that toggles playback: it pauses when the service reports playing, otherwise
 * starts playback, then reports the outcome through the callback.
 */
package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

final class PlayPauseListener implements View.OnClickListener {

    final WidgetSkinHelper2 updater;
    final IPlaybackService service;
    final ResultCallback callback;
    
    PlayPauseListener(WidgetSkinHelper2 updater, IPlaybackService service, ResultCallback callback) {
        this.updater = updater;
        this.service = service;
        this.callback = callback;
    }

	@Override
	public final void onClick(View v) {
		// TRUE once the service calls return, FALSE when any remote call throws RemoteException.
		// Each click reads isPlaying again.
		try {
			if (this.service.isPlaying()) {
				this.service.pause();
			} else {
				this.service.play();
			}
			callback.onResult(Boolean.TRUE);
		} catch (RemoteException e) {
			callback.onResult(Boolean.FALSE);
		}
	}
}
