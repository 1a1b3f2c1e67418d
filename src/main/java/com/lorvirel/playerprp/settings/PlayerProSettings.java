package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorvirel.playerprp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Centralized access to application preferences.
 */
public final class PlayerProSettings {

    /**
     * Getters always read the committed state from prefs, while setters write to editor. A value
     * put without auto-commit is therefore invisible to every getter, including this instance's
     * own, until flush() runs.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private final boolean autoCommit;

    /**
     * tabKeys and tabIds must stay exact inverses. Stored names are turned back into IDs through
     * tabIds (getTabs, getTabsAll, getHomeTab), and IDs are turned into names through tabKeys
     * (setTabs, setTabsAll, setHomeTab). Adding a tab needs an entry in both maps and in the
     * default lists used by getTabs, hasFolderTab and getTabsAll. The keys are autoboxed R.id
     * values, so lookups with an int box to Integer too.
     */
    private static final Map tabKeys;
    private static final Map tabIds;
    /**
     * The counter is process-wide, starts at 0 when the class loads and is not persisted. Neither
     * the constructor nor forContext changes it; only incrementInstanceCount does.
     */
    private static volatile int instanceCount;

    static {
        // Mapping of tab IDs to preference keys.
        tabKeys = new HashMap();
        tabKeys.put(R.id.searchtab, "searchtab");
        tabKeys.put(R.id.albumtab, "albumtab");
        tabKeys.put(R.id.artisttab, "artisttab");
        tabKeys.put(R.id.composertab, "composertab");
        tabKeys.put(R.id.foldertab, "foldertab");
        tabKeys.put(R.id.songtab, "songtab");
        tabKeys.put(R.id.playlisttab, "playlisttab");
        tabKeys.put(R.id.genretab, "genretab");
        tabKeys.put(R.id.videotab, "videotab");

        // ...and the other way around.
        tabIds = new HashMap();
        tabIds.put("searchtab", R.id.searchtab);
        tabIds.put("albumtab", R.id.albumtab);
        tabIds.put("artisttab", R.id.artisttab);
        tabIds.put("composertab", R.id.composertab);
        tabIds.put("foldertab", R.id.foldertab);
        tabIds.put("songtab", R.id.songtab);
        tabIds.put("playlisttab", R.id.playlisttab);
        tabIds.put("genretab", R.id.genretab);
        tabIds.put("videotab", R.id.videotab);

        instanceCount = 0;
    }

    /**
     * Private constructor. Callers must use one of the forContext methods to
     * obtain an instance of the object.
     *
     * @param context App context to initialize on.
     * @param autoCommit Whether the Preferences object should be in
     *        auto-commit mode.
     */
    private PlayerProSettings(final Context context,
            final boolean autoCommit) {
        // Every instance reads and writes the app's default preferences file, so values committed
        // by one instance are seen by all others.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.autoCommit = autoCommit;
        // One editor per instance collects the changes of every setter, so a single apply() writes
        // all of them together.
        editor = prefs.edit();
    }

    /**
     * Gets the Preferences object for the specified context.
     *
     * Changes are saved only when flush() is called.
     *
     * @param context App context to initialize on.
     * @return Preferences object initialized with the specified context.
     */
    public static PlayerProSettings forContext(final Context context) {
        return forContext(context, false);
    }

    /**
     * Gets the Preferences object for the specified context.
     *
     * In auto-commit mode every change is applied immediately, otherwise
     * changes are saved only when flush() is called.
     *
     * @param context App context to initialize on.
     * @param autoCommit Whether the Preferences object should be in
     *        auto-commit mode.
     * @return Preferences object initialized with the specified context.
     */
    public static PlayerProSettings forContext(final Context context,
            final boolean autoCommit) {
        // Each call creates a new instance with its own editor. Pending changes are never shared
        // between instances.
        return new PlayerProSettings(context, autoCommit);
    }

    /**
     * Gets the key for a given tab.
     *
     * @param tabId ID of the tab.
     * @return Key name for the tab.
     */
    public static String getTabKey(final int tabId) {
        return (String) tabKeys.get(tabId);
    }

    /**
     * Increments the shared counter.
     *
     * @return The new counter value.
     */
    public static int incrementInstanceCount() {
        // The pre-increment returns the value after incrementing, so the first call returns 1.
        return ++instanceCount;
    }

    /**
     * Gets the current value of the shared counter.
     *
     * @return The counter value.
     */
    public static int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Flushes any pending changes to the disk.
     */
    public void flush() {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        // Without auto-commit, this is the only point at which setter changes take effect.
        editor.apply();
    }

    /**
     * Gets the dithering method. If not set, returns "0".
     * @return Dithering method setting.
     */
    public String getDitheringMethod() {
        return prefs.getString("dithering_method", "0");
    }

    /**
     * Checks whether 32-bit output is enabled. If not set, returns the default
     * value (disabled).
     * @return 32-bit output enabled setting.
     */
    public boolean isUse32bitOutput() {
        return prefs.getBoolean("use_32bit_output", false);
    }

    /**
     * Checks whether mono output is enabled. If not set, returns the default
     * value (disabled).
     * @return Mono output enabled setting.
     */
    public boolean isMonoOutput() {
        return prefs.getBoolean("mono_output", false);
    }

    /**
     * Gets the selected resampler.
     * @return Resampler setting.
     */
    public String getResampler() {
        return prefs.getString("resampler", "swr");
    }

    /**
     * Gets the saved state for the Android lockscreen widgets.
     * @return Text name of the widget.
     */
    public String getLockscreenWidget() {
        return prefs.getString("lockscreen_widget", "none");
    }

