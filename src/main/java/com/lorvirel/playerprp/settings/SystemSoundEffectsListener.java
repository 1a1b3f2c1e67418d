package com.lorvirel.playerprp.settings;

/**
 * Shows the system sound effects warning dialog on every invocation and always returns false.
 */
final class SystemSoundEffectsListener implements android.support.v7.preference.u {
    final SoundSettingsFragment fragment;

    SystemSoundEffectsListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean a() {
        SystemSoundEffectsDialogFragment newFragment = new SystemSoundEffectsDialogFragment();
        newFragment.setCancelable(true);
        newFragment.show(fragment.getFragmentManager(), "SystemSoundEffectsRestartWarningFragment");
        return false;
    }
}
