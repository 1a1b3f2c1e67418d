/*
 * Builds the browsers settings screen from the playerpro_settings resource and ties its
 * preferences to PlayerProSettings and to the listener classes of this package.
 * onCreatePreferences checks one checkbox for each tab id in the stored tab list and seeds
 * browserCount from that list's size. It then attaches the browser, art download, automatic art
 * download and playlist restore listeners, several of which read settingsStore or browserCount
 * from this fragment. onDisplayPreferenceDialog opens custom dialogs for art deletion and for the
 * two playlist multi-choice lists. The tab selection is written back only in onDestroy, which
 * rebuilds the list from the checkbox states in the order that getTabsAll gives.
 */
package com.lorvirel.playerprp.settings;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.playlist.M3uPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeleteArtListener through onDeleteArtSelected, which starts artwork deletion for a
 * tab.
 */
public final class BrowsersPreferenceFragment extends PreferenceFragmentCompat implements DeleteArtListener {

    /**
     * Loaded in onCreatePreferences; the download-now click listeners read the music folder
     * settings from it, and onDestroy saves the tab list through it.
     */
    PlayerProSettings settingsStore;
    /**
     * Checked browser count kept by BrowserCheckChangeListener; it starts as the stored list's
     * size, which equals the number of checked boxes only when each stored id is a distinct known
     * tab.
     */
    int browserCount;

    private CheckBoxPreference albumBrowserPref;
    private CheckBoxPreference artistBrowserPref;
    private CheckBoxPreference composerBrowserPref;
    private CheckBoxPreference genreBrowserPref;
    private CheckBoxPreference songBrowserPref;
    private CheckBoxPreference playlistBrowserPref;
    private CheckBoxPreference folderBrowserPref;
    private CheckBoxPreference videoBrowserPref;
    private CheckBoxPreference searchBrowserPref;

