package com.lorvirel.playerprp.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

/**
 * Opens the Google Play store.
 */
final class RateAppClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProPreferenceFragment fragment;

    RateAppClickListener(PlayerProPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Intent gpStore = new Intent();
        gpStore.setAction(Intent.ACTION_VIEW);
        // Only an installed store app handles the market scheme. With none, startActivity throws
        // and the catch shows google_ps_failure.
        gpStore.setData(Uri.parse("market://details?id=com.lorvirel.playerprp"));
        try {
            fragment.startActivity(gpStore);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.google_ps_failure), Toast.LENGTH_SHORT).show();
        }
        // False leaves the click unhandled, so the Preference's default processing continues.
        return false;
    }
}
