/*
 * Cancels pending genre work in ArtworkService and purges ArtworkCache's track caches whenever the
 * genre automatic download checkbox or its Wi-Fi-only companion changes, then accepts the change.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.support.v7.preference.Preference;

import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkService;

final class GenreAutoArtDownloadListener implements Preference.OnPreferenceChangeListener {
    final BrowsersPreferenceFragment fragment;
    final Activity activity;

    GenreAutoArtDownloadListener(BrowsersPreferenceFragment browsersPreferenceFragment, Activity activity) {
        fragment = browsersPreferenceFragment;
        this.activity = activity;
    }
    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // User preferences changed, so let's make note by blasting anything that
        // was cached prior
        ArtworkService.cancelGenre();
        ArtworkCache.purgeTrackCaches();
        // True lets the checkbox store its new value, which this listener never inspects.
        return true;
    }
}
