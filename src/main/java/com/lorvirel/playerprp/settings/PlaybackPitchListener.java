/*
 * Applies a new pitch from the pitch dialog: the Float value is sent with setPitch, and then
 * play() is called on the service. The fragment attaches this listener only on API 23 and up with
 * the sound pack unchecked. Failures are logged, and true is returned.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class PlaybackPitchListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    PlaybackPitchListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
            Float value = (Float)newValue;
			try {
                service.setPitch(value.floatValue());
				service.play();
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setPitch: ", e);
			}
  		}
        return true;
    }
}
