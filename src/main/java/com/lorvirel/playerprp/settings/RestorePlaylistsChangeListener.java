/*
 * Starts a PlaylistOperationTask for the playlist names in the comma-joined value chosen in the
 * restore dialog, with PlaylistRestoreCallback toasting the count.
 */
package com.lorvirel.playerprp.settings;

import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.TaskCallback;
import com.lorvirel.playerprp.playlist.PlaylistOperationTask;

final class RestorePlaylistsChangeListener implements Preference.OnPreferenceChangeListener {
    final BrowsersPreferenceFragment fragment;

    RestorePlaylistsChangeListener(BrowsersPreferenceFragment browsersPreferenceFragment) {
        fragment = browsersPreferenceFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        FragmentActivity act = fragment.getActivity();
        String[]values = ((String) newValue).split(",");
        // An empty string splits into one empty name and passes this check; a value made only of
        // commas splits into none and starts nothing.
        if (values.length > 0) {
            TaskCallback playlistSelectedCallback = new PlaylistRestoreCallback(this, act);
            PlaylistOperationTask task = new PlaylistOperationTask(act, values, playlistSelectedCallback, true);
            task.execute();
        }
        // False keeps the stored value unchanged, since MultiChoicePreferenceDialog calls setValue
        // only when this returns true.
        return false;
    }
}
