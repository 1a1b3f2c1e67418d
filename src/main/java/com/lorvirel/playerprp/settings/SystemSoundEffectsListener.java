/*
 * On click, shows a cancelable SystemSoundEffectsDialogFragment under the tag
 * SystemSoundEffectsRestartWarningFragment, using the settings fragment's fragment manager. It
 * returns false, so the click is not reported as handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

final class SystemSoundEffectsListener implements Preference.OnPreferenceClickListener {
    final SoundSettingsFragment fragment;

    SystemSoundEffectsListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        SystemSoundEffectsDialogFragment newFragment = new SystemSoundEffectsDialogFragment();
        newFragment.setCancelable(true);
        newFragment.show(fragment.getFragmentManager(), "SystemSoundEffectsRestartWarningFragment");
        return false;
    }
}
