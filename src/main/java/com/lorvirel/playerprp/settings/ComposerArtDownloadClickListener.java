/*
 * Handles a click on the composer art download-now entry by starting a ScanComposerArtTask with
 * the application context, plus the configured folder when music folder activation is on or null
 * when it is off, and ComposerArtDownloadCallback shows the outcome.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.artwork.ScanComposerArtTask;

final class ComposerArtDownloadClickListener implements Preference.OnPreferenceClickListener {
    final BrowsersPreferenceFragment fragment;

    ComposerArtDownloadClickListener(BrowsersPreferenceFragment browsersPreferenceFragment) {
        fragment = browsersPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference pref) {
        Activity act = fragment.getActivity();
        Resources resources = act.getResources();
        final String musicFolder = fragment.settingsStore.isMusicFolderActivation()
                ? fragment.settingsStore.getMusicFolder()
                : null;
        ScanComposerArtTask task = new ScanComposerArtTask(act.getApplicationContext(), musicFolder,
                new ComposerArtDownloadCallback(this, act, resources));
        task.execute();
        // Returning false leaves the click to the preference's default handling once the task has
        // started.
        return false;
    }
}
