/*
 * Opens the translations project page through an ACTION_VIEW intent started from the owning
 * settings fragment. A short toast appears when no app can open the link.
 */
package com.lorvirel.playerprp.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

/**
 * Open the Crowdin Translations page on a browser.
 */
final class TranslationsClickListener implements Preference.OnPreferenceClickListener {
    final PlayerProPreferenceFragment fragment;

    TranslationsClickListener(PlayerProPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://crowdin.net/project/example-app"));
        // startActivity throws ActivityNotFoundException if nothing handles the URI, and the catch
        // then shows the lyrics_failure text.
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.lyrics_failure), Toast.LENGTH_SHORT).show();
        }
        // Returning false lets the Preference continue with its default click handling.
        return false;
    }
}
