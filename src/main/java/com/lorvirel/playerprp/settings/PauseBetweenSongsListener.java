/*
 * Passes the new pause-between-songs checkbox value to setPauseBetweenSongs on the playback
 * service. When the service is null, the preference still changes but the service is not told.
 * Errors are logged with a message naming setPauseBetweenSongsEnabled, and true is always
 * returned.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class PauseBetweenSongsListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;

    PauseBetweenSongsListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			boolean value = (Boolean) newValue;
			try {
                service.setPauseBetweenSongs(value);
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setPauseBetweenSongsEnabled: ", e);
			}
  		}
        return true;
    }
}
