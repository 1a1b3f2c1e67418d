package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

final class RepeatButtonListener implements View.OnClickListener {

    final WidgetUpdater updater;
    final IPlaybackService service;
    final ResultCallback callback;
    
    RepeatButtonListener(WidgetUpdater updater, IPlaybackService service, ResultCallback callback) {
        this.updater = updater;
        this.service = service;
        this.callback = callback;
    }

	@Override
	public final void onClick(View v) {
		try {
			int repeatMode = this.service.getShuffleMode();
			if (repeatMode == 0) {
				this.service.setShuffleMode(2);
			} else if (repeatMode == 2) {
				this.service.setShuffleMode(1);
				if (this.service.getRepeatMode() != 0) {
					this.service.setRepeatMode(0);
				}
			} else {
				this.service.setShuffleMode(0);
			}
			callback.onResult(Boolean.TRUE);
		} catch (RemoteException e) {
			callback.onResult(Boolean.FALSE);
		}
	}
}
