/*
 * Click handler for the write permission preference. It shows a cancelable WritePermissionDialog
 * through the settings fragment's fragment manager and returns true so the click counts as
 * handled.
 */
package com.lorvirel.playerprp.settings;

import android.support.v7.preference.Preference;

    /**
     * SDK version >= Lollipop.
     * Shows the dialog for granting write permission.
     */
    final class WritePermissionClickListener implements Preference.OnPreferenceClickListener {
        final MusicLibraryPreferenceFragment fragment;

        WritePermissionClickListener(MusicLibraryPreferenceFragment f) {
            fragment = f;
        }
        @Override
        public boolean onPreferenceClick(Preference pref) {
            WritePermissionDialog dialogFragment = new WritePermissionDialog();
            dialogFragment.setCancelable(true);
            // Shown under a fixed tag through the owning fragment's manager, since the listener
            // has no manager of its own.
            dialogFragment.show(fragment.getFragmentManager(), "WritePermissionFragment");
            return true;
        }
    }
