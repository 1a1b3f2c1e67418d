package com.lorvirel.playerprp.settings;

/**
 * Shows the restart warning dialog on every invocation and always returns false.
 */
final class DspPackRestartWarningListener implements android.support.v7.preference.u {
    final SoundSettingsFragment fragment;

    DspPackRestartWarningListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean a() {
        RestartAppDialog newFragment = new RestartAppDialog();
        newFragment.setCancelable(true);
        newFragment.show(fragment.getFragmentManager(), "DSPPackRestartWarningFragment");
        return false;
    }
}
