package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

/**
 * AVRCP information checkbox change listener.
 */
final class AvrcpPreferenceListener implements Preference.OnPreferenceChangeListener {

    /**
     * Used both to look up installed package versions and to supply the fragment manager that
     * hosts the dialog.
     */
    final MusicLibraryPreferenceFragment fragment;

    AvrcpPreferenceListener(MusicLibraryPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // See if we have to inform the user about support in other apps

        final boolean checked = (Boolean) newValue;
        // The cast needs a Boolean; null would throw on unboxing. Unchecking never shows anything.
        if (checked) {
            final boolean foundLastFm =
                    (fragment.getPackageVersionCode("fm.last.android") > 0);
            final boolean foundSls = (fragment.getPackageVersionCode("com.adam.aslfms") > 0);
            final boolean foundScrobblr =
                    fragment.getPackageVersionCode("net.jjc1138.android.scrobbler") > 0;

            // A version code above zero counts as found, and any one of the three packages is
            // enough.
            if (foundLastFm || foundSls || foundScrobblr) {
                AvrcpSupportDialog dialog = new AvrcpSupportDialog();
                dialog.setCancelable(true);
                dialog.show(fragment.getFragmentManager(), "AVRCPSupportFragment");
            }
        }
        // Always succeed the event as we are only informing the user
        return true;
    }

}
