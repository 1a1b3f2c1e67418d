/*
 * Passes a new audio priority choice to the playback service after
 * PlayerProSettings.parseAudioPriority converts the string value. If MusicUtils.service is null
 * nothing is sent, and a failing call is logged under the AudioFragment tag. Either way true is
 * returned, so the preference keeps the new value.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class AudioPriorityListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;
    final PlayerProSettings settings;

    AudioPriorityListener(SoundSettingsFragment settingsFragment, PlayerProSettings settings) {
        fragment = settingsFragment;
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
            String value = (String) newValue;
			try {
                service.setAudioPriority(PlayerProSettings.parseAudioPriority(value));
			} catch(Exception e) {
				Log.e("AudioFragment", "Failed to setAudioPriority: ", e);
			}
  		}
        return true;
    }
}
