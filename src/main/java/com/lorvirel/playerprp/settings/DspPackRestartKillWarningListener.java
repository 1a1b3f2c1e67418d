package com.lorvirel.playerprp.settings;

/**
 * Shows the restart-and-kill warning dialog on every invocation and always returns false.
 */
final class DspPackRestartKillWarningListener implements android.support.v7.preference.u {
    final SoundSettingsFragment fragment;

    DspPackRestartKillWarningListener(SoundSettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final boolean a() {
        DspPackRestartDialog newFragment = new DspPackRestartDialog();
        newFragment.setCancelable(true);
        newFragment.show(fragment.getFragmentManager(), "DSPPackRestartKillWarningFragment");
        return false;
    }
}
