/*
 * Turns the music library into MediaBrowserCompat items: a root list of category entries, the
 * album, artist, composer, genre and playlist lists, and the tracks, subfolders and favorites
 * under each entry. Each of the five category lists is filled once, under its own lock, and has a
 * volatile InitState; LoadAlbumsTask, LoadArtistsTask and the init methods run the add methods to
 * fill them, and clear resets them all. Deeper ids are built on demand by getChildren, and
 * LoadChildrenTask keeps those results in the static childrenCache, which every instance shares.
 * getChildren reads only what is already there, so isLoaded and loadChildren say or arrange when a
 * list is ready.
 */
package com.lorvirel.playerprp.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the media browser items of the music library, grouped by category, and keeps
 * lazily loaded caches of the category lists.
 */
public final class MusicProvider {

    /**
     * Used to resolve strings and resources and to run every content query.
     */
    private final Context context;
    /**
     * Stays null until the first folder request, then holds the folder-browsing root for the life
     * of this provider.
     */
    private File rootFolder;
    private final PlayerProSettings settings;
    /**
     * Passed to the library queries to limit results to one folder; null means no limit.
     */
    private final String filterPath;
    private boolean includeHidden;

    // Categorized caches for music track data:
    static final android.support.v4.util.LruCache childrenCache = new ChildrenCache();
    /**
     * Each category has a volatile state that is read without a lock and a list that the code here
     * only touches while synchronized on that list.
     */
    volatile InitState artistsState = InitState.NON_INITIALIZED;
    final List artists = new ArrayList<>();
    volatile InitState albumsState = InitState.NON_INITIALIZED;
    final List albums = new ArrayList<>();
    volatile InitState composersState = InitState.NON_INITIALIZED;
    final List composers = new ArrayList<>();
    volatile InitState genresState = InitState.NON_INITIALIZED;
    final List genres = new ArrayList<>();
    volatile InitState playlistsState = InitState.NON_INITIALIZED;
    final List playlists = new ArrayList<>();


    /**
     * Settings are read once here, so a later change to the music folder applies only to a new
     * provider.
     */
    public MusicProvider(Context context, PlayerProSettings settings) {
        this.context = context;
        this.settings = settings;

        this.filterPath = settings.isMusicFolderActivation()
                        ? settings.getMusicFolder()
                        : null;
        this.includeHidden = settings.isDisplayTitleTag();
    }

