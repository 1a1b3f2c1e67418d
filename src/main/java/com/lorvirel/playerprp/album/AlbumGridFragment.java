/*
 * Shows the albums of the media library as a grid, either all of them or only those matching an
 * artist and/or genre passed in the arguments, narrowed further by a text filter. Loader callbacks
 * deliver the album cursor to setCursor, which feeds the adapter and artwork preloader and then
 * lets maybeShowContent reveal the grid once refresh, default art and data are all in place. An
 * action mode lets the user select albums, and prepareActionMenu and onActionItemClicked turn the
 * selection into track ids through MusicUtils to play, queue, shuffle, add to playlists or
 * favorites, edit, search or delete. Dialogs call back through the implemented listener methods,
 * which read the selection and current-album fields stored on the fragment. Artwork work leaves
 * through activity request codes and comes back through onActivityResult, the handler messages and
 * broadcast receivers, which redraw single tiles.
 */
package com.lorvirel.playerprp.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MusicPlaybackListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.artwork.AlbumArtFetchTask2;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.SaveArtworkTask2;

import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.AlbumArtListener;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.AlbumArtDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ProgressGridFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.tageditor.EditActivity;

public final class AlbumGridFragment extends ProgressGridFragment implements BrowseFragment, TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener, AlbumArtListener {
    GridView gridView;
    AlbumGridAdapter adapter;
    AppCompatActivity activity;
    PlayerProSettings settings;
    MusicPlaybackListener listener;
    ProgressDialog progressDialog;
    /**
     * The album cursor most recently passed to setCursor; readAlbumAt, getTitles,
     * collectSelectedIds and the favorites action all move its position, so no code may rely on
     * where it was left.
     */
    Cursor cursor;
    /**
     * Read from the "showprogress" argument, which is true when missing. newInstance stores false,
     * newAllInstance stores nothing, so only the all-albums grid waits hidden until refresh.
     */
    private boolean showProgress;
    /**
     * Null means no filter; setFilter turns an empty string into null, so an empty string is never
     * stored here.
     */
    String filterText;
    /**
     * Pixel size taken from ArtworkHelper2.getGridColumnWidth in onCreate and handed to the
     * preloader and to each per-tile art load task.
     */
    int artSize;
    int lastScrollPosition;
    /**
     * Restored from saved state; when true, onActivityCreated restarts loader 0 instead of reusing
     * an existing one.
     */
    boolean contentStale;
    /**
     * Set once maybeShowContent has posted its runnable, so the grid is revealed at most once per
     * fragment instance; it is not saved across state restores.
     */
    boolean contentPosted;
    /**
     * Cleared in onActivityCreated and set at the end of setCursor, after the adapter already
     * holds the new data.
     */
    boolean dataLoaded;
    /**
     * Set by refresh, or at once when no progress view is used; maybeShowContent posts nothing
     * while it is false.
     */
    private boolean contentRequested;
    /**
     * The last values passed to playTracks; they change only when one of the four ids or the queue
     * position differs.
     */
    private int queuePosition;
    private long playingAudioId;
    long playingAlbumId;
    private long playingArtistId;
    ArtworkPreloader artPreloader;
    private BackgroundArtTask loadTask;
    private String playingArtistName;
    /**
     * Snapshot of PlayerProSettings.getInstanceCount(); onResume compares against it to decide
     * whether settings must be read again.
     */
    private int themeVersion;
    // Action Mode
    ActionMode actionMode;
    /**
     * The album click action from settings; prepareActionMenu leaves out whichever of play,
     * enqueue, play next or browse matches it.
     */
    String defaultAction;
    Drawable defaultArt;
    /**
     * Holds the music folder from settings when folder activation is on, otherwise null, and is
     * passed as the last argument to every MusicUtils track-id lookup here.
     */
    String sortOrder;
    SkinHelper iconProvider;
    /**
     * The current album; this field and albumName through maxYear are filled by readAlbumAt or
     * readAlbumSummaryAt, saved in onSaveInstanceState, and read by the info, search, art and
     * delete actions.
     */
    long albumId;
    // For multi-selection
    long[] selectedIds;
    int[] selectedPositions;
    String albumName;
    String artistName;
    String trackCount;
    String minYear;
    String maxYear;
    /**
     * Registered with LocalBroadcastManager for the art update and art clear actions in
     * onActivityCreated and removed in onDestroyView, so it lives only as long as the view.
     */
    private final BroadcastReceiver artUpdateReceiver = new AlbumArtUpdateReceiver(this);

    /**
     * Receives messages 15527 and 15528, each carrying an Intent with an "albumid" extra;
     * onDestroyView drops any still pending.
     */
    final Handler handler = new AlbumMessageHandler(this);

    private final AdapterView.OnItemClickListener itemClickListener = new AlbumGridItemClickListener(this);
    final ActionMode.Callback actionModeCallback = new AlbumGridActionModeCallback(this);

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AlbumItemLongClickListener(this);

    private final AbsListView.OnScrollListener scrollListener = new AlbumScrollListener(this);
    final LoaderManager.LoaderCallbacks loaderCallbacks = new AlbumGridLoaderCallbacks(this);
    /**
     * True only when neither an artist nor a genre filter was given; set in onCreate and used to
     * decide whether the album count and scroll position are recorded.
     */
    boolean isAllAlbums;
    String genreFilter;
    String genreNameFilter;
    String artistFilter;
    String artistNameFilter;

