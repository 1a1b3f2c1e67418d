/*
 * On click, shows a cancelable RestartAppDialog tagged DSPPackRestartWarningFragment. The fragment
 * attaches it to the use_dsp_pack checkbox in every pack state. It returns false, so the click is
 * not reported as handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class DspPackRestartWarningListener implements Preference.OnPreferenceClickListener {
    final SoundSettingsFragment fragment;

    DspPackRestartWarningListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        RestartAppDialog newFragment = new RestartAppDialog();
        newFragment.setCancelable(true);
        newFragment.show(fragment.getFragmentManager(), "DSPPackRestartWarningFragment");
        return false;
    }
}
