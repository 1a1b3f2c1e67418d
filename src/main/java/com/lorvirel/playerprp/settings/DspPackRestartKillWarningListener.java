/*
 * On click, shows a cancelable DspPackRestartDialog under the tag
 * DSPPackRestartKillWarningFragment. The fragment attaches it to the download entry only in sound
 * pack state 2. Returning false leaves the click unreported as handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class DspPackRestartKillWarningListener implements Preference.OnPreferenceClickListener {
    final SoundSettingsFragment fragment;

    DspPackRestartKillWarningListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        DspPackRestartDialog newFragment = new DspPackRestartDialog();
        newFragment.setCancelable(true);
        newFragment.show(fragment.getFragmentManager(), "DSPPackRestartKillWarningFragment");
        return false;
    }
}
