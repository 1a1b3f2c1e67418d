package com.lorvirel.playerprp.settings;

import android.app.Activity;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkService;

/**
 * Any change to composer automatic download or its Wi-Fi-only option cancels composer fetches and
 * purges the string caches.
 */
final class ComposerAutoArtDownloadListener implements android.support.v7.preference.t {
    final BrowsersPreferenceFragment fragment;
    final Activity activity;

    ComposerAutoArtDownloadListener(BrowsersPreferenceFragment browsersPreferenceFragment, Activity activity) {
        fragment = browsersPreferenceFragment;
        this.activity = activity;
    }

    @Override
    public final boolean a(Object newValue) {
        // User preferences changed, so let's make note by blasting anything that
        // was cached prior
        ArtworkService.cancelComposer();
        ArtworkCache.purgeStringCaches();
        return true;
    }
}
