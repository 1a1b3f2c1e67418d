/*
 * Shows a searchable list of music-library rows that a LoaderManager loader delivers as a
 * HeaderCursor into a TrackListAdapter; getMimeCategory sorts the rows into albums, artists and
 * audio tracks. A contextual action mode acts on the selected rows. Its menu is built per row kind
 * by buildArtistMenu, buildAlbumMenu or buildSongMenu, and its item ids go to handleAlbumAction,
 * handleArtistAction or handleSongAction. Those handlers and the dialog callbacks this class
 * implements share the selected* fields, so a selection must be recorded before the dialog it
 * opens reports back. The unfiltered list's scroll position is kept in static fields shared by
 * every instance, and it is swapped with a saved pair when a search filter is applied or cleared.
 * onAttach casts the host, onCreate reads arguments and saved state, onActivityCreated sets up the
 * list and loader, and onDestroyView and onDestroy undo the registrations.
 */
package com.lorvirel.playerprp.track;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.AlbumArtDialog;
import com.lorvirel.playerprp.dialogs.ArtistArtDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.GrantWriteSettingsDialog;
import com.lorvirel.playerprp.dialogs.ItemSelectionListener;
import com.lorvirel.playerprp.dialogs.ShareMusicDialog;
import com.lorvirel.playerprp.dialogs.SongDetailsDialog;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ShareAttachmentType;
import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.HeaderCursor;
import com.lorvirel.playerprp.MediaChangeListener;
import com.lorvirel.playerprp.MusicPlaybackListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.PlaybackCallback;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.album.AlbumArtPickerActivity;
import com.lorvirel.playerprp.album.AlbumGetInfoActivity;
import com.lorvirel.playerprp.artist.ArtistArtPickerActivity;
import com.lorvirel.playerprp.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprp.artwork.AlbumArtFetchTask2;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.SaveArtistArtTask;
import com.lorvirel.playerprp.artwork.SaveArtworkTask;
import com.lorvirel.playerprp.artwork.SaveArtworkTask2;
import com.lorvirel.playerprp.dialogs.AlbumArtListener;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.dialogs.GrantPermissionCallback;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.LyricsSearchCallback;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.ShareAttachmentCallback;
import com.lorvirel.playerprp.ShareFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

/**
 * Each dialog opened here gets this fragment as its target fragment, so the callback interfaces
 * below are how picker, playlist, delete, share and artwork dialogs report their results.
 */
