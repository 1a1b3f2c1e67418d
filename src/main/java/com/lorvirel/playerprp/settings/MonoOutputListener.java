package com.lorvirel.playerprp.settings;

import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class MonoOutputListener implements android.support.v7.preference.t {
    final SoundSettingsFragment fragment;

    MonoOutputListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean a(Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			// The Boolean cast precedes the try and is not caught there. The value is accepted
			// whether or not the service call succeeds.
			boolean value = (Boolean) newValue;
			try {
                service.setMonoOutput(value);
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setMonoOutput: ", e);
			}
  		}
        return true;
    }
}
