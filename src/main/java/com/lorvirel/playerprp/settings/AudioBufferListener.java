/*
 * Forwards a new audio buffer choice to the playback service. PlayerProSettings.parseBufferSize
 * turns the string value into the argument for setAudioBuffer. If no service is set, nothing is
 * sent, and a failing call is only logged.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class AudioBufferListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;
    final PlayerProSettings settings;

    AudioBufferListener(SoundSettingsFragment settingsFragment, PlayerProSettings settings) {
        fragment = settingsFragment;
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
            String value = (String) newValue;
			try {
                service.setAudioBuffer(PlayerProSettings.parseBufferSize(value));
			} catch(Exception e) {
				Log.e("AudioFragment", "Failed to setAudioBuffer: ", e);
			}
  		}
        // Returning true lets the preference store the new value even when the service call was
        // skipped or failed.
        return true;
    }
}
