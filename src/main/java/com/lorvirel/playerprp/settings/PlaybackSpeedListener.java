package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class PlaybackSpeedListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    PlaybackSpeedListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
            Float value = (Float)newValue;
			try {
                // Both calls share one try, so play() runs only after the new speed was sent, and
                // it is skipped if that call fails.
                service.setSpeed(value.floatValue());
				service.play();
			} catch(Exception e) {
				Log.e("AudioFragment", "Failed to setSpeed: ", e);
			}
  		}
        return true;
    }
}
