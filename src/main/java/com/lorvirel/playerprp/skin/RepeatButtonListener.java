/*
 * Click listener that steps the service's repeat mode through the cycle 0, 2, 1, 0 and reports
 * success or a remote failure through the callback.
 */
package com.lorvirel.playerprp.skin;

import android.os.RemoteException;
import android.view.View;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.ResultCallback;

final class RepeatButtonListener implements View.OnClickListener {

    final WidgetSkinHelper2 updater;
    final IPlaybackService service;
    final ResultCallback callback;
    
    RepeatButtonListener(WidgetSkinHelper2 updater, IPlaybackService service, ResultCallback callback) {
        this.updater = updater;
        this.service = service;
        this.callback = callback;
    }

	@Override
	public final void onClick(View v) {
		try {
			int repeatMode = this.service.getRepeatMode();
			// Each click reads the current mode first: 0 becomes 2, 2 becomes 1, and 1 or any
			// other value becomes 0.
			if (repeatMode == 0) {
				this.service.setRepeatMode(2);
			} else if (repeatMode == 2) {
				this.service.setRepeatMode(1);
				// Entering mode 1 also sets shuffle mode to 0 when it holds anything else. The
				// write is skipped when shuffle is already 0.
				if (this.service.getShuffleMode() != 0) {
					this.service.setShuffleMode(0);
				}
			} else {
				this.service.setRepeatMode(0);
			}
			callback.onResult(Boolean.TRUE);
		} catch (RemoteException e) {
			callback.onResult(Boolean.FALSE);
		}
	}
}
