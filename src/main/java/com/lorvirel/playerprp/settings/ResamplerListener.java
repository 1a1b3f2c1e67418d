/*
 * Handles a new resampler choice in three steps. It shows a warning dialog when "soxr" is picked
 * on a device reporting fewer than 8 CPUs. It then sends the choice to the playback service if one
 * is set, and finally shows the matching formatted entry as the summary. Returning true lets the
 * value be stored.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.soundpack.CpuFeatures;

final class ResamplerListener implements Preference.OnPreferenceChangeListener {
    final SoundSettingsFragment fragment;
    final ListPreference resamplerPreference;
    /**
     * This is the entries array the fragment already filled with the native sample rate, so
     * summaries here match the list text.
     */
    final CharSequence[] resamplerValues;

    ResamplerListener(SoundSettingsFragment settingsFragment, ListPreference prefResampler, CharSequence[] values) {
        fragment = settingsFragment;
        resamplerPreference = prefResampler;
        resamplerValues = values;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        String value = (String)newValue;

        // The dialog does not block the change. Example: with 4 CPUs and "soxr" chosen, the
        // warning is shown and the resampler is still sent below.
        if ("soxr".equals(value) && CpuFeatures.getCpuCount() < 8) {
            SoxResamplerDialogFragment newFragment = new SoxResamplerDialogFragment();
            newFragment.setCancelable(true);
            newFragment.show(fragment.getFragmentManager(), "SOXResamplerWarningFragment");
        }

        if(service != null) {
            try {
                service.setResampler(value);
            } catch(Exception e) {
                Log.e("AudioFragment", "Failed to setResampler: ", e);
            }
        }

        // findIndexOfValue(value) must give a valid index into the shared formatted array, or this line throws
        // after the service was already updated.
        resamplerPreference.setSummary(resamplerValues[resamplerPreference.findIndexOfValue(value)]);
        return true;
    }
}