    /**
     * Adds one browsable entry for each known tab id, in the order of settings.getTabs(), plus a
     * favorites entry. Example: tabs [albumtab, an unknown id, genretab] with
     * isShowBrowsersFirst() false give [Favorites, Albums, Genres].
     */
    private void addRootItems(List<MediaBrowserCompat.MediaItem> mediaItems) {
        List<Integer> tabs = settings.getTabs();
        // One builder serves every entry; each build() takes a snapshot, and media id and title
        // are set again each time, so no value carries over.
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();

        // Add the root options
        for (int i = 0; i < tabs.size(); i++) {
            MediaBrowserCompat.MediaItem item;

            switch (tabs.get(i)) {
            case R.id.artisttab:
                item = new MediaBrowserCompat.MediaItem(
                        builder
                                .setMediaId("__BY_ARTIST__")
                                .setTitle(context.getString(R.string.artists_title))
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                break;
            case R.id.albumtab:
                item = new MediaBrowserCompat.MediaItem(
                        builder
                                .setMediaId("__BY_ALBUM__")
                                .setTitle(context.getString(R.string.albums_title))
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                break;
            case R.id.playlisttab:
                item = new MediaBrowserCompat.MediaItem(
                        builder
                                .setMediaId("__BY_PLAYLIST__")
                                .setTitle(context.getString(R.string.playlists_title))
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                break;
            case R.id.foldertab:
                item = new MediaBrowserCompat.MediaItem(
                        builder
                                .setMediaId("__BY_FOLDER__")
                                .setTitle(context.getString(R.string.folders_menu))
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                break;
            case R.id.genretab:
                item = new MediaBrowserCompat.MediaItem(
                        builder
                                .setMediaId("__BY_GENRE__")
                                .setTitle(context.getString(R.string.genres_title))
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                break;
            case R.id.composertab:
                item = new MediaBrowserCompat.MediaItem(
                        builder
                                .setMediaId("__BY_COMPOSER__")
                                .setTitle(context.getString(R.string.composers_title))
                                .build(),
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                break;
            default:
                continue;  // Skip past the common mediaItems.add(item) logic below
            }
            mediaItems.add(item);
        }
        // Favorites go either last or first, depending on the settings
        MediaBrowserCompat.MediaItem favoritesItem = new MediaBrowserCompat.MediaItem(
                builder
                        .setMediaId("__BY_FAVORITE__")
                        .setTitle(context.getString(R.string.favorites_title))
                        .build(),
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
        // True appends favorites after the tab entries; false inserts it at index 0, ahead of
        // them.
        if (settings.isShowBrowsersFirst()) {
            mediaItems.add(favoritesItem);
        } else {
            mediaItems.add(0, favoritesItem);
        }
    }

    /**
     * Adds one browsable item per album row, keyed by the album _ID under __BY_ALBUM__, with the
     * artist as subtitle. A null cursor adds nothing; an empty cursor adds nothing but is still
     * closed.
     */
    final void addAlbums(List<MediaBrowserCompat.MediaItem> mediaItems) {
        Cursor cursor = MusicUtils.buildAlbumQuery(settings, null, null,
                                                   filterPath, null).query(context);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();

            int count = cursor.getCount();
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            int albumCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            // The loop runs getCount() times and steps with moveToNext(), so each row is read
            // exactly once after moveToFirst().
            for (int i=0; i<count; i++) {
                long id = cursor.getLong(idCol);
                String album = cursor.getString(albumCol);
                String artist = cursor.getString(artistCol);
                MediaDescriptionCompat description = builder
                        .setMediaId(CategoryUtils.buildKey(null, "__BY_ALBUM__", String.valueOf(id)))
                        .setTitle(MusicUtils.getAlbumDisplayName(context, album))
                        .setSubtitle(MusicUtils.getArtistDisplayName(context, artist))
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Adds one browsable item per artist row, keyed by the artist _ID under __BY_ARTIST__, with
     * only a title. A null or empty cursor adds nothing.
     */
    final void addArtists(List<MediaBrowserCompat.MediaItem> mediaItems) {
        Cursor cursor = MusicUtils.queryArtists(context, settings, null, null,
                                                filterPath);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            int count = cursor.getCount();
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
            for (int i=0; i<count; i++) {
                long id = cursor.getLong(idCol);
                String artist = cursor.getString(artistCol);
                MediaDescriptionCompat description = builder
                        .setMediaId(CategoryUtils.buildKey(null, "__BY_ARTIST__", String.valueOf(id)))
                        .setTitle(MusicUtils.getArtistDisplayName(context, artist))
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Composers have no id column here, so the composer string itself is the category part of the
     * key, and the display name comes from MusicUtils.
     */
    final void addComposers(List<MediaBrowserCompat.MediaItem> mediaItems) {
        Cursor cursor = MusicUtils.queryComposers(context, settings, null, filterPath);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            int count = cursor.getCount();
            int composerCol = cursor.getColumnIndexOrThrow("composer");
            for (int i=0; i<count; i++) {
                String composer = cursor.getString(composerCol);
                MediaDescriptionCompat description = builder
                        .setMediaId(CategoryUtils.buildKey(null, "__BY_COMPOSER__", composer))
                        .setTitle(MusicUtils.getComposerDisplayName(context, composer))
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    // Loads the composer list once; the state falls back to NON_INITIALIZED on failure.
    final void initComposers() {
        // started is true only for the call that claimed INITIALIZING; the finally block uses it
        // so that a failure in addComposers resets only a load this call began, while a call that
        // found another state leaves it alone.
        boolean started = false;
        try {
            if (composersState == InitState.NON_INITIALIZED) {
                composersState = InitState.INITIALIZING;
                started = true;
                // Filling a local list first lets the shared list change in one locked addAll, so
                // getChildren copying under the same lock never sees half a load.
                List<MediaBrowserCompat.MediaItem> loaded = new ArrayList<>();
                addComposers(loaded);
                synchronized (composers) {
                    composers.addAll(loaded);
                }
                composersState = InitState.INITIALIZED;
            }
        } finally {
            if (started && composersState != InitState.INITIALIZED) {
                composersState = InitState.NON_INITIALIZED;
            }
        }
    }

    /**
     * Adds one browsable item per genre, keyed by genre _ID; names that MusicUtils.isUnknown flags
     * are shown as the unknown_genre_name string.
     */
    final void addGenres(List<MediaBrowserCompat.MediaItem> mediaItems) {
        Cursor cursor = MusicUtils.buildGenreQuery(filterPath, null).query(context);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();

            int count = cursor.getCount();
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
            int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
            for (int i=0; i<count; i++) {
                long id = cursor.getLong(idCol);
                String name = cursor.getString(nameCol);
                MediaDescriptionCompat description = builder
                        .setMediaId(CategoryUtils.buildKey(null, "__BY_GENRE__", String.valueOf(id)))
                        .setTitle(MusicUtils.isUnknown(name)
                                ? context.getString(R.string.unknown_genre_name)
                                : name)
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Adds one browsable item per playlist. The key packs name and id, so "Mix" with id 12 becomes
     * "Mix__^__12", which getChildren later splits at the marker.
     */
    final void addPlaylists(List<MediaBrowserCompat.MediaItem> mediaItems) {
        Cursor cursor = MusicUtils.queryPlaylists(context, settings, null, false);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
            int count = cursor.getCount();
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
            int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            for (int i=0; i<count; i++) {
                long id = cursor.getLong(idCol);
                String name = cursor.getString(nameCol);
                MediaDescriptionCompat description = builder
                        .setMediaId(CategoryUtils.buildKey(null, "__BY_PLAYLIST__", name + "__^__" + String.valueOf(id)))
                        .setTitle(name)
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                mediaItems.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    // Loads the genre list once; the state falls back to NON_INITIALIZED on failure.
    final void initGenres() {
        // Same claim-and-reset scheme as initComposers, for genres.
        boolean started = false;
        try {
            if (genresState == InitState.NON_INITIALIZED) {
                genresState = InitState.INITIALIZING;
                started = true;
                List<MediaBrowserCompat.MediaItem> loaded = new ArrayList<>();
                addGenres(loaded);
                synchronized (genres) {
                    genres.addAll(loaded);
                }
                genresState = InitState.INITIALIZED;
            }
        } finally {
            if (started && genresState != InitState.INITIALIZED) {
                genresState = InitState.NON_INITIALIZED;
            }
        }
    }

    // Loads the playlist list once; the state falls back to NON_INITIALIZED on failure.
    final void initPlaylists() {
        // Same claim-and-reset scheme as initComposers, for playlists.
        boolean started = false;
        try {
            if (playlistsState == InitState.NON_INITIALIZED) {
                playlistsState = InitState.INITIALIZING;
                started = true;
                List<MediaBrowserCompat.MediaItem> loaded = new ArrayList<>();
                addPlaylists(loaded);
                synchronized (playlists) {
                    playlists.addAll(loaded);
                }
                playlistsState = InitState.INITIALIZED;
            }
        } finally {
            if (started && playlistsState != InitState.INITIALIZED) {
                playlistsState = InitState.NON_INITIALIZED;
            }
        }
    }

    /**
     * childrenCache is static, so evictAll drops cached children for every provider. Each state
     * returns to NON_INITIALIZED, so the next loadChildren or init call reloads that list.
     */
    public final void clear() {
        childrenCache.evictAll();

        artistsState = InitState.NON_INITIALIZED;
        synchronized (artists) {
            artists.clear();
        }
        albumsState = InitState.NON_INITIALIZED;
        synchronized (albums) {
            albums.clear();
        }
        composersState = InitState.NON_INITIALIZED;
        synchronized (composers) {
            composers.clear();
        }
        genresState = InitState.NON_INITIALIZED;
        synchronized (genres) {
            genres.clear();
        }
        playlistsState = InitState.NON_INITIALIZED;
        synchronized (playlists) {
            playlists.clear();
        }
    }

    /**
     * Loads the children of the given media id in the background unless they are already
     * available, then reports to the callback whether they could be loaded.
     */
    public final void loadChildren(String mediaId, final InitCallback callback) {
        // Exact category ids are judged by their state: INITIALIZED reports true at once on the
        // caller's thread; otherwise a task runs and reports from onPostExecute. The callback must
        // not be null in the immediate branches, since it is called without a check.
        if ("__BY_ALBUM__".equals(mediaId)) {
            if (albumsState == InitState.INITIALIZED) {
                callback.onInitFinished(true);
            } else {
                new LoadAlbumsTask(this, callback).execute();
            }
        } else if ("__BY_ARTIST__".equals(mediaId)) {
            if (artistsState == InitState.INITIALIZED) {
                callback.onInitFinished(true);
            } else {
                new LoadArtistsTask(this, callback).execute();
            }
        } else if ("__BY_COMPOSER__".equals(mediaId)) {
            if (composersState == InitState.INITIALIZED) {
                callback.onInitFinished(true);
            } else {
                // The composer, genre and playlist cases go to PrimaryInitTask, SecondaryInitTask
                // and TertiaryInitTask, each given this provider and the callback.
                new PrimaryInitTask(this, callback).execute();
            }
        } else if ("__BY_GENRE__".equals(mediaId)) {
            if (genresState == InitState.INITIALIZED) {
                callback.onInitFinished(true);
            } else {
                new SecondaryInitTask(this, callback).execute();
            }
        } else if ("__BY_PLAYLIST__".equals(mediaId)) {
            if (playlistsState == InitState.INITIALIZED) {
                callback.onInitFinished(true);
            } else {
                new TertiaryInitTask(this, callback).execute();
            }
        } else if (mediaId.startsWith("__BY_ALBUM__")
                || mediaId.startsWith("__BY_ARTIST__")
                || mediaId.startsWith("__BY_COMPOSER__")
                || mediaId.startsWith("__BY_GENRE__")
                || mediaId.startsWith("__BY_PLAYLIST__")
                || mediaId.startsWith("__BY_FOLDER__")
                || mediaId.startsWith("__BY_FAVORITE__")) {
            // Deeper ids under a known prefix go through childrenCache: a hit reports at once, and
            // a miss builds the list in LoadChildrenTask. mediaId must be non-null to reach
            // startsWith.
            if (childrenCache.get(mediaId) != null) {
                callback.onInitFinished(true);
            } else {
                new LoadChildrenTask(this, mediaId, callback).execute();
            }
        } else {
            // Any other id, including __ROOT__, reports false and starts no load.
            callback.onInitFinished(false);
        }
    }

    /**
     * Ids that fail CategoryUtils.isPlainName count as loaded, because getChildren returns an
     * empty list for them without loading. The root is built on demand, the five categories follow
     * their state, and deeper ids are loaded only when cached.
     */
    public final boolean isLoaded(String mediaId) {
        if (!CategoryUtils.isPlainName(mediaId)) {
            return true;
        }
        if ("__ROOT__".equals(mediaId)) {
            return true;
        } else if ("__BY_ALBUM__".equals(mediaId)) {
            return albumsState == InitState.INITIALIZED;
        } else if ("__BY_ARTIST__".equals(mediaId)) {
            return artistsState == InitState.INITIALIZED;
        } else if ("__BY_COMPOSER__".equals(mediaId)) {
            return composersState == InitState.INITIALIZED;
        } else if ("__BY_GENRE__".equals(mediaId)) {
            return genresState == InitState.INITIALIZED;
        } else if ("__BY_PLAYLIST__".equals(mediaId)) {
            return playlistsState == InitState.INITIALIZED;
        } else if (childrenCache.get(mediaId) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always returns a new list that the caller may change. The cache is checked first, so a
     * deeper id returns what LoadChildrenTask stored; a category id returns a copy of its list,
     * which stays empty until its load has run.
     */
    public final List getChildren(String mediaId) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (!CategoryUtils.isPlainName(mediaId)) {
            return mediaItems;
        }

        // First, check the cache for categorized music.
        List cached = (List) childrenCache.get(mediaId);
        if (cached != null) {
            mediaItems.addAll(cached);
        } else
        if ("__ROOT__".equals(mediaId)) {
            addRootItems(mediaItems);
        } else
        if ("__BY_ALBUM__".equals(mediaId)) {
            synchronized (albums) {
                mediaItems.addAll(albums);
            }
        } else
        if ("__BY_ARTIST__".equals(mediaId)) {
            synchronized (artists) {
                mediaItems.addAll(artists);
            }
        } else
        if ("__BY_COMPOSER__".equals(mediaId)) {
            synchronized (composers) {
                mediaItems.addAll(composers);
            }
        } else
        if ("__BY_GENRE__".equals(mediaId)) {
            synchronized (genres) {
                mediaItems.addAll(genres);
            }
        } else
        if ("__BY_PLAYLIST__".equals(mediaId)) {
            synchronized (playlists) {
                mediaItems.addAll(playlists);
            }
        } else
        if ("__BY_FAVORITE__".equals(mediaId)) {
            // Favorites are read straight from ArtworkCache on every call and are never taken from
            // the category lists.
            FavoriteItem[] items = ArtworkCache.getInstance(context).getEntries();
            if (items.length > 0) {
                // Use a MediaDescription builder to update and compose the description
                MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder();

                for (FavoriteItem item : items) {
                    // Entries of type -6 are not listed; entries of type -4 are playable
                    if (item.getType() == -6) {
                        continue;
                    }
                    desc.setTitle(item.getName());
                    // A playable favorite is keyed by its item id with the group alone. Other
                    // favorites are keyed with the favorite id as the category part, which the
                    // __BY_FAVORITE__ branch below reads back with Integer.parseInt.
                    if (item.getType() == -4) {
                        desc.setMediaId(CategoryUtils.buildKey(
                                String.valueOf(item.getItemId()),
                                "__BY_FAVORITE__"));
                        mediaItems.add(new MediaBrowserCompat.MediaItem(
                                desc.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                    } else {
                        desc.setMediaId(CategoryUtils.buildKey(null,
                                "__BY_FAVORITE__",
                                String.valueOf(item.getFavoriteId())));
                        mediaItems.add(new MediaBrowserCompat.MediaItem(
                                desc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                    }
                }
            }
        } else
        if (mediaId.startsWith("__BY_FOLDER__")) {
            // The root is fixed on first use: the music folder plus a separator when a filter is
            // set, or else MusicUtils.findMusicRoot.
            if (rootFolder == null) {
                rootFolder = filterPath != null
                        ? new File(filterPath + File.separator)
                        : MusicUtils.findMusicRoot(context);
            }
            // Element 0 of the split id is the group, and each later element is one path segment
            // below the root. Example: ["__BY_FOLDER__", "Rock", "Live"] resolves to
            // root/Rock/Live, while a single element stays at the root.
            String[] folders = CategoryUtils.splitCategories(mediaId);
            File folder = rootFolder;
            if (folders.length != 1) {
                for (int i=1; i<folders.length; i++) {
                    folder = new File(folder, folders[i]);
                }
            }
            // The sort order is computed for this folder's absolute path before the folder is
            // queried.
            String sortorder = MusicUtils.getTrackSortOrder(settings, null, null, null,
                    folder.getAbsolutePath(), null, null);

            Cursor cursor = MusicUtils.queryFolderContents(context, folder, rootFolder,
                    null, sortorder, includeHidden);

             if (cursor.moveToFirst()) {
                // Use a MediaDescription builder to update and compose the description
                MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder();

                int count = cursor.getCount();
                // These columns come from queryFolderContents; getColumnIndexOrThrow throws if any
                // of them is absent.
                int audioIdCol = cursor.getColumnIndexOrThrow("AUDIO_ID");
                int fileNameCol = cursor.getColumnIndexOrThrow("FILE_NAME");
                int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                int fileTypeCol = cursor.getColumnIndexOrThrow("FILE_TYPE");
                int numberTracksCol = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
                // The StringBuilder and the one-element argument array are reused for every row;
                // the builder is emptied before each subtitle is written.
                StringBuilder builder = new StringBuilder();
                Object[] timeArgs = new Object[1];

                // Add the entries of the folder
                for (int i=0; i<count; i++) {
                    String filename = cursor.getString(fileNameCol);
                    // The ".." parent entry is skipped, but moveToNext stays outside the if, so
                    // the cursor still advances past it.
                    if (!"..".equals(filename)) {
                        int mediaFlags = MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
                        desc.setTitle(filename);
                        // Audio files become playable items keyed by audio id plus the folder path
                        // parts. Any other row becomes a browsable subfolder whose subtitle is its
                        // track count from the Nsongs plural, and whose id extends the current one
                        // with the folder name.
                        if ("FOLDER_ITEM_AUDIO_FILE".equals(
                                cursor.getString(fileTypeCol))) {
                            String artist = cursor.getString(artistCol);
                            desc.setSubtitle(MusicUtils.getArtistDisplayName(context, artist));
                            desc.setMediaId(CategoryUtils.buildKey(
                                    String.valueOf(cursor.getLong(audioIdCol)),
                                    folders));
                        } else {
                            mediaFlags = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
                            int songcount = cursor.getInt(numberTracksCol);
                            builder.delete(0, builder.length());
                            timeArgs[0] = songcount;
                            builder.append(context.getResources().getQuantityString(
                                    R.plurals.Nsongs, songcount, timeArgs));
                            desc.setSubtitle(builder.toString());
                            desc.setMediaId(CategoryUtils.joinCategory(mediaId, filename));
                        }
                        mediaItems.add(new MediaBrowserCompat.MediaItem(
                            desc.build(), mediaFlags));
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } else {
            // Lists the tracks of one album, artist, composer, genre, playlist or favorite. The
            // prefix picks the group, element 1 of the split id is the category id, and that id
            // fills the one matching filter while the rest stay null.
            String groupname = null;
            String categoryId = null;
            String albumId = null, artistId = null, genreId = null, composerId = null, playlistId = null;
            String playlistName = null;
            Cursor cursor;
            FavoriteItem favorite = null;
            long playlistType = 0;
            if (mediaId.startsWith("__BY_ALBUM__")) {
                categoryId = CategoryUtils.splitCategories(mediaId)[1];
                albumId = categoryId;
                groupname = "__BY_ALBUM__";
            } else
            if (mediaId.startsWith("__BY_ARTIST__")) {
                artistId = CategoryUtils.splitCategories(mediaId)[1];
                categoryId = artistId;
                groupname = "__BY_ARTIST__";
            } else
            if (mediaId.startsWith("__BY_COMPOSER__")) {
                categoryId = CategoryUtils.splitCategories(mediaId)[1];
                composerId = categoryId;
                groupname = "__BY_COMPOSER__";
            } else
            if (mediaId.startsWith("__BY_GENRE__")) {
                categoryId = CategoryUtils.splitCategories(mediaId)[1];
                genreId = categoryId;
                groupname = "__BY_GENRE__";
            } else
            if (mediaId.startsWith("__BY_PLAYLIST__")) {
                groupname = "__BY_PLAYLIST__";
                categoryId = CategoryUtils.splitCategories(mediaId)[1];
                // 5 is the length of "__^__". Example: "Mix__^__12" gives index 3, name "Mix", id
                // "12" and playlistType 12.
                int index = categoryId.indexOf("__^__");
                playlistName = categoryId.substring(0, index);
                playlistId = categoryId.substring(index + 5);
                playlistType = Long.parseLong(playlistId);
            } else
            if (mediaId.startsWith("__BY_FAVORITE__")) {
                groupname = "__BY_FAVORITE__";
                categoryId = CategoryUtils.splitCategories(mediaId)[1];
                favorite = ArtworkCache.getInstance(context).findEntryById(Integer.parseInt(categoryId));
            } else {
                // Reached only by ids that pass isPlainName, are not cached and carry none of the
                // known prefixes; they give an empty list.
                Log.e("MusicProvider", "Skipping unmatched mediaId: " + mediaId);
                return mediaItems;
            }
            // playlistType stays 0 outside playlists, so only a negative playlist id goes to
            // PlaylistStore by name and id. A resolved favorite runs its own filtered query with a
            // favorite sort order, and every other case uses queryTracks with the single id that
            // was set.
            if (playlistType < 0) {
                cursor = PlaylistStore.getInstance(context).findPlaylist(playlistName, (int)playlistType).query(context, settings, filterPath, null);
            } else if (favorite != null) {
                String sortorder = MusicUtils.getTrackSortOrder(settings, null, null, null,
                        null, null, favorite);
                cursor = favorite.queryWithFilters(context, filterPath, null, sortorder);
            } else {
                cursor = MusicUtils.queryTracks(context, settings, albumId, artistId, genreId, composerId, playlistId, null, filterPath);
            }
            // A null cursor leaves the list empty.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                    int count = cursor.getCount();
                    int idCol;
                    // Playlist member cursors expose AUDIO_ID. Other cursors lack it, so
                    // getColumnIndexOrThrow throws IllegalArgumentException and _ID is used
                    // instead.
                    try {
                        idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                    } catch (IllegalArgumentException ex) {
                        idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    }
                    int titleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int albumCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
                    int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    for (int i=0; i<count; i++) {
                        long id = cursor.getLong(idCol);
                        String title = cursor.getString(titleCol);
                        String album = cursor.getString(albumCol);
                        String artist = cursor.getString(artistCol);
                        // Each track key joins the audio id with the group and category id, so a
                        // played item keeps its context. The subtitle shows the album when
                        // browsing an artist and the artist otherwise.
                        MediaDescriptionCompat description = builder
                                .setMediaId(CategoryUtils.buildKey(String.valueOf(id), groupname, categoryId))
                                .setTitle(title)
                                .setSubtitle(artistId == null
                                        ? MusicUtils.getArtistDisplayName(context, artist)
                                        : MusicUtils.getAlbumDisplayName(context, album))
                                .build();
                        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description,
                                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                        mediaItems.add(item);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }
        return mediaItems;
    }
}
