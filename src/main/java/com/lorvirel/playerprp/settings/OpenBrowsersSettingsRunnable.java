/*
 * Switches the settings container to the browsers sub-screen. It replaces R.id.settings_container
 * with a new BrowsersPreferenceFragment whose root is the key of the PreferenceScreen given at
 * construction, recording the change on the back stack so Back undoes it.
 */
package com.lorvirel.playerprp.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.preference.PreferenceScreen;

import com.lorvirel.playerprp.R;

final class OpenBrowsersSettingsRunnable implements Runnable {
    final PlayerProSettingsActivity activity;
    final PreferenceScreen screen;

    OpenBrowsersSettingsRunnable(PlayerProSettingsActivity activity, PreferenceScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void run() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BrowsersPreferenceFragment fragment =
                new BrowsersPreferenceFragment();
        Bundle args = new Bundle();
        // In onCreate, PreferenceFragmentCompat passes this argument to onCreatePreferences as the
        // rootKey parameter.
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", screen.getKey());
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.settings_container, fragment)
                .addToBackStack(null);
        // The transaction executes asynchronously and throws IllegalStateException once the
        // activity has saved its state.
        fragmentTransaction.commit();
    }
}
