/*
 * Forwards each audio focus change to the service's player handler as message 10, with the focus
 * change code in arg1.
 */
package com.lorvirel.playerprp;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MediaPlaybackService service;


	AudioFocusListener(MediaPlaybackService service) {
		this.service = service;
	}


	@Override
    public final void onAudioFocusChange(int focusChange) {
        service.playerHandler.obtainMessage(10, focusChange, 0).sendToTarget();
    }
}
