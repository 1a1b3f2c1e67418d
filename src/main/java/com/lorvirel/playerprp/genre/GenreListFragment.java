/*
 * Shows the device's music genres in a list fed by a cursor passed to applyCursor, and runs
 * playback, playlist, favorites, tag editing, deletion and genre-art actions on the genres the
 * user selects. onAttach takes the host activity, onCreate restores saved state and registers a
 * media receiver, and onActivityCreated sets up the ListView, starts the default-art task and
 * starts or restarts loader 0. Helper objects created in the field initialisers share this
 * fragment's package-private fields: they fill selectedIds, selectedPositions, selectedGenreId and
 * selectedGenreName, which handleActionItem and the dialog callbacks later read. Scroll position
 * is kept in a current pair, a pair saved before filtering began, and a static pair shared by
 * every instance.
 */
package com.lorvirel.playerprp.genre;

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
import android.support.v4.app.FragmentManager;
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

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MediaActionListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtworkCacheTask;
import com.lorvirel.playerprp.artwork.ArtworkSaveTask;
import com.lorvirel.playerprp.artwork.GenreArtCache;
import com.lorvirel.playerprp.artwork.GenreArtPreloadTask;

import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.GenreArtListener;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.GenreArtDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GenreListFragment extends ProgressListFragment implements BrowseFragment,
        TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener, GenreArtListener
{
    /**
     * Host activity cast in onAttach; it receives browse requests, favorites notifications,
     * playlist notifications and the filter reported after each new cursor.
     */
    MediaActionListener callbacks;
    AppCompatActivity activity;
    ListView list;
    private GenreArtPreloadTask artLoadTask;
    private DefaultArtTask genreLoadTask;
    Cursor cursor;
    GenreListAdapter adapter;
    ActionMode actionMode;
    SkinHelper iconFactory;
    /**
     * Cursor rows of the selected genres, read in step with selectedIds: the favorites action
     * pairs selectedPositions[i] with selectedIds[i], so both arrays must have the same length and
     * order.
     */
    int[] selectedPositions;
    String filter;
    long[] selectedIds;
    long selectedGenreId;
    String selectedGenreName;
    String sourceAction;
    String trackFilter;
    boolean contentLoaded;
    /**
     * Snapshot of the now-playing state; playTracks compares against it to decide whether the
     * visible rows must be redrawn.
     */
    private int queuePosition;
    private long nowPlayingTrackId;
    private long nowPlayingAlbumId;
    private long nowPlayingArtistId;
    private String trackPath;
    int artSize;
    Drawable defaultArt;
    boolean autoDownloadArt;
    boolean autoDownloadArtWifiOnly;
    /**
     * Position captured when a filter is first applied, so it can be restored when the filter is
     * cleared. The course value is a row index and the fine value is that row's pixel offset from
     * the top.
     */
    private int savedCoursePos;
    private int savedFinePos;
    /**
     * Current row and pixel offset; -1 means nothing has been captured yet, which
     * restoreScrollPosition treats as a special case.
     */
    private int curCoursePos = -1;
    private int curFinePos = -1;
    /**
     * Static, so every instance of this fragment shares it. It is written only while no filter is
     * active.
     */
    private static int savedListPos;
    private static int savedListTop;
    private boolean showContent;
    ProgressDialog progressDialog;
    boolean artLoading;
    /**
     * Saved across recreation; when set, onActivityCreated restarts loader 0 instead of reusing
     * its previous result.
     */
    boolean contentStale;
    /**
     * Set to true in onCreate and never cleared in this class, so from then on it only gates the
     * static-position logic together with filter and list.
     */
    private boolean restoringState;
    PlayerProSettings settings;
    /**
     * Snapshot of PlayerProSettings.getInstanceCount(); onResume reloads settings only when the
     * count has moved.
     */
    private int settingsVersion;
    /**
     * Created in onCreate as a ConcurrentHashMap and handed to the background art preload task, so
     * it can be written from another thread while the UI reads it.
     */
    Map artCache;
    private final BroadcastReceiver artReceiver = new ArtUpdateReceiver(this);
    /**
     * Receives what=16427 and what=16428 messages whose obj is an Intent carrying the genre name
     * and id. Pending messages are dropped in onDestroyView.
     */
    Handler handler = new ArtMessageHandler(this);
    private final AdapterView.OnItemClickListener itemClickListener = new GenreItemClickListener(this);
    final ActionMode.Callback actionModeCallback = new GenreActionModeCallback(this);
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new GenreItemLongClickListener(this);
    private final AbsListView.OnScrollListener scrollListener = new GenreScrollListener(this);
    final LoaderManager.LoaderCallbacks loaderCallbacks = new GenreLoaderCallbacks(this);
    private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

    /**
     * Moves the shared cursor as a side effect, so any caller that iterates the cursor must not
     * rely on its position afterwards. With a null cursor the previous selection is kept.
     */
    void selectGenreAt(int position) {
        if (cursor != null) {
            cursor.moveToPosition(position);
            selectedGenreId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            selectedGenreName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
    }

    /**
     * Rebuilds the contextual menu from scratch each time. Ids 1, 5, 10, 12, 27, 36, 39, 42, 72
     * and 77 match the cases in handleActionItem. The play, enqueue, play-next and browse items
     * are left out when they equal the configured genre click action; for example, with
     * sourceAction "enqueue" item 12 is absent. Browse and manage-art appear only for a single
     * selection. Show-as-action value 1 is SHOW_AS_ACTION_IF_ROOM.
     */
    void prepareActionMenu(Menu menu, boolean singleSelection, boolean hideArtOption) {
        menu.clear();
        if (!"play".equals(sourceAction)) {
            menu.add(0, 5, 0, R.string.play_selection).setIcon(iconFactory.getPlayIcon()).setShowAsAction(1);
        }
        if (!"enqueue".equals(sourceAction)) {
            menu.add(0, 12, 0, R.string.enqueue).setIcon(iconFactory.getEnqueueIcon()).setShowAsAction(1);
        }
        if (!"play_next".equals(sourceAction)) {
            menu.add(0, 77, 0, R.string.play_selection_next).setIcon(iconFactory.getPlayNextIcon()).setShowAsAction(1);
        }
        menu.add(0, 39, 0, R.string.shuffle).setIcon(iconFactory.getShuffleIcon()).setShowAsAction(1);
        if (singleSelection && !"browse_tracks".equals(sourceAction)) {
            menu.add(0, 27, 0, R.string.browse).setIcon(iconFactory.getBrowseTracksIcon()).setShowAsAction(1);
        }
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(iconFactory.getAddPlaylistIcon()).setShowAsAction(1);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(iconFactory.getFavIcon()).setShowAsAction(1);
        if (singleSelection && !hideArtOption) {
            menu.add(0, 42, 0, R.string.manage_genre_art).setIcon(iconFactory.getManageArtworkIcon()).setShowAsAction(1);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(iconFactory.getEditIcon()).setShowAsAction(1);
        menu.add(0, 10, 0, R.string.delete_item).setIcon(iconFactory.getDeleteActionIcon()).setShowAsAction(1);
    }

    /**
     * The adapter owns the selection state and returns the new state. The row is restyled only
     * when it carries a ViewHolder tag; otherwise only the adapter changes.
     */
    void toggleItemSelection(View view, int position, long id) {
        boolean selected = adapter.toggleSelection(position, id);
        ViewHolder holder = (ViewHolder) view.getTag();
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
     * Only rows currently attached to the ListView are scanned, so an off-screen genre gets no new
     * task here. The first row whose holder has this genre id has its running art task cancelled
     * and a fresh ArtLoadTask started on the thread pool, and the loop then stops.
     */
    void reloadGenreArt(String genreName, long genreId) {
        if (adapter != null) {
            callbacks.removeTrack(genreId);
            int num = list.getChildCount();
            for (int i = 0; i < num; i++) {
                ViewHolder holder = (ViewHolder) list.getChildAt(i).getTag();
                if (holder != null && holder.genreId == genreId) {
                    if (holder.artTask != null) {
                        holder.artTask.cancel(false);
                    }
                    // The task gets the application context rather than the activity.
                    holder.artTask = new ArtLoadTask(activity.getApplicationContext(), genreId, genreName,
                            artSize, holder);
                    try {
                        holder.artTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                        Log.e("GenreListFragment", "Failed to execute LoadGenreArtTask: ", e);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Pass true on the first call from onCreate, so the loader is not restarted before
     * onActivityCreated creates it.
     */
    private void reloadSettings(boolean initialLoad) {

        sourceAction = settings.getGenreClickAction();
        autoDownloadArt = settings.isGenreBrowserAutoArtDownload();
        autoDownloadArtWifiOnly = settings.isGenreBrowserAutoArtDownloadWifiOnly();

        String oldTrackFilter = trackFilter;
        // When music-folder activation is off, the filter is null and genre-to-track lookups are
        // not limited to a folder.
        if (settings.isMusicFolderActivation()) {
            trackFilter = settings.getMusicFolder();
        } else {
            trackFilter = null;
        }
        // Only a change in the track filter restarts loader 0. For example, "/music" to null
        // restarts it, null to "/music" restarts it, and null to null does not. A change of click
        // action or art-download flags alone does not reload.
        if (!initialLoad && ((oldTrackFilter != null && !oldTrackFilter.equals(trackFilter)) ||
                (oldTrackFilter == null && trackFilter != null))) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    /**
     * Every playback or edit action expands the selected genre ids into track ids through
     * getTrackIdsForGenres with trackFilter, so a music-folder restriction also applies here.
     * Cases 1, 10 and 42 only open a dialog and keep the action mode open, so the dialog's
     * callback can still read the selection and finish the mode itself.
     */
    boolean handleActionItem(int itemId) {
        switch (itemId) {
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
                // Targeting this fragment lets the dialog deliver its choice through this class's
                // listener methods.
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "AddToPlaylistDialog");
                return true;
            }
            case 5: {
                long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                MusicUtils.playAll(activity, trackIds, 0);
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
            case 10: {
                int length = selectedIds.length;
                // One genre gives a message naming selectedGenreName; three genres give the
                // Ngenresdelete_desc plural for quantity 3. The warning string is appended in both
                // cases.
                String message = (length == 1
                        ? String.format(getString(R.string.delete_genre_desc), selectedGenreName)
                        : getResources().getQuantityString(R.plurals.Ngenresdelete_desc, length, length))
                        + getString(R.string.delete_multiple_warning);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(message);
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }
            case 12: {
                long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                // Differs from case 77 only in the mode argument given to MusicUtils.enqueue (2
                // here, 1 there).
                MusicUtils.enqueue(activity, trackIds, 2);
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
            case 27:
                // Browsing uses only selectedGenreId and selectedGenreName, which is why the menu
                // offers this item only for a single selection.
                callbacks.playTrack("browse_tracks", selectedGenreId, selectedGenreName, true);
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            case 36: {
                Intent intent = new Intent();
                intent.setClass(activity, EditActivity.class);
                long[] trackIds;
                // A single genre also sends its name and id so the editor can treat the tracks as
                // one genre. Several genres send only the merged track ids. The result comes back
                // in onActivityResult under request 36.
                if (selectedIds.length == 1) {
                    intent.putExtra("trackgenre", selectedGenreName);
                    intent.putExtra("genreid", selectedGenreId);
                    trackIds = MusicUtils.getTrackIdsForGenre(activity, selectedGenreId, trackFilter);
                } else {
                    trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                }
                intent.putExtra("trackids", trackIds);
                startActivityForResult(intent, 36);
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
            case 39: {
                long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                MusicUtils.shuffleAll(activity, trackIds);
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
            case 42: {
                GenreArtDialog dialog = GenreArtDialog.newInstance(
                        GenreArtCache.hasGenreArt(selectedGenreName));
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "GenreArtDialog");
                return true;
            }
            case 72: {
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(activity);
                // Each selected row is revisited in the current cursor to read its name, so
                // positions saved against an older cursor may point at different rows.
                // callbacks.onDone runs once per added entry, not once per batch.
                for (int i = 0; i < selectedPositions.length; i++) {
                    cursor.moveToPosition(selectedPositions[i]);
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    favorites.addEntry(FavoriteItem.TYPE_GENRE, name, selectedIds[i], name, -1L, -1L);
                    callbacks.onDone();
                }
                String message = getResources().getQuantityString(R.plurals.Ngenrestofavorites,
                        selectedPositions.length, selectedPositions.length);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
            case 77: {
                long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                MusicUtils.enqueue(activity, trackIds, 1);
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }
            default:
                // Unknown ids still close the action mode but return false so the caller can
                // handle the item.
                if (actionMode != null) {
                    actionMode.finish();
                }
                return false;
        }
    }

    /**
     * When the static position applies (state restored, no filter, list present), it is refreshed
     * from the list and copied into the current pair. Otherwise the current pair is read straight
     * from the list. With no child views the pixel offset keeps its old value. Pass true to also
     * copy the result into the saved pair that setFilter restores from.
     */
    private void saveScrollPosition(boolean forInstanceState) {
        boolean saveListPositions = restoringState && filter == null && list != null;
        if (saveListPositions) {
            savedListPos = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            if (v != null) {
                savedListTop = v.getTop();
            }
        }
        if (saveListPositions) {
            curCoursePos = savedListPos;
            curFinePos = savedListTop;
        } else if (list != null) {
            curCoursePos = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            if (v != null) {
                curFinePos = v.getTop();
            }
        }
        
        if (forInstanceState) {
            savedCoursePos = curCoursePos;
            savedFinePos = curFinePos;
        }
    }
    
    /**
     * Arguments start empty; all state comes from the saved-instance bundle.
     */
    public static GenreListFragment newInstance() {
        GenreListFragment f = new GenreListFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    void showArtClearedToast() {
        Toast.makeText(activity, getResources().getString(R.string.genreart_cleared), Toast.LENGTH_SHORT).show();
    }

    void showArtSavedToast() {
        String message = getResources().getQuantityString(R.plurals.genreart_success, 1, 1);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * actionMode must already be started, because the title is set on it without a null check. For
     * example, two selected genres give the Ngenresselected plural for quantity 2.
     */
    final void updateSelectionTitle() {
        int numSelected = adapter.getSelectionCount();
        String title = getResources().getQuantityString(
                R.plurals.Ngenresselected, numSelected, numSelected);
        actionMode.setTitle(title);
    }

    /**
     * -1 in the course field means no position was ever captured. Unfiltered lists then fall back to
     * the static position shared across instances, and filtered lists start at the top.
     */
    final void restoreScrollPosition() {
        if (curCoursePos == -1) {
            if (restoringState && filter == null) {
                curCoursePos = savedListPos;
                curFinePos = savedListTop;
            } else {
                curCoursePos = 0;
                curFinePos = 0;
            }
        }
        // The pixel value is the first visible row's top, so it is negative when that row is
        // partly scrolled off. Course 12 with fine -30 puts row 12 first with 30 px hidden above.
        list.setSelectionFromTop(curCoursePos, curFinePos);
    }
    
    final void updateEmptyView() {
        // With a filter, the empty message includes the filter text and a spelling hint. Without
        // one, it says no genres exist and suggests transferring music.
        if (filter != null) {
            String empty = String.format(activity.getString(R.string.empty_results), filter);
            String emptyHint = activity.getString(R.string.empty_check_spelling);
            setEmptyState(iconFactory.getFlagIcon(), empty, iconFactory.getEmptyTextColor(),
                    emptyHint, iconFactory.getEmptySubtextColor());
        } else {
            String empty = activity.getString(R.string.empty_genres);
            String emptyHint = activity.getString(R.string.empty_transfer_music);
            setEmptyState(iconFactory.getFlagIcon(), empty, iconFactory.getEmptyTextColor(),
                    emptyHint, iconFactory.getEmptySubtextColor());
        }
    }
    
    /**
     * Gathers every genre id in the cursor, then expands them into track ids under trackFilter. It
     * returns null for a null or empty cursor, and the callers check for that. The cursor is left
     * moved past its last row.
     */
    private long[] collectAllIds() {
        if (cursor != null && cursor.getCount() > 0) {
            long[] cids = new long[cursor.getCount()];
            cursor.moveToFirst();
            int i = 0;
            int ididx = cursor.getColumnIndexOrThrow("_id");
            do {
                cids[i++] = cursor.getLong(ididx);
            } while (cursor.moveToNext());
            return MusicUtils.getTrackIdsForGenres(activity, cids, trackFilter);
        }
        return null;
    }
    
    /**
     * All four conditions must hold: content requested, no refresh pending, default art ready and
     * a cursor present. artLoading is set before posting, so repeated calls post the runnable at
     * most once. The return value reports whether it was posted.
     */
    final boolean maybeLoadArt() {
        if (showContent && !artLoading && defaultArt != null && cursor != null) {
            artLoading = true;
            
            list.post(new RefreshRunnable(this));
            return true;
        }
        return false;
    }

    void showArtFailedToast() {
        Toast.makeText(activity, getResources().getString(R.string.genreart_failure), Toast.LENGTH_SHORT).show();
    }

    public final void applyCursor(Cursor cursor) {
        // Without an adapter (before onActivityCreated) the cursor is ignored and not stored.
        if (adapter == null) {
            return;
        }
        // Asynchronously load all the artwork we need
        if (cursor != null && cursor.getCount() > 0 && artLoadTask == null) {
            long[] genreIds = new long[cursor.getCount()];
            String[] genreNames = new String[cursor.getCount()];
            cursor.moveToFirst();
            for (int idx = 0; idx < genreIds.length; idx++) {
                // Columns are read by index, so the cursor's first two columns must be the genre
                // id and the genre name, the same values selectGenreAt reads by column name.
                genreIds[idx] = cursor.getLong(0);
                genreNames[idx] = cursor.getString(1);
                cursor.moveToNext();
            }
            artLoadTask = new GenreArtPreloadTask(activity, artCache, genreIds,
                    genreNames, trackFilter, artSize, autoDownloadArt, autoDownloadArtWifiOnly);
            artLoadTask.execute();
        }
        
        this.cursor = cursor;
        adapter.swapCursor(cursor);
        // The genre count is stored only for the unfiltered list, so a filtered result never
        // overwrites it.
        if (restoringState && filter == null && cursor != null) {
            settings.setNumGenres(cursor.getCount());
        }
        if (cursor != null) {
            cursor.getCount();
        }
        callbacks.onItem(this, filter);
        
        // maybeLoadArt returns false while a refresh is already pending. Only in that case, when
        // art loading began before this cursor arrived, is the scroll position restored here.
        if (!maybeLoadArt() && artLoading) {
            restoreScrollPosition();
        }
        adapter.enableSectionIndexer();
        contentLoaded = true;
    }

    @Override
    public final void setFilter(String newfilter) {
        // An empty string is treated as no filter, so "" and null compare as equal.
        if (TextUtils.isEmpty(newfilter)) {
            newfilter = null;
        }
        if (newfilter == null && filter == null || newfilter != null && newfilter.equals(filter)) {
            return;
        }
        // Clearing a filter jumps back to the saved pair. Going from no filter to a filter first
        // saves the current position. Any new or changed filter starts at the top: typing "ro"
        // then "roc" leaves the saved pair alone and resets the current pair to 0,0.
        if (filter != null && newfilter == null) {
            curCoursePos = savedCoursePos;
            curFinePos = savedFinePos;
        } else {
            if (filter == null && newfilter != null) {
                saveScrollPosition(true);
            }
            curCoursePos = 0;
            curFinePos = 0;
        }
        filter = newfilter;
        updateEmptyView();
        // The loader reads the new filter when it rebuilds its query; the empty view is updated
        // first so it matches the coming results.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public final String[] getTitles() {
        // While no cursor has arrived, the "working" title is shown instead of the genre title.
        if (cursor == null) {
            return new String[] { getString(R.string.working_genres), null };
        }
        return new String[] { getString(R.string.genres_title), null };
    }

    @Override
    public final int getTitleResId() {
        return R.string.filter_genres;
    }
    
    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final void playTracks(int queuePosition, long trackId, long albumId, long artistId, String sourceId) {
        // The rows are redrawn only when the queue position, track, album or artist changes. A new
        // sourceId alone is not stored and causes no redraw.
        if (queuePosition != this.queuePosition || trackId != nowPlayingTrackId || albumId != nowPlayingAlbumId || artistId != nowPlayingArtistId) {
            this.queuePosition = queuePosition;
            nowPlayingTrackId = trackId;
            nowPlayingAlbumId = albumId;
            nowPlayingArtistId = artistId;
            trackPath = sourceId;
            if (list != null) {
                list.invalidateViews();
            }
        }
    }

    @Override
    public final void onTrackSelected(int method, String argument, long trackLength) {
        switch (method) {
            // Opening the create-playlist dialog leaves the action mode open, so
            // onNewPlaylistCreated can still read selectedIds.
            case 4: {
                CreatePlaylistDialog2 fragment = CreatePlaylistDialog2.newInstance();
                fragment.setTargetFragment(this, 0);

                FragmentManager fm = activity.getSupportFragmentManager();
                fm.beginTransaction().add(fragment, "CreatePlaylistDialog2").commit();
                break;
            }
            case 3: {
                long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                // The argument is the playlist chosen in the dialog and trackLength is passed
                // through. The selection's tracks are added, then the action mode closes.
                MusicUtils.addToPlaylist(activity, trackIds, argument, trackLength);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
            case 12:
                long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
                MusicUtils.enqueue(activity, trackIds, 2);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public final void onGenreArtAction(int action) {
        switch (action) {
        // Request codes 22, 43 and 74 equal the action codes and are handled in onActivityResult.
        // The selected genre fields must still hold the same genre when the result arrives, which
        // is why onSaveInstanceState keeps them.
        case 22: {
            Bundle arguments = new Bundle();
            arguments.putString("genre", selectedGenreName);
            arguments.putLong("genreid", selectedGenreId);
            Intent intent = new Intent();
            intent.setClass(activity, GenreArtPickerActivity.class);
            intent.putExtras(arguments);
            startActivityForResult(intent, 22);
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        }
        case 43: {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)),
                    43);
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        }
        case 74: {
            Bundle arguments = new Bundle();
            arguments.putString("genre", selectedGenreName);
            arguments.putLong("genreid", selectedGenreId);
            Intent intent = new Intent();
            intent.setClass(activity, ArtCropperActivity.class);
            intent.putExtras(arguments);
            startActivityForResult(intent, 74);
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        }
        case 21:
            // The task gets the selected genre and a ConfirmDeleteCallback bound to the same name
            // and id, so a later change of selection does not affect it.
            new ArtworkCacheTask(activity, selectedGenreId, selectedGenreName,
                    new ConfirmDeleteCallback(this, selectedGenreName,
                            selectedGenreId)).execute();
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        case 23: {
            Intent intent = new Intent();
            intent.putExtra("genre", selectedGenreName);
            intent.putExtra("genreid", selectedGenreId);
            // Handing the Intent to the handler means it is processed on a later message-loop
            // pass, after the action mode has been finished.
            Message msg = handler.obtainMessage(16427);
            msg.obj = intent;
            handler.sendMessage(msg);
            if (actionMode != null) {
                actionMode.finish();
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void onDeleteConfirmed() {
        // Track ids are computed before the worker is created, because the worker takes them at
        // construction. An existing worker under the same tag is removed in the same transaction,
        // so at most one worker stays registered under "DeleteItemsWorker".
        long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, trackFilter);
        DeleteItemsFragment previous = (DeleteItemsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DeleteItemsWorker");
        if (previous != null) {
            DeleteItemsFragment worker = DeleteItemsFragment.newInstance(trackIds);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(previous);
            transaction.add(worker, "DeleteItemsWorker");
            transaction.commit();
        } else {
            DeleteItemsFragment worker = DeleteItemsFragment.newInstance(trackIds);
            activity.getSupportFragmentManager().beginTransaction().add(worker, "DeleteItemsWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void onNewPlaylistCreated(long id) {
        long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds,
                trackFilter);
        // The new playlist's id replaces the dialog choice; the selection is still valid because
        // the action mode stayed open while the dialog was shown.
        MusicUtils.addToPlaylist(activity, trackIds, id);
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void onExistingPlaylistChosen(String name, long id) {
        long[] trackIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds,
                trackFilter);
        MusicUtils.addToPlaylist(activity, trackIds, id);
        // Unlike a new playlist, choosing an existing one also passes its name and id to the host
        // activity.
        callbacks.onDuration(name, id);
        if (actionMode != null) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void refresh() {
        // showContent is saved across recreation, so once requested the art refresh is attempted
        // again after restore.
        showContent = true;
        maybeLoadArt();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The art receiver is tied to the view lifetime: it is registered here and unregistered in
        // onDestroyView, together with clearing the handler.
        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvirel.playerprp.genreartupdate");
        f.addAction("com.lorvirel.playerprp.genreartclear");
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                artReceiver, f);
        
        // The host activity must implement HolderSource; the cast fails otherwise.
        iconFactory = ((HolderSource)activity).getHolder();
        contentLoaded = false;
        
        list = getListView();
        list.setOnItemClickListener(itemClickListener);
        list.setOnItemLongClickListener(itemLongClickListener);
        list.setVerticalFadingEdgeEnabled(false);
        list.setFadingEdgeLength(0);
        list.setFastScrollEnabled(true);
        // From API 16 the normal vertical scrollbar is hidden, leaving only the fast-scroll thumb.
        if (Build.VERSION.SDK_INT >= 16) {
            list.setVerticalScrollBarEnabled(false);
        }
        list.setOnScrollListener(scrollListener);

        // The default-art task is started once per fragment instance, even when the view is
        // recreated.
        if (genreLoadTask == null) {
            genreLoadTask = new DefaultArtTask(this);
            genreLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // An existing adapter is kept only when content was requested and an art refresh is
        // pending. Otherwise a new empty adapter is made and the progress indicator is shown until
        // a cursor arrives.
        if (!showContent || !artLoading) {
            adapter = new GenreListAdapter(this, new String[0], new int[0]);
            setListShown(false);
        }
        
        // initLoader reuses the last result if the loader still exists. restartLoader forces a new
        // query when the content was marked stale.
        if (!contentStale) {
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        } else {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }

        // Restores the multi-select mode: the action mode is started again and the saved positions
        // and ids are re-applied before the title is computed, because updateSelectionTitle reads
        // the adapter's count.
        if (savedInstanceState != null
                && savedInstanceState.getBoolean("multimode", false)) {
            actionMode = activity.startSupportActionMode(actionModeCallback);
            adapter.toggleSelections(
                    savedInstanceState.getIntArray("pos"),
                    savedInstanceState.getLongArray("ids"));
            actionMode.invalidate();
            updateSelectionTitle();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 43:
                if (resultCode == Activity.RESULT_OK) {
                    // The dialog is indeterminate and cannot be cancelled; onDestroy dismisses it
                    // if it is still showing.
                    progressDialog = ProgressDialog.show(activity, "", 
                            getString(R.string.dialog_saving_genre_art), true, false);
                    new ArtworkSaveTask(activity, selectedGenreId, selectedGenreName, data.getData(),
                            new PickResultCallback(this, selectedGenreId, selectedGenreName)).execute();
                }
                break;
            case 74:
            case 22:
                // The picker and cropper results count only when they return RESULT_OK and set the
                // "success" extra; the handler is then notified with what=16428.
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("success", false)) {
                    Intent result = new Intent();
                    result.putExtra("genre", selectedGenreName);
                    result.putExtra("genreid", selectedGenreId);
                    Message msg = handler.obtainMessage(16428);
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                break;
            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    MusicUtils.showEditResult(activity, data, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity that also implements MediaActionListener, or these
        // casts throw.
        activity = (AppCompatActivity)context;
        callbacks = (MediaActionListener)context;
        settings = PlayerProSettings.forContext(activity, true);
    }
    
    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The keys must match those written in onSaveInstanceState. Without a bundle the current
        // pair stays at -1, so restoreScrollPosition falls back to the static or top position.
        if (icicle != null) {
            savedCoursePos = icicle.getInt("lastlistposcoursebf");
            savedFinePos = icicle.getInt("lastlistposfinebf");

            curCoursePos = icicle.getInt("lastlistposcoursecur");
            curFinePos = icicle.getInt("lastlistposfinecur");

            selectedGenreId = icicle.getLong("selectedgenreid");
            selectedGenreName = icicle.getString("selectedgenrename");
            selectedPositions = icicle.getIntArray("selectedgenrepos");
            selectedIds = icicle.getLongArray("selectedgenreids");

            filter = icicle.getString("filter");
            showContent = icicle.getBoolean("showcontent", false);
            contentStale = icicle.getBoolean("contentStale", false);
        }
        restoringState = true;
        reloadSettings(true);
        // Taken after reloadSettings, so onResume reloads only for settings instances created
        // after this point.
        settingsVersion = PlayerProSettings.getInstanceCount();

        artCache = new ConcurrentHashMap<>();
        artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
        // Registered on the activity for the fragment's whole lifetime and unregistered in
        // onDestroy.
        activity.registerReceiver(mediaReceiver, f);

        setHasOptionsMenu(true);
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        iconFactory = ((HolderSource)activity).getHolder();
        // Group 2 with orders 202 and 203 places these overflow-only items; ids 49 and 9 are
        // handled in onOptionsItemSelected.
        menu.add(2, 49, 202, R.string.play_all)
            .setIcon(iconFactory.getPlayClipIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, 9, 203, R.string.shuffle_all)
            .setIcon(iconFactory.getShuffleAllIcon())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onDestroy() {
        activity.unregisterReceiver(mediaReceiver);
        if (genreLoadTask != null) {
            // cancel(false) does not interrupt a running task; it only marks it cancelled.
            genreLoadTask.cancel(false);
        }
        if (artLoadTask != null) {
            artLoadTask.cancel(false);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }
    
    @Override
    public final void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                artReceiver);
        // A null token removes every pending message and runnable on this handler, so no art
        // message reaches a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 49:
                // This local array shadows the ListView field for the rest of the switch.
                long [] list = collectAllIds();
                if (list != null) {
                    MusicUtils.playAll(activity, list, 0);
                }
                return true;
            case 9:
                list = collectAllIds();
                if (list != null) {
                    MusicUtils.shuffleAll(activity, list);
                }
                return true;
            // Starts multi-select with nothing selected; the title is computed right after, so it
            // shows a zero count.
            case 70:
                actionMode = activity.startSupportActionMode(actionModeCallback);
                updateSelectionTitle();
                return true;
            default:
                break;
        }
        return false;
    }
    
    @Override
    public final void onPause() {
        // Passing false updates the current and static positions but leaves the pre-filter pair
        // untouched.
        saveScrollPosition(false);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Any new settings instance since the last check triggers a reload; an unchanged count
        // skips it.
        int oldSettingsVersion = settingsVersion;
        settingsVersion = PlayerProSettings.getInstanceCount();
        if (oldSettingsVersion != settingsVersion) {
            reloadSettings(false);
        }
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outcicle) {
        // The first group of keys is read back in onCreate. "multimode", "ids" and "pos" are read
        // in onActivityCreated to restore the selection.
        outcicle.putInt("lastlistposcoursebf", savedCoursePos);
        outcicle.putInt("lastlistposfinebf", savedFinePos);

        outcicle.putInt("lastlistposcoursecur", curCoursePos);
        outcicle.putInt("lastlistposfinecur", curFinePos);

        outcicle.putLong("selectedgenreid", selectedGenreId);
        outcicle.putString("selectedgenrename", selectedGenreName);
        outcicle.putIntArray("selectedgenrepos", selectedPositions);
        outcicle.putLongArray("selectedgenreids", selectedIds);

        // With no adapter the multi-select keys are not written, and onActivityCreated then reads
        // "multimode" as false.
        if (adapter != null) {
            outcicle.putBoolean("multimode", adapter.isSelectionMode());
            outcicle.putLongArray("ids", adapter.getSelectedIds());
            outcicle.putIntArray("pos", adapter.getSelectedPositions());
        }

        outcicle.putString("filter", filter);
        outcicle.putBoolean("showcontent", showContent);
        outcicle.putBoolean("contentStale", contentStale);

        super.onSaveInstanceState(outcicle);
    }
}
