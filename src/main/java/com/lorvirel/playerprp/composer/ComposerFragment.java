/*
 * Shows the composers of the media library as a list and turns list selections into playback,
 * playlist, favorites, tag-edit, delete and artwork actions. Rows come from loader 0 through
 * loaderCallbacks into swapCursor, which hands the cursor to the adapter and the artwork
 * preloader. The list is first displayed by tryStartArtLoad, and only once the content may be
 * shown, the default artwork exists and a cursor is present. Scroll position is kept in instance
 * fields and in static fields that all instances share. The artwork dialogs and picker activities
 * report back through onSelected, onActivityResult and the Handler. onAttach must run before
 * onCreate because it sets the host, listener and settings that everything else uses.
 */
package com.lorvirel.playerprp.composer;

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
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.StatusListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artist.ArtistArtPickerActivity;
import com.lorvirel.playerprp.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.SaveArtworkFromSourceTask;
import com.lorvirel.playerprp.artwork.SaveDefaultArtworkTask;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.ArtistArtDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ItemSelectionListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;

import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

/**
 * This fragment gives a look at all of the composers in the database.
 */
public final class ComposerFragment extends ProgressListFragment 
    implements BrowseFragment, ItemSelectionListener,
    TrackSelectionCallback, PlaylistCreateListener,
    ItemDeleteListener {
    
    /**
     * Selection code handled in onSelected: saves the default artwork for the remembered composer
     * in a background task.
     */
    private static final int ON_DEFAULT_ARTWORK_SELECTED = 17;
    
    /**
     * Selection code handled in onSelected: sends the composer name to the handler under the
     * ON_ARTWORK_SAVED_TASK message code.
     */
    private static final int ON_ADD_TO_NOW_PLAYING = 19;
    
    /**
     * Message codes sent to handler together with an Intent that holds the composer name.
     */
    private static final int ON_ARTWORK_SAVED_ACTIVITY_RESULT = 15528;
    
    /**
     * Sent only from onSelected; onActivityResult uses ON_ARTWORK_SAVED_ACTIVITY_RESULT instead,
     * so the handler can tell the two sources apart.
     */
    private static final int ON_ARTWORK_SAVED_TASK = 15527;
    
    /**
     * Used both as a selection code in onSelected and as the request code of the system image
     * chooser, whose result onActivityResult saves from the returned URI.
     */
    static final int PICK_ARTWORK_ACTIVITY_REQUEST = 30;
    
    /**
     * Selection code and request code for the ArtPickerActivity launch that carries the second
     * "source" value.
     */
    static final int PICK_ARTIST_ARTWORK_ACTIVITY_REQUEST = 45;
    
    /**
     * Selection code and request code for the ArtPickerActivity launch that carries the first
     * "source" value; its result shares a branch with PICK_ARTIST_ART_REQUEST.
     */
    static final int PICK_ARTWORK_OPTIONS_ACTIVITY_REQUEST = 31;
    
    /**
     * Selection code and request code for ArtCropperActivity; a result with "success" true
     * triggers an artwork-saved message.
     */
    private static final int PICK_ART_SEARCH_ACTIVITY_REQUEST = 75;
    
    /**
     * Selection code and request code for ArtistArtPickerActivity.
     */
    private static final int PICK_ARTIST_ART_REQUEST = 29;
    
    /**
     * Sort item ids matched in onOptionsItemSelected. The sort submenu itself is filled by
     * MusicUtils.buildComposerSortMenu, so these cases only fire if that method assigns the same
     * ids.
     */
    private static final int SORT_ALPHABETICALLY = 57;
    
    private static final int SORT_NUM_SONGS = 61;
    
    /**
     * Toggle item: its checked state is stored as the reversed-sort setting.
     */
    private static final int SORT_REVERSE = 67;
    
    /**
     * Handled in onOptionsItemSelected by starting the multi-select action mode with nothing
     * selected.
     */
    private static final int SELECTION_MODE = 70;
    
    /**
     * Overflow items added in group 2 by onCreateOptionsMenu; both act on every composer in the
     * current cursor.
     */
    private static final int PLAY_ALL = 49;
    
    private static final int SHUFFLE = 9;
    
    private static final int EDIT_TAGS = 36;
    
    /**
     * Id of the sort submenu; onCreateOptionsMenu looks the item up by this id to set its
     * show-as-action flag.
     */
    private static final int MENU_SORT_BY = 56;
    
    /**
     * Action-mode item ids, added by buildActionMenu and dispatched by handleActionItem.
     */
    private static final int MENU_ADD_TO_PLAYLIST = 1;
    
    private static final int MENU_PLAY = 5;
    
    private static final int MENU_DELETE = 10;
    
    /**
     * Same value as the literal 12 in onTrackSelected, and both paths call playAll.
     */
    private static final int MENU_ENQUEUE = 12;
    
    private static final int MENU_ARTIST_INFO = 20;
    
    private static final int MENU_BROWSE = 27;
    
    private static final int MENU_SEARCH = 37;
    
    private static final int MENU_SHUFFLE_SELECTION = 39;
    
    private static final int MENU_MANAGE_ART = 41;
    
    private static final int MENU_ADD_TO_FAVORITES = 72;
    
    private static final int MENU_PLAY_NEXT = 77;
    
    /**
     * Values stored through setSortingComposers by setSortMode; the loader reads the sort setting
     * when restarted.
     */
    private static final String SORT_COLUMN_TITLE = "sorting_title";
    
    private static final String SORT_COLUMN_NUM_SONGS = "sorting_numsongs";
    
    /**
     * Reset to -1 each time the list view is set up in onActivityCreated.
     */
    int lastClickPos;
    
    /**
     * True once the list display has been posted or set directly. It keeps tryStartArtLoad to a
     * single run, and once it is true swapCursor restores the scroll position instead.
     */
    boolean artStarted;
    
    /**
     * Created in onActivityCreated; swapCursor ignores loader data while it is still null.
     */
    ComposerAdapter listAdapter;
    
    /**
     * Shown while an image picked from another app is being saved; dismissed and cleared in
     * onDestroy if still set.
     */
    ProgressDialog progressDialog;
    
    /**
     * One of the four conditions tryStartArtLoad waits for before the list is displayed.
     */
    Drawable defaultArt;
    
    /**
     * Started at most once, from onActivityCreated on the thread pool, and cancelled without
     * interruption in onDestroy.
     */
    private ArtworkLoadTask preloadTask;
    
    /**
     * Current loader result, replaced in swapCursor. Most readers take the composer name from
     * column 1; selectComposerAt reads the "_id" and "composer" columns by name.
     */
    Cursor cursor;
    
    /**
     * Receives artwork-saved messages whose obj is an Intent with a "composer" extra. Pending
     * messages are dropped in onDestroyView.
     */
    final Handler handler = new ComposerHandler2(this);
    
    /**
     * Music folder when folder activation is on, otherwise null; every track-id lookup passes it,
     * so all actions are limited to that folder.
     */
    String sourceTag;
    
    /**
     * Snapshot of PlayerProSettings.getInstanceCount(); onResume reloads the preferences when the
     * count has changed.
     */
    private int lastTheme;
    
    /**
     * From isDisplayComposerArt; buildActionMenu offers Manage Art only when it is true.
     */
    boolean canManageArt;
    
    /**
     * Auto-download settings forwarded to the preloader as allow-fetch and allow-download flags.
     */
    boolean artworkEnabled;
    
    boolean artFadeEnabled;
    
    /**
     * Holds the composer click-action setting. buildActionMenu compares it with "play", "enqueue",
     * "play_next" and "browse_tracks" to leave out the matching entry.
     */
    String sortOrder;
    
    /**
     * The host activity cast to StatusListener in onAttach; receives status, item, detail and
     * duration notifications.
     */
    StatusListener listener;
    
    /**
     * Created and started on the first loadPreferences call, then only reconfigured. Paused in
     * onPause, resumed in onResume, stopped in onDestroy, and given each new cursor by swapCursor.
     */
    ArtworkPreloader artPreloader;
    
    /**
     * Registered with LocalBroadcastManager in onActivityCreated for the composer art update and
     * clear actions, and unregistered in onDestroyView, so it lives as long as the view.
     */
    private final BroadcastReceiver artUpdateReceiver = new ComposerArtReceiver(
            this);
    
    /**
     * Set true in onCreate. While it is true and no filter is active, scroll positions go to the
     * shared static fields and swapCursor stores the composer count.
     */
    private boolean hasSavedScroll;
    
    /**
     * Static, so a new instance of this fragment starts from the last unfiltered scroll position
     * taken by any instance.
     */
    private static int savedFirstPos;
    
    private static int savedTopOffset;
    
    /**
     * -1 means no position has been read yet; restoreScrollPosition then falls back to the static
     * position or to the top.
     */
    private int curFirstPos = -1;
    
    private int curTopOffset = -1;
    
    /**
     * The composer last picked by selectComposerAt. Single-item actions, the artwork flows and the
     * delete text use it, and it is saved across recreation.
     */
    long composerId;
    
    String composerName;
    
    /**
     * Last values received by playTracks, compared there to skip redraws when nothing changed.
     */
    private long nowPlayingTrackId;
    
    private long nowPlayingAlbumId;
    
    private long nowPlayingArtistId;
    
    private int queuePosition;
    
    private String filterLabel;

    /**
     * Null when unfiltered. setFilter turns an empty string into null, so it is never empty.
     */
    String filterText;
    
    /**
     * From the "showprogress" argument, default true. When true, onActivityCreated hides the list
     * until tryStartArtLoad displays it.
     */
    private boolean showProgress;
    
    /**
     * List position before the first filter was applied, restored by setFilter when the filter is
     * cleared.
     */
    private int savedCoursePos;
    
    private int savedFinePos;
    
    /**
     * Set by refresh, or directly when no progress is shown; one of the tryStartArtLoad conditions
     * and saved with the instance state.
     */
    private boolean contentShown;
    
    /**
     * Restored from saved state; when true, onActivityCreated restarts the loader instead of
     * reusing its existing data.
     */
    boolean contentStale;
    
    /**
     * Pixel size of default_list_dimen, passed to the preloader and to every per-row ArtworkTask.
     */
    int defaultArtSize;
    
    AppCompatActivity host;

    PlayerProSettings settings;

    /**
     * Skin icons and colours taken from the host; fetched again in onActivityCreated and
     * onCreateOptionsMenu.
     */
    SkinHelper themeIcons;
    
    ListView listView;
    
    /**
     * Non-null while multi-selection is active. Nearly every action finishes it after running.
     */
    ActionMode actionMode;
    
    /**
     * False while the view is set up, true after the first swapCursor delivers data.
     */
    boolean contentLoaded;
    
    /**
     * Names and list positions of the current selection, read by the action handlers and saved in
     * the instance state. Playback, playlist and delete actions use the names; favorites uses the
     * positions.
     */
    String[] selectedNames;
    
    int[] selectedPositions;
    
    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    
    // Callback for the multi-selection action mode.
    final ActionMode.Callback multiSelectCallback = new ActionModeCallback(this);
    
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ComposerItemLongClickListener(
            this);
    
    private final AbsListView.OnScrollListener scrollListener = new ComposerScrollListener(this);
    
    /**
     * Callbacks for the one loader this fragment uses, always with id 0 and no arguments.
     */
    final LoaderManager.LoaderCallbacks loaderCallbacks = new ComposerLoaderCallbacks(this);
    
    /**
     * Registered on the host in onCreate for scanner, unmount and tag-modified broadcasts, and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver mediaScanReceiver = new MediaUnmountReceiver(this);

    /**
     * Static helper that takes the fragment explicitly and shows a short failure toast on the
     * host.
     */
    static void showComposerArtFailure(ComposerFragment fragment) {
        Toast.makeText(fragment.host,
                fragment.getResources().getString(R.string.composerart_failure),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * @param item The MenuItem associated with sort order.
     * @param shared The shared key string.
     */
    private void setSortMode(MenuItem item, String shared) {
        // Stores the sort key, checks the chosen item, and restarts loader 0 so the cursor is
        // queried again in the new order.
        settings.setSortingComposers(shared);
        item.setChecked(true);
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    /**
     * Remembers the id and name of the composer at the given list position.
     */
    static void selectComposerAt(ComposerFragment fragment, int position) {
        // With no cursor the previously remembered composer stays in place; otherwise both id and
        // name are replaced from the row at position.
        if (fragment.cursor != null) {
            fragment.cursor.moveToPosition(position);
            fragment.composerId = fragment.cursor.getLong(
                    fragment.cursor.getColumnIndexOrThrow("_id"));
            fragment.composerName = fragment.cursor.getString(
                    fragment.cursor.getColumnIndexOrThrow("composer"));
        }
    }

    /**
     * Fills the action mode menu for the current selection.
     */
    static void buildActionMenu(ComposerFragment fragment, Menu menu,
            boolean singleSelection, boolean unknownComposer) {
        // Cleared first so the menu can be rebuilt on each invalidate without duplicate items.
        // With click action "enqueue", for example, the Enqueue item is left out and Play, Play
        // Next and the rest remain.
        menu.clear();
        SkinHelper icons = fragment.themeIcons;
        if (!"play".equals(fragment.sortOrder)) {
            menu.add(0, MENU_PLAY, 0, R.string.play_selection)
                    .setIcon(icons.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"enqueue".equals(fragment.sortOrder)) {
            menu.add(0, MENU_ENQUEUE, 0, R.string.enqueue)
                    .setIcon(icons.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (!"play_next".equals(fragment.sortOrder)) {
            menu.add(0, MENU_PLAY_NEXT, 0, R.string.play_selection_next)
                    .setIcon(icons.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, MENU_SHUFFLE_SELECTION, 0, R.string.shuffle)
                .setIcon(icons.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Browse, Artist Info, Manage Art and Search act on composerName, so they appear only for
        // a single selection. The last three also require the composer to be known.
        if (singleSelection && !"browse_tracks".equals(fragment.sortOrder)) {
            menu.add(0, MENU_BROWSE, 0, R.string.browse)
                    .setIcon(icons.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, MENU_ADD_TO_PLAYLIST, 0, R.string.add_to_playlist)
                .setIcon(icons.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_ADD_TO_FAVORITES, 0, R.string.add_to_favorites)
                .setIcon(icons.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !unknownComposer) {
            menu.add(0, MENU_ARTIST_INFO, 0, R.string.get_artist_info)
                    .setIcon(icons.getInfoIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            if (fragment.canManageArt) {
                menu.add(0, MENU_MANAGE_ART, 0, R.string.manage_artist_art)
                        .setIcon(icons.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        menu.add(0, EDIT_TAGS, 0, R.string.edit_item)
                .setIcon(icons.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (singleSelection && !unknownComposer) {
            menu.add(0, MENU_SEARCH, 0, R.string.search_title)
                    .setIcon(icons.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, MENU_DELETE, 0, R.string.delete_item)
                .setIcon(icons.getDeleteActionIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Toggles the selection of a row and updates its look.
     */
    static void updateItemSelection(ComposerFragment fragment, View view, int position, long id) {
        // The adapter records the new state and returns it. Rows without a ComposerViewHolder tag
        // keep their look, and the checkmark is only updated when the layout has one.
        boolean selected = fragment.listAdapter.toggleSelection(position, id);
        ComposerViewHolder holder = (ComposerViewHolder) view.getTag();
        if (holder != null) {
            if (selected) {
                view.setBackgroundDrawable(holder.selectedBackground);
                if (holder.checkmark != null) {
                    holder.checkmark.setSelected(true);
                }
            } else {
                view.setBackgroundDrawable(holder.normalBackground);
                if (holder.checkmark != null) {
                    holder.checkmark.setSelected(false);
                }
            }
        }
    }

    /**
     * Reloads the artwork of the visible row showing the given composer.
     */
    static void reloadComposerArt(ComposerFragment fragment, String composer) {
        // Only visible rows are searched. The listener is told about the composer before the
        // search, whether or not a matching row is found.
        if (fragment.listAdapter != null) {
            fragment.listener.onStatus(composer);
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ComposerViewHolder holder =
                        (ComposerViewHolder) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.composerName.equals(composer)) {
                    // Any running load for the row is cancelled without interruption before a new
                    // ArtworkTask is started on the shared thread pool.
                    if (holder.artworkTask != null) {
                        holder.artworkTask.cancel(false);
                    }
                    holder.artworkTask = new ArtworkTask(fragment.host.getApplicationContext(),
                            composer, fragment.defaultArtSize, holder);
                    try {
                        holder.artworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        // Failure to start the task, for example when the executor rejects it, is
                        // only logged.
                        Log.e("ArtistListFragment", "Failed to execute LoadComposerArtTask: ", e);
                    }
                    // Stops after the first row showing this composer, so at most one row is
                    // reloaded.
                    return;
                }
            }
        }
    }
    
    /**
     * Reads the browsing preferences. Invoked on create and when the settings
     * changed.
     * @param firstRun true on the first load, which doesn't restart the loader
     */
    private void loadPreferences(boolean firstRun) {
        // Re-read on every call, so a changed click action alters the action menu the next time it
        // is built.
        sortOrder = settings.getComposerClickAction();
        
        artworkEnabled = settings.isComposerBrowserAutoArtDownload();
        artFadeEnabled = settings
                .isComposerBrowserAutoArtDownloadWifiOnly();
        // The preloader is created only on the first call; later calls just pass it the new fetch
        // and download flags.
        if (artPreloader == null) {
            artPreloader = new ArtworkPreloader(host,
                    "composer art preloader", defaultArtSize,
                    artworkEnabled, artFadeEnabled);
            artPreloader.start();
        } else {
            artPreloader.setAllowFetch(artworkEnabled);
            artPreloader.setAllowDownload(artFadeEnabled);
        }
        
        // restart the loader with the checked folder
        String oldSourceTag = sourceTag;
        if (settings.isMusicFolderActivation()) {
            sourceTag = settings.getMusicFolder();
        } else {
            sourceTag = null;
        }
        // Restarts only on a changed folder after the first run. For example, null to "/music"
        // restarts, "/music" to null restarts because equals fails, and null to null does not. On
        // the first run onActivityCreated sets up the loader anyway.
        if (!firstRun
                && ((oldSourceTag != null && !oldSourceTag
                        .equals(sourceTag)) || (oldSourceTag == null && sourceTag != null))) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
        
        canManageArt = settings.isDisplayComposerArt();
    }

    /**
     * Handles a click on an item of the action mode menu.
     */
    static boolean handleActionItem(ComposerFragment fragment, int itemId) {
        // Returns true for every handled id. Unknown ids finish the action mode and return false.
        switch (itemId) {
            case MENU_ADD_TO_PLAYLIST: {
                // The action mode stays open here; the playlist callbacks finish it once the user
                // has chosen.
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.host.getSupportFragmentManager(), "AddToPlaylistDialog");
                return true;
            }
            case MENU_PLAY: {
                long[] list = MusicUtils.getTrackIdsForComposers(fragment.host,
                        fragment.selectedNames, fragment.sourceTag);
                // Replaces the queue with the selected composers' tracks and starts at index 0.
                MusicUtils.playAll(fragment.host, list, 0);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case MENU_DELETE: {
                // One selection uses composerName in the text; several use the plural form, so 3
                // selections give the quantity string for 3. onDeleteConfirmed finishes the mode.
                int length = fragment.selectedNames.length;
                String desc = length == 1
                        ? String.format(fragment.getString(R.string.delete_composer_desc),
                                fragment.composerName)
                        : fragment.getResources().getQuantityString(
                                R.plurals.Ncomposersdelete_desc, length, length);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(
                        desc + fragment.getString(R.string.delete_multiple_warning));
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.host.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }
            case MENU_ENQUEUE:
                // Enqueues through playAll with action value 2, while Play Next passes 1.
                fragment.playAll();
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case MENU_ARTIST_INFO: {
                Bundle b = new Bundle();
                b.putString("composer", fragment.composerName);
                Intent intent = new Intent();
                intent.setClass(fragment.host, ArtistGetInfoActivity.class);
                intent.putExtras(b);
                fragment.startActivity(intent);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case MENU_BROWSE:
                // Asks the host to open the track list for composerName.
                fragment.listener.onStatusDetail("browse_tracks", fragment.composerName);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case EDIT_TAGS: {
                Intent intent = new Intent();
                intent.setClass(fragment.host, EditActivity.class);
                long[] list;
                // A single composer also passes its name as "trackcomposer"; in both cases the
                // track ids go in "trackids". The outcome is reported in onActivityResult under
                // EDIT_TAGS.
                if (fragment.selectedNames.length == 1) {
                    intent.putExtra("trackcomposer", fragment.composerName);
                    list = MusicUtils.getTrackIdsForComposer(fragment.host,
                            fragment.composerName, fragment.sourceTag);
                } else {
                    list = MusicUtils.getTrackIdsForComposers(fragment.host,
                            fragment.selectedNames, fragment.sourceTag);
                }
                intent.putExtra("trackids", list);
                fragment.startActivityForResult(intent, EDIT_TAGS);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case MENU_SEARCH: {
                Intent intent = new Intent();
                // Sends a system media-search intent for the composer, shown through a chooser
                // titled with the composer name.
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("android.intent.extra.artist", fragment.composerName);
                intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
                String title = fragment.getString(R.string.mediasearch, fragment.composerName);
                intent.putExtra("query", fragment.composerName);
                fragment.startActivity(Intent.createChooser(intent, title));
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case MENU_SHUFFLE_SELECTION: {
                long[] list = MusicUtils.getTrackIdsForComposers(fragment.host,
                        fragment.selectedNames, fragment.sourceTag);
                MusicUtils.shuffleAll(fragment.host, list);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case MENU_MANAGE_ART: {
                // The dialog is told whether artwork already exists by name. Its choice comes back
                // through onSelected, which finishes the mode.
                ArtistArtDialog dialog = ArtistArtDialog.newInstance(
                        ArtworkHelper.hasArtworkByName(fragment.composerName));
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.host.getSupportFragmentManager(), "ArtistArtDialog");
                return true;
            }
            case MENU_ADD_TO_FAVORITES: {
                com.lorvirel.playerprp.favorites.ArtworkCache store = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.host);
                // Each selected position is moved to and its column-1 name added as a composer
                // favorite. listener.onDone is called once per entry; the toast then reports the
                // total count.
                for (int i = 0; i < fragment.selectedPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
                    String name = fragment.cursor.getString(1);
                    store.addEntry(FavoriteItem.TYPE_COMPOSER, name, -1L, name, -1L, -1L);
                    fragment.listener.onDone();
                }
                String message = fragment.getResources().getQuantityString(
                        R.plurals.Ncomposerstofavorites, fragment.selectedPositions.length,
                        fragment.selectedPositions.length);
                Toast.makeText(fragment.host, message, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case MENU_PLAY_NEXT: {
                long[] list = MusicUtils.getTrackIdsForComposers(fragment.host,
                        fragment.selectedNames, fragment.sourceTag);
                // Inserts the tracks with enqueue value 1, which Play Next uses.
                MusicUtils.enqueue(fragment.host, list, 1);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            default:
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return false;
        }
    }

    /**
     * @return the names of the composers at the given positions, or null when
     *         there is no data.
     */
    static String[] getComposerNames(ComposerFragment fragment, int[] positions) {
        // Returns null when there is no cursor or it is empty. Otherwise each position must be a
        // valid row, because the result of moveToPosition is not checked.
        if (fragment.cursor != null && fragment.cursor.getCount() > 0) {
            String[] names = new String[positions.length];
            for (int i = 0; i < positions.length; i++) {
                fragment.cursor.moveToPosition(positions[i]);
                names[i] = fragment.cursor.getString(1);
            }
            return names;
        }
        return null;
    }
    
    /**
     * Records the list's first visible position and offset. While no filter is
     * active, the position is also kept in the static saved position.
     * 
     * @param persist True to also store the position for the end of filtering.
     */
    private void saveScrollPosition(boolean persist) {
        // True only while unfiltered. Then the current list position is copied into the shared
        // static fields and into the instance fields. While filtered, only the instance fields are
        // updated from the list.
        boolean postQueued = hasSavedScroll && filterText == null
                && listView != null;
        if (postQueued) {
            savedFirstPos = listView.getFirstVisiblePosition();
            View firstView = listView.getChildAt(0);
            // With no visible child the previous offset is kept.
            if (firstView != null) savedTopOffset = firstView.getTop();
        }
        // Use the saved position when it was just taken, otherwise read the
        // current position from the list.
        if (postQueued) {
            curFirstPos = savedFirstPos;
            curTopOffset = savedTopOffset;
        } else if (listView != null) {
            curFirstPos = listView.getFirstVisiblePosition();
            View firstView = listView.getChildAt(0);
            if (firstView != null) curTopOffset = firstView.getTop();
        }
        // Keep the position to restore it when the filter is cleared.
        if (persist) {
            // Called with persist true by setFilter when the first filter starts, so clearing the
            // filter can return here.
            savedCoursePos = curFirstPos;
            savedFinePos = curTopOffset;
        }
    }

    /**
     * Creates a new instance with empty arguments.
     * 
     * @return the new instance
     */
    public static ComposerFragment newInstance() {
        // Gives the fragment a non-null arguments Bundle; onCreate reads "showprogress" from it,
        // and that defaults to true here.
        ComposerFragment fragment = new ComposerFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    static void showComposerArtCleared(ComposerFragment fragment) {
        Toast.makeText(fragment.host,
                fragment.getResources().getString(R.string.composerart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    static void showComposerArtSuccess(ComposerFragment fragment) {
        String message = fragment.getResources()
                .getQuantityString(R.plurals.composerart_success, 1, 1);
        Toast.makeText(fragment.host, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Adds the tracks of the selected composers to the queue.
     */
    final void playAll() {
        // Enqueues every track of selectedNames with value 2, limited to sourceTag; used by
        // MENU_ENQUEUE and by the literal code 12 in onTrackSelected.
        long[] list = MusicUtils.getTrackIdsForComposers(host, selectedNames,
                sourceTag);
        MusicUtils.enqueue(host, list, 2);
    }
    
    /**
     * Updates the title of the action bar to show the selected count.
     */
    final void updateSelectionTitle() {
        // Requires an active actionMode, since the title is set on it without a null check.
        int selectormmControl = listAdapter.getSelectedCount();
        String composerUnknown = getResources().getQuantityString(
                R.plurals.Ncomposersselected, selectormmControl, selectormmControl);
        actionMode.setTitle(composerUnknown);
    }
    
    /**
     * Restores the scroll position where the current visible position is, and
     * otherwise picks the best default save position if needed.
     */
    final void restoreScrollPosition() {
        // -1 in curFirstPos means no position has been read yet. Outside filtering the shared
        // static position is used; otherwise the list starts at the top.
        if (curFirstPos == -1) {
            // A fresh, unfiltered instance resumes at the shared static position; a filtered one
            // starts at row 0 with offset 0.
            if (hasSavedScroll && filterText == null) {
                curFirstPos = savedFirstPos;
                curTopOffset = savedTopOffset;
            } else {
                curFirstPos = 0;
                curTopOffset = 0;
            }
        }
        listView.setSelectionFromTop(curFirstPos, curTopOffset);
    }
    
    /**
     * Sets a relevant empty view depending on the filter.
     */
    final void updateEmptyView() {
        // With a filter the message is empty_results formatted with the filter text plus a
        // spelling hint; otherwise a no-composers message and a hint to transfer music.
        if (filterText != null) {
            String composer = host.getString(R.string.empty_results);
            String northZulu = String.format(composer, filterText);
            String northTzone = host.getString(R.string.empty_check_spelling);
            setEmptyState(themeIcons.getFlagIcon(),
                    northZulu,
                    themeIcons.getEmptyTextColor(),
                    northTzone,
                    themeIcons.getEmptySubtextColor());
        } else {
            String northUnknownControl = host.getString(R.string.empty_composers);
            String midOffsetTimeInt = host.getString(R.string.empty_transfer_music);
            setEmptyState(themeIcons.getFlagIcon(),
                    northUnknownControl, themeIcons.getEmptyTextColor(),
                    midOffsetTimeInt,
                    themeIcons.getEmptySubtextColor());
        }
    }
    
    /**
     * Helper function to read the ids of all tracks from the database for
     * all the composers in the list.
     * 
     * @return The ids of all the tracks of the listed composers.
     */
    private long[] getAllTrackIds() {
        // Collects the column-1 name of every row and looks up their tracks. This leaves the
        // cursor past the last row. Returns null for an empty or missing cursor, which both
        // callers skip.
        if (cursor != null && cursor.getCount() > 0) {
            String[] rightSide = new String[cursor.getCount()];
            cursor.moveToFirst();
            int i = 0;
            do {
                rightSide[i++] = cursor.getString(1);
            } while (cursor.moveToNext());
            return MusicUtils.getTrackIdsForComposers(host,
                    rightSide, sourceTag);
        }
        return null;
    }
    
    /**
     * Posts the display of the list once the content can be shown, the
     * default artwork is loaded and the cursor is in place. Only the first
     * successful call has any effect.
     * @return boolean indicating if call was successful or not
     */
    final boolean tryStartArtLoad() {
        // refresh and swapCursor both call this. Whichever call finds all four conditions true
        // posts RefreshRunnable to the list view and sets artStarted, so later calls return false.
        if (contentShown && !artStarted && defaultArt != null && cursor != null) {
            artStarted = true;
            Runnable task = new RefreshRunnable(this);
            listView.post(task);
            return true;
        }
        return false;
    }
    
    /**
     * Receives the artwork dialog's choice for composerName. Each handled case finishes the action
     * mode.
     */
    @Override
    public final void onSelected(int selection) {
        switch (selection) {
            case ON_DEFAULT_ARTWORK_SELECTED: {
                // The callback receives composerName now, so a later change of selection does not
                // redirect the result.
                new SaveDefaultArtworkTask(host, composerName, 
                        new ComposerSelectCallback(this, composerName)).execute();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            case PICK_ARTWORK_OPTIONS_ACTIVITY_REQUEST: {
                Bundle b = new Bundle();
                b.putString("composer", composerName);
                // The two ArtPickerActivity launches differ only in this "source" value and in
                // their request codes.
                b.putInt("source", 15421);
                Intent intent = new Intent();
                intent.setClass(host, ArtPickerActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, PICK_ARTWORK_OPTIONS_ACTIVITY_REQUEST);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            case PICK_ARTIST_ARTWORK_ACTIVITY_REQUEST: {
                Bundle b = new Bundle();
                b.putString("composer", composerName);
                b.putInt("source", 35421);
                Intent intent = new Intent();
                intent.setClass(host, ArtPickerActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, PICK_ARTIST_ARTWORK_ACTIVITY_REQUEST);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            case PICK_ARTIST_ART_REQUEST: {
                Bundle b = new Bundle();
                b.putString("composer", composerName);
                Intent intent = new Intent();
                intent.setClass(host, ArtistArtPickerActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, PICK_ARTIST_ART_REQUEST);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            // Pick new artwork from a file selected via a third-party App.
            case PICK_ARTWORK_ACTIVITY_REQUEST: {
                Intent intent = new Intent();
                // Any app that returns an image may answer. onActivityResult saves the returned
                // URI for composerName.
                String skey = getString(R.string.pick_art_app);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, skey), 
                                PICK_ARTWORK_ACTIVITY_REQUEST);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;              
            }
            case PICK_ART_SEARCH_ACTIVITY_REQUEST: {
                Bundle bargs = new Bundle();
                bargs.putString("composer", composerName);
                Intent intent = new Intent();
                intent.setClass(host, ArtCropperActivity.class);
                intent.putExtras(bargs);
                startActivityForResult(intent, PICK_ART_SEARCH_ACTIVITY_REQUEST);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            // Pass the composer name on to the handler.
            case ON_ADD_TO_NOW_PLAYING: {
                Intent intent = new Intent();
                intent.putExtra("composer", composerName);
                // Uses ON_ARTWORK_SAVED_TASK, unlike the activity results, which send
                // ON_ARTWORK_SAVED_ACTIVITY_RESULT.
                Message msg = handler.obtainMessage(ON_ARTWORK_SAVED_TASK);
                msg.obj = intent;
                handler.sendMessage(msg);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * The label is not part of the comparison, so a new label alone is not stored and triggers no
     * redraw.
     */
    @Override
    public final void playTracks(int queuePosition, long trackId, long albumId, long artistId,
            String filterlabel) {
        // Nothing to do if none of the values changed.
        if (queuePosition != this.queuePosition || trackId != this.nowPlayingTrackId
                || albumId != this.nowPlayingAlbumId
                || artistId != this.nowPlayingArtistId) {
            this.queuePosition = queuePosition;
            this.nowPlayingTrackId = trackId;
            this.nowPlayingAlbumId = albumId;
            this.nowPlayingArtistId = artistId;
            filterLabel = filterlabel;
            // Redraw the visible rows for the new values.
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }
    
    @Override
    public final void onTrackSelected(int item, String name, long id) {
        // Code 3 adds to a chosen playlist, 4 opens the new-playlist dialog, and 12 enqueues like
        // MENU_ENQUEUE. Other codes do nothing.
        switch (item) {
            case 3: {
                // Add the songs to the chosen playlist.
                long list[] = MusicUtils.getTrackIdsForComposers(host, selectedNames,
                        sourceTag);
                MusicUtils.addToPlaylist(host, list, name, id);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            case 4: {
                // Show the dialog to create a new playlist, with this fragment
                // as the target.
                CreatePlaylistDialog2 newFragment = CreatePlaylistDialog2
                        .newInstance();
                newFragment.setTargetFragment(this, 0);
                // Added through a transaction on the host's manager. The new dialog targets this
                // fragment, so onNewPlaylistCreated receives the result.
                host.getSupportFragmentManager().beginTransaction()
                        .add(newFragment, "CreatePlaylistDialog2").commit();
                break;
            }
            case 12: {
                playAll();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            default:
        }
    }

    public final void swapCursor(Cursor newData) {
        // Data that arrives before onActivityCreated has built the adapter is ignored.
        if (listAdapter == null) {
            return;
        }
        cursor = newData;
        // Section indexing is enabled only for the default sort order.
        if (settings.isSortingComposersDefault()) {
            listAdapter.setSectionsEnabled(true);
        } else {
            listAdapter.setSectionsEnabled(false);
        }
        artPreloader.setCursor(newData);
        listAdapter.swapCursor(newData);
        // If we're not filtering right now and we got data, store the
        // composer count in the settings.
        if (hasSavedScroll && filterText == null && newData != null) {
            // Only an unfiltered result holds the full composer count, so filtered results are not
            // stored.
            settings.setNumComposers(newData.getCount());
        }
        int numItems = cursor != null ? cursor.getCount() : 0;
        listener.onItem(this, filterText);
        // If this call posts the first display, nothing more happens here. If the display already
        // happened, the scroll position is restored for the new data. If neither, a later
        // tryStartArtLoad handles it.
        if (!tryStartArtLoad() && artStarted) {
            restoreScrollPosition();
        }
        contentLoaded = true;
    }

    @Override
    public final void setFilter(String filtertext) {
        // Empty and null filters are treated alike, so clearing the field always means "no
        // filter".
        if (TextUtils.isEmpty(filtertext)) {
            filtertext = null;
        }
        // Return early if nothing changed.
        if ((filtertext == null && filterText == null)
                || (filtertext != null && filtertext.equals(filterText))) {
            return;
        }
        // Whether we're going to reset the position depending on whether we had
        // already filtered or not.
        boolean wasFiltered = filterText != null && filtertext == null;
        // For example, "b" to null restores the pre-filter position; null to "b" saves the current
        // position and jumps to the top; "b" to "ba" just jumps to the top.
        if (wasFiltered) {
            curFirstPos = savedCoursePos;
            curTopOffset = savedFinePos;
        } else {
            boolean firstFilter = filterText == null && filtertext != null;
            if (firstFilter) {
                saveScrollPosition(true);
            }
            curFirstPos = 0;
            curTopOffset = 0;
        }
        filterText = filtertext;
        updateEmptyView();
        // The loader is restarted so the query runs with the new filter; updateEmptyView has
        // already set the matching empty text.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public final String[] getTitles() {
        // Shows the working title until the first cursor arrives; the second title is always null.
        if (cursor == null) {
            String composerLimit = getString(R.string.working_composers);
            return new String[] {
                    composerLimit, null
            };
        } else {
            String composerSize = getString(R.string.composers_title);
            return new String[] {
                    composerSize, null
            };
        }
    }
    
    @Override
    public final boolean isLoading() {
        return false;
    }
    
    @Override
    public final int getTitleResId() {
        return R.string.filter_composers;
    }
    
    @Override
    public final void onDeleteConfirmed() {
        // Track ids are collected before any fragment work. An existing "DeleteItemsWorker" is
        // removed and replaced with one for this list in a single transaction.
        long[] list = MusicUtils.getTrackIdsForComposers(host, selectedNames, sourceTag);
        DeleteItemsFragment frag = (DeleteItemsFragment) host.getSupportFragmentManager()
                .findFragmentByTag("DeleteItemsWorker");
        if (frag != null) {
            // Replace the running delete worker with a new one.
            DeleteItemsFragment newFrag = DeleteItemsFragment.newInstance(list);
            FragmentTransaction trans = host.getSupportFragmentManager()
                    .beginTransaction();
            trans.remove(frag);
            trans.add(newFrag, "DeleteItemsWorker");
            trans.commit();
        } else {
            // Run the delete in a worker fragment.
            DeleteItemsFragment fragment = DeleteItemsFragment.newInstance(list);
            host.getSupportFragmentManager().beginTransaction()
                    .add(fragment, "DeleteItemsWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void onNewPlaylistCreated(long playlistId) {
        long list[] = MusicUtils.getTrackIdsForComposers(host, selectedNames, sourceTag);
        MusicUtils.addToPlaylist(host, list, playlistId);
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void onExistingPlaylistChosen(String playlistName, long playlistId) {
        long list[] = MusicUtils.getTrackIdsForComposers(host, selectedNames, sourceTag);
        MusicUtils.addToPlaylist(host, list, playlistId);
        // Same as creating a playlist, but the host is also given the chosen playlist's name and
        // id.
        listener.onDuration(playlistName, playlistId);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void refresh() {
        // Marks the content as showable and tries the first display; it has no effect once
        // artStarted is set.
        contentShown = true;
        tryStartArtLoad();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The two art actions match the ones handled by artUpdateReceiver; it stays registered
        // until onDestroyView.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.lorvirel.playerprp.composerartupdate");
        updateFilter.addAction("com.lorvirel.playerprp.composerartclear");
        // Listen for composer art updates.
        LocalBroadcastManager.getInstance(host).registerReceiver(
                artUpdateReceiver, updateFilter);
        contentLoaded = false;
        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(true);
        // From Jelly Bean on, the vertical scroll bar is hidden and only fast scroll stays
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            listView.setVerticalScrollBarEnabled(false);
        }
        lastClickPos = -1;
        listView.setOnScrollListener(scrollListener);

        // The host must implement HolderSource, or this cast throws.
        themeIcons = ((HolderSource) host).getHolder();
        // Start the loading task only once.
        if (preloadTask == null) {
            preloadTask = new ArtworkLoadTask(this);
            preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Create the adapter unless the list is already shown.
        if (!contentShown || !artStarted) {
            // Starts with no mapped columns and no cursor; swapCursor supplies data later.
            listAdapter = new ComposerAdapter(this, new String[0],
                    new int[0]);
            // With progress, the list stays hidden until tryStartArtLoad posts the display.
            // Without it, the adapter is set now and both flags are set, so tryStartArtLoad never
            // fires and swapCursor restores the scroll position instead.
            if (showProgress) {
                setListShown(false);
            } else {
                contentShown = true;
                artStarted = true;
                setAdapter(listAdapter);
                setListShown(true);
            }
        }
        // initLoader reuses an existing loader's data; restartLoader forces a new query when the
        // content was marked stale.
        if (!contentStale) {
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        } else {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
        // Multiselection handling.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("multimode", false)) {
            actionMode = host.startSupportActionMode(multiSelectCallback);
            listAdapter.toggleSelections(savedInstanceState.getIntArray("pos"),
                    savedInstanceState.getLongArray("ids"));
            actionMode.invalidate();
            updateSelectionTitle();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EDIT_TAGS: {
                if (resultCode == Activity.RESULT_OK) {
                    // Report the result of the tag edit.
                    MusicUtils.showEditResult(host, data, true);
                }
                break;
            }
            case PICK_ARTWORK_ACTIVITY_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    // A non-cancelable dialog stays up while the image at the returned URI is
                    // saved for composerName; keeping it in progressDialog lets onDestroy dismiss
                    // it.
                    progressDialog = ProgressDialog.show(host, "", getString(R.string.dialog_saving_composer_pic), true, false);
                    new SaveArtworkFromSourceTask(host, composerName, data.getData(), 
                            new ComposerDialogCallback(this, composerName)).execute();
                }
                break;
            }
            case PICK_ART_SEARCH_ACTIVITY_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    // If the picture was saved, notify the handler.
                    boolean success = data.getBooleanExtra("success", false);
                    if (success) {
                        Intent intent = new Intent();
                        intent.putExtra("composer",
                                composerName);
                        Message msg = handler
                                .obtainMessage(ON_ARTWORK_SAVED_ACTIVITY_RESULT);
                        msg.obj = intent;
                        handler.sendMessage(msg);
                    }
                }
                break;
            }
            case PICK_ARTIST_ARTWORK_ACTIVITY_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    // If the picture was saved, notify the handler.
                    boolean success = data.getBooleanExtra("success", false);
                    if (success) {
                        Intent intent = new Intent();
                        intent.putExtra("composer",
                                composerName);
                        Message msg = handler
                                .obtainMessage(ON_ARTWORK_SAVED_ACTIVITY_RESULT);
                        msg.obj = intent;
                        handler.sendMessage(msg);
                    }
                }
                break;
            }
            // Both request codes share one handling path.
            case PICK_ARTIST_ART_REQUEST:
            case PICK_ARTWORK_OPTIONS_ACTIVITY_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    // If the picture was saved, notify the handler.
                    boolean success = data.getBooleanExtra("success", false);
                    if (success) {
                        Intent intent = new Intent();
                        intent.putExtra("composer",
                                composerName);
                        Message msg = handler
                                .obtainMessage(ON_ARTWORK_SAVED_ACTIVITY_RESULT);
                        msg.obj = intent;
                        handler.sendMessage(msg);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity that implements StatusListener; otherwise these
        // casts throw ClassCastException.
        host = (AppCompatActivity) context;
        listener = (StatusListener) context;
        // The second argument is passed as true; settings is ready before onCreate reads it in
        // loadPreferences.
        settings = PlayerProSettings.forContext(host, true);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, as newInstance provides; a missing "showprogress" key
        // means true.
        showProgress = getArguments().getBoolean("showprogress", true);
        if (savedInstanceState != null) {
            //Restore our state.
            savedCoursePos = savedInstanceState.getInt("lastlistposcoursebf");
            savedFinePos = savedInstanceState.getInt("lastlistposfinebf");
            curFirstPos = savedInstanceState.getInt("lastlistposcoursecur");
            curTopOffset = savedInstanceState.getInt("lastlistposfinecur");
            composerId = savedInstanceState.getLong("selectedcomposerid");
            composerName = savedInstanceState.getString("selectedcomposer");
            selectedPositions = savedInstanceState.getIntArray("selectedcomposerpos");
            selectedNames = savedInstanceState.getStringArray("selectedcomposernames");
            filterText = savedInstanceState.getString("filter");
            contentShown = savedInstanceState.getBoolean("showcontent", false);
            contentStale = savedInstanceState.getBoolean("contentStale", false);
        }
        // Set after the state is restored so later scroll saves and the composer count use the
        // shared static state.
        hasSavedScroll = true;
        // Cache image sizes.
        defaultArtSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        // Load the preferences.
        loadPreferences(true);
        // Remember the settings state so we can tell when it changes.
        lastTheme = PlayerProSettings.getInstanceCount();
        // Set up the media scanner, unmount and tag change receiver.
        IntentFilter mediaScanReceiverFilter = new IntentFilter();
        mediaScanReceiverFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaScanReceiverFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        mediaScanReceiverFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaScanReceiverFilter.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
        // Registered on the host rather than locally because the scanner and unmount actions are
        // system broadcasts; onDestroy unregisters it.
        host.registerReceiver(mediaScanReceiver, mediaScanReceiverFilter);

        // Let us participate in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        themeIcons = ((HolderSource) host).getHolder();
        // Order values 202 to 204 place Play All, Shuffle All and Sort in that sequence within
        // group 2, all in the overflow.
        menu.add(2, PLAY_ALL, 202, R.string.play_all)
        .setIcon(themeIcons.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, SHUFFLE, 203, R.string.shuffle_all)
        .setIcon(themeIcons.getShuffleAllIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        SubMenu sub = menu.addSubMenu(2, MENU_SORT_BY, 204, 
                R.string.sort_title).setIcon(themeIcons.getSortIcon());
        // The submenu items come from MusicUtils, and their ids must equal the SORT_* constants to
        // reach onOptionsItemSelected.
        MusicUtils.buildComposerSortMenu(sub, host, settings);
        menu.findItem(MENU_SORT_BY).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public final void onDestroy() {
        // Unregister the receiver
        host.unregisterReceiver(mediaScanReceiver);
        // Each background worker is stopped and the dialog and action mode are closed before the
        // fragment is destroyed.
        if (preloadTask != null) {
            preloadTask.cancel(false);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (artPreloader != null) {
            artPreloader.stop();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }
    
    @Override
    public final void onDestroyView() {
        LocalBroadcastManager.getInstance(host).unregisterReceiver(
                artUpdateReceiver);
        // Drops pending artwork messages so none is handled after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case PLAY_ALL: {
                // getAllTrackIds returns null for an empty list, in which case nothing plays but
                // the item still counts as handled.
                long[] list = getAllTrackIds();
                if (list != null) {
                    MusicUtils.playAll(host, list, 0);
                }
                return true;
            }
            case SHUFFLE: {
                long[] list = getAllTrackIds();
                if (list != null) {
                    MusicUtils.shuffleAll(host, list);
                }
                return true;
            }
            // Set to alphabetical sort
            case SORT_ALPHABETICALLY: {
                setSortMode(item, SORT_COLUMN_TITLE);
                return true;
            }
            // Set to num songs sort
            case SORT_NUM_SONGS: {
                setSortMode(item, SORT_COLUMN_NUM_SONGS);
                return true;
            }
            // Whether to reverse the output items
            case SORT_REVERSE: {
                // Flips the checked state, stores it as the reversed-sort setting, and queries
                // again.
                item.setChecked(!item.isChecked());
                settings.setSortingComposersReversed(item.isChecked());
                getLoaderManager().restartLoader(0, null, loaderCallbacks);
                return true;
            }
            case SELECTION_MODE: {
                // Starts multi-selection and shows the count, which is 0 at this point.
                actionMode = host.startSupportActionMode(multiSelectCallback);
                updateSelectionTitle();
                return true;
            }
            default:
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Records the position without persisting it as the pre-filter position; it is also kept
        // in the static fields when unfiltered.
        saveScrollPosition(false);
        artPreloader.setPaused(true);
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        // Reload the preferences when the settings changed.
        int theme = PlayerProSettings.getInstanceCount();
        if (lastTheme != theme) {
            lastTheme = theme;
            loadPreferences(false);
        }
        artPreloader.setPaused(false);
    }

    @Override
    public final void onSaveInstanceState(Bundle outcicle) {
        outcicle.putInt("lastlistposcoursebf", savedCoursePos);
        outcicle.putInt("lastlistposfinebf", savedFinePos);
        outcicle.putInt("lastlistposcoursecur", curFirstPos);
        outcicle.putInt("lastlistposfinecur", curTopOffset);
        outcicle.putLong("selectedcomposerid", composerId);
        outcicle.putString("selectedcomposer", composerName);
        outcicle.putIntArray("selectedcomposerpos", selectedPositions);
        outcicle.putStringArray("selectedcomposernames", selectedNames);
        if (listAdapter != null) {
            outcicle.putBoolean("multimode", listAdapter.isSelectionMode());
            outcicle.putLongArray("ids", listAdapter.getSelectedIds());
            outcicle.putIntArray("pos", listAdapter.getSelectedPositions());
        }
        outcicle.putString("filter", filterText);
        outcicle.putBoolean("showcontent", contentShown);
        outcicle.putBoolean("contentStale", contentStale);
        super.onSaveInstanceState(outcicle);
    }
    
}