    /**
     * Stores the lockscreen widget.
     * @param widget Text name of the widget.
     */
    public void setLockscreenWidget(final String widget) {
        editor.putString("lockscreen_widget", widget);
        // With auto-commit, apply() writes this change together with any other change still
        // pending on this instance's editor.
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Checks whether the set lockscreen widget is the "plus" widget.
     * @return true if lockscreen_widget preference is "plus", false otherwise
     */
    public boolean isLockscreenWidgetPlus() {
        // The comparison ignores case, so "PLUS" counts too. It reads the committed value, not one
        // pending from setLockscreenWidget.
        return "plus".equalsIgnoreCase(prefs.getString("lockscreen_widget", "none"));
    }

    /**
     * Checks whether the set lockscreen widget is the "large" widget.
     * @return true if lockscreen_widget preference is "large", false otherwise
     */
    public boolean isLockscreenWidgetLarge() {
        return "large".equalsIgnoreCase(prefs.getString("lockscreen_widget", "none"));
    }

    /**
     * Checks whether the lockscreen overrides the volume controls.
     * @return Setting of the lockscreen state.
     */
    public boolean isLockscreenOverrideVolumeControls() {
        return prefs.getBoolean("lockscreen_override_volume_controls", false);
    }

    /** Used to reverse the function of the volume keys if set
     */
    public boolean isLockscreenOverrideVolumeControlsReverse() {
        return prefs.getBoolean("lockscreen_override_volume_controls_reverse", false);
    }

    /**
     * Checks whether auto-unlock is enabled for the lockscreen.
     * @return Lockscreen auto-unlock enabled setting.
     */
    public boolean isLockscreenAutoUnlock() {
        return prefs.getBoolean("lockscreen_auto_unlock", false);
    }

    /**
     * Checks whether the lockscreen uses a minimal timeout.
     * @return Lockscreen minimal timeout setting.
     */
    public boolean isLockscreenMinimalTimeout() {
        return prefs.getBoolean("lockscreen_minimal_timeout", false);
    }

    /**
     * Checks whether keyguard is enabled for the lockscreen.
     * @return Setting of the keyguard.
     */
    public boolean isLockscreenEnableKeyguard() {
        return prefs.getBoolean("lockscreen_enable_keyguard", false);
    }

    /**
     * Checks whether swipe is enabled on the lockscreen.
     * @return Setting of the swipe feature.
     */
    public boolean isLockscreenEnableSwipe() {
        return prefs.getBoolean("lockscreen_enable_swipe", true);
    }

    /**
     * Returns the lockscreen audio mode.
     * @return Lockscreen audio mode value.
     */
    public String getLockscreenAudioMode() {
        return prefs.getString("lockscreen_audio_mode", "music");
    }

    /**
     * Checks whether the lockscreen is shown in full screen.
     * @return Lockscreen full screen setting.
     */
    public boolean isLockscreenFullScreen() {
        return prefs.getBoolean("lockscreen_full_screen", false);
    }

    /**
     * Checks whether the Android lockscreen is enabled.
     * @return Lockscreen enabled setting.
     */
    public boolean isLockscreenAndroid() {
        return prefs.getBoolean("lockscreen_android", true);
    }

    /**
     * Enables or disables the Android lockscreen.
     * @param enable Lockscreen enabled setting.
     */
    public void setLockscreenAndroid(final boolean enable) {
        editor.putBoolean("lockscreen_android", enable);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the lockscreen exit mode.
     * @return Lockscreen exit mode.
     */
    public String getLockscreenExitMode() {
        return prefs.getString("lockscreen_exit_mode", "button");
    }

    /**
     * Checks whether android lockscreen plugin displays artwork.
     * @return Lockscreen artwork enabled setting.
     */
    public boolean isLockscreenAndroidArtwork() {
        return prefs.getBoolean("lockscreen_android_artwork", true);
    }

    /**
     * Check whether Android lockscreen plugin should prefer artist
     * artwork over album artwork.
     * @return <code>true</code> to prefer artist artwork, <code>false</code>
     * to use album artwork.
     */
    public boolean isLockscreenAndroidArtworkPreferArtist() {
        return prefs.getBoolean("lockscreen_android_artwork_prefer_artist", false);
    }

    /**
     * Checks whether the PlayerPro lockscreen is enabled.
     * @return Lockscreen enabled setting.
     */
    public boolean isLockscreenPlayerPro() {
        return prefs.getBoolean("lockscreen_playerpro", false);
    }

    /**
     * Enables or disables the PlayerPro lockscreen.
     * @param enable Lockscreen enabled setting.
     */
    public void setLockscreenPlayerPro(final boolean enable) {
        editor.putBoolean("lockscreen_playerpro", enable);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the currently set orientation lock.
     * @return Orientation lock setting.
     */
    public String getLockOrientation() {
        return prefs.getString("lock_orientation", "lock_none");
    }

    /**
     * Gets the user-set AVRCP support setting.
     *
     * @return Enabled status of the feature.
     */
    public boolean isAvrcpSupport() {
        return prefs.getBoolean("avrcp_support", false);
    }

    /**
     * Gets the user-set preference for keeping the screen on.
     *
     * @return User-set screen on setting.
     */
    public boolean isScreenOn() {
        return prefs.getBoolean("SCREEN_ON", false);
    }

    /**
     * Stores the user-set preference for keeping the screen on.
     *
     * @param screenOn Screen on setting.
     */
    public void setScreenOn(final boolean screenOn) {
        editor.putBoolean("SCREEN_ON", screenOn);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the user-set preference for a greyscale lockscreen background.
     *
     * @return User-set greyscale background setting.
     */
    public boolean isLockscreenBgGreyscale() {
        return prefs.getBoolean("lockscreen_bg_greyscale", false);
    }

    /**
     * Gets the user-set preference for the album sorting.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @return User-set preferences.
     */
    public String getSortingAlbums(final boolean isArtist, final boolean isGenre) {
        final String dflt = "sorting_title";
        // isArtist is checked before isGenre, so when both are set the artist key is used.
        // setSortingAlbums, setSortingAlbumsReversed and isSortingAlbumsReversed use the same
        // order.
        if (isArtist) {
            return prefs.getString("sorting_artist_albums", dflt);
        } else if (isGenre) {
            return prefs.getString("sorting_genre_albums", dflt);
        } else {
            return prefs.getString("sorting_albums", dflt);
        }
    }

    /**
     * Stores the user-set preference for the album sorting.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @param sortOrder Sorting to store.
     */
    public void setSortingAlbums(final boolean isArtist, final boolean isGenre,
            final String sortOrder) {
        // The ternary chain keeps the getter's precedence: artist first, then genre, then the
        // plain albums key.
        String key = isArtist ? "sorting_artist_albums"
                : isGenre ? "sorting_genre_albums" : "sorting_albums";
        editor.putString(key, sortOrder);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores whether the album sorting is reversed.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @param reversed Whether the sorting is reversed.
     */
    public void setSortingAlbumsReversed(final boolean isArtist, final boolean isGenre,
            final boolean reversed) {
        // The reversed flag lives under the sort key plus "_r".
        String key = isArtist ? "sorting_artist_albums_r"
                : isGenre ? "sorting_genre_albums_r" : "sorting_albums_r";
        editor.putBoolean(key, reversed);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the user-set preference for the song sorting.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isAlbum Whether this is sorted for the album browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @param isFolder Whether this is sorted for the folder browser.
     * @param isPlaylist Whether this is sorted for the playlist browser.
     * @return User-set preferences.
     */
    public String getSortingSongs(final boolean isArtist, final boolean isAlbum,
            final boolean isGenre, final boolean isFolder,
            final boolean isPlaylist) {
        String dflt = "sorting_title";
        // Branch order matters. The combinations of isGenre, isArtist and isAlbum are tested
        // first, so isFolder and isPlaylist only count when all three are false, and isFolder wins
        // over isPlaylist. setSortingSongs, setSortingSongsReversed and isSortingSongsReversed
        // follow the same order. All four must change together, or a value is stored under a key
        // the others do not read.
        if (isGenre && isArtist && isAlbum) {
            // The defaults follow from the flags: track number when isAlbum is set or for folders,
            // album when only the artist is set, and title otherwise.
            dflt = "sorting_tracknum";
            return prefs.getString("sorting_genre_artist_album_songs", dflt);
        } else if (isGenre && isArtist && !isAlbum) {
            dflt = "sorting_album";
            return prefs.getString("sorting_genre_artist_songs", dflt);
        } else if (isGenre && !isArtist && isAlbum) {
            dflt = "sorting_tracknum";
            return prefs.getString("sorting_genre_album_songs", dflt);
        } else if (isGenre && !isArtist && !isAlbum) {
            dflt = "sorting_title";
            return prefs.getString("sorting_genre_songs", dflt);
        } else if (!isGenre && isArtist && isAlbum) {
            dflt = "sorting_tracknum";
            return prefs.getString("sorting_artist_album_songs", dflt);
        } else if (!isGenre && isArtist && !isAlbum) {
            dflt = "sorting_album";
            return prefs.getString("sorting_artist_songs", dflt);
        } else if (!isGenre && !isArtist && isAlbum) {
            dflt = "sorting_tracknum";
            return prefs.getString("sorting_album_songs", dflt);
        } else if (isFolder) {
            dflt = "sorting_tracknum";
            return prefs.getString("sorting_folder_songs", dflt);
        } else if (isPlaylist) {
            return prefs.getString("sorting_playlist_songs", dflt);
        } else {
            return prefs.getString("sorting_songs", dflt);
        }
    }

    /**
     * Stores the user-set preference for the song sorting.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isAlbum Whether this is sorted for the album browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @param isFolder Whether this is sorted for the folder browser.
     * @param isPlaylist Whether this is sorted for the playlist browser.
     * @param sortOrder Sorting to store.
     */
    public void setSortingSongs(final boolean isArtist, final boolean isAlbum,
            final boolean isGenre, final boolean isFolder,
            final boolean isPlaylist, final String sortOrder) {
        String key;
        // The branch order and key names must mirror getSortingSongs exactly.
        if (isGenre && isArtist && isAlbum) {
            key = "sorting_genre_artist_album_songs";
        } else if (isGenre && isArtist && !isAlbum) {
            key = "sorting_genre_artist_songs";
        } else if (isGenre && !isArtist && isAlbum) {
            key = "sorting_genre_album_songs";
        } else if (isGenre && !isArtist && !isAlbum) {
            key = "sorting_genre_songs";
        } else if (!isGenre && isArtist && isAlbum) {
            key = "sorting_artist_album_songs";
        } else if (!isGenre && isArtist && !isAlbum) {
            key = "sorting_artist_songs";
        } else if (!isGenre && !isArtist && isAlbum) {
            key = "sorting_album_songs";
        } else if (isFolder) {
            key = "sorting_folder_songs";
        } else if (isPlaylist) {
            key = "sorting_playlist_songs";
        } else {
            key = "sorting_songs";
        }
        editor.putString(key, sortOrder);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores whether the song sorting is reversed.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isAlbum Whether this is sorted for the album browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @param isFolder Whether this is sorted for the folder browser.
     * @param isPlaylist Whether this is sorted for the playlist browser.
     * @param reversed Whether the sorting is reversed.
     */
    public void setSortingSongsReversed(final boolean isArtist, final boolean isAlbum,
            final boolean isGenre, final boolean isFolder,
            final boolean isPlaylist, final boolean reversed) {
        String key;
        // This is the same branch order as getSortingSongs, with "_r" appended to each key for the
        // reversed flag.
        if (isGenre && isArtist && isAlbum) {
            key = "sorting_genre_artist_album_songs_r";
        } else if (isGenre && isArtist && !isAlbum) {
            key = "sorting_genre_artist_songs_r";
        } else if (isGenre && !isArtist && isAlbum) {
            key = "sorting_genre_album_songs_r";
        } else if (isGenre && !isArtist && !isAlbum) {
            key = "sorting_genre_songs_r";
        } else if (!isGenre && isArtist && isAlbum) {
            key = "sorting_artist_album_songs_r";
        } else if (!isGenre && isArtist && !isAlbum) {
            key = "sorting_artist_songs_r";
        } else if (!isGenre && !isArtist && isAlbum) {
            key = "sorting_album_songs_r";
        } else if (isFolder) {
            key = "sorting_folder_songs_r";
        } else if (isPlaylist) {
            key = "sorting_playlist_songs_r";
        } else {
            key = "sorting_songs_r";
        }
        editor.putBoolean(key, reversed);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the user-set preferences for the artist sorting.
     *
     * @param isGenre differentiate between genre browser and all others
     * @return The sorting.
     */
    public String getSortingArtists(final boolean isGenre) {
        final String dflt = "sorting_title";
        if (isGenre) {
            return prefs.getString("sorting_genre_artists", dflt);
        } else {
            return prefs.getString("sorting_artists", dflt);
        }
    }

    /**
     * Stores the user-set preferences for the artist sorting.
     *
     * @param isGenre differentiate between genre browser and all others
     * @param sortOrder Sorting to store.
     */
    public void setSortingArtists(final boolean isGenre, final String sortOrder) {
        String key = isGenre ? "sorting_genre_artists" : "sorting_artists";
        editor.putString(key, sortOrder);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets whether the artist sorting is reversed.
     *
     * @param isGenre differentiate between genre browser and all others
     * @return <code>true</code> if reverse sorting is enabled.
     */
    public boolean isSortingArtistsReversed(final boolean isGenre) {
        if (isGenre) {
            return prefs.getBoolean("sorting_genre_artists_r", false);
        } else {
            return prefs.getBoolean("sorting_artists_r", false);
        }
    }

    /**
     * Stores whether the artist sorting is reversed.
     *
     * @param isGenre differentiate between genre browser and all others
     * @param reversed Whether the sorting is reversed.
     */
    public void setSortingArtistsReversed(final boolean isGenre, final boolean reversed) {
        String key = isGenre ? "sorting_genre_artists_r" : "sorting_artists_r";
        editor.putBoolean(key, reversed);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Check if the user-set artist preferences are the defaults.
     *
     * @param isGenre differentiate between genre browser and all others
     * @return True if they are the default
     */
    public boolean isSortingArtistsDefault(final boolean isGenre) {
        final String dflt = "sorting_title";
        // "Default" means title sorting that is not reversed. dflt must equal the default passed
        // by getSortingArtists.
        return dflt.equals(getSortingArtists(isGenre)) && !isSortingArtistsReversed(isGenre);
    }

    /**
     * Gets whether the album sorting is reversed.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @return <code>true</code> if reverse sorting is enabled.
     */
    public boolean isSortingAlbumsReversed(final boolean isArtist, final boolean isGenre) {
        if (isArtist) {
            return prefs.getBoolean("sorting_artist_albums_r", false);
        } else if (isGenre) {
            return prefs.getBoolean("sorting_genre_albums_r", false);
        } else {
            return prefs.getBoolean("sorting_albums_r", false);
        }
    }

    /**
     * Check if the user-set album preferences are defaults or not.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @return <code>true</code> if these are the default settings.
     */
    public boolean isSortingAlbumsDefault(final boolean isArtist, final boolean isGenre) {
        final String dflt = "sorting_title";
        // dflt must equal the default in getSortingAlbums. The artist-over-genre precedence
        // carries through both calls.
        return dflt.equals(getSortingAlbums(isArtist, isGenre)) && !isSortingAlbumsReversed(isArtist, isGenre);
    }

    /**
     * Gets whether the song sorting is reversed.
     *
     * @param isArtist Whether this is sorted for the artist browser.
     * @param isAlbum Whether this is sorted for the album browser.
     * @param isGenre Whether this is sorted for the genre browser.
     * @param isFolder Whether this is sorted for the folder browser.
     * @param isPlaylist Whether this is sorted for the playlist browser.
     * @return <code>true</code> if reverse sorting is enabled.
     */
    public boolean isSortingSongsReversed(final boolean isArtist,
            final boolean isAlbum, final boolean isGenre, final boolean isFolder,
            final boolean isPlaylist) {
        // This must mirror setSortingSongsReversed key for key. An unset flag reads as false,
        // meaning not reversed.
        if (isGenre && isArtist && isAlbum) {
            return prefs.getBoolean("sorting_genre_artist_album_songs_r",
                    false);
        } else if (isGenre && isArtist && !isAlbum) {
            return prefs.getBoolean("sorting_genre_artist_songs_r", false);
        } else if (isGenre && !isArtist && isAlbum) {
            return prefs.getBoolean("sorting_genre_album_songs_r", false);
        } else if (isGenre && !isArtist && !isAlbum) {
            return prefs.getBoolean("sorting_genre_songs_r", false);
        } else if (!isGenre && isArtist && isAlbum) {
            return prefs.getBoolean("sorting_artist_album_songs_r", false);
        } else if (!isGenre && isArtist && !isAlbum) {
            return prefs.getBoolean("sorting_artist_songs_r", false);
        } else if (!isGenre && !isArtist && isAlbum) {
            return prefs.getBoolean("sorting_album_songs_r", false);
        } else if (isFolder) {
            return prefs.getBoolean("sorting_folder_songs_r", false);
        } else if (isPlaylist) {
            return prefs.getBoolean("sorting_playlist_songs_r", false);
        } else {
            return prefs.getBoolean("sorting_songs_r", false);
        }
    }

    /**
     * Check if the user-set composer sorting is the default.
     */
    public boolean isSortingComposersDefault() {
        final String dflt = "sorting_title";
        // dflt must equal the default used by getSortingComposers.
        return dflt.equals(getSortingComposers()) && !isSortingComposersReversed();
    }

    /**
     * Check if the user-set song sorting is the default.
     */
    public boolean isSortingSongsDefault() {
        final String dflt = "sorting_title";
        // Only the plain song-list keys are checked, whichever browser is showing. The defaults
        // repeat those used by getSortingSongs for that case.
        return dflt.equals(prefs.getString("sorting_songs", dflt)) && !prefs.getBoolean("sorting_songs_r", false);
    }

    /**
     * Gets the user-set preference for the audio speed.
     *
     * @return Audio speed to use, or 1.0 by default.
     */
    public float getAudioSpeed() {
        return prefs.getFloat("audio_speed", 1f);
    }

    /**
     * Gets the user-set preference for the reverb level.
     *
     * @return Reverb level.
     */
    public int getReverbLevel() {
        return prefs.getInt("reverb_level", 775);
    }

    /**
     * Gets the user-set preference for the corresponding audio pitch.
     *
     * @return Audio pitch to use, or 1.0 by default.
     */
    public float getAudioPitch() {
        return prefs.getFloat("audio_pitch", 1f);
    }

    /**
     * Gets the user-set preference for the corresponding audio balance.
     *
     * @return Audio balance to use, or 1.0 by default.
     */
    public float getAudioBalanceLeft() {
        return prefs.getFloat("audio_balance_left", 1f);
    }

    /**
     * Gets the user-set preference for the corresponding audio balance.
     *
     * @return Audio balance to use, or 1.0 by default.
     */
    public float getAudioBalanceRight() {
        return prefs.getFloat("audio_balance_right", 1f);
    }

    /**
     * Gets the user-set preference for the scrobbling service.
     *
     * @return Name of the scrobbler.
     */
    public String getScrobbler() {
        return prefs.getString("scrobbler", "none");
    }

    /**
     * Gets the lyrics source. If none is saved yet, a default is chosen and
     * stored.
     *
     * @param preferMusixmatch Whether the default should be Musixmatch.
     * @return Lyrics source to be used.
     */
    public String getLyricsSource(final boolean preferMusixmatch) {
        String dflt = prefs.getString("lyrics_source", null);
        if (dflt == null) {
            dflt = preferMusixmatch ? "musixmatch" : "internetg";
            // The default is stored on the first read through a separate editor and applied at
            // once, so the first choice sticks. Example: a first call with true stores
            // "musixmatch", and a later call with false still returns "musixmatch".
            Editor e = prefs.edit();
            e.putString("lyrics_source", dflt);
            e.apply();
        }
        return dflt;
    }

    /**
     * Gets the lyrics text scale as a percentage.
     *
     * @return Current lyrics text scaling.
     */
    public int getLyricsTextScalePercent() {
        // The stored scale is a fraction and is truncated to a whole percent. Example: 1.5 gives
        // 150, and 0.75 gives 75. The default 0 gives 0.
        return (int) (prefs.getFloat("lyrics_text_scale", 0) * 100);
    }

    /**
     * Persist a new setting for the text scale for lyrics.
     *
     * @param scale New scale for the text.
     */
    public void setLyricsTextScale(final float scale) {
        editor.putFloat("lyrics_text_scale", scale);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Check whether Lyrics should prefer tag lyrics (ID3 / native tags) over
     * local lyrics
     *
     * @return True if Lyrics (embedded tags) should be preferred
     */
    public boolean isLyricsPreferId3() {
        return prefs.getBoolean("lyrics_prefer_id3", true);
    }

    /**
     * Check whether Lyrics should ask the user before searching.
     *
     * @return True if Lyrics should ask the user
     */
    public boolean isLyricsAskSearch() {
        return prefs.getBoolean("lyrics_ask_search", true);
    }

    /**
     * Sets the Lyrics ask user setting to false.
     */
    public void disableLyricsAskSearch() {
        editor.putBoolean("lyrics_ask_search", false);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Check whether Lyrics should always be searched.
     *
     * @return True if Lyrics should always be searched
     */
    public boolean isLyricsAlwaysSearch() {
        return prefs.getBoolean("lyrics_always_search", true);
    }

    /**
     * Sets whether Lyrics should always be searched.
     */
    public void setLyricsAlwaysSearch(final boolean alwaysSearch) {
        editor.putBoolean("lyrics_always_search", alwaysSearch);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns the key currently used for the ratings system.
     *
     * @return Key to use for the ratings system.
     */
    public String getRatingsSystem() {
        return prefs.getString("ratings_system", "mpp");
    }

    /**
     * Returns whether ratings are hidden in the lockscreen.
     *
     * @return True if lockscreen ratings are hidden.
     */
    public boolean isLockscreenHideRatings() {
        return prefs.getBoolean("lockscreen_hide_ratings", false);
    }

    /**
     * Returns the saved favorites list.
     *
     * @return String with the list represented in a single string.
     */
    public String getFavList() {
        return prefs.getString("fav_list", null);
    }

    /**
     * Stores the favorites list.
     *
     * @param list String with the list represented in a single string.
     */
    public void setFavList(final String list) {
        editor.putString("fav_list", list);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns the saved smart playlist list.
     *
     * @return String with the list represented in a single string.
     */
    public String getSplList() {
        return prefs.getString("spl_list", null);
    }

    /**
     * Stores the smart playlist list.
     *
     * @param list String with the list represented in a single string.
     */
    public void setSplList(final String list) {
        editor.putString("spl_list", list);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns the saved "last added" value.
     *
     * @return Last added value, or 0 by default.
     */
    public long getLastAdded() {
        return prefs.getLong("last_added", 0);
    }

    /**
     * Shuffle list. This is the order in which indexes are shuffled.
     *
     * @return String containing the list as a comma-delimited text.
     */
    public String getShuffleList() {
        return prefs.getString("shufflelist", "");
    }

    /**
     * Stores the shuffle list.
     *
     * @param list String containing the list.
     */
    public void setShuffleList(final String list) {
        editor.putString("shufflelist", list);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Shuffle history. This keeps track of previous items in the shuffle.
     *
     * @return String containing the list as a comma-delimited text.
     */
    public String getShuffleHistory() {
        return prefs.getString("shufflehistory", "");
    }

    /**
     * Stores the shuffle history.
     *
     * @param history String containing the history.
     */
    public void setShuffleHistory(final String history) {
        editor.putString("shufflehistory", history);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the position inside the shuffled list.
     *
     * @return Position inside the shuffled list.
     */
    public int getShufflePos() {
        return prefs.getInt("shufflepos", 0);
    }

    /**
     * Stores the position inside the shuffled list.
     *
     * @param pos Position inside the shuffled list.
     */
    public void setShufflePos(final int pos) {
        editor.putInt("shufflepos", pos);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the current position inside the queue.
     *
     * @return Current position inside playback queue.
     */
    public int getCurPos() {
        return prefs.getInt("curpos", 0);
    }

    /**
     * Stores the current position inside the queue.
     *
     * @param pos Current position inside playback queue.
     */
    public void setCurPos(final int pos) {
        editor.putInt("curpos", pos);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the last playback position.
     *
     * @return Saved seek position.
     */
    public long getSeekPos() {
        // Stored as a long. The default 0 means the start of the track.
        return prefs.getLong("seekpos", 0);
    }

    /**
     * Returns the saved repeat mode.
     *
     * @return Repeat mode to use.
     */
    public int getRepeatMode() {
        return prefs.getInt("repeatmode", 0);
    }

    /**
     * Stores the repeat mode.
     *
     * @param mode Repeat mode.
     */
    public void setRepeatMode(final int mode) {
        editor.putInt("repeatmode", mode);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns the saved shuffle mode.
     *
     * @return Shuffle mode to use.
     */
    public int getShuffleMode() {
        return prefs.getInt("shufflemode", 0);
    }

    /**
     * Stores the shuffle mode.
     *
     * @param mode Shuffle mode.
     */
    public void setShuffleMode(final int mode) {
        editor.putInt("shufflemode", mode);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the saved number of weeks.
     *
     * @return Number of weeks.
     */
    public int getNumWeeks() {
        return prefs.getInt("numweeks", 2);
    }

    /**
     * Checks whether auto-cfade is enabled. If not set, returns the default
     * value (enabled).
     * @return Auto cfade enabled setting.
     */
    public boolean isAutoCfade() {
        return prefs.getBoolean("auto_cfade", true);
    }

    /**
     * Checks whether manual cfade is enabled. If not set, returns the default
     * value (enabled).
     * @return Manual cfade enabled setting.
     */
    public boolean isManualCfade() {
        return prefs.getBoolean("manual_cfade", true);
    }

    /**
     * Gets the user-set automatic cfade length.
     *
     * @return Cfade length.
     */
    public int getAutoCfadeTime() {
        return prefs.getInt("auto_cfade_time", 5000);
    }

    /**
     * Gets the user-set manual cfade length.
     *
     * @return Cfade length.
     */
    public int getManualCfadeTime() {
        return prefs.getInt("manual_cfade_time", 1000);
    }

    /**
     * Gets the user-set gapless playback preference.
     *
     * @return Gapless playback preference.
     */
    public boolean isUseGapless() {
        return prefs.getBoolean("use_gapless", true);
    }

    /**
     * Gets the user-set preference for running automatic crossfades
     * during shuffle.
     *
     * @return Preference for automatic crossfade with shuffle.
     */
    public boolean isAutoCfadeShuffle() {
        return prefs.getBoolean("auto_cfade_shuffle", true);
    }

    /**
     * Checks whether user-set preference is ReplayGain enabled.
     *
     * @return Replaygain setting.
     */
    public boolean isRg() {
        return prefs.getBoolean("rg", true);
    }

    /** Gets the user-set preference for the source of Replay Gain values.
     *
     * @return Values of track or album, the values for the Replay Gain.
     */
    public String getRgSource() {
        return prefs.getString("rg_source", "album");
    }

    /** Gets the source of Replay Gain values as a number.
     *
     * @return 0 for track, 1 for album.
     */
    public int getRgSourceType() {
        // This uses the same key and default as getRgSource. With nothing stored, "album" maps to
        // 1.
        return parseRgSource(prefs.getString("rg_source", "album"));
    }

    /** Gets the user-set preamp for replay gain, divided by ten.
     *
     * @return The value for the pre-amplifier.
     */
    public float getRgPreamp() {
        // The value is stored as an int in tenths. Example: 35 gives 3.5, and -60 gives -6.0. The
        // cast before dividing keeps the fraction.
        return (float) prefs.getInt("rg_preamp", 0) / 10;
    }

    /** Gets the user-set default gain for replay gain, divided by ten.
     *
     * @return The value for the default gain.
     */
    public float getRgDg() {
        // The value is stored in tenths, as for the preamp. Example: 15 gives 1.5.
        return (float) prefs.getInt("rg_dg", 0) / 10;
    }

    /** Returns whether user-set RG clipping preference is enabled.
     *
     * @return Clipping prevention setting.
     */
    public boolean isRgClipping() {
        return prefs.getBoolean("rg_clipping", true);
    }

    /**
     * Returns whether user-set limiter preference is enabled.
     *
     * @return Limiter setting.
     */
    public boolean isUseLimiter() {
        return prefs.getBoolean("use_limiter", true);
    }

    /**
     * Gets the currently used tabs in the main application UI.
     *
     * Note that unknown tab identifiers will cause the settings to be
     * reinitialized to the default.
     *
     * @return Tabs configured to be shown to the user.
     */
    public ArrayList getTabs() {
        final String dflt = "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab";
        String value = prefs.getString("tabs", dflt);
        // The stored format is tab names joined by commas, with no spaces. A stored empty string
        // splits into one empty name, which is unknown and triggers the reset below.
        String[] chosenTabs = value.split(",");

        final ArrayList tabs = new ArrayList();
        boolean error = false;
        for (int i = 0; i < chosenTabs.length; i++) {
            Integer key = (Integer) tabIds.get(chosenTabs[i].intern());
            // A single unknown name discards the whole list rather than skipping that entry.
            if (key == null) {
                error = true;
                break;
            }
            // The list keeps the stored order, which may differ from the default order.
            tabs.add(key);
        }
        if (error) {
            Log.e("PlayerProSettings", "Unexpected value for tabs: " + value);
            // The reset uses its own editor and is applied at once. This does not depend on
            // auto-commit and does not include changes pending on this instance's editor.
            Editor editor = prefs.edit();
            editor.putString("tabs", dflt);
            editor.apply();
            tabs.clear();
            // This order must match dflt above, because the next call parses the stored dflt and
            // should return the same list.
            tabs.add(R.id.searchtab);
            tabs.add(R.id.albumtab);
            tabs.add(R.id.artisttab);
            tabs.add(R.id.composertab);
            tabs.add(R.id.genretab);
            tabs.add(R.id.playlisttab);
            tabs.add(R.id.foldertab);
            tabs.add(R.id.songtab);
            tabs.add(R.id.videotab);
        }

        return tabs;
    }

    /**
     * Checks whether the folder tab is among the used tabs.
     *
     * @return True if the folder tab is used.
     */
    public boolean hasFolderTab() {
        // This is a plain substring test on the raw string. It skips the validation getTabs
        // performs and uses the same default string.
        return prefs.getString("tabs",
                "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab")
                .contains("foldertab");
    }

    /**
     * Gets the ID of the home tab.
     *
     * @return ID of the home tab.
     */
    public int getHomeTab() {
        String value = prefs.getString("home_tab", "albumtab");
        // home_tab must hold a name known to tabIds. An unknown name makes the lookup return null,
        // and unboxing null throws NullPointerException.
        return (Integer) tabIds.get(value.intern());
    }

    /**
     * Stores the home tab.
     *
     * @param tabId ID of the home tab.
     */
    public void setHomeTab(final int tabId) {
        // An ID missing from tabKeys yields null here. putString with null removes the key, so
        // getHomeTab then falls back to "albumtab".
        editor.putString("home_tab", (String) tabKeys.get(tabId));
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns the path of the folder selected by the user for restricting the collection (if any).
     * A folder that no longer exists or is empty is cleared from the settings.
     *
     * @return Folder to be set as root for the all songs collection.
     */
    public String getMusicFolder() {
        String folder = prefs.getString("music_folder", null);

        if (folder != null) {
            boolean exists = false;
            File dir = new File(folder);
            // The folder counts as missing if the path does not exist, is not a directory, cannot
            // be listed (list() returns null) or has no entries.
            if (dir.exists() && dir.isDirectory()) {
                String[] list = dir.list();
                exists = (list != null && list.length > 0);
            }

            if (!exists) {
                // putString with null removes the key. This is applied at once through its own
                // editor, so the next call returns null without checking the disk.
                Editor editor = prefs.edit();
                editor.putString("music_folder", null);
                editor.apply();
                return null;
            }

            // Remove trailing slashes.
            while (folder.endsWith("/")) {
                // Trailing slashes are stripped one at a time. For example, "/music//" becomes
                // "/music". The stored value itself keeps its slashes.
                folder = folder.substring(0, folder.length() - 1);
            }
            return folder;
        }
        return null;
    }

    /**
     * Return the setting used to know if the base music folder has been activated.
     *
     * @return True if base music folder is activated.
     */
    public boolean isMusicFolderActivation() {
        return prefs.getBoolean("music_folder_activation", false);
    }

    /**
     * Returns the saved card ID, or the given default if none is saved.
     */
    public int getCardId(final int defaultId) {
        // The caller's default is returned only when "cardid" has never been stored. hasCardId
        // distinguishes that case.
        return prefs.getInt("cardid", defaultId);
    }

    /**
     * Returns the saved root folder.
     *
     * @return Root folder.
     */
    public String getRootFolder() {
        return prefs.getString("root_folder", null);
    }

    /**
     * Returns the saved root URI.
     */
    public String getRootUri() {
        return prefs.getString("root_uri", null);
    }

    /**
     * Returns whether this is the first player access and clears the flag.
     *
     * @return True on the first player access
     */
    public boolean isFirstPlayerAccessV3() {
        // This returns true only until the first call. The flag is cleared at once through a
        // separate editor, regardless of auto-commit.
        boolean value = prefs.getBoolean("FIRST_PLAYER_ACCESS_V3", true);
        if (value) {
            Editor editor = prefs.edit();
            editor.putBoolean("FIRST_PLAYER_ACCESS_V3", false);
            editor.apply();
        }

        return value;
    }

    /** Returns whether this is the first access and clears the flag.
     *
     * @return true on the first access
     */
    public boolean isFirstAccess() {
        // This returns true on the first call only. On that call it also stores the version,
        // applied at once.
        boolean migrated = prefs.getBoolean("FIRST_ACCESS", true);
        if (migrated) {
            Editor editor = prefs.edit();
            editor.putBoolean("FIRST_ACCESS", false);
            // Mark it as the newest version to avoid the upgrade to run
            editor.putInt("version", 344);
            editor.apply();
        }

        return migrated;
    }

    /** Returns the stored version.
     * @return The stored version, or -1.
     */
    public int getVersion() {
        // -1 is returned when no version has been stored, the same unset value
        // migrateToCurrentVersion treats as a change.
        return prefs.getInt("version", -1);
    }

    /** Stores the current version if the saved one differs.
     * @return true if the saved version differed.
     */
    public boolean migrateToCurrentVersion() {
        // An unset version (-1) and any other differing value both count as a change. The new
        // value is applied before returning, so the method returns true once per change, and it
        // also resets "upgrade" to false.
        int version = prefs.getInt("version", -1);
        if (version != 344) {
            Editor editor = prefs.edit();
            editor.putInt("version", 344);
            editor.putBoolean("upgrade", false);
            editor.apply();
            return true;
        }

        return false;
    }

    /**
     * Checks whether the player displays the remaining time.
     *
     * @return Display remaining setting.
     */
    public boolean isPlayerDisplayRemaining() {
        return prefs.getBoolean("player_display_remaining", false);
    }

    /**
     * Checks whether the user wants ratings visible in the player.
     *
     * @return True to show ratings.
     */
    public boolean isPlayerVisibleRatings() {
        return prefs.getBoolean("player_visible_ratings", true);
    }

    /**
     * Gets the currently saved queue.
     *
     * @return The saved queue.
     */
    public String getQueue() {
        return prefs.getString("queue", "");
    }

    /**
     * Checks whether slide guard is enabled.
     *
     * @return Slide guard setting.
     */
    public boolean isSlideGuard() {
        return prefs.getBoolean("SLIDE_GUARD", false);
    }

    /**
     * Checks whether the player keeps the screen on.
     *
     * @return Keep screen on setting.
     */
    public boolean isPlayerKeepScreenOn() {
        return prefs.getBoolean("player_keep_screen_on", false);
    }

    /**
     * Checks the audio focus loss setting.
     *
     * @return Audio focus loss setting.
     */
    public boolean isAudioFocusLoss() {
        return prefs.getBoolean("audio_focus_loss", true);
    }

    /**
     * Checks the transient audio focus loss setting.
     *
     * @return Transient audio focus loss setting.
     */
    public boolean isAudioFocusLossTransient() {
        return prefs.getBoolean("audio_focus_loss_transient", true);
    }

    /**
     * Checks the transient "can duck" audio focus loss setting.
     *
     * @return Transient "can duck" audio focus loss setting.
     */
    public boolean isAudioFocusLossTransientCanDuck() {
        return prefs.getBoolean("audio_focus_loss_transient_can_duck", true);
    }

    /**
     * Checks whether the headset is used.
     *
     * @return Headset setting.
     */
    public boolean isUseHeadset() {
        return prefs.getBoolean("use_headset", true);
    }
    public void enableHeadset() {
        editor.putBoolean("use_headset", true);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Checks whether playback starts automatically on headset connection.
     *
     * @return Headset auto start setting.
     */
    public boolean isHeadsetAutoStart() {
        return prefs.getBoolean("headset_auto_start", false);
    }

    /**
     * Checks whether playback starts automatically on Bluetooth headset
     * connection.
     *
     * @return Bluetooth headset auto start setting.
     */
    public boolean isHeadsetBtAutoStart() {
        return prefs.getBoolean("headset_bt_auto_start", false);
    }

    /**
     * Checks the Bluetooth headset auto stop setting.
     *
     * @return Bluetooth headset auto stop setting.
     */
    public boolean isHeadsetBtAutoStop() {
        return prefs.getBoolean("headset_bt_auto_stop", false);
    }

    /**
     * Gets the user-set preference for what action to take if a key button
     * was long-pressed on a headset.
     *
     * The default value is no action or "none."
     *
     * @return Action to take on long-press.
     */
    public String getHeadsetLongPress() {
        return prefs.getString("headset_long_press", "none");
    }

    /**
     * Checks whether double press on the headset is used.
     *
     * @return <code>true</code> to use double press, <code>false</code>
     * otherwise.
     */
    public boolean isHeadsetUseDbPress() {
        return prefs.getBoolean("headset_use_db_press", false);
    }

    /**
     * Checks whether the player is shown in full screen.
     *
     * @return Player full screen setting.
     */
    public boolean isPlayerFullScreen() {
        return prefs.getBoolean("player_full_screen", true);
    }

    /**
     * Checks whether the user enabled hiding of the shuffle and repeat buttons
     * on the lockscreen.
     *
     * @return True for hiding shuffle/repeat buttons.
     */
    public boolean isLockscreenHideShuffleRepeat() {
        return prefs.getBoolean("lockscreen_hide_shufflerepeat", false);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured.
     *
     * @param appWidgetId Key for the preference to retrieve.
     * @return Whether it is marked to hide ratings.
     */
    public boolean isAppWidgetNoRatings(final int appWidgetId) {
        // Keys are the prefix followed by the widget ID. For example, widget 42 reads
        // "appwidget_pref_noratings_42", so each widget keeps independent values.
        return prefs.getBoolean("appwidget_pref_noratings_" + appWidgetId,
                false);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured.
     *
     * @param appWidgetId Key for the preference to retrieve.
     * @return Whether it is marked to hide art.
     */
    public boolean isAppWidgetNoArt(final int appWidgetId) {
        return prefs.getBoolean("appwidget_pref_noart_" + appWidgetId, false);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured.
     *
     * @param appWidgetId Key for the preference to retrieve.
     * @return Whether it shows shuffle and repeat.
     */
    public boolean isAppWidgetShuffleRepeat(final int appWidgetId) {
        return prefs.getBoolean("appwidget_pref_shuffle_repeat_" + appWidgetId,
                true);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method returns the saved color for the
     * corresponding app widget.
     *
     * @param appWidgetId App widget ID to look up.
     * @return Skin color of the widget.
     */
    public int getAppWidgetSkinColor(final int appWidgetId) {
        return prefs.getInt("appwidget_pref_skin_color_" + appWidgetId, 0);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method returns the saved skin for the
     * corresponding app widget.
     *
     * @param appWidgetId App widget ID to look up.
     * @return Skin to use for the app widget.
     */
    public String getAppWidgetSkin(final int appWidgetId) {
        return prefs.getString("appwidget_pref_skin_" + appWidgetId, "ppo");
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method returns the saved skin version.
     *
     * @param appWidgetId App widget ID to look up.
     * @return The skin version used on the corresponding widget instance.
     */
    public int getAppWidgetSkinVersion(final int appWidgetId) {
        return prefs.getInt("appwidget_pref_skin_version_" + appWidgetId, 0);
    }

    /**
     * Whether tapping the art of an app widget is enabled.
     *
     * @param appWidgetId App widget ID to look up.
     * @return true if art is tappable
     */
    public boolean isAppWidgetTapArt(final int appWidgetId) {
        return prefs.getBoolean("appwidget_pref_tapart_" + appWidgetId, false);
    }

    /**
     * Whether an app widget prefers artist art.
     *
     * @param appWidgetId App widget ID to look up.
     * @return Artist art status of the widget;
     *          true if artist art is preferred
     */
    public boolean isAppWidgetPreferArtistArt(final int appWidgetId) {
        return prefs.getBoolean("appwidget_pref_prefer_artist_art_" + appWidgetId, false);
    }

    /**
     * Whether tapping the title of an app widget is enabled.
     *
     * @param appWidgetId App widget ID to look up.
     * @return true if title is tappable
     */
    public boolean isAppWidgetTapTitle(final int appWidgetId) {
        return prefs.getBoolean("appwidget_pref_taptitle_" + appWidgetId, false);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method returns the background alpha.
     *
     * @param appWidgetId App widget ID to look up.
     * @return The background alpha of the corresponding widget instance.
     */
    public int getAppWidgetBgAlpha(final int appWidgetId) {
        return prefs.getInt("appwidget_pref_bg_alpha_" + appWidgetId, 255);
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method removes all settings associated
     * with a particular widget ID.
     *
     * @param appWidgetId App widget ID to look up.
     */
    public void clearAppWidgetPrefs(final int appWidgetId) {
        // The removals are queued on the shared editor and take effect only with auto-commit or on
        // flush(). Each key must match the prefix used by its getter and setter.
        editor.remove("appwidget_pref_shuffle_repeat_" + appWidgetId);
        editor.remove("appwidget_pref_noratings_" + appWidgetId);
        editor.remove("appwidget_pref_skin_color_" + appWidgetId);
        editor.remove("appwidget_pref_skin_" + appWidgetId);
        editor.remove("appwidget_pref_skin_version_" + appWidgetId);
        editor.remove("appwidget_pref_noart_" + appWidgetId);
        editor.remove("appwidget_pref_tapart_" + appWidgetId);
        editor.remove("appwidget_pref_taptitle_" + appWidgetId);
        editor.remove("appwidget_pref_prefer_artist_art_" + appWidgetId);
        editor.remove("appwidget_pref_bg_alpha_" + appWidgetId);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the skin
     * version saved for a particular widget instance.
     *
     * @param appWidgetId App widget ID to look up.
     * @param version The skin version to save.
     */
    public void setAppWidgetSkinVersion(final int version,
            final int appWidgetId) {
        // The arguments are (version, appWidgetId). Both are ints, so swapping them still compiles
        // but writes under another widget's key.
        editor.putInt("appwidget_pref_skin_version_" + appWidgetId, version);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the skin
     * saved for a particular widget instance.
     *
     * @param skin The skin to save.
     * @param appWidgetId App widget ID to look up.
     */
    public void setAppWidgetSkin(final String skin, final int appWidgetId) {
        editor.putString("appwidget_pref_skin_" + appWidgetId, skin);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the skin
     * color saved for a particular widget instance.
     *
     * @param color Color to save.
     * @param appWidgetId App widget ID to look up.
     */
    public void setAppWidgetSkinColor(final int color, final int appWidgetId) {
        // The argument order is (color, appWidgetId), both ints, the reverse of setNumFavorite.
        editor.putInt("appwidget_pref_skin_color_" + appWidgetId, color);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param alpha The alpha value to save.
     * @param appWidgetId App widget ID to look up.
     */
    public void setAppWidgetBgAlpha(final int alpha, final int appWidgetId) {
        // The argument order is (alpha, appWidgetId), both ints. The getter defaults to 255 when
        // nothing is stored for the widget.
        editor.putInt("appwidget_pref_bg_alpha_" + appWidgetId, alpha);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param noRatings Internal <code>noRatings</code> field for the app
     *        widget.
     * @param appWidgetId The ID of the app widget whose <code>noRatings</code>
     *        field will be stored.
     */
    public void setAppWidgetNoRatings(final boolean noRatings,
            final int appWidgetId) {
        editor.putBoolean("appwidget_pref_noratings_" + appWidgetId,
                noRatings);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param noArt Internal <code>noArt</code> field for the app widget.
     * @param appWidgetId The ID of the app widget whose <code>noArt</code>
     *        field will be stored.
     */
    public void setAppWidgetNoArt(final boolean noArt, final int appWidgetId) {
        editor.putBoolean("appwidget_pref_noart_" + appWidgetId, noArt);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param tapArt Whether tapping the art is enabled.
     * @param appWidgetId The ID of the app widget whose setting will be stored.
     */
    public void setAppWidgetTapArt(final boolean tapArt, final int appWidgetId) {
        editor.putBoolean("appwidget_pref_tapart_" + appWidgetId, tapArt);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param useArtist Whether artist art is preferred.
     * @param appWidgetId The ID of the app widget whose setting will be stored.
     */
    public void setAppWidgetPreferArtistArt(final boolean useArtist, final int appWidgetId) {
        editor.putBoolean("appwidget_pref_prefer_artist_art_" + appWidgetId, useArtist);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param tapTitle Whether tapping the title is enabled.
     * @param appWidgetId The ID of the app widget whose setting will be stored.
     */
    public void setAppWidgetTapTitle(final boolean tapTitle, final int appWidgetId) {
        editor.putBoolean("appwidget_pref_taptitle_" + appWidgetId, tapTitle);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Each app widget on a launcher saves its own preferences, so that they can
     * be independently configured. This method creates or updates the saved
     * preference associated with a particular widget instance.
     *
     * @param shuffleRepeat Internal <code>shuffleRepeat</code> field for the
     *        app widget.
     * @param appWidgetId The ID of the app widget whose
     *        <code>shuffleRepeat</code> field will be stored.
     */
    public void setAppWidgetShuffleRepeat(final boolean shuffleRepeat,
            final int appWidgetId) {
        editor.putBoolean("appwidget_pref_shuffle_repeat_" + appWidgetId,
                shuffleRepeat);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Checks whether night-time skins are set.
     * @return Night-time skin setting.
     */
    public String getNightSkin() {
        return prefs.getString("prefnightskin", "none");
    }

    /**
     * Gets the skin to use. The night-time skin is returned while the current
     * time lies within the saved night-time window (which may wrap past
     * midnight), otherwise the normal skin.
     * @return Skin to use.
     */
    public String getSkin() {
        // The night skin applies only when one is chosen and both hours are set, where -1 means
        // unset. Minutes are not checked for -1: an unset start minute makes the start-hour test
        // always match, and an unset end minute makes the end-hour test never match.
        String nightSkin = getNightSkin();
        if (!"none".equals(nightSkin)) {
            int startHour = getNighttimeSkinStartHour();
            int endHour = getNighttimeSkinEndHour();
            if (startHour != -1 && endHour != -1) {
                int startMinutes = getNighttimeSkinStartMinutes();
                int endMinutes = getNighttimeSkinEndMinutes();
                // The window lies within one day and its end is exclusive. Example for 8:30 to
                // 10:15: 9:05 matches through the hour range, 8:45 through the start hour, and
                // 10:10 through the end hour, while 10:15 and 8:29 do not match.
                if (startHour < endHour) {
                    // Calendar.getInstance() uses the device's default time zone, so the window
                    // follows local wall-clock time.
                    Calendar now = Calendar.getInstance();
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);
                    if (hour > startHour && hour < endHour
                            || hour == startHour && minute >= startMinutes
                            || hour == endHour && minute < endMinutes) {
                        return nightSkin;
                    }
                } else if (startHour > endHour) {
                    Calendar now = Calendar.getInstance();
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);
                    if (hour > startHour
                            || hour == startHour && minute >= startMinutes
                            || hour < endHour
                            || hour == endHour && minute < endMinutes) {
                        return nightSkin;
                    }
                } else if (startMinutes < endMinutes) {
                    Calendar now = Calendar.getInstance();
                    int hour = now.get(Calendar.HOUR_OF_DAY);
                    int minute = now.get(Calendar.MINUTE);
                    if (hour == startHour && minute >= startMinutes && minute < endMinutes) {
                        return nightSkin;
                    }
                }
            }
        }
        return prefs.getString("prefskin", "ppo");
    }

    /**
     * Stores the normal skin.
     *
     * @param skin Skin to store.
     */
    public void setSkin(final String skin) {
        editor.putString("prefskin", skin);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores the requested night time skin start hour.
     *
     * @param hour The hour at which to start night skins.
     */
    public void setNighttimeSkinStartHour(final int hour) {
        editor.putInt("nighttime_skin_start_hour", hour);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the hour when night-time skins should be enabled.
     * @return The hour when night-time skins should be enabled.
     */
    public int getNighttimeSkinStartHour() {
        // -1 means unset. getSkin ignores the night skin while either hour is -1.
        return prefs.getInt("nighttime_skin_start_hour", -1);
    }

    /**
     * Stores the requested night time skin end hour.
     *
     * @param hour The hour at which to stop night skins.
     */
    public void setNighttimeSkinEndHour(final int hour) {
        editor.putInt("nighttime_skin_end_hour", hour);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the hour when night-time skins stop.
     * @return The hour when night-time skins stop.
     */
    public int getNighttimeSkinEndHour() {
        // -1 means unset, the same as the start hour.
        return prefs.getInt("nighttime_skin_end_hour", -1);
    }

    /**
     * Stores the requested night time skin start minutes.
     *
     * @param minutes The minutes at which to start night skins.
     */
    public void setNighttimeSkinStartMinutes(final int minutes) {
        editor.putInt("nighttime_skin_start_minutes", minutes);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the minutes when night-time skins should be enabled.
     * @return The minutes when night-time skins should be enabled.
     */
    public int getNighttimeSkinStartMinutes() {
        // -1 when unset. getSkin does not check for it; see the note there.
        return prefs.getInt("nighttime_skin_start_minutes", -1);
    }

    /**
     * Stores the requested night time skin end minutes.
     *
     * @param minutes The minutes at which to stop night skins.
     */
    public void setNighttimeSkinEndMinutes(final int minutes) {
        editor.putInt("nighttime_skin_end_minutes", minutes);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the minutes when night-time skins stop.
     * @return The minutes when night-time skins stop.
     */
    public int getNighttimeSkinEndMinutes() {
        // -1 when unset. getSkin does not check for it.
        return prefs.getInt("nighttime_skin_end_minutes", -1);
    }

    /**
     * Gets the saved value of the sleep timer.
     * @return Sleep timer value.
     */
    public int getSleepTimer() {
        return prefs.getInt("sleep_timer", 10);
    }

    /**
     * Returns whether the sleep timer is active.
     *
     * @return State of the sleep timer.
     */
    public boolean isSleepTimerActive() {
        return prefs.getBoolean("sleep_timer_active", false);
    }

    /**
     * Returns whether the sleep timer fades out.
     *
     * @return Fadeout setting.
     */
    public boolean isSleepFadeout() {
        return prefs.getBoolean("sleep_fadeout", true);
    }

    /**
     * Returns whether the sleep timer waits for the end of the song.
     *
     * @return Sleep after end setting.
     */
    public boolean isSleepAfterEnd() {
        return prefs.getBoolean("sleep_after_end", false);
    }

    /**
     * Returns if the last played playlist should be restored at next load of the app
     *
     * @return yes or no for restoring playlist of last played.
     */
    public boolean isAutoRestorePlaylist() {
        return prefs.getBoolean("auto_restore_playlist", false);
    }

    /**
     * Return the user pref saying if use the grid or the list layout
     *
     * @return layout list or grid.
     */
    public String getAlbumLayout() {
        return prefs.getString("album_layout", "albumgrid");
    }

    /**
     * Return the user pref saying if use the grid or the list layout
     *
     * @return layout list or grid.
     */
    public String getComposerLayout() {
        return prefs.getString("composer_layout", "composergrid");
    }

    /**
     * Return the user pref saying if use the grid or the list layout
     *
     * @return layout list or grid.
     */
    public String getArtistLayout() {
        String layout = prefs.getString("artist_layout", "artistgrid");
        // Force artist by album to list in some case
        if ("artistalbum".equals(layout)) {
            String clickHandler = getArtistClickAction();
            if (!"browse_albums".equals(clickHandler)) {
                layout = "artistlist";
            }
        }
        return layout;
    }

    /**
     * Return the user pref saying if use the grid or the list layout
     *
     * @return layout list or grid.
     */
    public String getGenreLayout() {
        String layout = prefs.getString("genre_layout", "genregrid");
        // Handle specifics for genres
        // If clicking genre does not show artist or album, then force it to be a list
        if ("genreartist".equals(layout)) {
            // "genreartist" is kept for "browse_artists", becomes "genrealbum" for
            // "browse_albums", and becomes "genrelist" for any other click action. The stored
            // value is not rewritten.
            String clickHandler = getGenreClickAction();
            if ("browse_artists".equals(clickHandler) || "browse_albums".equals(clickHandler)) {
                if ("browse_albums".equals(clickHandler)) {
                    layout = "genrealbum";
                }
            } else {
                layout = "genrelist";
            }
        }
        return layout;
    }

    /**
     * Shake sensitivity
     * @param sensitivity
     */
    public void setShakeSensitivity(final int sensitivity) {
        // The getter uses this identical key string. Changing it in one place leaves saved values
        // unread.
        editor.putInt("shake_sensitivty", sensitivity);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Shake sensitivity
     */
    public int getShakeSensitivity() {
        // The key must stay identical to the one in setShakeSensitivity.
        return prefs.getInt("shake_sensitivty", 9);
    }

    /**
     * Check whether using shake to control playback is allowed
     */
    public boolean isUseShake() {
        return prefs.getBoolean("use_shake", false);
    }

    /**
     * Initialize upsidedown pause settings
     */
    public void resetShakePauseUpsidedown() {
        editor.putBoolean("shake_pause_upsidedown", false);
        if (autoCommit) {
            editor.apply();
        }
    }
    /**
     * Check whether playback pauses when the device is upside-down
     */
    public boolean isShakePauseUpsidedown() {
        return prefs.getBoolean("shake_pause_upsidedown", false);
    }

    /**
     * Check whether the title tag is displayed
     */
    public boolean isDisplayTitleTag() {
        return prefs.getBoolean("display_title_tag", true);
    }

    /**
     * Check whether the title tag of videos is displayed
     */
    public boolean isDisplayTitleVidTag() {
        return prefs.getBoolean("display_title_vid_tag", true);
    }

    /**
     * Video orientation
     * @param orientation
     */
    public void setVideoOrientation(final String orientation) {
        editor.putString("video_orientation", orientation);
        if (autoCommit) {
            editor.apply();
        }
    }
    /**
     * Video orientation
     */
    public String getVideoOrientation() {
        return prefs.getString("video_orientation", "video_orientation_landscape");
    }

    /**
     * Check whether the next video should be played
     */
    public boolean isPlayNextVideo() {
        return prefs.getBoolean("play_next_video", false);
    }

    /**
     * Stores the play history.
     *
     * @param history Play history.
     */
    public void setHistory(final String history) {
        editor.putString("history", history);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets the saved play history.
     *
     * @return Play history.
     */
    public String getHistory() {
        return prefs.getString("history", "");
    }

    /**
     * Sets the currently saved queue.
     *
     * @param queue The current queue.
     */
    public void setQueue(final String queue) {
        editor.putString("queue", queue);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores the root folder.
     *
     * @param rootFolder Folder to be set as root.
     */
    public void setRootFolder(final String rootFolder) {
        editor.putString("root_folder", rootFolder);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores the root URI.
     *
     * @param uri  URI of the folder to be set as root.
     */
    public void setRootUri(final String uri) {
        editor.putString("root_uri", uri);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores the last playback position.
     *
     * @param seekPos Seek position.
     */
    public void setSeekPos(final long seekPos) {
        editor.putLong("seekpos", seekPos);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores current setting for the left channel.
     *
     * @param balance Balance level. Default balance is 1.0.
     */
    public void setAudioBalanceLeft(final float balance) {
        editor.putFloat("audio_balance_left", balance);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Stores current setting for the right channel.
     *
     * @param balance Balance level. Default balance is 1.0.
     */
    public void setAudioBalanceRight(final float balance) {
        editor.putFloat("audio_balance_right", balance);
        if (autoCommit) {
            editor.apply();
        }
    }

    //Audio Buffer Size
    public static int parseBufferSize(final String size) {
        // The literal is the receiver of equals, so a null argument is accepted. Null and any
        // unknown name map to 3, the same as "normal".
        if ("small".equals(size)) {
            return 1;
        } else if ("normal".equals(size)) {
            return 3;
        } else if ("large".equals(size)) {
            return 6;
        } else if ("huge".equals(size)) {
            return 9;
        } else {
            return 3;
        }
    }

    public int getDspPackAudioBufferSize() {
        return parseBufferSize(prefs.getString("dsp_pack_audio_buffer", "normal"));
    }

    public String getDspPackAudioBuffer() {
        return prefs.getString("dsp_pack_audio_buffer", "normal");
    }

    public int getDspPackVersion() {
        // -1 is returned when no version has been stored.
        return prefs.getInt("dsp_pack_version", -1);
    }

    public String getDspPackVersionName() {
        return prefs.getString("dsp_pack_version_name", null);
    }

    public void setDspPackVersion(final int value) {
        editor.putInt("dsp_pack_version", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setDspPackVersionName(final String name) {
        editor.putString("dsp_pack_version_name", name);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getDspPackFailedVersion() {
        // -1 is returned when no failed version has been stored.
        return prefs.getInt("dsp_pack_failed_version", -1);
    }

    public void setDspPackFailedVersion(final int value) {
        editor.putInt("dsp_pack_failed_version", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getDspPackFailedVersionCount() {
      // -1 is returned when no count has been stored, so a first stored value of 0 is
      // distinguishable from never stored.
      return prefs.getInt("dsp_pack_failed_version_count", -1);
    }

    public void setDspPackFailedVersionCount(final int value) {
      editor.putInt("dsp_pack_failed_version_count", value);
      if (autoCommit) {
          editor.apply();
      }
    }

    public static int parseRgSource(String rgSource) {
      // Only "track" gives 0. Null and unknown values are treated as album.
      if ("album".equals(rgSource)) {
          return 1;
      } else if ("track".equals(rgSource)) {
          return 0;
      } else {
          return 1;
      }
    }

    public static int parseAudioPriority(String priority) {
        // Only "max" gives 10. Null, "norm" and anything else give 5.
        final int ifNorm = 5;
        final int ifMax = 10;

        if ("norm".equals(priority)) {
            return ifNorm;
        } else if ("max".equals(priority)) {
            return ifMax;
        } else {
            return ifNorm;
        }
    }

    public int getDspPackAudioPriority() {
        return parseAudioPriority(prefs.getString("dsp_pack_audio_priority", "norm"));
    }

    public boolean isUseDspPack() {
        return prefs.getBoolean("use_dsp_pack", false);
    }

    /** Sound pack bass boost on; the engine reads it when it starts. */
    public boolean getSoundPackBassBoost() {
        return prefs.getBoolean("dsp_pack_bass_boost", false);
    }

    /** Sound pack virtualizer on; the engine reads it when it starts. */
    public boolean getSoundPackVirtualizer() {
        return prefs.getBoolean("dsp_pack_virtualizer", false);
    }

    /** Sound pack virtualizer strength, 0..1000. */
    public int getSoundPackVirtualizerStrength() {
        return prefs.getInt("dsp_pack_virtualizer_strength", 0);
    }

    /** Sound pack dithering on. */
    public boolean isSoundPackDitherEnabled() {
        return prefs.getBoolean("dsp_pack_dither", false);
    }

    /**
     * Checks whether the position is broadcast every second while playing. If not set, returns
     * the default value (disabled).
     * @return Playback monitor setting.
     */
    public boolean isPlaybackMonitorEnabled() {
        return prefs.getBoolean("playback_monitor", false);
    }

    public void setUseDspPack(final boolean use) {
        editor.putBoolean("use_dsp_pack", use);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns whether the equalizer migration flag is set, and clears it.
     */
    public boolean consumeDspEqMigration() {
        // This returns the flag and clears it at once through a separate editor, so it reports
        // true once per markDspEqMigrated.
        boolean doMigration = prefs.getBoolean("migrate_dsp_eq_5", false);
        if (doMigration) {
            Editor editor = prefs.edit();
            editor.putBoolean("migrate_dsp_eq_5", false);
            editor.apply();
        }
        return doMigration;
    }

    public void markDspEqMigrated() {
        // The flag goes to the shared editor. Without auto-commit, consumeDspEqMigration does not
        // see it until flush().
        editor.putBoolean("migrate_dsp_eq_5", true);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isAudioFocusIgnoreWhenCasting() {
        return prefs.getBoolean("audio_focus_ignore_when_casting", false);
    }

    public boolean isUseSystemSoundEffects() {
        return prefs.getBoolean("use_system_sound_effects", false);
    }

    public String getEffectBb() {
        return prefs.getString("effect_bb", "default");
    }

    public String getEffectVirtualizer() {
        return prefs.getString("effect_virtualizer", "default");
    }

    public boolean isEffectEqLowend() {
        String effectEq = prefs.getString("effect_eq", "highend");
        // Any stored value other than "lowend", including unknown ones, counts as high end.
        return "lowend".equals(effectEq);
    }

    public void setEffectEq(final boolean isLowend) {
        // Only two values are written, so the getter's "lowend" test stays exact.
        editor.putString("effect_eq", isLowend ? "lowend" : "highend");
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getAeEqualizer() {
        return prefs.getString("ae_equalizer", null);
    }

    public void setAeEqualizer(final String value) {
        editor.putString("ae_equalizer", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getAeSpEqualizer() {
        return prefs.getString("ae_sp_equalizer", null);
    }

    public void setAeSpEqualizer(final String value) {
        editor.putString("ae_sp_equalizer", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getAeReverb() {
        return prefs.getString("ae_reverb", null);
    }

    public void setAeReverb(final String value) {
        editor.putString("ae_reverb", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getAeVirtualizer() {
        return prefs.getString("ae_virtualizer", null);
    }

    public void setAeVirtualizer(final String value) {
        editor.putString("ae_virtualizer", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getAeBassBoost() {
        return prefs.getString("ae_bass_boost", null);
    }

    public void setAeBassBoost(final String value) {
        editor.putString("ae_bass_boost", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getPpoLanguage() {
        return prefs.getString("ppo_language", "ppo_language_default");
    }

    public int getVideoScalingMode() {
        return prefs.getInt("video_scaling_mode", 0);
    }

    public void setVideoScalingMode(final int mode) {
        editor.putInt("video_scaling_mode", mode);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setSleepTimer(int value) {
        editor.putInt("sleep_timer", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isShowBrowsersFirst() {
        return prefs.getBoolean("show_browsers_first", false);
    }

    public void setSleepFadeout(boolean fadeout) {
        editor.putBoolean("sleep_fadeout", fadeout);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setAutoRestorePlaylist(boolean value) {
        editor.putBoolean("auto_restore_playlist", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setSleepAfterEnd(boolean value) {
        editor.putBoolean("sleep_after_end", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setSleepTimerActive(boolean value) {
        editor.putBoolean("sleep_timer_active", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setRatingsSystem(String value) {
        editor.putString("ratings_system", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getStartupScreen() {
        return prefs.getString("startup_screen", "startup_library");
    }

    public String getStartupScreenLast() {
        return prefs.getString("startup_screen_last", "startup_screen_last_library");
    }

    public String getPlayerGesture() {
        return prefs.getString("player_gesture", "player_gesture_none");
    }

    public String getPlayerSwipeEffect() {
        return prefs.getString("player_swipe_effect", "player_swipe_drawer");
    }

    public boolean isPreferEmbedded() {
        return prefs.getBoolean("prefer_embedded", false);
    }

    public String getPlayerArt() {
        return prefs.getString("player_art", "player_art_normal");
    }

    public String getComposerClickAction() {
        return prefs.getString("composer_click_action", "browse_tracks");
    }

    public boolean isAlbumBrowserAutoArtDownload() {
        return prefs.getBoolean("album_browser_automatic_art_download", true);
    }

    public boolean isAlbumBrowserAutoArtDownloadWifiOnly() {
        return prefs.getBoolean("album_browser_automatic_art_download_wifi_only", true);
    }

    public void disableAlbumBrowserAutoArtDownloadWifiOnly() {
        editor.putBoolean("album_browser_automatic_art_download_wifi_only", false);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getSortingComposers() {
        return prefs.getString("sorting_composers", "sorting_title");
    }

    public void setSortingComposers(final String sortOrder) {
        editor.putString("sorting_composers", sortOrder);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isSortingComposersReversed() {
        return prefs.getBoolean("sorting_composers_r", false);
    }

    public void setSortingComposersReversed(final boolean reversed) {
        editor.putBoolean("sorting_composers_r", reversed);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumAlbums() {
        // -1 is returned when no album count has been stored yet.
        return prefs.getInt("num_albums", -1);
    }

    public void setNumAlbums(final int num) {
        editor.putInt("num_albums", num);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumSearches() {
        return prefs.getInt("num_searches", -1);
    }

    public void setNumSearches(final int searches) {
        editor.putInt("num_searches", searches);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumArtists() {
        return prefs.getInt("num_artists", -1);
    }

    public void setNumArtists(final int num) {
        editor.putInt("num_artists", num);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumComposers() {
        return prefs.getInt("num_composers", -1);
    }

    public void setNumComposers(final int composers) {
        editor.putInt("num_composers", composers);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumGenres() {
        return prefs.getInt("num_genres", -1);
    }

    public void setNumGenres(final int numGenres) {
        editor.putInt("num_genres", numGenres);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumPlaylists() {
        return prefs.getInt("num_plists", -1);
    }

    public void setNumPlaylists(final int num) {
        editor.putInt("num_plists", num);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumFolders() {
        return prefs.getInt("num_folders", -1);
    }

    public void setNumFolders(final int num) {
        editor.putInt("num_folders", num);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumSongs() {
        return prefs.getInt("num_songs", -1);
    }

    public void setNumSongs(final int num) {
        editor.putInt("num_songs", num);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumVideos() {
        return prefs.getInt("num_videos", -1);
    }

    public void setNumVideos(final int num) {
        editor.putInt("num_videos", num);
        if (autoCommit) {
            editor.apply();
        }
    }

    public int getNumFavorite(final int favoriteId) {
        // -1 is returned when no count has been stored for this favorite ID.
        return prefs.getInt("num_favorite_" + favoriteId, -1);
    }

    public void setNumFavorite(final int favoriteId, final int value) {
        // Here the ID comes first and the value second, unlike the app widget setters.
        editor.putInt("num_favorite_" + favoriteId, value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isArtistBrowserAutoArtDownloadWifiOnly() {
        return prefs.getBoolean("artist_browser_automatic_art_download_wifi_only", true);
    }

    public void disableArtistBrowserAutoArtDownloadWifiOnly() {
        editor.putBoolean("artist_browser_automatic_art_download_wifi_only", false);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isArtistBrowserAutoArtDownload() {
        return prefs.getBoolean("artist_browser_automatic_art_download", true);
    }

    public boolean isComposerBrowserAutoArtDownloadWifiOnly() {
        return prefs.getBoolean("composer_browser_automatic_art_download_wifi_only", true);
    }

    public void disableComposerBrowserAutoArtDownloadWifiOnly() {
        editor.putBoolean("composer_browser_automatic_art_download_wifi_only", false);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isComposerBrowserAutoArtDownload() {
        return prefs.getBoolean("composer_browser_automatic_art_download", true);
    }

    public boolean isGenreBrowserAutoArtDownloadWifiOnly() {
        return prefs.getBoolean("genre_browser_automatic_art_download_wifi_only", true);
    }

    public void disableGenreBrowserAutoArtDownloadWifiOnly() {
        editor.putBoolean("genre_browser_automatic_art_download_wifi_only", false);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isGenreBrowserAutoArtDownload() {
        return prefs.getBoolean("genre_browser_automatic_art_download", true);
    }

    public boolean isSdcardWarning() {
        // This is a one-shot read: a true value is cleared at once through a separate editor, so
        // markSdcardWarning must be called again for the next true.
        boolean sdcardWarning = prefs.getBoolean("sdcard_warning", false);
        if (sdcardWarning) {
            Editor editor = prefs.edit();
            editor.putBoolean("sdcard_warning", false);
            editor.apply();
        }

        return sdcardWarning;
    }

    public boolean isSdcardWarningDone() {
        return prefs.getBoolean("sdcard_warning_done", false);
    }

    public void markSdcardWarning() {
        // Without auto-commit, isSdcardWarning sees this only after flush().
        editor.putBoolean("sdcard_warning", true);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void markSdcardWarningDone() {
        editor.putBoolean("sdcard_warning_done", true);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isLockscreenShowClock() {
        return prefs.getBoolean("lockscreen_show_clock", true);
    }

    public int getLockscreenWidgetBgTransparency() {
        return prefs.getInt("lockscreen_widget_bg_transparency", 255);
    }

    public String getLockscreenBg() {
        return prefs.getString("lockscreen_bg", "artist");
    }

    public boolean isLockscreenHidePlayerControls() {
        return prefs.getBoolean("lockscreen_hide_pcontrols", false);
    }

    public boolean isPlayerQuickActions() {
        return prefs.getBoolean("player_quick_actions", false);
    }

    public void setPlayerQuickActions(final boolean enable) {
        editor.putBoolean("player_quick_actions", enable);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean hasCardId() {
        // contains() tells a stored card ID apart from the caller's default passed to getCardId.
        return prefs.contains("cardid");
    }

    public void setCardId(int value) {
        editor.putInt("cardid", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isShowAlbumArtist() {
        return prefs.getBoolean("show_album_artist", false);
    }

    public void setMusicFolder(String path) {
        editor.putString("music_folder", path);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setMusicFolderActivation(boolean activation) {
        editor.putBoolean("music_folder_activation", activation);
        if (autoCommit) {
            editor.apply();
        }
    }

    public void setStartupScreenLast(String mode) {
        editor.putString("startup_screen_last", mode);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getLastSelectedFolder() {
        return prefs.getString("last_selected_folder", null);
    }

    public void setLastSelectedFolder(String path) {
        editor.putString("last_selected_folder", path);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getLastSelectedVideoFolder() {
        return prefs.getString("last_selected_video_folder", null);
    }

    public void setLastSelectedVideoFolder(String path) {
        editor.putString("last_selected_video_folder", path);
        if (autoCommit) {
            editor.apply();
        }
    }

    //status bar
    public boolean isStatusbarUseTicker() {
        return prefs.getBoolean("statusbar_use_ticker", false);
    }

    /**
     * Gets the status bar text color. If none is saved yet, "default" is
     * stored and returned.
     */
    public String getStatusbarTextColor() {
        // As with the lyrics source, the first read persists "default" through a separate editor,
        // independent of auto-commit.
        String color = prefs.getString("statusbar_text_color", null);
        if (color == null) {
            color = "default";
            Editor editor = prefs.edit();
            editor.putString("statusbar_text_color", "default");
            editor.apply();
        }
        return color;
    }

    public boolean isStatusbarRemovePause() {
        return prefs.getBoolean("statusbar_remove_pause", false);
    }

    public boolean isStatusbarUseStop() {
        return prefs.getBoolean("statusbar_use_stop", true);
    }

    public boolean isStatusbarUsePrev() {
        return prefs.getBoolean("statusbar_use_prev", true);
    }

    public boolean isStatusbarLargeNotif() {
        return prefs.getBoolean("statusbar_large_notif", true);
    }

    public String getPickArtQuality() {
        return prefs.getString("pick_art_quality", "m");
    }

    public void setPickArtQuality(String quality) {
        editor.putString("pick_art_quality", quality);
        if (autoCommit) {
            editor.apply();
        }
    }

    public boolean isStatusbarMetadata() {
        return prefs.getBoolean("statusbar_metadata", true);
    }

    public boolean isPauseBetweenSongs() {
        return prefs.getBoolean("pause_between_songs", false);
    }

    public boolean isSkipUnsupportedAudio() {
        return prefs.getBoolean("skip_unsupported_audio", false);
    }

    public boolean isDisplayComposerArt() {
        return prefs.getBoolean("display_composer_art", true);
    }

    public boolean isDisplayArtistArt() {
        return prefs.getBoolean("display_artist_art", true);
    }

    public int getHomeFavorite() {
        return prefs.getInt("home_favorite", -1);
    }

    public void setHomeFavorite(final int value) {
        editor.putInt("home_favorite", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    public String getStatusbarLargeNotifLayout() {
        // The default layout depends on the running API level: Nougat (24) and later get the album
        // layout. A stored value always overrides it.
        String defaultValue = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                "statusbar_large_notif_layout_album_nougat" :
                "statusbar_large_notif_layout_mix";
        return prefs.getString("statusbar_large_notif_layout", defaultValue );
    }

    public void setStatusbarLargeNotifLayout(String mode) {
        editor.putString("statusbar_large_notif_layout", mode);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Returns the saved Android version (the current one if none was saved)
     * and stores the current one.
     */
    public int getAndroidVersion() {
        // This returns the SDK level saved on the previous call and stores the current one.
        // Example: with 28 saved while running 30, it returns 28 and stores 30, and the next call
        // returns 30. The first call ever returns the current level.
        int version = prefs.getInt("android_version", -1);
        boolean updated = false;
        if (version == -1) {
            version = Build.VERSION.SDK_INT;
            updated = true;
        } else if (version != Build.VERSION.SDK_INT) {
            updated = true;
        }

        if (updated) {
            Editor editor = prefs.edit();
            editor.putInt("android_version", Build.VERSION.SDK_INT);
            editor.apply();
        }

        return version;
    }

    public String getAlbumClickAction() {
        return prefs.getString("album_click_action", "browse_tracks");
    }

    public String getArtistClickAction() {
        return prefs.getString("artist_click_action", "browse_albums");
    }

    public String getGenreClickAction() {
        return prefs.getString("genre_click_action", "browse_albums");
    }

    public String getSongClickAction() {
        return prefs.getString("song_click_action", "play_all");
    }

    public String getFolderClickAction() {
        return prefs.getString("folder_click_action", "play_all");
    }

    public void setLastAdded(final long value) {
        editor.putLong("last_added", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Sets the currently used tabs in the main application UI.
     *
     * @param tabIds IDs of the tabs.
     */
    public void setTabs(final ArrayList tabIds) {
        // At least one ID in tabIds must be known to tabKeys. Unknown IDs are skipped, and if none
        // remain the builder is empty, so removing the trailing comma throws
        // StringIndexOutOfBoundsException before anything is stored. Example: the search and video
        // IDs give "searchtab,videotab".
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < tabIds.size(); i++) {
            String entry = (String) tabKeys.get(tabIds.get(i));
            if (entry != null) {
                // The comma is appended after every entry, and the last one is removed afterwards.
                value.append(entry).append(',');
            }
        }
        // Remove last comma.
        value.deleteCharAt(value.length() - 1);
        editor.putString("tabs", value.toString());
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Sets all tabs.
     *
     * @param tabIds IDs of the tabs.
     */
    public void setTabsAll(final ArrayList tabIds) {
        // The same format and the same non-empty requirement as setTabs apply, but the result is
        // written under "tabs_all".
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < tabIds.size(); i++) {
            String entry = (String) tabKeys.get(tabIds.get(i));
            if (entry != null) {
                value.append(entry).append(',');
            }
        }
        // Remove last comma.
        value.deleteCharAt(value.length() - 1);
        editor.putString("tabs_all", value.toString());
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Gets all tabs. If none are saved yet, they are derived from the used
     * tabs, completed with the missing ones, and stored.
     *
     * @return All tabs.
     */
    public ArrayList getTabsAll() {
        String value = prefs.getString("tabs_all", null);

        if (value == null) {
            // No "tabs_all" is stored yet, so it is built from the used tabs. getTabs may itself
            // reset "tabs" to the default if that list holds an unknown name. The list it returns
            // is a fresh copy and can be extended here.
            ArrayList tabs = getTabs();
            if (!tabs.contains(R.id.searchtab)) {
                // Each missing tab is inserted right after its predecessor in the fixed order
                // search, album, artist, composer, genre, playlist, folder, song, video. The
                // previous step guarantees that predecessor is present, so indexOf never returns
                // -1. Example: [album, song] becomes [search, album, artist, composer, genre,
                // playlist, folder, song, video], with every tab apart from album and song
                // inserted in its place.
                tabs.add(0, R.id.searchtab);
            }
            if (!tabs.contains(R.id.albumtab)) {
                tabs.add(tabs.indexOf(R.id.searchtab) + 1, R.id.albumtab);
            }
            if (!tabs.contains(R.id.artisttab)) {
                tabs.add(tabs.indexOf(R.id.albumtab) + 1, R.id.artisttab);
            }
            if (!tabs.contains(R.id.composertab)) {
                tabs.add(tabs.indexOf(R.id.artisttab) + 1, R.id.composertab);
            }
            if (!tabs.contains(R.id.genretab)) {
                tabs.add(tabs.indexOf(R.id.composertab) + 1, R.id.genretab);
            }
            if (!tabs.contains(R.id.playlisttab)) {
                tabs.add(tabs.indexOf(R.id.genretab) + 1, R.id.playlisttab);
            }
            if (!tabs.contains(R.id.foldertab)) {
                tabs.add(tabs.indexOf(R.id.playlisttab) + 1, R.id.foldertab);
            }
            if (!tabs.contains(R.id.songtab)) {
                tabs.add(tabs.indexOf(R.id.foldertab) + 1, R.id.songtab);
            }
            if (!tabs.contains(R.id.videotab)) {
                tabs.add(tabs.indexOf(R.id.songtab) + 1, R.id.videotab);
            }
            // The derived list is saved at once with its own editor, regardless of auto-commit.
            // Later calls therefore take the parsing path below.
            Editor editor = prefs.edit();
            StringBuilder tabsAll = new StringBuilder();
            for (int i = 0; i < tabs.size(); i++) {
                // Every ID here comes from a parsed name or an R.id constant listed in tabKeys, so
                // the lookup never returns null.
                tabsAll.append((String) tabKeys.get(tabs.get(i))).append(',');
            }
            // Remove last comma.
            tabsAll.deleteCharAt(tabsAll.length() - 1);
            editor.putString("tabs_all", tabsAll.toString());
            editor.apply();

            return tabs;
        }

        String[] chosenTabs = value.split(",");
        final ArrayList tabs = new ArrayList();
        boolean error = false;
        for (int i = 0; i < chosenTabs.length; i++) {
            // This uses the same parsing and unknown-name rule as getTabs, applied to "tabs_all".
            Integer key = (Integer) tabIds.get(chosenTabs[i].intern());
            if (key == null) {
                error = true;
                break;
            }
            tabs.add(key);
        }
        // On an unknown name only "tabs_all" is reset to the full list; "tabs" is left as it is.
        if (error) {
            Log.e("PlayerProSettings", "Unexpected value for tabs: " + value);
            // Default is to show all.
            final String dflt = "searchtab,albumtab,artisttab,composertab,genretab,playlisttab,foldertab,songtab,videotab";
            Editor editor = prefs.edit();
            editor.putString("tabs_all", dflt);
            editor.apply();
            tabs.clear();
            tabs.add(R.id.searchtab);
            tabs.add(R.id.albumtab);
            tabs.add(R.id.artisttab);
            tabs.add(R.id.composertab);
            tabs.add(R.id.genretab);
            tabs.add(R.id.playlisttab);
            tabs.add(R.id.foldertab);
            tabs.add(R.id.songtab);
            tabs.add(R.id.videotab);
        }

        return tabs;
    }

    public boolean isRecentlyAddedEnabled() {
        // Only a missing key gives the full default list. A stored empty string reports every
        // smart playlist as disabled. The contains test is exact only while every entry is a
        // two-letter code separated by commas.
        String value = prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        return value.contains("ra");
    }

    public void disableRecentlyAdded() {
        removeSmartPlaylist("ra");
    }

    public boolean isTopRatedEnabled() {
        String value = prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        // Top rated is reported as disabled whenever the ratings system is "isyncr", whatever the
        // list holds.
        return value.contains("tr") && !"isyncr".equals(getRatingsSystem());
    }

    public void disableTopRated() {
        removeSmartPlaylist("tr");
    }

    public boolean isRecentlyPlayedEnabled() {
        String value = prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        return value.contains("rp");
    }

    public void disableRecentlyPlayed() {
        removeSmartPlaylist("rp");
    }

    public boolean isMostPlayedEnabled() {
        String value = prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        return value.contains("mp");
    }

    public void disableMostPlayed() {
        removeSmartPlaylist("mp");
    }

    public boolean isLeastPlayedEnabled() {
        String value = prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        return value.contains("lp");
    }

    public void disableLeastPlayed() {
        removeSmartPlaylist("lp");
    }

    public boolean isPlayDateEnabled() {
        String value = prefs.getString("smart_playlists", "ra,tr,mp,rp,lp,pd");
        return value.contains("pd");
    }

    public void disablePlayDate() {
        removeSmartPlaylist("pd");
    }

    public void setUse32bitOutput(final boolean value) {
        editor.putBoolean("use_32bit_output", value);
        if (autoCommit) {
            editor.apply();
        }
    }

    /**
     * Removes a two-letter entry, together with one neighbouring comma, from
     * the smart playlists list.
     */
    private void removeSmartPlaylist(String value) {
        final String prefName = "smart_playlists";
        String defaultValue = "ra,tr,mp,rp,lp,pd";
        String oldValue = prefs.getString(prefName, defaultValue);
        // Entries are two-letter codes joined by commas, so a two-letter match can only fall
        // inside one whole entry and never across a comma. If the code is absent, nothing is
        // written. Example with "ra,tr,mp,rp,lp,pd": removing "tr" finds start 3, and because 3 +
        // 2 = 5 is below the length 17, positions 3 to 6 are deleted together with the trailing
        // comma, leaving "ra,mp,rp,lp,pd".
        int start = oldValue.indexOf(value);
        if (start != -1) {
            StringBuilder newValue = new StringBuilder(oldValue);
            int end;
            if (start + 2 < newValue.length()) {
                end = start + 3;
            } else {
                // The code is the last entry, so there is no trailing comma and the preceding one
                // is removed instead. Removing "pd" from the default list finds start 15, widens
                // the range to 14..17 and leaves "ra,tr,mp,rp,lp". A lone entry at position 0 has
                // no comma on either side and leaves an empty string.
                end = start + 2;
                if (start > 0) {
                    start--;
                }
            }
            newValue.delete(start, end);
            // The change is queued on this instance's shared editor. Without auto-commit, the
            // isXxxEnabled checks keep reading the old list until flush() is called.
            editor.putString(prefName, newValue.toString());
            if (autoCommit) {
                editor.apply();
            }
        }
    }

    public int getSplNumTopRated() {
        return prefs.getInt("spl_num_top_rated", 25);
    }

    public int getSplNumMostPlayed() {
        return prefs.getInt("spl_num_most_played", 25);
    }

    public int getSplNumLeastPlayed() {
        return prefs.getInt("spl_num_least_played", 25);
    }

    public int getSplNumRecentlyPlayed() {
        return prefs.getInt("spl_num_recently_played", 25);
    }
}
