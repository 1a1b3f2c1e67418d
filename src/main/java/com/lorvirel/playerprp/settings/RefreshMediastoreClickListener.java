/*
 * Click handler for the media store refresh preference. It shows a cancelable TriggerRefreshDialog
 * through the settings fragment's fragment manager and returns true to mark the click handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

    /**
     * SDK version >= KitKat.
     * Shows the dialog that triggers a media store refresh.
     */
    final class RefreshMediastoreClickListener implements Preference.OnPreferenceClickListener {
        final MusicLibraryPreferenceFragment fragment;

        RefreshMediastoreClickListener(MusicLibraryPreferenceFragment f) {
            fragment = f;
        }
        @Override
        public boolean onPreferenceClick(Preference pref) {

            TriggerRefreshDialog dialogFragment = new TriggerRefreshDialog();
            dialogFragment.setCancelable(true);
            // Goes through the owning fragment's manager, since the listener has no fragment
            // manager of its own.
            dialogFragment.show(fragment.getFragmentManager(), "RefreshMediastoreFragment");
            return true;
        }
    }