    /**
     * Every findPreference result below is used without a null check, so each of these keys must
     * exist in playerpro_settings.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.playerpro_settings, rootKey);
        final FragmentActivity activity = getActivity();
        settingsStore = PlayerProSettings.forContext(activity, false);
        List<Integer> configuredTabs = settingsStore.getTabs();
        browserCount = configuredTabs.size();
        searchBrowserPref = (CheckBoxPreference)findPreference("use_search_browser");
        albumBrowserPref = (CheckBoxPreference)findPreference("use_album_browser");
        artistBrowserPref = (CheckBoxPreference)findPreference("use_artist_browser");
        composerBrowserPref = (CheckBoxPreference)findPreference("use_composer_browser");
        genreBrowserPref = (CheckBoxPreference)findPreference("use_genre_browser");
        songBrowserPref = (CheckBoxPreference)findPreference("use_song_browser");
        playlistBrowserPref = (CheckBoxPreference)findPreference("use_playlist_browser");
        folderBrowserPref = (CheckBoxPreference)findPreference("use_folder_browser");
        videoBrowserPref = (CheckBoxPreference)findPreference("use_video_browser");

        // This loop only ever checks boxes; a box whose tab is missing from the stored list is
        // never unchecked here.
        for (int i = 0; i < browserCount; i++) {
            CheckBoxPreference prefToCheck = null;
            // An id that matches no case leaves prefToCheck null and is skipped.
            switch (configuredTabs.get(i)) {
            case R.id.searchtab:
                prefToCheck = searchBrowserPref;
                break;
            case R.id.albumtab:
                prefToCheck = albumBrowserPref;
                break;
            case R.id.artisttab:
                prefToCheck = artistBrowserPref;
                break;
            case R.id.composertab:
                prefToCheck = composerBrowserPref;
                break;
            case R.id.genretab:
                prefToCheck = genreBrowserPref;
                break;
            case R.id.songtab:
                prefToCheck = songBrowserPref;
                break;
            case R.id.playlisttab:
                prefToCheck = playlistBrowserPref;
                break;
            case R.id.foldertab:
                prefToCheck = folderBrowserPref;
                break;
            case R.id.videotab:
                prefToCheck = videoBrowserPref;
                break;
            }
            if (prefToCheck != null) {
                prefToCheck.setChecked(true);
            }
        }

        // One listener instance serves all nine checkboxes, since it only adjusts the shared count
        // on this fragment.
        BrowserCheckChangeListener browserPrefListener = new BrowserCheckChangeListener(this);
        searchBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        albumBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        artistBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        composerBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        genreBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        songBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        playlistBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        folderBrowserPref.setOnPreferenceChangeListener(browserPrefListener);
        videoBrowserPref.setOnPreferenceChangeListener(browserPrefListener);

        // Each download-now entry gets its own click listener, which reads the activity and the
        // music folder settings from this fragment at click time.
        Preference downloadAlbumArtPref = findPreference("album_browser_art_download_now");
        downloadAlbumArtPref.setOnPreferenceClickListener(new AlbumArtDownloadClickListener(this));

        Preference downloadArtistArtPref = findPreference("artist_browser_art_download_now");
        downloadArtistArtPref.setOnPreferenceClickListener(new ArtistArtDownloadClickListener(this));

        Preference downloadComposerArtPref = findPreference("composer_browser_art_download_now");
        downloadComposerArtPref.setOnPreferenceClickListener(new ComposerArtDownloadClickListener(this));

        final ListPreference restorePlaylistsListPref = (ListPreference)findPreference("restore_playlists");
        String[] playlists_list = M3uPlaylist.listPlaylists();
        // With no saved playlists the restore entry is disabled; otherwise each name becomes both
        // entry and value, and null selections make buildSelectedValues preselect every one, e.g.
        // names a and b give "a,b".
        if (playlists_list == null || playlists_list.length <= 0) {
            restorePlaylistsListPref.setEnabled(false);
        } else {
            restorePlaylistsListPref.setEntries((CharSequence[])playlists_list);
            restorePlaylistsListPref.setEntryValues(playlists_list);
            restorePlaylistsListPref.setValue(MultiChoicePreferenceDialog.buildSelectedValues(playlists_list, null));
            // That listener starts the restore and returns false, so MultiChoicePreferenceDialog
            // never replaces the all-selected value set here.
            restorePlaylistsListPref.setOnPreferenceChangeListener(new RestorePlaylistsChangeListener(this));
        }

        Preference autoRestorePlaylistPref = findPreference("auto_restore_playlist");
        // The auto-restore listener is attached only on API level 24 and up. Below that, the
        // preference is passed to the "playlist_browser" group's removePreference instead.
        if (Build.VERSION.SDK_INT >= 24) {
            autoRestorePlaylistPref.setOnPreferenceChangeListener(new AutoRestorePlaylistListener(this, activity));
        } else {
            PreferenceGroup saveGroup = (PreferenceGroup)findPreference("playlist_browser");
            saveGroup.removePreference(autoRestorePlaylistPref);
        }

        // Each automatic download listener serves both a feature checkbox and its Wi-Fi-only
        // checkbox, so toggling either one cancels that kind of artwork work and purges the
        // matching caches.
        ArtistAutoArtDownloadListener autoArtistArtDownloadChangeListener = new ArtistAutoArtDownloadListener(this, activity);
        CheckBoxPreference artistAutoArtDownloadPref = (CheckBoxPreference)findPreference("artist_browser_automatic_art_download");
        artistAutoArtDownloadPref.setOnPreferenceChangeListener(autoArtistArtDownloadChangeListener);
        CheckBoxPreference artistAutoArtDownloadWifiOnlyPref = (CheckBoxPreference)findPreference("artist_browser_automatic_art_download_wifi_only");
        artistAutoArtDownloadWifiOnlyPref.setOnPreferenceChangeListener(autoArtistArtDownloadChangeListener);

        // The composer checkboxes lead to cancelComposer and purgeStringCaches.
        ComposerAutoArtDownloadListener autoComposerArtDownloadChangeListener = new ComposerAutoArtDownloadListener(this, activity);
        CheckBoxPreference composerAutoArtDownloadPref = (CheckBoxPreference)findPreference("composer_browser_automatic_art_download");
        composerAutoArtDownloadPref.setOnPreferenceChangeListener(autoComposerArtDownloadChangeListener);
        CheckBoxPreference composerAutoArtDownloadWifiOnlyPref = (CheckBoxPreference)findPreference("composer_browser_automatic_art_download_wifi_only");
        composerAutoArtDownloadWifiOnlyPref.setOnPreferenceChangeListener(autoComposerArtDownloadChangeListener);

        // The genre checkboxes lead to cancelGenre and purgeTrackCaches.
        GenreAutoArtDownloadListener autoGenreArtDownloadPref = new GenreAutoArtDownloadListener(this, activity);
        CheckBoxPreference genreAutoArtDownloadPref = (CheckBoxPreference)findPreference("genre_browser_automatic_art_download");
        genreAutoArtDownloadPref.setOnPreferenceChangeListener(autoGenreArtDownloadPref);
        CheckBoxPreference genreAutoArtDownloadWifiOnlyPref = (CheckBoxPreference)findPreference("genre_browser_automatic_art_download_wifi_only");
        genreAutoArtDownloadWifiOnlyPref.setOnPreferenceChangeListener(autoGenreArtDownloadPref);

        // The album checkboxes lead to cancelAlbumInternet and purgeAlbumCaches.
        AlbumArtAutoDownloadListener autoAlbumArtDownloadPref = new AlbumArtAutoDownloadListener(this, activity);
        CheckBoxPreference albumAutoArtDownloadPref = (CheckBoxPreference)findPreference("album_browser_automatic_art_download");
        albumAutoArtDownloadPref.setOnPreferenceChangeListener(autoAlbumArtDownloadPref);
        CheckBoxPreference albumAutoArtDownloadWifiOnlyPref = (CheckBoxPreference)findPreference("album_browser_automatic_art_download_wifi_only");
        albumAutoArtDownloadWifiOnlyPref.setOnPreferenceChangeListener(autoAlbumArtDownloadPref);
    }

    /**
     * Starts an ArtworkDeleteFragment for the given tab, added without a container under the tag
     * DeleteArtworkWorker; an existing fragment with that tag is removed in the same transaction
     * that adds the new one, so only one stays attached under the tag.
     */
    @Override
    public final void onDeleteArtSelected(int tab) {
        String tag = "DeleteArtworkWorker";
        ArtworkDeleteFragment existingArtworkDeleteFragment = (ArtworkDeleteFragment)getFragmentManager().findFragmentByTag(tag);
        if (existingArtworkDeleteFragment != null) {
            ArtworkDeleteFragment newArtworkDeleteFragment = ArtworkDeleteFragment.newInstance(tab);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.remove(existingArtworkDeleteFragment);
            transaction.add(newArtworkDeleteFragment, tag);
            transaction.commit();
        } else {
            ArtworkDeleteFragment newArtworkDeleteFragment = ArtworkDeleteFragment.newInstance(tab);
            getFragmentManager().beginTransaction().add(newArtworkDeleteFragment, tag).commit();
        }
    }

