package com.lorvirel.playerprp.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.preference.Preference;

    /**
     * SDK version < KitKat.
     * Asks the media scanner to scan the whole external storage again, as a newly mounted card.
     */
    final class LegacyRefreshMediastoreClickListener implements Preference.OnPreferenceClickListener {
        final MusicLibraryPreferenceFragment fragment;

        LegacyRefreshMediastoreClickListener(MusicLibraryPreferenceFragment f) {
            fragment = f;
        }
        @Override
        public boolean onPreferenceClick(Preference pref) {
            fragment.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(Environment.getExternalStorageDirectory())));
            return true;
        }
    }
