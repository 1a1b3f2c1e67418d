/*
 * Opens ReleaseNotesActivity with an explicit intent built from the fragment's activity. Returning
 * false leaves the Preference's default click handling in place.
 */
package com.lorvirel.playerprp.settings;

import android.content.Intent;
import android.support.v7.preference.Preference;

final class ReleaseNotesClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProPreferenceFragment fragment;

    ReleaseNotesClickListener(PlayerProPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Intent intent = new Intent(fragment.getActivity(), ReleaseNotesActivity.class);
        fragment.startActivity(intent);
        return false;
    }
}