    /**
     * Registered on the activity in onCreate and unregistered in onDestroy, so unlike the art
     * receiver it outlives a destroyed view.
     */
    private final BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);
    /**
     * Static, so it is shared by every instance; onPause writes it and restoreScrollPosition reads
     * it, both only for the unfiltered all-albums grid.
     */
    static int savedFirstPosition;

    /**
     * Uses the fragment's activity as the toast context, so it can only run after onAttach has set
     * that field.
     */
    static void showAlbumArtFailure(AlbumGridFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(com.lorvirel.playerprp.R.string.albumart_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the four filter strings and turns the progress view off. For example newInstance("5",
     * "Name", null, null) gives artistFilter "5", no genre, and isAllAlbums false in onCreate.
     */
    public static AlbumGridFragment newInstance(String artist, String artistName, String genre, String genreName) {
        AlbumGridFragment fragment = new AlbumGridFragment();
        Bundle args = new Bundle();
        args.putString("artist", artist);
        args.putString("artistname", artistName);
        args.putString("genre", genre);
        args.putString("genrename", genreName);
        args.putBoolean("showprogress", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the cursor to the position and copies six columns into the current-album fields. With
     * a null cursor nothing changes and the fields keep their earlier values; a missing column
     * makes getColumnIndexOrThrow throw.
     */
    private void readAlbumAt(int position) {
        if (this.cursor != null) {
            this.cursor.moveToPosition(position);
            this.albumId = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_id"));
            this.albumName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("album"));
            this.artistName = this.cursor.getString(this.cursor.getColumnIndexOrThrow("artist"));
            this.trackCount = this.cursor.getString(this.cursor.getColumnIndexOrThrow("numsongs"));
            this.minYear = this.cursor.getString(this.cursor.getColumnIndexOrThrow("minyear"));
            this.maxYear = this.cursor.getString(this.cursor.getColumnIndexOrThrow("maxyear"));
        }
    }

    /**
     * Saves the sort key for the current context, keyed by whether an artist and a genre filter
     * are present, checks the menu item, then restarts loader 0 so the loader callbacks run again.
     */
    private void setSortOrder(MenuItem item, String sorting) {
        this.settings.setSortingAlbums(this.artistFilter != null, this.genreFilter != null, sorting);
        item.setChecked(true);
        this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
    }

    // Reads only id, album and artist of the album at the given position
    static void readAlbumSummaryAt(AlbumGridFragment fragment, int position) {
        // Unlike readAlbumAt, this leaves the track count and year fields holding whatever the
        // previous read stored.
        if (fragment.cursor != null) {
            fragment.cursor.moveToPosition(position);
            fragment.albumId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
            fragment.albumName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("album"));
            fragment.artistName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("artist"));
        }
    }

    // Reloads the artwork of the visible item showing the given album
    static void reloadAlbumArt(AlbumGridFragment fragment, long albumId) {
        // With no adapter yet the view has not been set up and nothing happens, not even the
        // listener call below.
        if (fragment.adapter != null) {
            // The listener is told about the album before the scan, whether or not any visible
            // tile shows it.
            fragment.listener.seekTo(albumId);
            // Only the child views currently attached to the grid are searched, so an album
            // scrolled out of sight gets no new load task here.
            int childCount = fragment.gridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                AlbumViewHolder holder = (AlbumViewHolder) fragment.gridView.getChildAt(i).getTag();
                if (holder != null && holder.albumId == albumId) {
                    // cancel(false) does not interrupt a task already running, but the AsyncTask
                    // then skips onPostExecute, so the old result cannot overwrite the new one on
                    // this holder.
                    if (holder.loadTask != null) {
                        holder.loadTask.cancel(false);
                    }
                    // The task gets the application context, the tile size and the holder it will
                    // fill.
                    holder.loadTask = new AlbumArtLoadTask(fragment.activity.getApplicationContext(), albumId, fragment.artSize, holder);
                    try {
                        holder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } catch (Exception e) {
                        Log.e("AlbumGridFragment", "Failed to execute LoadAlbumArtTask: ", e);
                    }
                    // Stops at the first matching tile, so if two visible tiles show the same
                    // album only the first one is reloaded.
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the selection menu from scratch. singleSelection gates browse, info, art and
     * search, and the unknown flags gate info, art and search. Example: default action "play", one
     * album selected, album and artist known: play is skipped and 11 items remain, from enqueue
     * through delete.
     */
    static void prepareActionMenu(AlbumGridFragment fragment, Menu menu, boolean singleSelection, boolean albumUnknown, boolean artistUnknown) {
        menu.clear();
        // The action that a plain tap already performs is left out, so it is not offered twice.
        // Ids added here must match the cases in onActionItemClicked.
        if (!"play".equals(fragment.defaultAction)) {
            menu.add(0, 5, 0, com.lorvirel.playerprp.R.string.play_selection).setIcon(fragment.iconProvider.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(fragment.defaultAction)) {
            menu.add(0, 12, 0, com.lorvirel.playerprp.R.string.enqueue).setIcon(fragment.iconProvider.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(fragment.defaultAction)) {
            menu.add(0, 77, 0, com.lorvirel.playerprp.R.string.play_selection_next).setIcon(fragment.iconProvider.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 39, 0, com.lorvirel.playerprp.R.string.shuffle).setIcon(fragment.iconProvider.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !"browse_tracks".equals(fragment.defaultAction)) {
            menu.add(0, 27, 0, com.lorvirel.playerprp.R.string.browse).setIcon(fragment.iconProvider.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 1, 0, com.lorvirel.playerprp.R.string.add_to_playlist).setIcon(fragment.iconProvider.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, com.lorvirel.playerprp.R.string.add_to_favorites).setIcon(fragment.iconProvider.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !albumUnknown) {
            menu.add(0, 16, 0, com.lorvirel.playerprp.R.string.get_album_info).setIcon(fragment.iconProvider.getAlbumInfoIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 40, 0, com.lorvirel.playerprp.R.string.manage_album_art).setIcon(fragment.iconProvider.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, com.lorvirel.playerprp.R.string.edit_item).setIcon(fragment.iconProvider.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Search is offered when at least one of album or artist is known, matching the search
        // case, which builds its query from whichever names are known.
        if (singleSelection && (!albumUnknown || !artistUnknown)) {
            menu.add(0, 37, 0, com.lorvirel.playerprp.R.string.search_title).setIcon(fragment.iconProvider.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, com.lorvirel.playerprp.R.string.delete_item).setIcon(fragment.iconProvider.getDeleteActionIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * The adapter decides the new selected state, and the tile's checkmark is set to match it; a
     * view without a holder tag changes only in the adapter.
     */
    static void selectItem(AlbumGridFragment fragment, View view, int position, long id) {
        boolean selected = fragment.adapter.toggleSelection(position, id);
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
        if (holder != null) {
            holder.checkmark.setSelected(selected);
        }
    }

    /**
     * Handles the ids added by prepareActionMenu. Most cases end the action mode here. Add to
     * playlist, delete and manage art leave it open because their dialogs report back to
     * onTrackSelected, onDeleteConfirmed or onAlbumArtAction, which end it there. Unknown ids end
     * it and return false.
     */
    static boolean onActionItemClicked(AlbumGridFragment fragment, MenuItem item) {
        long[] trackIds;
        switch (item.getItemId()) {
            case 1:
                AddToPlaylistDialog addToPlaylist = AddToPlaylistDialog.newNowPlayingInstance();
                addToPlaylist.setTargetFragment(fragment, 0);
                addToPlaylist.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistDialog");
                return true;
            case 5:
                // Each selected album is turned into track ids with the fragment's genre and
                // artist filters and folder value, the same lookup the queue, shuffle, play-next
                // and playlist paths use.
                trackIds = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedIds, fragment.genreFilter, fragment.artistFilter, fragment.sortOrder);
                MusicUtils.playAll(fragment.activity, trackIds, 0);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 10:
                // The count comes from selectedPositions, so that array must be set before the
                // delete item can be used.
                int count = fragment.selectedPositions.length;
                String message;
                // With one album the text names it and the active filters: both filters use the
                // artist and genre filter names, an artist filter alone uses the artistName field,
                // no filter uses the album name only.
                if (count == 1) {
                    if (fragment.genreFilter != null) {
                        if (fragment.artistFilter != null) {
                            message = String.format(fragment.getString(com.lorvirel.playerprp.R.string.delete_album_artist_genre_desc), fragment.albumName, fragment.artistNameFilter, fragment.genreNameFilter);
                        } else {
                            message = String.format(fragment.getString(com.lorvirel.playerprp.R.string.delete_album_genre_desc), fragment.albumName, fragment.genreNameFilter);
                        }
                    } else if (fragment.artistFilter != null) {
                        message = String.format(fragment.getString(com.lorvirel.playerprp.R.string.delete_album_artist_desc), fragment.albumName, fragment.artistName);
                    } else {
                        message = String.format(fragment.getString(com.lorvirel.playerprp.R.string.delete_album_desc), fragment.albumName);
                    }
                } else {
                    // With several albums a plural resource gets the count, for example count 3
                    // selects the "other" form formatted with 3; the shared warning text is
                    // appended in either case.
                    message = fragment.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.Nalbumsdelete_desc, count, Integer.valueOf(count));
                }
                DeleteConfirmDialog deleteDialog = DeleteConfirmDialog.newInstance(message + fragment.getString(com.lorvirel.playerprp.R.string.delete_multiple_warning));
                deleteDialog.setTargetFragment(fragment, 0);
                deleteDialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            case 12:
                trackIds = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedIds, fragment.genreFilter, fragment.artistFilter, fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, trackIds, 2);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 16:
                // Refreshes all six current-album fields from the first selected position before
                // they are copied into the extras.
                fragment.readAlbumAt(fragment.selectedPositions[0]);
                Intent infoIntent = new Intent();
                infoIntent.setClass(fragment.activity, AlbumGetInfoActivity.class);
                infoIntent.putExtra("album", fragment.albumName);
                infoIntent.putExtra("artist", fragment.artistName);
                infoIntent.putExtra("albumid", fragment.albumId);
                infoIntent.putExtra("numtracks", fragment.trackCount);
                infoIntent.putExtra("firstyear", fragment.minYear);
                infoIntent.putExtra("lastyear", fragment.maxYear);
                fragment.startActivity(infoIntent);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 27:
                // Uses the albumId field as it stands; no cursor read happens in this case.
                fragment.listener.updateTrack("browse_tracks", fragment.albumId, fragment.artistFilter, fragment.artistNameFilter, fragment.genreFilter, fragment.genreNameFilter);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 36:
                Intent editIntent = new Intent();
                editIntent.setClass(fragment.activity, EditActivity.class);
                // One selected album sends its id, name and its own tracks; several send only the
                // combined track ids. The result returns to onActivityResult under request code
                // 36.
                if (fragment.selectedPositions.length == 1) {
                    editIntent.putExtra("albumid", fragment.albumId);
                    editIntent.putExtra("trackalbum", fragment.albumName);
                    trackIds = MusicUtils.getTrackIdsForAlbum(fragment.activity, fragment.albumId, fragment.genreFilter, fragment.artistFilter, fragment.sortOrder);
                } else {
                    trackIds = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedIds, fragment.genreFilter, fragment.artistFilter, fragment.sortOrder);
                }
                editIntent.putExtra("trackids", trackIds);
                fragment.startActivityForResult(editIntent, 36);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 37:
                // The query starts empty and collects whichever names are known. Album "Blue" and
                // artist "Band" give query "Blue Band"; with the album unknown it becomes " Band",
                // with a leading space.
                String query = "";
                Intent searchIntent = new Intent();
                searchIntent.setAction("android.intent.action.MEDIA_SEARCH");
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean albumUnknown = MusicUtils.isUnknown(fragment.albumName);
                boolean artistUnknown = MusicUtils.isUnknown(fragment.artistName);
                String searchTitle = "";
                if (!albumUnknown) {
                    query = fragment.albumName;
                    searchIntent.putExtra("android.intent.extra.album", fragment.albumName);
                    searchTitle = fragment.albumName;
                }
                if (!artistUnknown) {
                    query = query + " " + fragment.artistName;
                    searchIntent.putExtra("android.intent.extra.artist", fragment.artistName);
                    searchTitle = searchTitle + " " + fragment.artistName;
                }
                searchIntent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/album");
                String chooserTitle = fragment.getString(com.lorvirel.playerprp.R.string.mediasearch, searchTitle);
                searchIntent.putExtra("query", query);
                fragment.startActivity(Intent.createChooser(searchIntent, chooserTitle));
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 39:
                trackIds = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedIds, fragment.genreFilter, fragment.artistFilter, fragment.sortOrder);
                MusicUtils.shuffleAll(fragment.activity, trackIds);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 40:
                fragment.readAlbumAt(fragment.selectedPositions[0]);
                // The first selected id decides whether the art dialog is created for an album
                // that already has artwork; the action mode stays open until onAlbumArtAction ends
                // it.
                AlbumArtDialog manageArtwork = AlbumArtDialog.newInstance(AlbumArtHelper.hasAlbumArtForId(fragment.activity, Long.valueOf(fragment.selectedIds[0])));
                manageArtwork.setTargetFragment(fragment, 0);
                manageArtwork.show(fragment.activity.getSupportFragmentManager(), "AlbumArtDialog");
                return true;
            case 72:
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
                // For each selected position the album name is read from the cursor and stored as
                // an entry under the matching selected id, and the listener's onDone is called
                // once per album.
                for (int i = 0; i < fragment.selectedPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
                    String album = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("album"));
                    favorites.addEntry(-1, album, fragment.selectedIds[i], album, fragment.selectedIds[i], -1L);
                    fragment.listener.onDone();
                }
                // The toast uses the plural resource with the number of selected positions, so two
                // albums give the form for 2.
                String added = fragment.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.Nalbumstofavorites, fragment.selectedPositions.length, Integer.valueOf(fragment.selectedPositions.length));
                Toast.makeText(fragment.activity, added, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 77:
                trackIds = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedIds, fragment.genreFilter, fragment.artistFilter, fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, trackIds, 1);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            default:
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return false;
        }
    }

    /**
     * Reads the click action and folder value. The loader restarts only after startup and only
     * when the value really changed: null to null or "A" to "A" does nothing, null to "B" or "A"
     * to null restarts. onCreate passes true because loader 0 is not started until
     * onActivityCreated.
     */
    private void updateSettings(boolean initial) {
        this.defaultAction = this.settings.getAlbumClickAction();
        String previous = this.sortOrder;
        if (this.settings.isMusicFolderActivation()) {
            this.sortOrder = this.settings.getMusicFolder();
        } else {
            this.sortOrder = null;
        }

        if (!initial && ((previous == null || !previous.equals(this.sortOrder)) && (previous != null || this.sortOrder != null))) {
            this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
        }

    }

    /**
     * Empty arguments leave every filter null, so isAllAlbums is true, and the missing
     * "showprogress" key keeps the grid hidden until refresh.
     */
    public static AlbumGridFragment newAllInstance() {
        AlbumGridFragment fragment = new AlbumGridFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    static void showAlbumArtCleared(AlbumGridFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(com.lorvirel.playerprp.R.string.albumart_cleared), Toast.LENGTH_SHORT).show();
    }

    static void showAlbumArtSuccess(AlbumGridFragment fragment) {
        // The success text is always the plural form for a single album.
        String text = fragment.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.albumart_success, 1, Integer.valueOf(1));
        Toast.makeText(fragment.activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * actionMode must be non-null when this runs; every call here follows a startSupportActionMode
     * call.
     */
    final void updateSelectionTitle() {
        int count = this.adapter.getSelectedCount();
        String text = this.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.Nalbumsselected, count, Integer.valueOf(count));
        this.actionMode.setTitle(text);
    }

    /**
     * With a text filter the empty state shows the no-results text formatted with that filter plus
     * a spelling hint; without one it shows the empty-library text and a transfer hint. Both use
     * the same flag icon and colors.
     */
    final void showEmptyView() {
        String text;
        if (this.filterText != null) {
            text = String.format(this.activity.getString(com.lorvirel.playerprp.R.string.empty_results), this.filterText);
            String details = this.activity.getString(com.lorvirel.playerprp.R.string.empty_check_spelling);
            this.setEmptyState(this.iconProvider.getFlagIcon(), text, this.iconProvider.getEmptyTextColor(), details, this.iconProvider.getEmptySubtextColor());
        } else {
            text = this.activity.getString(com.lorvirel.playerprp.R.string.empty_albums);
            String details2 = this.activity.getString(com.lorvirel.playerprp.R.string.empty_transfer_music);
            this.setEmptyState(this.iconProvider.getFlagIcon(), text, this.iconProvider.getEmptyTextColor(), details2, this.iconProvider.getEmptySubtextColor());
        }

    }

    /**
     * Walks every cursor row, not the adapter selection, collecting album ids in cursor order and
     * mapping them to track ids. Returns null for a null or empty cursor, which both callers
     * check; afterwards the cursor sits past its last row.
     */
    private long[] collectSelectedIds() {
        long[] ids = null;
        if (this.cursor != null && this.cursor.getCount() > 0) {
            int counter = 0;
            ids = new long[this.cursor.getCount()];
            this.cursor.moveToFirst();
            int colIdx = this.cursor.getColumnIndexOrThrow("_id");
            do {
                ids[counter++] = this.cursor.getLong(colIdx);
            } while (this.cursor.moveToNext());

            ids = MusicUtils.getTrackIdsForAlbums(this.activity, ids, this.genreFilter, this.artistFilter, this.sortOrder);
        }

        return ids;
    }

    /**
     * All four conditions must hold: content requested, not yet posted, default art present and a
     * cursor set. The posted flag is set before posting, so a second call before the runnable runs
     * does nothing; the return value reports whether a post happened.
     */
    final boolean maybeShowContent() {
        if (!this.contentRequested || this.contentPosted || this.defaultArt == null || this.cursor == null) {
            return false;
        }

        this.contentPosted = true;
        this.gridView.post(new AlbumRefreshRunnable(this));
        return true;
    }

    /**
     * Applies the position saved in onPause only under the same all-albums, no-filter condition
     * used to save it.
     */
    static void restoreScrollPosition(AlbumGridFragment fragment) {
        if (fragment.isAllAlbums && fragment.filterText == null && fragment.gridView != null) {
            fragment.gridView.setSelection(savedFirstPosition);
        }
    }

    @Override
    public final void playTracks(int queuePosition, long audioid, long albumid, long artistid, String artistname) {
        // Views are invalidated only when queue position, track, album or artist id changes. A changed
        // artist name alone is stored on the next real change but does not trigger a redraw.
        if (queuePosition != this.queuePosition || audioid != this.playingAudioId || albumid != this.playingAlbumId || artistid != this.playingArtistId) {
            this.queuePosition = queuePosition;
            this.playingAudioId = audioid;
            this.playingAlbumId = albumid;
            this.playingArtistId = artistid;
            this.playingArtistName = artistname;
            // Before onActivityCreated there is no grid; the new values are still stored and used
            // when the views are first drawn.
            if (this.gridView != null) {
                this.gridView.invalidateViews();
            }
        }

    }

    @Override
	public final void onTrackSelected(int operation, String target, long playlistId) {
        long[] selectedIds;
        switch (operation) {
            case 3:
                selectedIds = MusicUtils.getTrackIdsForAlbums(this.activity, this.selectedIds, this.genreFilter, this.artistFilter, this.sortOrder);
                MusicUtils.addToPlaylist(this.activity, selectedIds, target, playlistId);
                if (this.actionMode != null) {
                    this.actionMode.finish();
                }
                break;
            case 4:
                CreatePlaylistDialog2 newDialog = CreatePlaylistDialog2.newInstance();
                newDialog.setTargetFragment(this, 0);
                this.activity.getSupportFragmentManager().beginTransaction().add(newDialog, "CreatePlaylistDialog2").commit();
                break;
            case 12:
                selectedIds = MusicUtils.getTrackIdsForAlbums(this.activity, this.selectedIds, this.genreFilter, this.artistFilter, this.sortOrder);
                MusicUtils.enqueue(this.activity, selectedIds, 2);
                if (this.actionMode != null) {
                    this.actionMode.finish();
                }
        }

    }

    /**
     * Data arriving before onActivityCreated has created the adapter is dropped without being
     * stored. Otherwise section headers are enabled only for the default sort of this context, and
     * the preloader gets the cursor before the adapter swaps to it.
     */
    public final void setCursor(Cursor data) {
        if (adapter == null) {
            return;
        }
        this.cursor = data;
        if (this.settings.isSortingAlbumsDefault(this.artistFilter != null, this.genreFilter != null)) {
            this.adapter.setSectionsEnabled(true);
        } else {
            this.adapter.setSectionsEnabled(false);
        }

        this.artPreloader.setCursor(data);
        this.adapter.swapCursor(data);
        // The album count is recorded only for the unfiltered all-albums grid, so filtered or
        // artist and genre grids never overwrite it.
        if (this.isAllAlbums && this.filterText == null && data != null) {
            this.settings.setNumAlbums(data.getCount());
        }

        if (data != null) {
            data.getCount();
        }
        // The listener is told about the new data, then the grid may be revealed, and only after
        // both is dataLoaded set.
        this.listener.onItem(this, this.filterText);
        this.maybeShowContent();
        this.dataLoaded = true;
    }

    @Override
	public final void setFilter(String filter) {
        if (TextUtils.isEmpty(filter)) {
            filter = null;
        }

        if ((filter != null || this.filterText != null) && (filter == null || !filter.equals(this.filterText))) {
            this.filterText = filter;
            showEmptyView();
            this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
        }

    }

    @Override
	public final String[] getTitles() {
        String[] titles = new String[2];
        if (this.cursor == null) {
            titles[0] = this.getString(com.lorvirel.playerprp.R.string.working_albums);
            titles[1] = null;
        } else {
            String artistName = null;
            if (this.artistFilter != null) {
                // When no artist name was passed in, the first row's artist column fills
                // artistNameFilter once; this moves the cursor to its first row.
                if (this.artistNameFilter == null && this.cursor.getCount() > 0) {
                    this.cursor.moveToFirst();
                    int artistColumn = this.cursor.getColumnIndex("artist");
                    this.artistNameFilter = this.cursor.getString(artistColumn);
                }

                artistName = MusicUtils.getArtistDisplayName(this.activity, this.artistNameFilter);
            }

            if (this.genreFilter != null && this.genreNameFilter != null) {
                if (artistName != null) {
                    artistName = this.genreNameFilter + this.getString(com.lorvirel.playerprp.R.string.genreartistseparator) + artistName;
                } else {
                    artistName = this.genreNameFilter;
                }
            }

            if (artistName == null) {
                artistName = this.getString(com.lorvirel.playerprp.R.string.albums_title);
            }

            titles[0] = artistName;
            titles[1] = null;
        }

        return titles;
    }

    @Override
	public final void onAlbumArtAction(int operation) {
        switch (operation) {
            case 13:
                // The fetch uses the current-album fields, so they must already describe the
                // chosen album, as the manage-art action ensures by calling readAlbumAt first.
                AlbumArtFetchTask2 fetchTask = new AlbumArtFetchTask2(this.activity, this.artistName, this.albumName, this.trackCount, this.minYear, this.maxYear, this.albumId, new ConfirmCallback(this, this.albumId));
                Void[] voidArray = new Void[0];
                fetchTask.execute(voidArray);
                if (this.actionMode == null) {
                    return;
                }
                break;
            case 14:
                Intent data = new Intent();
                data.putExtra("albumid", this.albumId);
                Message message = this.handler.obtainMessage(15527);
                message.obj = data;
                this.handler.sendMessage(message);
                if (this.actionMode != null) {
                    this.actionMode.finish();
                }
                return;
            case 32: {
                Bundle extras = new Bundle();
                extras.putString("album", this.albumName);
                extras.putString("artist", this.artistName);
                extras.putLong("albumid", this.albumId);
                Intent intent = new Intent();
                intent.setClass(this.activity, AlbumArtPickerActivity.class);
                intent.putExtras(extras);
                this.startActivityForResult(intent, 32);
                if (this.actionMode == null) {
                    return;
                }
                break;
            }
            case 33: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                this.startActivityForResult(Intent.createChooser(intent, this.getString(com.lorvirel.playerprp.R.string.pick_art_app)), 33);
                if (this.actionMode == null) {
                    return;
                }
                break;
            }
            case 34: {
                Bundle extras = new Bundle();
                extras.putString("album", this.albumName);
                extras.putLong("albumid", this.albumId);
                // The two picker requests differ only in request code and in the "source" extra,
                // 15421 here and 25421 below.
                extras.putInt("source", 15421);
                Intent intent = new Intent();
                intent.setClass(this.activity, ArtPickerActivity.class);
                intent.putExtras(extras);
                this.startActivityForResult(intent, 34);
                if (this.actionMode == null) {
                    return;
                }
                break;
            }
            case 35: {
                Bundle extras = new Bundle();
                extras.putString("album", this.albumName);
                extras.putLong("albumid", this.albumId);
                extras.putInt("source", 25421);
                Intent intent = new Intent();
                intent.setClass(this.activity, ArtPickerActivity.class);
                intent.putExtras(extras);
                this.startActivityForResult(intent, 35);
                if (this.actionMode == null) {
                    return;
                }
                break;
            }
            case 73: {
                Bundle extras = new Bundle();
                extras.putString("album", this.albumName);
                extras.putString("artist", this.artistName);
                extras.putLong("albumid", this.albumId);
                Intent intent = new Intent();
                intent.setClass(this.activity, ArtCropperActivity.class);
                intent.putExtras(extras);
                this.startActivityForResult(intent, 73);
                if (this.actionMode == null) {
                    return;
                }
                break;
            }
            default:
                return;
        }

        this.actionMode.finish();
    }

    @Override
	public final boolean isLoading() {
        return false;
    }

    @Override
    public final int getTitleResId() {
        return com.lorvirel.playerprp.R.string.filter_albums;
    }

    @Override
	public final void onDeleteConfirmed() {
        long[] items = MusicUtils.getTrackIdsForAlbums(this.activity, this.selectedIds, this.genreFilter, this.artistFilter, this.sortOrder);
        DeleteItemsFragment existingWorker = (DeleteItemsFragment) this.activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (existingWorker != null) {
            DeleteItemsFragment worker = DeleteItemsFragment.newInstance(items);
            FragmentTransaction fx = this.activity.getSupportFragmentManager().beginTransaction();
            fx.remove(existingWorker);
            fx.add(worker, "DeleteItemsWorker");
            fx.commit();
        } else {
            DeleteItemsFragment worker2 = DeleteItemsFragment.newInstance(items);
            this.activity.getSupportFragmentManager().beginTransaction().add(worker2, "DeleteItemsWorker").commit();
        }

        if (this.actionMode != null) {
            this.actionMode.finish();
        }

    }

    @Override
	public final void onNewPlaylistCreated(long id) {
        long[] selectedIds = MusicUtils.getTrackIdsForAlbums(this.activity, this.selectedIds, this.genreFilter, this.artistFilter, this.sortOrder);
        MusicUtils.addToPlaylist(this.activity, selectedIds, id);
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

    }

    @Override
	public final void onExistingPlaylistChosen(String name, long id) {
        long[] selectedIds = MusicUtils.getTrackIdsForAlbums(this.activity, this.selectedIds, this.genreFilter, this.artistFilter, this.sortOrder);
        MusicUtils.addToPlaylist(this.activity, selectedIds, id);
        this.listener.onDuration(name, id);
        if (this.actionMode != null) {
            this.actionMode.finish();
        }

    }

    @Override
	public final void refresh() {
        this.contentRequested = true;
        this.maybeShowContent();
    }

    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprp.albumartupdate");
        filter.addAction("com.lorvirel.playerprp.albumartclear");
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.artUpdateReceiver, filter);
        this.dataLoaded = false;
        this.gridView = this.getGridView();
        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setOnItemLongClickListener(this.itemLongClickListener);
        this.gridView.setVerticalFadingEdgeEnabled(false);
        this.gridView.setFadingEdgeLength(0);
        this.gridView.setFastScrollEnabled(true);
        // From API 16 on the normal scrollbar is hidden while fast scrolling stays enabled.
        if (Build.VERSION.SDK_INT >= 16) {
            this.gridView.setVerticalScrollBarEnabled(false);
        }

        // Reset to -1 before the scroll listener is attached, so no earlier scroll position
        // carries over to the new view.
        this.lastScrollPosition = -1;
        this.gridView.setOnScrollListener(this.scrollListener);
        // The activity must implement HolderSource; the icon provider is needed before the adapter
        // and menus are built.
        this.iconProvider = ((HolderSource) this.activity).getHolder();
        if (this.loadTask == null) {
            this.loadTask = new BackgroundArtTask(this);
            Void[] params = new Void[0];
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

        if (!this.contentRequested || !this.contentPosted) {
            this.adapter = new AlbumGridAdapter(this, new String[0], new int[0]);
            // Without a progress view the adapter is set at once and both content flags are set,
            // so maybeShowContent will not post again; otherwise the grid stays hidden until
            // maybeShowContent runs.
            if (!this.showProgress) {
                this.contentRequested = true;
                this.contentPosted = true;
                this.setAdapter(this.adapter);
                this.setGridShown(true);
            } else {
                this.setGridShown(false);
            }
        }

        if (!this.contentStale) {
            this.getLoaderManager().initLoader(0, null, this.loaderCallbacks);
        } else {
            this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
        }

        // The "pos" and "ids" arrays saved from the adapter re-select the same tiles, then the
        // menu and title are rebuilt for the restored count.
        if (savedInstanceState != null && savedInstanceState.getBoolean("multimode", false)) {
            this.actionMode = this.activity.startSupportActionMode(this.actionModeCallback);
            this.adapter.toggleSelections(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
            this.actionMode.invalidate();
            this.updateSelectionTitle();
        }

    }

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent result;
        switch (requestCode) {
            case 33:
                // The progress dialog cannot be cancelled by the user.
                // If it is still showing when the fragment is destroyed, onDestroy dismisses it.
                if (resultCode == Activity.RESULT_OK) {
                    this.progressDialog = ProgressDialog.show(this.activity, "", this.getString(com.lorvirel.playerprp.R.string.dialog_saving_album_art), true, false);
                    // The picked image Uri comes from data.getData(), and the callback is bound to
                    // the albumId current when the result arrives.
                    SaveArtworkTask2 task = new SaveArtworkTask2(this.activity, null, this.albumName, this.albumId, data.getData(), new AlbumPickCallback(this, this.albumId));
                    task.execute(new Void[0]);
                }
                break;
            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    MusicUtils.showEditResult(this.activity, data, true);
                }
                break;
            case 32:
            case 34:
            case 35:
            case 73:
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
                    result = new Intent();
                    result.putExtra("albumid", this.albumId);
                    Message message = this.handler.obtainMessage(15528);
                    message.obj = result;
                    this.handler.sendMessage(message);
                }
                break;
            default:
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
        this.listener = (MusicPlaybackListener) context;
        this.settings = PlayerProSettings.forContext(context, true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        this.artistFilter = args.getString("artist");
        this.artistNameFilter = args.getString("artistname");
        this.genreFilter = args.getString("genre");
        this.genreNameFilter = args.getString("genrename");
        this.showProgress = args.getBoolean("showprogress", true);
        if (savedInstanceState != null) {
            this.albumId = savedInstanceState.getLong("selectedalbumid");
            this.albumName = savedInstanceState.getString("selectedalbum");
            this.artistName = savedInstanceState.getString("selectedartist");
            this.trackCount = savedInstanceState.getString("selectednumtracks");
            this.minYear = savedInstanceState.getString("selectedfirstyear");
            this.maxYear = savedInstanceState.getString("selectedlastyear");
            this.selectedPositions = savedInstanceState.getIntArray("selectedalbumpos");
            this.selectedIds = savedInstanceState.getLongArray("selectedalbumids");
            this.filterText = savedInstanceState.getString("filter");
            this.contentRequested = savedInstanceState.getBoolean("showcontent", false);
            this.contentStale = savedInstanceState.getBoolean("contentStale", false);
        }

        this.isAllAlbums = this.artistFilter == null && this.genreFilter == null;
        this.artSize = ArtworkHelper2.getGridColumnWidth(this.activity);
        this.updateSettings(true);
        this.themeVersion = PlayerProSettings.getInstanceCount();
        this.artPreloader = new ArtworkPreloader(this.activity, "album art preloader", this.artSize);
        // The preloader is started here and stopped in onDestroy, so it runs for the whole
        // fragment lifetime and not just while the view exists.
        this.artPreloader.start();
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        mediaFilter.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
        this.activity.registerReceiver(this.mediaReceiver, mediaFilter);
        this.setHasOptionsMenu(true);
    }

    @Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.iconProvider = ((HolderSource) this.activity).getHolder();
        // The play, shuffle and sort entries always go to the overflow menu.
        // The sort submenu entries are filled in from settings for the current context.
        menu.add(2, 49, 202, com.lorvirel.playerprp.R.string.play_all).setIcon(this.iconProvider.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, com.lorvirel.playerprp.R.string.shuffle_all).setIcon(this.iconProvider.getShuffleAllIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        SubMenu sm = menu.addSubMenu(2, 56, 204, com.lorvirel.playerprp.R.string.sort_title).setIcon(this.iconProvider.getSortIcon());
        MusicUtils.buildAlbumSortMenu(sm, this.activity, this.settings, this.artistFilter, this.genreFilter);
        // The submenu's own menu item is looked up by id 56 to keep it in the overflow as well.
        menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public final void onDestroy() {
        this.activity.unregisterReceiver(this.mediaReceiver);
        if (this.loadTask != null) {
            this.loadTask.cancel(false);
        }

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if (this.artPreloader != null) {
            this.artPreloader.stop();
        }

        if (this.actionMode != null) {
            this.actionMode.finish();
        }

        super.onDestroy();
    }

    @Override
	public final void onDestroyView() {
        // Pairs with the registration in onActivityCreated; removing every pending handler message
        // stops art updates from reaching views that are gone.
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.artUpdateReceiver);
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
        long[] ao;
        switch (item.getItemId()) {
            case 9:
                ao = this.collectSelectedIds();
                if (ao != null) {
                    MusicUtils.shuffleAll(this.activity, ao);
                }
                return true;
            case 49:
                ao = this.collectSelectedIds();
                if (ao != null) {
                    MusicUtils.playAll(this.activity, ao, 0);
                }
                return true;
            case 61:
                this.setSortOrder(item, "sorting_numsongs");
                return true;
            case 67:
                // The checked state is flipped first, and the new value is what gets saved as the
                // reversed setting.
                item.setChecked(!item.isChecked());
                this.settings.setSortingAlbumsReversed(this.artistFilter != null, this.genreFilter != null, item.isChecked());
                this.getLoaderManager().restartLoader(0, null, this.loaderCallbacks);
                return true;
            case 70:
                this.actionMode = this.activity.startSupportActionMode(this.actionModeCallback);
                this.updateSelectionTitle();
                return true;
            case 57:
                this.setSortOrder(item, "sorting_title");
                return true;
            case 58:
                this.setSortOrder(item, "sorting_artist");
                item.setChecked(true);
                return true;
            case 59:
                this.setSortOrder(item, "sorting_year");
                return true;
            default:
                return false;
        }
    }

    @Override
	public final void onPause() {
        if (this.isAllAlbums && this.filterText == null && this.gridView != null) {
            savedFirstPosition = this.gridView.getFirstVisiblePosition();
        }

        super.onPause();
    }

    @Override
	public final void onResume() {
        super.onResume();
        int previousVersion = this.themeVersion;
        this.themeVersion = PlayerProSettings.getInstanceCount();
        if (previousVersion != this.themeVersion) {
            this.updateSettings(false);
        }

    }

    @Override
	public final void onSaveInstanceState(Bundle outState) {
        outState.putLong("selectedalbumid", this.albumId);
        outState.putString("selectedalbum", this.albumName);
        outState.putString("selectedartist", this.artistName);
        outState.putString("selectednumtracks", this.trackCount);
        outState.putString("selectedfirstyear", this.minYear);
        outState.putString("selectedlastyear", this.maxYear);
        outState.putIntArray("selectedalbumpos", this.selectedPositions);
        outState.putLongArray("selectedalbumids", this.selectedIds);
        if (this.adapter != null) {
            outState.putBoolean("multimode", this.adapter.isSelectionMode());
            outState.putLongArray("ids", this.adapter.getSelectedIds());
            outState.putIntArray("pos", this.adapter.getSelectedPositions());
        }

        outState.putString("filter", this.filterText);
        outState.putBoolean("showcontent", this.contentRequested);
        outState.putBoolean("contentStale", this.contentStale);
        super.onSaveInstanceState(outState);
    }
}
