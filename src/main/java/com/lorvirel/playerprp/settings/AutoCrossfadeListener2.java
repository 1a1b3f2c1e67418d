/*
 * Recomputes the service's auto crossfade time when the shuffle-related checkbox changes. It
 * combines the new checkbox value with the stored auto crossfade setting and the service's current
 * shuffle mode, then sends either the stored time or -1.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;

final class AutoCrossfadeListener2 implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;
    final PlayerProSettings settings;

    AutoCrossfadeListener2(SoundSettingsFragment settingsFragment, PlayerProSettings settings) {
        fragment = settingsFragment;
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
		if(service != null) {
			try {
                boolean isShuffle = (Boolean) newValue;
                // This reduces to isAutoCfade() && (!isShuffle || shuffle mode != 0). Example:
                // with auto crossfade on, the box just checked and shuffle mode 0, -1 is sent;
                // with shuffle mode 1, getAutoCfadeTime() is sent.
                if (settings.isAutoCfade() && (!isShuffle || isShuffle && service.getShuffleMode() != 0)) {
                    service.setAutoCrossfadeTime(settings.getAutoCfadeTime());
                } else {
                    service.setAutoCrossfadeTime(-1);
                }
			} catch(Exception e) {
                Log.e("AudioFragment", "Failed to setAutoCrossfadeTime: ", e);
			}
  		}
        return true;
    }
}