public final class QueryListFragment extends ProgressListFragment implements BrowseFragment,
        ItemSelectionListener, LyricsSearchCallback, GrantPermissionCallback,
        ShareAttachmentCallback, TrackSelectionCallback, PlaylistCreateListener,
        ItemDeleteListener, AlbumArtListener {
    /**
     * Set in onAttach from the host context. It serves as the Context for every MusicUtils call
     * and as the source of the support fragment manager, so nothing here may run before
     * attachment.
     */
    AppCompatActivity activity;
    /**
     * Non-null while the contextual selection mode is shown. Nearly every action path finishes it
     * when it is non-null, which ends the selection.
     */
    ActionMode actionMode;
    final ActionMode.Callback actionModeCallback;
    private final BroadcastReceiver artUpdateReceiver;
    /**
     * Created and started on the first refreshSettings call. It is handed every new cursor in
     * onCursorLoaded, paused in onPause, resumed in onResume and stopped in onDestroy.
     */
    ArtworkPrefetcher artPreloader;
    /**
     * Started at most once per instance, because onActivityCreated checks it for null. It is
     * cancelled in onDestroy.
     */
    private BitmapLoadTask preloadTask;
    private final AbsListView.OnScrollListener scrollListener;
    TrackListAdapter adapter;
    /**
     * Pixel size read from R.dimen.default_list_dimen in onCreate. It is passed to the art
     * preloader and to each per-row art reload task.
     */
    int artSize;
    /**
     * Reset to false in onActivityCreated and set to true at the end of each onCursorLoaded call
     * that has an adapter.
     */
    boolean cursorLoaded;
    boolean artistArtEnabled;
    boolean albumArtEnabled;
    /**
     * Set only in refreshSettings, and only when the music folder setting is active. It is passed
     * as the last argument of each getTrackIdsFor... call in this class, so it shapes every
     * track-id lookup for album and artist selections.
     */
    String sortOrder;
    Drawable defaultArtistArt;
    Drawable defaultAlbumArt;
    /**
     * songAction, albumAction and artistAction hold the click-action strings from the settings.
     * The album and artist menus leave out the entry equal to their configured action, and
     * playSong branches on songAction.
     */
    String songAction;
    String albumAction;
    String artistAction;
    /**
     * Null means the list is unfiltered. setFilter turns an empty string into null, so "" and null
     * never count as different filters.
     */
    String filter;
    /**
     * Set to -1 in onActivityCreated before the scroll listener is attached.
     */
    int lastScrollState;
    /**
     * showContent and selectionPending together gate tryShowContent. showProgress comes from the
     * "showprogress" argument and decides whether the list starts hidden.
     */
    private boolean showContent;
    private boolean showProgress;
    /**
     * Position and offset of the unfiltered list, saved when a filter is first applied and put
     * back when the filter is cleared.
     */
    private int savedFirstPosition;
    private int savedFirstOffset;
    /**
     * The position and pixel offset the next restoreScrollPosition applies. The offset is the top
     * of the first visible row and is negative when that row is partly scrolled off. Both are
     * stored in the saved instance state.
     */
    private int firstPosition;
    private int firstOffset;
    /**
     * Row kind of the current selection. "album" and "artist" pick their own plurals in
     * updateSelectionTitle, and any other value is counted as songs.
     */
    String multiModeType;
    /**
     * When true, onActivityCreated restarts the loader instead of initialising it, so a fresh
     * query runs even if a loader with id 0 already holds data.
     */
    boolean contentStale;
    int loadState;
    ListView listView;
    /**
     * Set to true in onCreate. Only when it is set, and no filter is active, do the static scroll
     * fields get read or written.
     */
    private boolean scrollRestorable;
    /**
     * These three are the host activity cast to its listener interfaces in onAttach. Art reloads,
     * favorites additions and browse requests notify the host through them.
     */
    PlaybackCallback queryCallbacks;
    MediaChangeListener favoritesCallbacks;
    MusicPlaybackListener callbacks;
    /**
     * Set when a refresh runnable is posted or the adapter is attached directly. While it is true,
     * tryShowContent will not post another refresh.
     */
    boolean selectionPending;
    /**
     * Snapshot of PlayerProSettings.getInstanceCount. onResume compares it with the current count
     * to decide whether refreshSettings must run again.
     */
    private int configVersion;
    private int queuePosition;
    private String nowPlayingArtistName;
    private boolean playAll;

    /**
     * The HeaderCursor behind the list, which row lookups move to arbitrary positions. playSong
     * and getAllTrackIds treat the rows from getAudioIndex() + 1 to the end as tracks whose id is
     * in column 0.
     */
    HeaderCursor cursor;
    com.e.a.b mediaMonitor;
    PlayerProSettings settings;
    SkinHelper iconProvider;
    ProgressDialog progressDialog;

    /**
     * Each ids array and its positions array are filled in step. The favorites handlers read index
     * i of both, so both must have the same length and order.
     */
    long selectedSongIds[];
    int selectedSongPositions[];
    long selectedArtistIds[];
    int selectedArtistPositions[];
    /**
     * The single-item fields below hold the most recent album, artist or track. selectAlbumAt,
     * selectArtistAt, selectSongAt and loadTrackInfo fill them, onCreate restores them, and later
     * dialog callbacks read them.
     */
    String selectedArtist;
    long selectedAlbumIds[];
    int selectedAlbumPositions[];
    String selectedAlbum;
    String selectedAlbumArtist;
    long selectedArtistId;
    long selectedAlbumId;
    String selectedTrackName;
    String selectedTrackPath;

    /**
     * Receives messages whose obj is an Intent carrying album or artist extras. onDestroyView
     * clears its queue, so no message is handled after the view is gone.
     */
    final Handler messageHandler;
    /**
     * Used with loader id 0 in each initLoader and restartLoader call here.
     */
    final LoaderManager.LoaderCallbacks loaderCallbacks;
    /**
     * Static, so the unfiltered list's first visible row and its top offset outlive this instance
     * and are shared by every QueryListFragment in the process.
     */
    private static int scrollFirstPosition;
    private static int scrollTopOffset;
    private final BroadcastReceiver mediaReceiver;
    /**
     * Ids of what is playing now, last set by playTracks. A change in any of them makes playTracks
     * redraw the visible rows.
     */
    long nowPlayingAlbumId;
    long nowPlayingArtistId;
    long nowPlayingTrackId;
    private final AdapterView.OnItemLongClickListener itemLongClickListener;
    private final AdapterView.OnItemClickListener itemClickListener;

    /**
     * Each listener, receiver and handler is built once per instance with a reference to this
     * fragment, so their code reaches its package-private fields directly.
     */
    public QueryListFragment() {
        actionModeCallback = new ActionModeCallback(this);
        artUpdateReceiver = new ArtworkUpdateReceiver(this);
        firstPosition = -1;
        firstOffset = -1;
        messageHandler = new ArtworkMessageHandler(this);
        scrollListener = new FastScrollListener(this);
        loaderCallbacks = new CursorLoaderCallbacks(this);
        mediaReceiver = new MediaUnmountReceiver(this);
        itemLongClickListener = new ItemLongClickListener(this);
        itemClickListener = new ItemClickListener(this);
    }

    /**
     * Reads the message through getResources() and shows it on activity, so it needs the fragment
     * to be attached.
     */
    static void showAlbumArtFailure(QueryListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_failure),
                Toast.LENGTH_SHORT).show();
    }

    static void showArtistArtFailure(QueryListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.artistart_failure),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The arguments carry no "showprogress" key, so onCreate falls back to true and
     * onActivityCreated creates the list hidden until a refresh shows it. "playall" asks
     * onCursorLoaded to start every loaded track once.
     */
    public static QueryListFragment newInstance(String s, boolean flag) {
        QueryListFragment querylistfragment = new QueryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filter", s);
        bundle.putBoolean("playall", flag);
        querylistfragment.setArguments(bundle);
        return querylistfragment;
    }

    // Reloads the album art of the visible row showing the given album.
    static void reloadAlbumArt(QueryListFragment fragment, long albumId) {
        // Does nothing before onActivityCreated creates the adapter. Otherwise the host is
        // notified with seekTo(albumId) before any row is reloaded.
        if (fragment.adapter != null) {
            fragment.callbacks.seekTo(albumId);
            // Only rows attached to the ListView are checked, so rows scrolled out of view are
            // left alone. The method returns after the first matching row.
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TrackViewHolder holder = (TrackViewHolder) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.isAlbum && holder.itemId == albumId) {
                    // Cancelling with false lets a load already running finish, but AsyncTask then
                    // calls onCancelled instead of onPostExecute, so the older load cannot
                    // overwrite the new one.
                    if (holder.thumbnailHolder != null)
                        holder.thumbnailHolder.cancel(false);
                    holder.thumbnailHolder = new AlbumArtLoadTask(fragment.activity.getApplicationContext(), albumId,
                            fragment.artSize, holder);
                    try {
                        // The thread pool lets several row loads run at once. If the executor
                        // refuses the task, the exception is logged and the row keeps its current
                        // art.
                        holder.thumbnailHolder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    } catch (Exception e) {
                        Log.e("QueryListFragment", "Failed to execute LoadAlbumArtTask: ", e);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds the artist menu from scratch on each call. Its ids match the cases in
     * handleArtistAction: 5 play, 12 enqueue, 77 play next, 39 shuffle, 27 browse, 1 playlist, 72
     * favorites, 20 info, 41 artwork, 36 edit, 37 search, 10 delete.
     */
    static void buildArtistMenu(QueryListFragment fragment, Menu menu, boolean single, boolean unknownArtist) {
        SkinHelper icons = fragment.iconProvider;
        // Clearing first means a changed selection never leaves entries from the previous build.
        menu.clear();
        // The entry equal to the configured artist click action is left out. For example, with
        // artistAction "enqueue", item 12 is missing while play and play next stay.
        if (!"play".equals(fragment.artistAction))
            menu.add(0, 5, 0, R.string.play_selection).setIcon(icons.getPlayIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (!"enqueue".equals(fragment.artistAction))
            menu.add(0, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (!"play_next".equals(fragment.artistAction))
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Browse is offered only for one artist, because handleArtistAction case 27 uses the
        // single selectedArtistId.
        if (single && !"browse_tracks".equals(fragment.artistAction))
            menu.add(0, 27, 0, R.string.browse).setIcon(icons.getBrowseTracksIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Info and artwork need exactly one artist with a known name, since their handlers use
        // selectedArtist and selectedArtistId.
        if (single && !unknownArtist) {
            menu.add(0, 20, 0, R.string.get_artist_info).setIcon(icons.getInfoIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(icons.getManageArtworkIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Search uses the artist name as its whole query, so it is hidden for an unknown artist
        // and for several artists.
        if (single && !unknownArtist)
            menu.add(0, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 10, 0, R.string.delete_item).setIcon(icons.getDeleteActionIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Same layout as the artist menu, with album ids 16 (info) and 40 (artwork) in place of 20 and
     * 41, matching the cases in handleAlbumAction.
     */
    static void buildAlbumMenu(QueryListFragment fragment, Menu menu, boolean single, boolean unknownAlbum,
            boolean unknownArtist) {
        SkinHelper icons = fragment.iconProvider;
        menu.clear();
        if (!"play".equals(fragment.albumAction))
            menu.add(0, 5, 0, R.string.play_selection).setIcon(icons.getPlayIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (!"enqueue".equals(fragment.albumAction))
            menu.add(0, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (!"play_next".equals(fragment.albumAction))
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (single && !"browse_tracks".equals(fragment.albumAction))
            menu.add(0, 27, 0, R.string.browse).setIcon(icons.getBrowseTracksIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Album info and artwork need a single album whose name is known.
        if (single && !unknownAlbum) {
            menu.add(0, 16, 0, R.string.get_album_info).setIcon(icons.getAlbumInfoIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 40, 0, R.string.manage_album_art).setIcon(icons.getManageArtworkIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Search needs only one known name, because handleAlbumAction case 37 builds its query
        // from whichever of album and artist is known.
        if (single && (!unknownAlbum || !unknownArtist))
            menu.add(0, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 10, 0, R.string.delete_item).setIcon(icons.getDeleteActionIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    static void toggleItemSelection(QueryListFragment fragment, View view, int position, long id) {
        // toggleItem returns the item's new state. The row's background and checkmark are updated
        // at once, without waiting for the adapter to rebind the view.
        boolean selected = fragment.adapter.toggleItem(position, id);
        TrackViewHolder holder = (TrackViewHolder) view.getTag();
        if (holder != null) {
            if (selected) {
                view.setBackgroundDrawable(holder.selectedBackground);
                if (holder.checkmark != null)
                    holder.checkmark.setSelected(true);
            } else {
                view.setBackgroundDrawable(holder.normalBackground);
                if (holder.checkmark != null)
                    holder.checkmark.setSelected(false);
            }
        }
    }

    // Reloads the artist art of the visible row showing the given artist.
    static void reloadArtistArt(QueryListFragment fragment, String artist, long artistId) {
        // Mirrors reloadAlbumArt for artist rows. Rows are matched on isArtist and itemId, and the
        // new task also gets the artist name.
        if (fragment.adapter != null) {
            fragment.queryCallbacks.updatePosition(artistId);
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                TrackViewHolder holder = (TrackViewHolder) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.isArtist && holder.itemId == artistId) {
                    if (holder.iconHolder != null)
                        holder.iconHolder.cancel(false);
                    holder.iconHolder = new PathArtLoadTask(fragment.activity.getApplicationContext(), artistId,
                            artist, fragment.artSize, holder);
                    try {
                        holder.iconHolder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    } catch (Exception e) {
                        Log.e("QueryListFragment", "Failed to execute LoadArtistArtTask: ", e);
                        return;
                    }
                }
            }
        }
    }

    private boolean loadTrackInfo(long l) {
        // Looks up one MediaStore audio row by id, for example "_id=42". The six projected columns
        // are read by index, in this order, into the selected* fields.
        Cursor cursor1 = MusicUtils.query(activity,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                        "title", "_data", "album_id", "album", "artist_id", "artist"
                },
                (new StringBuilder("_id=")).append(l).toString(), null, null);
        // Returns false when the query fails or the id has no row. The selected* fields then keep
        // their earlier values, so callers must check the result before using them.
        if (cursor1 == null)
            return false;
        if (cursor1.moveToFirst()) {
            selectedTrackName = cursor1.getString(0);
            selectedTrackPath = cursor1.getString(1);
            selectedAlbumId = cursor1.getLong(2);
            selectedAlbum = cursor1.getString(3);
            selectedArtistId = cursor1.getLong(4);
            selectedArtist = cursor1.getString(5);
            // The cursor is closed on both the found and the not-found paths before returning.
            cursor1.close();
            return true;
        } else {
            cursor1.close();
            return false;
        }
    }

    // Maps a row's mime type to the kind of item it represents.
    static String getMimeCategory(String mimeType) {
        // mimeType must not be null, because the two equals checks pass null through and
        // startsWith would then throw. For example, "audio/mpeg" and "application/ogg" give
        // "audio", while "video/mp4" gives "".
        if ("album".equals(mimeType))
            return "album";
        if ("artist".equals(mimeType))
            return "artist";
        if (!mimeType.startsWith("audio/") && !mimeType.equals("application/ogg")
                && !mimeType.equals("application/x-ogg"))
            return "";
        return "audio";
    }

    static void selectArtistAt(QueryListFragment fragment, int position) {
        // No-op before the first cursor arrives. getColumnIndexOrThrow throws
        // IllegalArgumentException if the cursor lacks an "_id" or "artist" column.
        if (fragment.cursor != null) {
            fragment.cursor.moveToPosition(position);
            fragment.selectedArtistId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
            fragment.selectedArtist = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("artist"));
        }
    }

    /**
     * Enqueue mode 1 is used throughout for "play next" and mode 2 for "enqueue", so play_next and
     * play_last only queue the one tapped song.
     */
    static void playSong(QueryListFragment fragment, long id) {
        if ("play_next".equals(fragment.songAction)) {
            long[] ids = {id};
            MusicUtils.enqueue(fragment.activity, ids, 1);
            return;
        }
        if ("play_last".equals(fragment.songAction)) {
            long[] ids = {id};
            MusicUtils.enqueue(fragment.activity, ids, 2);
            return;
        }
        // Collects every track row so playback continues through the results. For example, with
        // audio index 4 and 10 rows, start is 5, ids has 5 entries, and a match at row 7 gives
        // position 2.
        int start = fragment.cursor.getAudioIndex() + 1;
        fragment.cursor.moveToPosition(start);
        long[] ids = new long[fragment.cursor.getCount() - start];
        int index = 0;
        int position = 0;
        // A do-while reads the first row without checking it, so at least one audio row must
        // follow the audio index. If id is not found, position stays 0.
        do {
            ids[index] = fragment.cursor.getLong(0);
            if (ids[index] == id)
                position = index;
            index++;
        } while (fragment.cursor.moveToNext());
        // shuffle_all shuffles the whole list and does not use the tapped position.
        if ("shuffle_all".equals(fragment.songAction)) {
            MusicUtils.shuffleAll(fragment.activity, ids);
            return;
        }
        MusicUtils.playAll(fragment.activity, ids, position);
    }

    /**
     * Unlike the album and artist menus, play, enqueue and play next are always added here,
     * whatever songAction is.
     */
    static void buildSongMenu(QueryListFragment fragment, Menu menu, boolean single, boolean hideLyrics) {
        SkinHelper icons = fragment.iconProvider;
        menu.clear();
        menu.add(0, 5, 0, R.string.play_selection).setIcon(icons.getPlayIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Lyrics, details, search, share and ringtone act on selectedSongIds[0] only, so they are
        // offered for a single song.
        if (single) {
            if (!hideLyrics)
                menu.add(0, 24, 0, R.string.get_lyrics).setIcon(icons.getViewLyricsIcon())
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 55, 0, R.string.view_details).setIcon(icons.getViewDetailsIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (single) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 28, 0, R.string.share_music).setIcon(icons.getShareIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(0, 2, 0, R.string.ringtone_menu_short).setIcon(icons.getUseAsRingtoneIcon())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(icons.getDeleteActionIcon())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    final void saveScrollPosition(boolean flag) {
        boolean flag1 = false;
        // The static pair is refreshed only for the unfiltered list, so a search's scroll position
        // never replaces the main list's.
        if (scrollRestorable && filter == null && listView != null) {
            flag1 = true;
            scrollFirstPosition = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(0);
            // When the list has no children the offset keeps its previous value. For example, a
            // first visible row 12 whose top is at -30 stores 12 and -30.
            if (view != null)
                scrollTopOffset = view.getTop();
        }
        // Either way firstPosition and firstOffset end up describing the list as it is now. The
        // static copy is just used first when it was refreshed.
        if (flag1) {
            firstPosition = scrollFirstPosition;
            firstOffset = scrollTopOffset;
        } else if (listView != null) {
            firstPosition = listView.getFirstVisiblePosition();
            View view1 = listView.getChildAt(0);
            if (view1 != null)
                firstOffset = view1.getTop();
        }
        // Only setFilter passes true, when a filter is first applied, so onPause never overwrites
        // the saved pair.
        if (flag) {
            savedFirstPosition = firstPosition;
            savedFirstOffset = firstOffset;
        }
    }

    final void selectAlbumAt(int i) {
        // Fills the album fields from the cursor row, so the album id comes from the row's "_id",
        // not from selectedAlbumIds.
        if (cursor != null) {
            cursor.moveToPosition(i);
            selectedAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            selectedAlbum = cursor.getString(cursor.getColumnIndexOrThrow("album"));
            selectedAlbumArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        }
    }

    static void selectSongAt(QueryListFragment fragment, int position) {
        // Fills the title, album and artist of a song row. Unlike loadTrackInfo, it leaves the
        // path and ids untouched.
        if (fragment.cursor != null) {
            fragment.cursor.moveToPosition(position);
            fragment.selectedTrackName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("title"));
            fragment.selectedAlbum = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("album"));
            fragment.selectedArtist = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("artist"));
        }
    }

    // Handles an action mode item for the selected albums.
    static boolean handleAlbumAction(QueryListFragment fragment, int itemId) {
        // Playlist (1), delete (10) and artwork (40) leave the action mode open and return. The
        // dialogs they show finish it through their callbacks, which still need the selection
        // fields. Every other case finishes the mode itself.
        switch (itemId) {
            case 1: {
                // Setting the target fragment lets the dialog report back through this fragment's
                // callback interfaces, such as onTrackSelected or onExistingPlaylistChosen.
                AddToPlaylistDialog addToPlaylist = AddToPlaylistDialog.newNowPlayingInstance();
                addToPlaylist.setTargetFragment(fragment, 0);
                addToPlaylist.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }
            case 5: {
                // Expands the selected albums into their track ids, ordered with sortOrder, and
                // starts playback at the first.
                long[] ids = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.playAll(fragment.activity, ids, 0);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 10: {
                int length = fragment.selectedAlbumIds.length;
                // One album gives a message formatted with its name, several give the plural for
                // the count; for example, 3 albums use Nalbumsdelete_desc with 3. The
                // multiple-item warning is appended in both cases.
                DeleteConfirmDialog deleteFragment = DeleteConfirmDialog.newInstance((length == 1
                        ? String.format(fragment.getString(R.string.delete_album_desc), fragment.selectedAlbum)
                        : fragment.getResources().getQuantityString(R.plurals.Nalbumsdelete_desc, length,
                                Integer.valueOf(length)))
                        + fragment.getString(R.string.delete_multiple_warning));
                deleteFragment.setTargetFragment(fragment, 0);
                deleteFragment.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }
            case 12: {
                long[] ids = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, ids, 2);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 16: {
                // Re-reads the first selected row so the info screen gets that row's album name,
                // artist and id.
                fragment.selectAlbumAt(fragment.selectedAlbumPositions[0]);
                Intent intent = new Intent();
                intent.setClass(fragment.activity, AlbumGetInfoActivity.class);
                intent.putExtra("album", fragment.selectedAlbum);
                intent.putExtra("artist", fragment.selectedAlbumArtist);
                intent.putExtra("albumid", fragment.selectedAlbumId);
                fragment.startActivity(intent);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 27:
                // Browsing uses the stored selectedAlbumId, with the remaining arguments null.
                fragment.callbacks.updateTrack("browse_tracks", fragment.selectedAlbumId, null, null, null, null);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                long[] ids;
                // One album sends its id and name plus its tracks. Several send only the combined
                // track ids. Request code 36 routes the result to MusicUtils.showEditResult.
                if (fragment.selectedAlbumIds.length == 1) {
                    intent.putExtra("albumid", fragment.selectedAlbumId);
                    intent.putExtra("trackalbum", fragment.selectedAlbum);
                    ids = MusicUtils.getTrackIdsForAlbum(fragment.activity, fragment.selectedAlbumId, null, null,
                            fragment.sortOrder);
                } else {
                    ids = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                            fragment.sortOrder);
                }
                intent.putExtra("trackids", ids);
                fragment.startActivityForResult(intent, 36);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 37: {
                // Each known name is appended with a leading space. For album "Blue" and artist
                // "Ann" the query is "Blue Ann", and with an unknown album it is " Ann".
                String query = "";
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean unknownAlbum = MusicUtils.isUnknown(fragment.selectedAlbum);
                boolean unknownArtist = MusicUtils.isUnknown(fragment.selectedAlbumArtist);
                String title = "";
                if (!unknownAlbum) {
                    query = fragment.selectedAlbum;
                    intent.putExtra("android.intent.extra.album", fragment.selectedAlbum);
                    title = fragment.selectedAlbum;
                }
                if (!unknownArtist) {
                    query = query + " " + fragment.selectedAlbumArtist;
                    intent.putExtra("android.intent.extra.artist", fragment.selectedAlbumArtist);
                    title = title + " " + fragment.selectedAlbumArtist;
                }
                // The focus extra tells the search handler that the query is about an album.
                intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/album");
                String chooserTitle = fragment.getString(R.string.mediasearch, title);
                intent.putExtra("query", query);
                fragment.startActivity(Intent.createChooser(intent, chooserTitle));
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 39: {
                long[] ids = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.shuffleAll(fragment.activity, ids);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 40: {
                fragment.selectAlbumAt(fragment.selectedAlbumPositions[0]);
                // The dialog is created knowing whether the first selected album already has
                // stored art.
                AlbumArtDialog manageArtwork = AlbumArtDialog.newInstance(
                        AlbumArtHelper.hasAlbumArtForId(fragment.activity, Long.valueOf(fragment.selectedAlbumIds[0])));
                manageArtwork.setTargetFragment(fragment, 0);
                manageArtwork.show(fragment.activity.getSupportFragmentManager(), "ManageArtworkFragment");
                return true;
            }
            case 72: {
                // Adds each selected album as a favorites entry, with -1 as the first argument
                // (artists use -2 and songs -4 in this class). The cursor is moved to each
                // selected position to read the album name, which is passed as both the name and
                // the path argument.
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
                for (int i = 0; i < fragment.selectedAlbumPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedAlbumPositions[i]);
                    String album = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("album"));
                    favorites.addEntry(-1, album, fragment.selectedAlbumIds[i], album,
                            fragment.selectedAlbumIds[i], -1L);
                    // The host is told after each entry, so three albums produce three onDone
                    // calls.
                    fragment.callbacks.onDone();
                }
                // The toast counts every selected album, not just those whose entries succeeded.
                String message = fragment.getResources().getQuantityString(R.plurals.Nalbumstofavorites,
                        fragment.selectedAlbumPositions.length, new Object[] {
                            fragment.selectedAlbumPositions.length
                        });
                Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 77: {
                long[] ids = MusicUtils.getTrackIdsForAlbums(fragment.activity, fragment.selectedAlbumIds, null, null,
                        fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, ids, 1);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            default:
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return false;
        }
    }

    static void showAlbumArtCleared(QueryListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    // Handles an action mode item for the selected artists.
    static boolean handleArtistAction(QueryListFragment fragment, int itemId) {
        // Same shape as handleAlbumAction. Playlist (1), delete (10) and artwork (41) leave the
        // action mode for their dialogs to finish.
        switch (itemId) {
            case 1: {
                AddToPlaylistDialog addToPlaylist = AddToPlaylistDialog.newNowPlayingInstance();
                addToPlaylist.setTargetFragment(fragment, 0);
                addToPlaylist.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }
            case 5: {
                long[] ids = MusicUtils.getTrackIdsForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.playAll(fragment.activity, ids, 0);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 10: {
                // One artist gives a message with its name, several give a count plural; the
                // multiple-item warning is appended in both cases.
                int length = fragment.selectedArtistIds.length;
                DeleteConfirmDialog deleteFragment = DeleteConfirmDialog.newInstance((length == 1
                        ? String.format(fragment.getString(R.string.delete_artist_desc), fragment.selectedArtist)
                        : fragment.getResources().getQuantityString(R.plurals.Nartistsdelete_desc, length,
                                Integer.valueOf(length)))
                        + fragment.getString(R.string.delete_multiple_warning));
                deleteFragment.setTargetFragment(fragment, 0);
                deleteFragment.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }
            case 12: {
                long[] ids = MusicUtils.getTrackIdsForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, ids, 2);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 20: {
                // Passes the stored artist name and id to the artist info screen.
                Bundle bundle = new Bundle();
                bundle.putString("artist", fragment.selectedArtist);
                bundle.putLong("artistid", fragment.selectedArtistId);
                Intent intent = new Intent();
                intent.setClass(fragment.activity, ArtistGetInfoActivity.class);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 27:
                // Asks the host to browse the stored artist's tracks; the final true is passed
                // with the request.
                fragment.queryCallbacks.updateTrack("browse_tracks", fragment.selectedArtistId,
                        fragment.selectedArtist, null, null, true);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                long[] ids;
                // One artist sends its id and name along with its tracks, while several send only
                // the combined track ids.
                if (fragment.selectedArtistIds.length == 1) {
                    intent.putExtra("artistid", fragment.selectedArtistId);
                    intent.putExtra("trackartist", fragment.selectedArtist);
                    ids = MusicUtils.getTrackIdsForArtist(fragment.activity, fragment.selectedArtistId,
                            fragment.sortOrder);
                } else {
                    ids = MusicUtils.getTrackIdsForArtists(fragment.activity, fragment.selectedArtistIds,
                            fragment.sortOrder);
                }
                intent.putExtra("trackids", ids);
                fragment.startActivityForResult(intent, 36);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 37: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MEDIA_SEARCH");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The artist name is both the search query and the chooser title. The menu offers
                // this only for a single known artist.
                String title = fragment.selectedArtist;
                String query = fragment.selectedArtist;
                intent.putExtra("android.intent.extra.artist", fragment.selectedArtist);
                intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
                String chooserTitle = fragment.getString(R.string.mediasearch, title);
                intent.putExtra("query", query);
                fragment.startActivity(Intent.createChooser(intent, chooserTitle));
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 39: {
                long[] ids = MusicUtils.getTrackIdsForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.shuffleAll(fragment.activity, ids);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 41: {
                // The dialog is created knowing whether the stored artist already has artwork.
                ArtistArtDialog managePicture = ArtistArtDialog.newInstance(
                        ArtworkHelper.hasArtwork(fragment.selectedArtistId, fragment.selectedArtist));
                managePicture.setTargetFragment(fragment, 0);
                managePicture.show(fragment.activity.getSupportFragmentManager(), "ManagePictureFragment");
                return true;
            }
            case 72: {
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
                // The column index is looked up once, then the cursor is moved to each selected
                // position to read that row's artist name.
                int artistColumn = fragment.cursor.getColumnIndexOrThrow("artist");
                for (int i = 0; i < fragment.selectedArtistPositions.length; i++) {
                    fragment.cursor.moveToPosition(fragment.selectedArtistPositions[i]);
                    String artist = fragment.cursor.getString(artistColumn);
                    // The first argument is -2, and the artist id goes in the last slot, where the
                    // album handler puts -1L.
                    favorites.addEntry(-2, artist, fragment.selectedArtistIds[i], artist, -1L,
                            fragment.selectedArtistIds[i]);
                    fragment.queryCallbacks.onDone();
                }
                String message = fragment.getResources().getQuantityString(R.plurals.Nartiststofavorites,
                        fragment.selectedArtistPositions.length, new Object[] {
                            fragment.selectedArtistPositions.length
                        });
                Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 77: {
                long[] ids = MusicUtils.getTrackIdsForArtists(fragment.activity, fragment.selectedArtistIds,
                        fragment.sortOrder);
                MusicUtils.enqueue(fragment.activity, ids, 1);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            default:
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return false;
        }
    }

    static void showAlbumArtSuccess(QueryListFragment fragment) {
        String message = fragment.getResources().getQuantityString(R.plurals.albumart_success, 1, new Object[] {
            1
        });
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }

    // Handles an action mode item for the selected songs.
    static boolean handleSongAction(QueryListFragment fragment, int itemId) {
        // Playlist (1), delete (10) and share (28) leave the action mode open for their dialogs.
        // The share dialog also relies on loadTrackInfo having filled the track fields.
        switch (itemId) {
            case 1: {
                AddToPlaylistDialog addToPlaylist = AddToPlaylistDialog.newNowPlayingInstance();
                addToPlaylist.setTargetFragment(fragment, 0);
                addToPlaylist.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }
            case 2:
                // From API 23, setting a ringtone needs the user to grant write-settings access.
                // If the system has a screen for that, a dialog is shown; accepting it leads to
                // onPermissionGranted, whose result is handled by request code 2 in
                // onActivityResult.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(fragment.activity)) {
                    Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    if (fragment.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        GrantWriteSettingsDialog setRingtone = GrantWriteSettingsDialog.newInstance();
                        setRingtone.setTargetFragment(fragment, 0);
                        setRingtone.show(fragment.activity.getSupportFragmentManager(), "SetRingtoneFragment");
                    } else {
                        Toast.makeText(fragment.activity,
                                fragment.getString(R.string.grant_write_settings_permission_denied),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Below API 23, or once access is granted, the first selected song is set as
                    // the ringtone at once.
                    MusicUtils.setRingtone(fragment.activity, fragment.selectedSongIds[0]);
                }
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 5:
                MusicUtils.playAll(fragment.activity, fragment.selectedSongIds, 0);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 10: {
                String description = null;
                int length = fragment.selectedSongIds.length;
                // For one song the message needs its title, so if the lookup fails no dialog is
                // shown and the action mode stays open. Only the several-song message gets the
                // warning appended.
                if (length == 1) {
                    if (fragment.loadTrackInfo(fragment.selectedSongIds[0]))
                        description = String.format(fragment.getString(R.string.delete_song_desc),
                                fragment.selectedTrackName);
                } else {
                    description = String.format(fragment.getString(R.string.delete_song_multiple_desc),
                            String.valueOf(length))
                            + fragment.getString(R.string.delete_multiple_warning);
                }
                if (description != null) {
                    DeleteConfirmDialog deleteFragment = DeleteConfirmDialog.newInstance(description);
                    deleteFragment.setTargetFragment(fragment, 0);
                    deleteFragment.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                }
                return true;
            }
            case 12:
                MusicUtils.enqueue(fragment.activity, fragment.selectedSongIds, 2);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 24:
                // The lookup fills the path, title, artist and album that getLyrics needs, and
                // onLyricsSearchDone reads them again later.
                if (fragment.loadTrackInfo(fragment.selectedSongIds[0]))
                    MusicUtils.getLyrics(fragment.activity, fragment, fragment.settings, fragment.mediaMonitor,
                            fragment.selectedTrackPath, fragment.selectedTrackName, fragment.selectedArtist,
                            fragment.selectedArtistId, fragment.selectedAlbum, fragment.selectedAlbumId);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 28:
                // The track fields loaded here are read again by onAttachmentChosen when the share
                // dialog reports the chosen attachment.
                if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                    ShareMusicDialog share = ShareMusicDialog.newInstance(fragment.selectedSongIds[0],
                            fragment.selectedTrackPath, fragment.selectedAlbumId, fragment.selectedAlbum,
                            fragment.selectedArtistId, fragment.selectedArtist);
                    share.setTargetFragment(fragment, 0);
                    share.show(fragment.activity.getSupportFragmentManager(), "ShareFragment");
                }
                return true;
            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                // A single song sends its id and file path. If the lookup fails, no editor is
                // opened, but the action mode is still finished.
                if (fragment.selectedSongIds.length == 1) {
                    if (fragment.loadTrackInfo(fragment.selectedSongIds[0])) {
                        intent.putExtra("trackid", fragment.selectedSongIds[0]);
                        intent.putExtra("trackpath", fragment.selectedTrackPath);
                        fragment.startActivityForResult(intent, 36);
                    }
                } else {
                    intent.putExtra("trackids", fragment.selectedSongIds);
                    fragment.startActivityForResult(intent, 36);
                }
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 37:
                if (fragment.loadTrackInfo(fragment.selectedSongIds[0]))
                    MusicUtils.searchMedia(fragment.activity, fragment.selectedTrackName, fragment.selectedAlbum,
                            fragment.selectedArtist);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 39:
                MusicUtils.shuffleAll(fragment.activity, fragment.selectedSongIds);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 55:
                // The details dialog takes only the song id, so no lookup is done first.
                SongDetailsDialog.newInstance(fragment.selectedSongIds[0])
                        .show(fragment.activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            case 72: {
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
                // Counts only songs that are still in MediaStore. For example, 3 selected with one
                // missing adds 2 and the toast says 2. Each lookup overwrites the selected*
                // fields, leaving the last found track in them.
                int added = 0;
                for (int i = 0; i < fragment.selectedSongPositions.length; i++) {
                    if (fragment.loadTrackInfo(fragment.selectedSongIds[i])) {
                        favorites.addEntry(-4, fragment.selectedTrackName, fragment.selectedSongIds[i],
                                fragment.selectedTrackPath, fragment.selectedAlbumId, fragment.selectedArtistId);
                        fragment.favoritesCallbacks.onDone();
                        added++;
                    }
                }
                // The toast is skipped when nothing was added.
                if (added > 0) {
                    String message = fragment.getResources().getQuantityString(R.plurals.Nsongstofavorites, added,
                            new Object[] {
                                added
                            });
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                }
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            }
            case 77:
                MusicUtils.enqueue(fragment.activity, fragment.selectedSongIds, 1);
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return true;
            default:
                if (fragment.actionMode != null)
                    fragment.actionMode.finish();
                return false;
        }
    }

    static void showArtistArtCleared(QueryListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.artistart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    final void updateSelectionTitle() {
        // The count comes from the adapter, not from the selected* arrays. actionMode must already
        // be started, since the title is set on it.
        int i = adapter.getSelectedCount();
        String s;
        if ("album".equals(multiModeType))
            s = getResources().getQuantityString(R.plurals.Nalbumsselected, i, new Object[] {
                Integer.valueOf(i)
            });
        else if ("artist".equals(multiModeType))
            s = getResources().getQuantityString(R.plurals.Nartistsselected, i, new Object[] {
                Integer.valueOf(i)
            });
        else
            s = getResources().getQuantityString(R.plurals.Nsongsselected, i, new Object[] {
                Integer.valueOf(i)
            });
        actionMode.setTitle(s);
    }

    static void showArtistArtSuccess(QueryListFragment fragment) {
        String message = fragment.getResources().getQuantityString(R.plurals.artistart_success, 1, new Object[] {
            1
        });
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * -1 in firstPosition means no position is known; the constructor starts both fields there. The
     * fallback is the static pair for the unfiltered list and the top for a search. Example: a new
     * instance with no saved state and no filter, where the static pair is 12 and -30, puts row 12
     * with its top 30 pixels above the list's top edge.
     */
    final void restoreScrollPosition() {
        if (firstPosition == -1) {
            if (scrollRestorable && filter == null) {
                firstPosition = scrollFirstPosition;
                firstOffset = scrollTopOffset;
            } else {
                firstPosition = 0;
                firstOffset = 0;
            }
        }
        listView.setSelectionFromTop(firstPosition, firstOffset);
    }

    final void updateEmptyView() {
        // With a filter the empty view shows the "no results" text for that filter and a spelling
        // hint. Without one it shows the empty-library text.
        if (filter != null) {
            String s = String.format(activity.getString(R.string.empty_results), new Object[] {
                filter
            });
            String s1 = activity.getString(R.string.empty_check_spelling);
            setEmptyState(iconProvider.getFlagIcon(), s, iconProvider.getEmptyTextColor(), s1,
                    iconProvider.getEmptySubtextColor());
        } else {
            String s2 = activity.getString(R.string.empty_music);
            String s3 = activity.getString(R.string.empty_transfer_music);
            setEmptyState(iconProvider.getFlagIcon(), s2, iconProvider.getEmptyTextColor(), s3,
                    iconProvider.getEmptySubtextColor());
        }
    }

    private long[] getAllTrackIds() {
        // Returns null when nothing is loaded or the cursor is empty, which lets play all and
        // shuffle all do nothing.
        if (cursor == null || cursor.getCount() <= 0)
            return null;
        // Uses the same track range as playSong. For example, with audio index 4 and 10 rows, the
        // result holds the ids from rows 5 to 9.
        int i = 1 + cursor.getAudioIndex();
        cursor.moveToPosition(i);
        long al[] = new long[-i + cursor.getCount()];
        int j = 0;
        do {
            al[j++] = cursor.getLong(0);
        } while (cursor.moveToNext());
        return al;
    }

    final boolean tryShowContent() {
        // Content is shown only once a refresh has been asked for, both default art drawables
        // exist and a cursor has arrived. Returns false while any of these is missing or a refresh
        // is already pending.
        if (!showContent || selectionPending || defaultArtistArt == null || defaultAlbumArt == null
                || cursor == null) {
            return false;
        } else {
            // The pending flag is set before posting, so repeated calls before the runnable runs
            // post only once.
            selectionPending = true;
            // Posting to the list view runs the refresh on the UI thread after work already queued
            // there.
            listView.post(new RefreshRunnable(this));
            return true;
        }
    }

    @Override
    public final void onSelected(int i) {
        // The codes are the choices of the artist artwork dialog. Those that open another screen
        // reuse the code as the request code, so onActivityResult can handle 29, 30, 31, 45 and
        // 75.
        switch (i) {
            case 19:
                Intent intent3 = new Intent();
                intent3.putExtra("artist", selectedArtist);
                intent3.putExtra("artistid", selectedArtistId);
                // The message carries the stored artist name and id for messageHandler to act on.
                Message message3 = messageHandler.obtainMessage(0x3caa);
                message3.obj = intent3;
                messageHandler.sendMessage(message3);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 75:
                Bundle bundle2 = new Bundle();
                bundle2.putString("artist", selectedArtist);
                bundle2.putLong("artistid", selectedArtistId);
                Intent intent2 = new Intent();
                intent2.setClass(activity, ArtCropperActivity.class);
                intent2.putExtras(bundle2);
                startActivityForResult(intent2, 75);
                if (actionMode != null)
                    actionMode.finish();
                break;

            // Runs the save task with the stored artist. Its callback gets the same name and id so
            // it can refer to that artist when the task completes.
            case 17:
                (new SaveArtistArtTask(activity, selectedArtistId, selectedArtist,
                        new TrackLoadCallback(this, selectedArtist,
                                selectedArtistId))).execute(new Void[0]);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 29:
                Bundle bundle1 = new Bundle();
                bundle1.putString("artist", selectedArtist);
                bundle1.putLong("artistid", selectedArtistId);
                Intent intent1 = new Intent();
                intent1.setClass(activity, ArtistArtPickerActivity.class);
                intent1.putExtras(bundle1);
                startActivityForResult(intent1, 29);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 30:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                // Opens a system chooser for any app that returns an image. A successful result is
                // saved by request code 30 in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)),
                        30);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 31:
                Bundle bundle = new Bundle();
                bundle.putString("artist", selectedArtist);
                bundle.putLong("artistid", selectedArtistId);
                // Requests 31 and 45 open the same picker with the same artist extras and differ
                // only in this source value.
                bundle.putInt("source", 0x3c3d);
                Intent intent4 = new Intent();
                intent4.setClass(activity, ArtPickerActivity.class);
                intent4.putExtras(bundle);
                startActivityForResult(intent4, 31);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 45:
                Bundle bundle3 = new Bundle();
                bundle3.putString("artist", selectedArtist);
                bundle3.putLong("artistid", selectedArtistId);
                bundle3.putInt("source", 0x8a5d);
                Intent intent5 = new Intent();
                intent5.setClass(activity, ArtPickerActivity.class);
                intent5.putExtras(bundle3);
                startActivityForResult(intent5, 45);
                if (actionMode != null)
                    actionMode.finish();
                break;
        }
    }

    @Override
    public final void onTrackSelected(int i, String s, long l) {
        // Album ids win over artist ids, and artist ids over song ids, when choosing what to act
        // on. The same order is used by onDeleteConfirmed, onNewPlaylistCreated and
        // onExistingPlaylistChosen.
        long al[];
        switch (i) {
            // Adds the selection to the playlist named s with id l.
            case 3:
                if (selectedAlbumIds != null)
                    al = MusicUtils.getTrackIdsForAlbums(activity,
                            selectedAlbumIds, null, null, sortOrder);
                else if (selectedArtistIds != null)
                    al = MusicUtils.getTrackIdsForArtists(activity,
                            selectedArtistIds, sortOrder);
                else
                    al = selectedSongIds;
                MusicUtils.addToPlaylist(activity, al, s, l);
                if (actionMode != null) {
                    actionMode.finish();
                    break;
                }
                break;

            // Enqueues the selection with mode 2, the same mode the enqueue menu item uses.
            case 12:
                if (selectedAlbumIds != null)
                    al = MusicUtils.getTrackIdsForAlbums(activity,
                            selectedAlbumIds, null, null, sortOrder);
                else if (selectedArtistIds != null)
                    al = MusicUtils.getTrackIdsForArtists(activity,
                            selectedArtistIds, sortOrder);
                else
                    al = selectedSongIds;
                MusicUtils.enqueue(activity, al, 2);
                if (actionMode != null) {
                    actionMode.finish();
                    break;
                }
                break;

            // The create-playlist dialog is added through a transaction rather than shown. With
            // this fragment as its target, onNewPlaylistCreated receives the new id.
            case 4:
                CreatePlaylistDialog2 createplaylistdialog =
                        CreatePlaylistDialog2.newInstance();
                createplaylistdialog.setTargetFragment(this, 0);
                activity.getSupportFragmentManager().beginTransaction()
                        .add(createplaylistdialog, "CreatePlaylistFragment").commit();
                break;
        }
    }

    public final void onCursorLoaded(Cursor cursor1) {
        // A cursor that arrives before onActivityCreated creates the adapter is ignored.
        if (adapter == null)
            return;
        // The loader must deliver a HeaderCursor, or this cast throws ClassCastException.
        cursor = (HeaderCursor) cursor1;
        // The preloader gets the cursor before the adapter does.
        artPreloader.loadCursor(cursor1);
        adapter.swapCursor(cursor1);
        // Only the unfiltered list's cursor count is stored in the settings.
        if (scrollRestorable && filter == null && cursor1 != null) {
            settings.setNumSearches(cursor.getCursorCount());
        }
        int j;
        if (cursor1 == null)
            j = 0;
        else
            j = cursor1.getCount();
        // The host is told which filter the new data belongs to; filter is null for the main list.
        callbacks.onItem(this, filter);
        // If no refresh is posted because one is already pending or the adapter was attached
        // directly, the scroll position is put back at once.
        if (!tryShowContent() && selectionPending)
            restoreScrollPosition();
        // The flag is cleared before playing, so a later reload of the same fragment does not
        // start playback again.
        if (playAll) {
            playAll = false;
            long[] ids = getAllTrackIds();
            if (ids != null)
                MusicUtils.playAll(activity, ids, 0);
        }
        cursorLoaded = true;
    }

    @Override
    public final void setFilter(String s) {
        // Normalising empty text to null makes a cleared search box count as the unfiltered list.
        if (TextUtils.isEmpty(s))
            s = null;
        // Nothing happens when the new filter equals the current one, null included.
        if ((filter != null || s != null) && (filter == null || !filter.equals(s))) {
            // Starting a search saves the main list's position and starts at the top. Changing
            // from one search to another also starts at the top.
            if (filter == null || s != null) {
                if (filter == null && s != null)
                    saveScrollPosition(true);
                firstPosition = 0;
                firstOffset = 0;
            } else {
                firstPosition = savedFirstPosition;
                firstOffset = savedFirstOffset;
            }
            filter = s;
            updateEmptyView();
            // The loader restarts with the new filter; onCursorLoaded then applies firstPosition
            // and firstOffset.
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public final String[] getTitles() {
        // The second title is always null. The first is the search label until a cursor arrives,
        // then the filter text when there is one.
        String as[] = new String[2];
        if (cursor == null) {
            as[0] = getString(R.string.search_menu);
            as[1] = null;
            return as;
        }
        String s1;
        if (filter == null)
            s1 = getString(R.string.search_menu);
        else
            s1 = filter;
        as[0] = s1;
        as[1] = null;
        return as;
    }

    @Override
    public final int getTitleResId() {
        return R.string.search_music;
    }


    @Override
    public final void refresh() {
        // Marks content as wanted and shows it at once if the cursor and both default art
        // drawables are already there.
        showContent = true;
        tryShowContent();
    }

    @Override
    public final void playTracks(int queuePosition, long id, long albumId, long artistId, String artistName) {
        // Rows are redrawn only when the queue position or one of the playing ids changes. A new
        // artist name alone does not trigger a redraw.
        if (queuePosition != this.queuePosition || id != nowPlayingTrackId || albumId != nowPlayingAlbumId
                || artistId != nowPlayingArtistId) {
            this.queuePosition = queuePosition;
            nowPlayingTrackId = id;
            nowPlayingAlbumId = albumId;
            nowPlayingArtistId = artistId;
            nowPlayingArtistName = artistName;
            // invalidateViews makes the ListView redraw every visible row.
            if (listView != null)
                listView.invalidateViews();
        }
    }

    @Override
    public final void onAlbumArtAction(int i) {
        // The codes are the choices of the album artwork dialog. Those that open a screen reuse
        // the code as the request code, which onActivityResult handles for 32, 33, 34, 35 and 73.
        switch (i) {
            // Looks up art for the stored album and artist, with the three null arguments passed
            // as is. The callback is given the album id.
            case 13:
                (new AlbumArtFetchTask2(activity, selectedAlbumArtist,
                        selectedAlbum, null, null, null, selectedAlbumId,
                        new BooleanResultCallback(this, Long.valueOf(selectedAlbumId)))).execute(new Void[0]);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 73:
                Bundle bundle3 = new Bundle();
                bundle3.putString("album", selectedAlbum);
                bundle3.putString("artist", selectedAlbumArtist);
                bundle3.putLong("albumid", selectedAlbumId);
                Intent intent3 = new Intent();
                intent3.setClass(activity, ArtCropperActivity.class);
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, 73);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 14:
                Intent intent2 = new Intent();
                intent2.putExtra("albumid", selectedAlbumId);
                // The message carries only the album id.
                Message message1 = messageHandler.obtainMessage(0x3ca7);
                message1.obj = intent2;
                messageHandler.sendMessage(message1);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 32:
                Bundle bundle2 = new Bundle();
                bundle2.putString("album", selectedAlbum);
                bundle2.putString("artist", selectedAlbumArtist);
                bundle2.putLong("albumid", selectedAlbumId);
                Intent intent1 = new Intent();
                intent1.setClass(activity, AlbumArtPickerActivity.class);
                intent1.putExtras(bundle2);
                startActivityForResult(intent1, 32);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 33:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)),
                        33);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 34:
                Bundle bundle = new Bundle();
                bundle.putString("album", selectedAlbum);
                bundle.putLong("albumid", selectedAlbumId);
                // Requests 34 and 35 open the same picker for the stored album and differ only in
                // this source value.
                bundle.putInt("source", 0x3c3d);
                Intent intent4 = new Intent();
                intent4.setClass(activity, ArtPickerActivity.class);
                intent4.putExtras(bundle);
                startActivityForResult(intent4, 34);
                if (actionMode != null)
                    actionMode.finish();
                break;

            case 35:
                Bundle bundle1 = new Bundle();
                bundle1.putString("album", selectedAlbum);
                bundle1.putLong("albumid", selectedAlbumId);
                bundle1.putInt("source", 0x634d);
                Intent intent5 = new Intent();
                intent5.setClass(activity, ArtPickerActivity.class);
                intent5.putExtras(bundle1);
                startActivityForResult(intent5, 35);
                if (actionMode != null)
                    actionMode.finish();
                break;
        }
    }

    @Override
    public final void onPermissionGranted() {
        // Request code 2 leads to onActivityResult, which sets the ringtone only if write access
        // has now been granted.
        startActivityForResult(new Intent("android.settings.action.MANAGE_WRITE_SETTINGS"), 2);
    }

    @Override
    public final void onAttachmentChosen(int i) {
        ShareFragment sharefragment = null;
        // i is the ShareAttachmentType constant of the chosen attachment.
        switch (i) {
            case ShareAttachmentType.ARTIST:
                sharefragment =
                        ShareFragment.newArtistInstance(selectedTrackName, selectedArtistId,
                        selectedArtist);
                break;

            case ShareAttachmentType.ALBUM:
                sharefragment =
                        ShareFragment.newAlbumInstance(selectedTrackPath, selectedTrackName,
                                selectedAlbumId, selectedAlbum, selectedArtist);
                break;

            case ShareAttachmentType.AUDIO:
                sharefragment =
                        ShareFragment.newSongByIdInstance(selectedSongIds[0], selectedTrackName, selectedArtist);
                break;

            case ShareAttachmentType.NONE:
                sharefragment =
                        ShareFragment.newSongInstance(selectedTrackName, selectedArtist);
                break;

            default:
                break;
        }
        // At most one share worker is kept. An existing one is removed and the new one added in a
        // single transaction under the same tag.
        ShareFragment sharefragment1 =
                (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareWorker");
        if (sharefragment1 != null) {
            FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.remove(sharefragment1);
            fragmenttransaction.add(sharefragment, "ShareWorker");
            fragmenttransaction.commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(sharefragment, "ShareWorker").commit();
        }
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void onDeleteConfirmed() {
        long al[];
        // Deleting albums or artists expands them into their track ids first, so the delete worker
        // always gets track ids.
        if (selectedAlbumIds != null)
            al = MusicUtils.getTrackIdsForAlbums(activity, selectedAlbumIds,
                    null, null, sortOrder);
        else if (selectedArtistIds != null)
            al = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortOrder);
        else
            al = selectedSongIds;
        // Works like the share worker: an existing "DeleteItemsWorker" is replaced in one
        // transaction, otherwise the new worker is simply added.
        DeleteItemsFragment deleteitemsfragment =
                (DeleteItemsFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (deleteitemsfragment != null) {
            DeleteItemsFragment deleteitemsfragment1 = DeleteItemsFragment.newInstance(al);
            FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.remove(deleteitemsfragment);
            fragmenttransaction.add(deleteitemsfragment1, "DeleteItemsWorker");
            fragmenttransaction.commit();
        } else {
            DeleteItemsFragment deleteitemsfragment2 = DeleteItemsFragment.newInstance(al);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(deleteitemsfragment2, "DeleteItemsWorker").commit();
        }
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void onNewPlaylistCreated(long l) {
        long al[];
        if (selectedAlbumIds != null)
            al = MusicUtils.getTrackIdsForAlbums(activity, selectedAlbumIds,
                    null, null, sortOrder);
        else if (selectedArtistIds != null)
            al = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortOrder);
        else
            al = selectedSongIds;
        // Adds the resolved tracks to the playlist that was just created.
        MusicUtils.addToPlaylist(activity, al, l);
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void onLyricsSearchDone() {
        // Reads the track fields that loadTrackInfo filled before the lyrics search began, and
        // passes false as the last argument.
        MusicUtils.searchLyrics(activity, settings, mediaMonitor, selectedTrackName,
                selectedArtist, selectedAlbum, false);
    }

    @Override
    public final void onExistingPlaylistChosen(String s, long l) {
        long al[];
        if (selectedAlbumIds != null)
            al = MusicUtils.getTrackIdsForAlbums(activity, selectedAlbumIds,
                    null, null, sortOrder);
        else if (selectedArtistIds != null)
            al = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortOrder);
        else
            al = selectedSongIds;
        MusicUtils.addToPlaylist(activity, al, l);
        // Unlike onNewPlaylistCreated, the host is also told the chosen playlist's name and id.
        callbacks.onDuration(s, l);
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public final void onAttach(Context context) {
        // The host must implement all three listener interfaces, or these casts throw
        // ClassCastException.
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        callbacks = (MusicPlaybackListener) context;
        queryCallbacks = (PlaybackCallback) context;
        favoritesCallbacks = (MediaChangeListener) context;
        // Created here because onAttach runs before onCreate, and refreshSettings in onCreate
        // already reads these settings.
        settings = PlayerProSettings.forContext(activity, true);
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Listens for the local art update and clear broadcasts. The receiver is unregistered in
        // onDestroyView, which pairs each view with one registration.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.lorvirel.playerprp.albumartupdate");
        intentfilter.addAction("com.lorvirel.playerprp.albumartclear");
        intentfilter.addAction("com.lorvirel.playerprp.artistartupdate");
        intentfilter.addAction("com.lorvirel.playerprp.artistartclear");
        LocalBroadcastManager.getInstance(activity).registerReceiver(artUpdateReceiver, intentfilter);
        // The skin holder comes from the host. onCreateOptionsMenu fetches it again before using
        // its icons.
        iconProvider = ((HolderSource) activity).getHolder();
        cursorLoaded = false;
        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        // Fast scrolling is on, and from API 16 the normal scroll bar is turned off.
        listView.setFastScrollEnabled(true);
        if (Build.VERSION.SDK_INT >= 16)
            listView.setVerticalScrollBarEnabled(false);
        lastScrollState = -1;
        listView.setOnScrollListener(scrollListener);
        // The check keeps a second preload task from starting when the view is recreated.
        if (preloadTask == null) {
            preloadTask = new BitmapLoadTask(this, (byte) 0);
            preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // A new adapter with empty column arrays is made unless a refresh is already pending for
        // shown content.
        if (!showContent || !selectionPending) {
            String as[] = new String[0];
            int ai[] = new int[0];
            adapter = new TrackListAdapter(this, as, ai);
            // Without a progress state the adapter is attached and the list shown at once.
            // Otherwise the list stays hidden until refresh and tryShowContent run.
            if (!showProgress) {
                showContent = true;
                selectionPending = true;
                setAdapter(adapter);
                setListShown(true);
            } else {
                setListShown(false);
            }
        }
        // initLoader reuses an existing loader with id 0 and its data. restartLoader throws that
        // away and queries again.
        if (!contentStale)
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        else
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        // Restores a selection saved in onSaveInstanceState: the action mode is started again and
        // the saved positions and ids are marked in the adapter.
        if (bundle != null && bundle.getBoolean("multimode", false)) {
            multiModeType = bundle.getString("mimeactionmode");
            actionMode = activity.startSupportActionMode(actionModeCallback);
            int ai1[] = bundle.getIntArray("pos");
            long al[] = bundle.getLongArray("ids");
            adapter.toggleItems(ai1, al);
            // Invalidating makes the action mode rebuild its menu for the restored selection
            // before the title is set.
            actionMode.invalidate();
            updateSelectionTitle();
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                break;

            // Results from the artist art pickers. The art is reloaded through messageHandler only
            // when the result is OK and the screen set "success" to true.
            case 29:
            case 31:
            case 45:
            case 75:
                // The picker must also report "success" before the art is reloaded.
                if (resultCode == Activity.RESULT_OK)
                    if (data.getBooleanExtra("success", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("artist", selectedArtist);
                        intent.putExtra("artistid", selectedArtistId);
                        Message message1 = messageHandler.obtainMessage(0x3cab);
                        message1.obj = intent;
                        messageHandler.sendMessage(message1);
                    }
                return;

            // The same rule for the album art pickers; the message carries only the stored album
            // id.
            case 32:
            case 34:
            case 35:
            case 73:
                if (resultCode == Activity.RESULT_OK)
                    if (data.getBooleanExtra("success", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("albumid", selectedAlbumId);
                        Message message2 = messageHandler.obtainMessage(0x3ca8);
                        message2.obj = intent;
                        messageHandler.sendMessage(message2);
                    }
                return;

            case 33:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result for album art shows a modal, indeterminate,
                    // non-cancelable progress dialog, then saves the picked image for the stored
                    // album. onDestroy dismisses the dialog if it is still showing.
                    progressDialog = ProgressDialog.show(activity, "",
                            getString(R.string.dialog_saving_album_art), true, false);
                    (new SaveArtworkTask2(activity, null, selectedAlbum, selectedAlbumId, data.getData(),
                            new AlbumSelectedCallback(this, selectedAlbumId))).execute(new Void[0]);
                }
                return;

            // The same flow as request 33, but for artist art, with a different progress message
            // and save task.
            case 30:
                if (resultCode == Activity.RESULT_OK) {
                    progressDialog = ProgressDialog.show(activity, "",
                            getString(R.string.dialog_saving_pic), true, false);
                    (new SaveArtworkTask(activity, selectedArtistId, selectedArtist, data.getData(),
                            new ArtistSelectedCallback(this, selectedArtistId, selectedArtist))).execute(new Void[0]);
                }
                return;

            // Results from the tag editor, started with request code 36 by all three action
            // handlers.
            case 36:
                if (resultCode == Activity.RESULT_OK)
                    MusicUtils.showEditResult(activity, data, true);
                return;

            // Comes back from the write-settings screen. If access was still not granted, nothing
            // happens.
            case 2:
                if (Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(activity))
                    MusicUtils.setRingtone(activity, selectedSongIds[0]);
                return;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must not be null, which newInstance ensures. Its filter and playall
        // values are replaced by the saved state when there is one.
        Bundle bundle1 = getArguments();
        showProgress = bundle1.getBoolean("showprogress", true);
        filter = bundle1.getString("filter");
        playAll = bundle1.getBoolean("playall", false);
        if (bundle != null) {
            savedFirstPosition = bundle.getInt("lastlistposcoursebf");
            savedFirstOffset = bundle.getInt("lastlistposfinebf");
            firstPosition = bundle.getInt("lastlistposcoursecur");
            firstOffset = bundle.getInt("lastlistposfinecur");
            selectedAlbumId = bundle.getLong("selectedalbumid");
            selectedAlbum = bundle.getString("selectedalbum");
            selectedAlbumArtist = bundle.getString("selectedalbumartist");
            selectedAlbumPositions = bundle.getIntArray("selectedalbumpos");
            selectedAlbumIds = bundle.getLongArray("selectedalbumids");
            selectedArtistId = bundle.getLong("selectedartistid");
            selectedArtist = bundle.getString("selectedartist");
            selectedArtistPositions = bundle.getIntArray("selectedartistpos");
            selectedArtistIds = bundle.getLongArray("selectedartistids");
            selectedSongPositions = bundle.getIntArray("selectedsongpos");
            selectedSongIds = bundle.getLongArray("selectedsongids");
            selectedTrackName = bundle.getString("selectedtrackname");
            selectedTrackPath = bundle.getString("selectedtrackpath");
            // The saved filter wins over the argument, so a recreated fragment keeps the search
            // the user last entered.
            filter = bundle.getString("filter");
            showContent = bundle.getBoolean("showcontent", false);
            contentStale = bundle.getBoolean("contentStale", false);
            playAll = bundle.getBoolean("playall", false);
        }
        // Set on every creation, so the static scroll pair is in use whenever no filter is active.
        scrollRestorable = true;
        artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        refreshSettings();
        // Taken after refreshSettings, so onResume calls refreshSettings again only if the
        // settings instance count changes later.
        configVersion = PlayerProSettings.getInstanceCount();
        mediaMonitor = new com.e.a.b(activity);
        loadState = 0;
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        intentfilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentfilter.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
        // Registered on the activity itself and unregistered in onDestroy, so the receiver lives
        // as long as the fragment.
        activity.registerReceiver(mediaReceiver, intentfilter);
        setHasOptionsMenu(true);
    }

    private void refreshSettings() {
        // Called from onCreate and from onResume when the settings instance count has changed.
        albumAction = settings.getAlbumClickAction();
        artistAction = settings.getArtistClickAction();
        songAction = settings.getSongClickAction();
        albumArtEnabled = settings.isArtistBrowserAutoArtDownload();
        artistArtEnabled = settings.isArtistBrowserAutoArtDownloadWifiOnly();
        // The preloader is made and started on the first call. Later calls only update its two
        // fetch flags, so no second preloader thread is started.
        if (artPreloader == null) {
            artPreloader = new ArtworkPrefetcher(activity, "album/artist art preloader",
                    artSize, albumArtEnabled, artistArtEnabled);
            artPreloader.start();
        } else {
            artPreloader.setFetchArtistArt(albumArtEnabled);
            artPreloader.setFetchArtistArtOnline(artistArtEnabled);
        }
        // The music folder setting becomes the sortOrder passed to track lookups.
        if (settings.isMusicFolderActivation())
            sortOrder = settings.getMusicFolder();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        iconProvider = ((HolderSource) activity).getHolder();
        // Both entries are in group 2 with orders 202 and 203 and never appear in the action bar.
        // Their ids are handled in onOptionsItemSelected.
        menu.add(2, 49, 202, R.string.play_all).setIcon(iconProvider.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, R.string.shuffle_all).setIcon(iconProvider.getShuffleAllIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            default:
                break;

            // Shuffle all and play all use every track in the results and report the item as
            // handled even when there are none.
            case 9:
                long al1[] = getAllTrackIds();
                if (al1 != null)
                    MusicUtils.shuffleAll(activity, al1);
                return true;

            case 49:
                long al[] = getAllTrackIds();
                if (al != null)
                    MusicUtils.playAll(activity, al, 0);
                return true;

            // Starts selection mode with nothing selected. The title is set right after, so it
            // reads zero.
            case 70:
                actionMode = activity.startSupportActionMode(actionModeCallback);
                updateSelectionTitle();
                return true;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        // Removes the receiver registered in onCreate.
        activity.unregisterReceiver(mediaReceiver);
        if (preloadTask != null)
            preloadTask.cancel(false);
        mediaMonitor.e();
        // Dismissing a progress dialog still showing keeps it from outliving the activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (artPreloader != null)
            artPreloader.stop();
        // Ends a selection still open, so its callback does not outlive the fragment.
        if (actionMode != null)
            actionMode.finish();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(artUpdateReceiver);
        // Passing null removes every pending message and callback, so queued art updates never
        // reach a destroyed view.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Passing false updates the current and static scroll positions but leaves the saved pair
        // used by setFilter as it is.
        saveScrollPosition(false);
        // The preloader is paused while the fragment is not in the foreground and resumed in
        // onResume.
        artPreloader.setPaused(true);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!mediaMonitor.a())
            mediaMonitor.d();
        // Compares the old and new instance counts; for example, 3 before and 4 now reloads the
        // click actions and art flags.
        int i = configVersion;
        configVersion = PlayerProSettings.getInstanceCount();
        if (i != configVersion)
            refreshSettings();
        artPreloader.setPaused(false);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys match what onCreate reads back. The selection-mode keys are read in
        // onActivityCreated instead.
        bundle.putInt("lastlistposcoursebf", savedFirstPosition);
        bundle.putInt("lastlistposfinebf", savedFirstOffset);
        bundle.putInt("lastlistposcoursecur", firstPosition);
        bundle.putInt("lastlistposfinecur", firstOffset);
        bundle.putLong("selectedalbumid", selectedAlbumId);
        bundle.putString("selectedalbum", selectedAlbum);
        bundle.putString("selectedalbumartist", selectedAlbumArtist);
        bundle.putIntArray("selectedalbumpos", selectedAlbumPositions);
        bundle.putLongArray("selectedalbumids", selectedAlbumIds);
        bundle.putLong("selectedartistid", selectedArtistId);
        bundle.putString("selectedartist", selectedArtist);
        bundle.putIntArray("selectedartistpos", selectedArtistPositions);
        bundle.putLongArray("selectedartistids", selectedArtistIds);
        bundle.putIntArray("selectedsongpos", selectedSongPositions);
        bundle.putLongArray("selectedsongids", selectedSongIds);
        bundle.putString("selectedtrackname", selectedTrackName);
        bundle.putString("selectedtrackpath", selectedTrackPath);
        // The selection-mode state is stored only when the adapter exists. Without it,
        // onActivityCreated finds no "multimode" and does not restart the action mode.
        if (adapter != null) {
            bundle.putBoolean("multimode", adapter.isInSelectionMode());
            bundle.putLongArray("ids", adapter.getSelectedIds());
            bundle.putIntArray("pos", adapter.getSelectedPositions());
            bundle.putString("mimeactionmode", multiModeType);
        }
        bundle.putString("filter", filter);
        bundle.putBoolean("showcontent", showContent);
        bundle.putBoolean("contentStale", contentStale);
        bundle.putBoolean("playall", playAll);
        super.onSaveInstanceState(bundle);
    }
}