    /**
     * Routes any DeleteArtPreference to DeleteArtPreferenceFragment and the smart_playlists and
     * restore_playlists keys to MultiChoicePreferenceDialog, each under its own tag; every other
     * preference gets the PreferenceFragmentCompat default dialog.
     */
    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        String tag = null;
        DialogFragment fragment = null;
        String prefKey = preference.getKey();
        // Special clause for deleting art
        if (preference instanceof DeleteArtPreference) {
            tag = "DeleteArtPreference";
            fragment = DeleteArtPreferenceFragment.newInstance(prefKey);
        // Special clause for smart playlist list preference
        } else if ("smart_playlists".equals(prefKey)) {
            tag = "PListMultiChoiceListPreference";
            fragment = MultiChoicePreferenceDialog.newInstance(prefKey);
        } else if ("restore_playlists".equals(prefKey)) {
            tag = "PListRestoreMultiChoiceListPreference";
            fragment = MultiChoicePreferenceDialog.newInstance(prefKey);
        }
        if (fragment != null) {
            // MultiChoicePreferenceDialog, as a PreferenceDialogFragmentCompat, looks up its
            // preference by the key argument through this target fragment.
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), tag);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Sets the action bar title once the activity exists; the cast and getSupportActionBar require
     * an AppCompatActivity host that has an action bar.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.browsers);
    }

    /**
     * Saves the browser choice by walking getTabsAll in order and keeping each tab whose box is
     * checked, so with an all-tabs order of song, album, artist and only album and song checked,
     * the saved list is song then album.
     */
    @Override
    public final void onDestroy() {
        ArrayList<Integer> allTabs = settingsStore.getTabsAll();
        ArrayList<Integer> configuredTabs = new ArrayList<>();
        int count = allTabs.size();
        for (int i = 0; i < count; i++) {
            // A value of -1 stays for an unchecked tab or an id that matches no case, and such
            // entries are left out of the saved list.
            int tagValue = -1;
            switch (allTabs.get(i)) {
            case R.id.searchtab:
                if (searchBrowserPref.isChecked()) {
                    tagValue = R.id.searchtab;
                }
                break;
            case R.id.albumtab:
                if (albumBrowserPref.isChecked()) {
                    tagValue = R.id.albumtab;
                }
                break;
            case R.id.artisttab:
                if (artistBrowserPref.isChecked()) {
                    tagValue = R.id.artisttab;
                }
                break;
            case R.id.composertab:
                if (composerBrowserPref.isChecked()) {
                    tagValue = R.id.composertab;
                }
                break;
            case R.id.genretab:
                if (genreBrowserPref.isChecked()) {
                    tagValue = R.id.genretab;
                }
                break;
            case R.id.songtab:
                if (songBrowserPref.isChecked()) {
                    tagValue = R.id.songtab;
                }
                break;
            case R.id.playlisttab:
                if (playlistBrowserPref.isChecked()) {
                    tagValue = R.id.playlisttab;
                }
                break;
            case R.id.foldertab:
                if (folderBrowserPref.isChecked()) {
                    tagValue = R.id.foldertab;
                }
                break;
            case R.id.videotab:
                if (videoBrowserPref.isChecked()) {
                    tagValue = R.id.videotab;
                }
                break;
            default:
                break;
            }
            if (tagValue != -1) {
                configuredTabs.add(tagValue);
            }
        }
        // The rebuilt list replaces the stored tabs and is flushed before the superclass teardown.
        settingsStore.setTabs(configuredTabs);
        settingsStore.flush();
        super.onDestroy();
    }
}
