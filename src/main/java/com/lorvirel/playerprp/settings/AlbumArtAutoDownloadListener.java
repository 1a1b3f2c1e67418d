package com.lorvirel.playerprp.settings;

import android.app.Activity;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkService;

/**
 * Any change to album automatic download or its Wi-Fi-only option cancels album internet fetches
 * and purges album caches.
 */
final class AlbumArtAutoDownloadListener implements android.support.v7.preference.t {
    final BrowsersPreferenceFragment fragment;
    final Activity activity;

    AlbumArtAutoDownloadListener(BrowsersPreferenceFragment browsersPreferenceFragment, Activity activity) {
        fragment = browsersPreferenceFragment;
        this.activity = activity;
    }

    @Override
    public final boolean a(Object newValue) {
        // User preferences changed, so let's make note by blasting anything that
        // was cached prior
        ArtworkService.cancelAlbumInternet();
        ArtworkCache.purgeAlbumCaches();
        return true;
    }
}
