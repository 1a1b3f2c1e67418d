/*
 * Schedules the PlaylistAutoRestoreService job when the auto-restore checkbox is switched on and
 * cancels it when switched off, accepting the change either way.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.playlist.PlaylistAutoRestoreService;

final class AutoRestorePlaylistListener implements Preference.OnPreferenceChangeListener {
    final BrowsersPreferenceFragment fragment;
    final Activity activity;

    AutoRestorePlaylistListener(BrowsersPreferenceFragment browsersPreferenceFragment, Activity activity) {
        fragment = browsersPreferenceFragment;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // The value is unboxed from the Boolean a checkbox supplies; the fragment attaches this
        // listener only on API level 24 and up.
        if (((Boolean) newValue)) {
            PlaylistAutoRestoreService.schedule(activity);
        } else {
            PlaylistAutoRestoreService.cancelJob(activity);
        }
        return true;
    }
}
