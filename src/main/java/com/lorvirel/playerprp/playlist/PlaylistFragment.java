/*
 * Builds and drives the playlist list from two independent starts made in onActivityCreated: a
 * DrawableLoadTask for the row icons, after which setupAdapter creates the adapter, and a loader
 * whose cursor arrives through swapCursor. Either may finish first, so the cursor field holds the
 * rows until the adapter exists. Menu actions act on the parallel selectedIds and selectedNames
 * arrays; dialogs report back through the listener interfaces, and each change ends in reload.
 * That method cancels artwork tasks and clears cached bitmaps before the loader restarts.
 * Receivers registered in onCreate are unregistered in onDestroy.
 */
package com.lorvirel.playerprp.playlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.MediaChangeListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.NewPlaylistDialog;
import com.lorvirel.playerprp.dialogs.NewPlaylistListener;
import com.lorvirel.playerprp.dialogs.PlaylistChangeListener;
import com.lorvirel.playerprp.dialogs.PlaylistClearedDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.PlaylistRenamedListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The list of playlists: the media store's playlists and the smart playlists of PlaylistStore
 * (negative ids: -1 to -7 the built-in ones, -20 the user's). A tap hands the playlist to the host
 * (MediaChangeListener.onItemRemoved): the library screen opens it, the shortcut picker makes a
 * shortcut of it. A long tap or a row's menu plays, queues, renames, edits, backs up or deletes.
 * The header row creates a playlist. In pick mode only the tap is offered.
 */
public final class PlaylistFragment extends ProgressListFragment implements BrowseFragment,
        NewPlaylistListener, PlaylistCreateListener, PlaylistRenamedListener, PlaylistChangeListener,
        ItemDeleteListener {
    /** Id of the user's smart playlists; the built-in ones are -1 to -7. */
    static final int USER_SMART_PLAYLIST = -20;

    AppCompatActivity activity;
    MediaChangeListener mediaListener;
    SkinHelper skin;
    PlayerProSettings settings;
    ListView list;
    SongListAdapter adapter;
    /**
     * Set by setupAdapter; until then the list is kept hidden by setListShown(false).
     */
    boolean adapterSet;
    /**
     * Latest loader result, kept so an adapter created after the cursor arrived can still be given
     * it.
     */
    Cursor cursor;
    ActionMode actionMode;
    /**
     * 1 once the new-playlist header is added, 0 in pick mode.
     */
    int headerCount;
    boolean pickMode;
    boolean selectionDisabled;
    /**
     * Consumed by refresh, which restarts the loader only once while the fragment is added.
     */
    boolean pendingReload;
    boolean trackScroll;
    /**
     * Limits checkBackups to one run per fragment instance, so the restore prompt is not repeated
     * on every reload.
     */
    private boolean backupsChecked;
    String filter;
    /** The music folder when the library is limited to it: smart playlists only look there. */
    String sortOrder;
    /**
     * Copied from sortOrder in onCreate, so it is null when the library is not limited to a
     * folder.
     */
    String artworkSource;
    int artworkSize;
    int artworkInset;
    int fadeDuration;
    Drawable defaultArtwork;
    Drawable autoPlaylistArtwork;
    /**
     * Running art tasks, cancelled and cleared by prepareReload and cancelled again in onDestroy.
     */
    final List<AsyncTask> artworkTasks = new ArrayList<AsyncTask>();

    /**
     * Selection state: the popup path fills the single-item fields, the action mode path the
     * parallel arrays; handleAction reads the arrays.
     */
    long selectedId;
    String selectedPlaylistName;
    long selectedPlaylistId;
    long[] selectedIds;
    String[] selectedNames;
    int[] selectedPositions;

    /**
     * Non-null while shown; isLoading reports true as long as either one exists.
     */
    ProgressDialog playProgressDialog;
    ProgressDialog queueProgressDialog;

    /**
     * Each helper keeps a reference to this fragment, so it is created per instance.
     */
    final ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);
    final LoaderManager.LoaderCallbacks loaderCallbacks = new PlaylistLoaderCallbacks(this);
    final Handler playlistHandler = new PlaylistIntentHandler(this);
    final Handler progressHandler = new ProgressDialogHandler(this);
    private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);
    private final BroadcastReceiver reloadReceiver = new PlaylistReloadReceiver(this);
    private DrawableLoadTask iconTask;

    public static PlaylistFragment newInstance(boolean pickMode) {
        PlaylistFragment f = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putBoolean("pickmode", pickMode);
        f.setArguments(args);
        return f;
    }

    /** True when every playlist can be renamed: media store playlists and the user's smart ones. */
    static boolean isEditable(long[] ids) {
        for (long id : ids) {
            if (id < 0 && id != USER_SMART_PLAYLIST) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any negative id counts, built-in or the user's; an empty array gives false.
     */
    static boolean hasSmartPlaylist(long[] ids) {
        for (long id : ids) {
            if (id < 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host activity must be both an AppCompatActivity and a MediaChangeListener, or these
     * casts throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        mediaListener = (MediaChangeListener) context;
        settings = PlayerProSettings.forContext(context, true);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = getArguments();
        // Missing arguments mean normal mode; pick mode also turns off selection and scroll
        // tracking.
        pickMode = args != null && args.getBoolean("pickmode");
        selectionDisabled = pickMode;
        trackScroll = !pickMode;
        // Restores what onSaveInstanceState wrote under the same keys.
        if (state != null) {
            filter = state.getString("filter");
            selectedIds = state.getLongArray("selectedids");
            selectedNames = state.getStringArray("selectednames");
        }
        // With the folder limit off, sortOrder and artworkSource stay null.
        if (settings.isMusicFolderActivation()) {
            sortOrder = settings.getMusicFolder();
        }
        artworkSource = sortOrder;
        artworkSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
        artworkInset = getResources().getDimensionPixelSize(R.dimen.playlist_art_inset);
        fadeDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // The scanner and unmount broadcasts carry file: data, and a filter without this scheme
        // would not match them.
        f.addDataScheme("file");
        activity.registerReceiver(mediaReceiver, f);
        LocalBroadcastManager.getInstance(activity).registerReceiver(reloadReceiver,
                new IntentFilter("com.lorvirel.playerprp.plistcreate"));
        // Pick mode has no options menu, so the restore item is never offered there.
        setHasOptionsMenu(!pickMode);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // The host must also implement HolderSource; the skin is needed by setupList and
        // updateViews.
        skin = ((HolderSource) activity).getHolder();
        list = getListView();
        if (!adapterSet) {
            setListShown(false);
        }
        // The row icons come first: the adapter is made once they are there.
        if (iconTask == null) {
            iconTask = new DrawableLoadTask(this);
            iconTask.execute();
        } else if (adapterSet) {
            setupList();
        }
        // initLoader reuses an existing loader, so a recreated view receives the last cursor again
        // instead of a new query.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /** After the row icons: the adapter, with the cursor if it came first. */
    void setupAdapter() {
        // Empty from and to arrays: the rows are not bound by column mapping through these arrays.
        adapter = new SongListAdapter(this, new String[0], new int[0]);
        adapterSet = true;
        // The loader may have delivered before the icons finished; its cursor is handed over now.
        if (cursor != null) {
            adapter.swapCursor(cursor);
        }
        if (list != null) {
            // Posted so it runs on the list's message queue after the current layout pass.
            list.post(new ReloadRunnable(this));
        }
    }

    /** The list's listeners and, outside pick mode, the header row that makes a playlist. */
    void setupList() {
        list = getListView();
        list.setOnItemClickListener(new ItemClickListener(this));
        list.setOnItemLongClickListener(new PlaylistItemLongClickListener(this));
        list.setOnScrollListener(new ScrollListener(this));
        // The header count check keeps a recreated list from getting a second header.
        if (!pickMode && list.getHeaderViewsCount() == 0) {
            View header = skin.inflateListItem(list);
            TextView title = (TextView) header.findViewById(R.id.line1);
            title.setText(R.string.new_playlist);
            ImageView icon = (ImageView) header.findViewById(R.id.icon);
            if (icon != null) {
                icon.setImageDrawable(skin.getPlaylistIcon());
            }
            View menu = header.findViewById(R.id.menu);
            if (menu != null) {
                menu.setVisibility(View.GONE);
            }
            header.setOnClickListener(new NewPlaylistClickListener(this));
            // Passing true keeps the header clickable like a row.
            list.addHeaderView(header, null, true);
        }
        headerCount = list.getHeaderViewsCount();
    }

    /** The loader's playlists: to the adapter, the host's title, and the backup check. */
    void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        // The adapter may not exist yet; setupAdapter picks up the cursor later.
        if (adapter != null) {
            adapter.swapCursor(newCursor);
        }
        if (isAdded()) {
            updateViews();
            // Only an unfiltered result gives the full playlist count; a search would store a
            // smaller number.
            if (newCursor != null && filter == null) {
                settings.setNumPlaylists(newCursor.getCount());
                checkBackups();
            }
        }
        // The host is told even when the fragment is detached, with the current filter (null when
        // none).
        mediaListener.onItem(this, filter);
    }

    /**
     * Playlists backed up in the Playlists folder that the media store no longer has: they come
     * back by themselves when auto-restore is on, else the user is asked once per list.
     */
    private void checkBackups() {
        if (pickMode || backupsChecked || cursor == null) {
            return;
        }
        backupsChecked = true;
        String[] backups = M3uPlaylist.listPlaylists();
        if (backups == null || backups.length == 0) {
            return;
        }
        HashSet<String> present = new HashSet<String>();
        int nameColumn = cursor.getColumnIndexOrThrow("name");
        int idColumn = cursor.getColumnIndexOrThrow("_id");
        // Only ids of 0 and up count as present, so a smart playlist with a backup's name does not
        // hide it. Example: backups Road and Gym with rows Road (12) and Gym (-20) leave Gym
        // missing.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            if (cursor.getLong(idColumn) >= 0) {
                present.add(cursor.getString(nameColumn));
            }
        }
        ArrayList<String> missing = new ArrayList<String>();
        for (String name : backups) {
            if (!present.contains(name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        String[] names = missing.toArray(new String[missing.size()]);
        if (settings.isAutoRestorePlaylist()) {
            // Restores just the missing names; the options menu passes null instead to restore
            // everything.
            new PlaylistOperationTask(activity, names, null, false).execute();
        } else {
            PlaylistClearedDialog dialog = PlaylistClearedDialog.newInstanceForNames(names);
            dialog.setTargetFragment(this, 0);
            dialog.show(activity.getSupportFragmentManager(), "PlaylistClearedFragment");
        }
    }

    /** The empty view: no playlists, or none that match the search. */
    void updateViews() {
        // Before onActivityCreated there is no skin, so the empty view is left as it is.
        if (skin == null) {
            return;
        }
        if (filter != null) {
            setEmptyState(skin.getFlagIcon(), String.format(getString(R.string.empty_results), filter),
                    skin.getEmptyTextColor(), null, skin.getEmptySubtextColor());
        } else {
            setEmptyState(skin.getFlagIcon(), getString(R.string.empty_playlists), skin.getEmptyTextColor(),
                    null, skin.getEmptySubtextColor());
        }
    }

    /** Before the list loads again: the counts and art of the playlists are worked out anew. */
    void prepareReload() {
        // cancel(false) does not interrupt a running task, but AsyncTask then skips onPostExecute,
        // so old art never lands on reloaded rows.
        for (AsyncTask task : artworkTasks) {
            task.cancel(false);
        }
        artworkTasks.clear();
        ArtworkCache.clearTrackBitmaps();
    }

    /** The art and counts of a playlist are ready: its row draws them. */
    void onPlaylistSelected(String name, long playlistId) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void selectPlaylist(int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            selectedId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            selectedPlaylistName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        }
    }

    void toggleSelection(View view, int position, long id) {
        // The adapter keeps the selection; the row is only redrawn to match the returned state.
        boolean selected = adapter.toggleItem(position, id);
        RowHolder holder = (RowHolder) view.getTag();
        // Rows without a holder tag keep their look but are still toggled in the adapter.
        if (holder != null) {
            view.setBackgroundDrawable(selected ? holder.selectedBackground : holder.normalBackground);
            if (holder.checkmark != null) {
                holder.checkmark.setSelected(selected);
            }
        }
    }

    void onItemLongClick(View view, int position, long id) {
        toggleSelection(view, position, id);
    }

    /** The action mode's title counts the selected playlists. */
    void updateSelection() {
        if (actionMode != null) {
            int n = adapter.getSelectedCount();
            // n is passed twice: once to pick the plural form and once to fill the number, e.g. 3
            // gives the form for many with 3 in it.
            actionMode.setTitle(getResources().getQuantityString(R.plurals.Nplaylistsselected, n, n));
        }
    }

    void onActionModeStarted() {
        updateSelection();
    }

    void onActionModeFinished() {
    }

    void prepareActionMenu(Menu menu, Boolean single, Boolean smart, long playlistId) {
        // Rename needs a single playlist that isEditable accepts.
        buildMenu(menu, single, single && isEditable(new long[] {playlistId}), smart, playlistId);
    }

    void preparePopupMenu(Menu menu, boolean single, boolean editable, long playlistId) {
        buildMenu(menu, single, editable, playlistId < 0, playlistId);
    }

    /**
     * The ids added here are the cases handleAction switches on. Example: a single -20 playlist
     * gets rename and edit but no backup; a single -3 gets neither rename, edit nor backup.
     */
    private void buildMenu(Menu menu, boolean single, boolean editable, boolean smart, long playlistId) {
        menu.clear();
        // Show-as-action 1 is if-room; 0 keeps an item in the overflow.
        menu.add(0, 5, 0, R.string.play_selection).setIcon(skin.getPlayIcon()).setShowAsAction(1);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(skin.getShuffleIcon()).setShowAsAction(1);
        menu.add(0, 77, 0, R.string.play_selection_next).setIcon(skin.getPlayNextIcon()).setShowAsAction(1);
        menu.add(0, 12, 0, R.string.enqueue).setIcon(skin.getEnqueueIcon()).setShowAsAction(1);
        if (single && editable) {
            menu.add(0, 61, 0, R.string.rename_playlist_menu).setShowAsAction(0);
        }
        if (single && playlistId == USER_SMART_PLAYLIST) {
            menu.add(0, 36, 0, R.string.edit_smart_playlist).setIcon(skin.getEditIcon()).setShowAsAction(1);
        }
        if (!smart) {
            menu.add(0, 62, 0, R.string.backup_playlist).setIcon(skin.getSaveMenuIcon()).setShowAsAction(0);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(skin.getDeleteActionIcon()).setShowAsAction(1);
    }

    /** A row's own menu: its playlist is the selection. */
    boolean onPopupMenuItemSelected(int itemId) {
        // Copies the row chosen for the popup into the fields that handleAction reads.
        selectedId = selectedPlaylistId;
        selectedNames = new String[] {selectedPlaylistName};
        return handleAction(itemId);
    }

    /** Acts on selectedIds and selectedNames. */
    boolean handleAction(int itemId) {
        switch (itemId) {
            // Play and shuffle use progress message 0; play next and enqueue use 1.
            case 5:
                fetchTracks(0, new PlaylistDeleteCallback(this));
                break;
            case 39:
                fetchTracks(0, new PlaylistRemoveCallback(this));
                break;
            case 77:
                fetchTracks(1, new PlaylistSecondaryCallback(this));
                break;
            case 12:
                fetchTracks(1, new PlaylistSecondaryDeleteCallback(this));
                break;
            case 61: {
                // Returns without finishing the action mode; onPlaylistRenamed finishes it once
                // the dialog reports back.
                CreatePlaylistDialog dialog = CreatePlaylistDialog.newInstance(selectedIds[0], selectedNames[0]);
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "RenamePlaylistFragment");
                return true;
            }
            case 36: {
                Intent intent = new Intent(activity, SPLEditActivity.class);
                intent.putExtra("playlistname", selectedNames[0]);
                // Request code 36 comes back through onActivityResult, which reloads on success.
                startActivityForResult(intent, 36);
                break;
            }
            case 62:
                for (int i = 0; i < selectedIds.length; i++) {
                    // Only media store playlists, ids of 0 and up, are backed up; smart ones are
                    // skipped.
                    if (selectedIds[i] >= 0) {
                        new SmartPlaylistTask(activity, selectedNames[i], selectedIds[i]).execute();
                    }
                }
                break;
            case 10: {
                // One name is quoted in the text; several give a plural count, e.g. 4 playlists.
                String desc = selectedNames.length == 1
                        ? String.format(getString(R.string.delete_playlist_desc), selectedNames[0])
                        : getResources().getQuantityString(R.plurals.Nplaylistsdelete_desc,
                                selectedNames.length, selectedNames.length);
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(desc);
                dialog.setTargetFragment(this, 0);
                dialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
                // Like rename, the action mode stays until onDeleteConfirmed finishes it.
                return true;
            }
            default:
                return false;
        }
        // Actions that started work end the selection here.
        if (actionMode != null) {
            actionMode.finish();
        }
        return true;
    }

    /**
     * The tracks of the selected playlists, gathered in the background; a dialog shows when that
     * takes more than a moment (message 0 for playing, 1 for queueing).
     */
    private void fetchTracks(int progressMessage, ResultCallback callback) {
        // The dialog message is delayed 500 ms, so a quick gather does not flash a dialog;
        // onDestroy removes it if still queued.
        progressHandler.sendEmptyMessageDelayed(progressMessage, 500);
        // sortOrder carries the music folder limit, so smart playlists gather only inside it.
        MusicUtils.getTrackIdsForPlaylists(activity, selectedIds, selectedNames, sortOrder, callback);
    }

    /**
     * Media store playlists go with their backups (or they would be restored); smart playlists
     * leave the store.
     */
    @Override
    public void onDeleteConfirmed() {
        PlaylistStore store = PlaylistStore.getInstance(activity);
        // selectedIds and selectedNames are parallel: index i names the playlist with id i.
        for (int i = 0; i < selectedIds.length; i++) {
            long id = selectedIds[i];
            if (id >= 0) {
                activity.getContentResolver().delete(
                        ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id), null, null);
                // Deleting the backup keeps checkBackups from offering the playlist again.
                M3uPlaylist.deletePlaylist(selectedNames[i]);
            } else {
                store.removePlaylist(selectedNames[i]);
            }
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        reload();
    }

    /** The header row's dialog: 80 a playlist, 81 a smart playlist. */
    @Override
    public void onPlaylistTypeSelected(int type) {
        if (type == 80) {
            CreatePlaylistDialog2 dialog = CreatePlaylistDialog2.newInstance();
            dialog.setTargetFragment(this, 0);
            dialog.show(activity.getSupportFragmentManager(), "CreatePlaylistFragment");
        } else if (type == 81) {
            // No extras, so the editor starts a new smart playlist; request code 81 reloads on
            // success.
            startActivityForResult(new Intent(activity, SPLEditActivity.class), 81);
        }
    }

    @Override
    public void onNewPlaylistCreated(long id) {
        reload();
    }

    @Override
    public void onExistingPlaylistChosen(String name, long id) {
        reload();
    }

    @Override
    public void onPlaylistRenamed(long playlistId, String oldName, String newName) {
        if (actionMode != null) {
            actionMode.finish();
        }
        reload();
    }

    @Override
    public void onPlaylistChanged() {
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled editor leaves the list unchanged.
        if ((requestCode == 36 || requestCode == 81) && resultCode == Activity.RESULT_OK) {
            reload();
        }
    }

    private void reload() {
        // Tasks are cancelled before the restart so none of them draws onto rows of the new
        // cursor.
        prepareReload();
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(2, 63, 202, R.string.restore_playlists).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Restores every backed-up playlist that the media store lacks. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 63) {
            new PlaylistOperationTask(activity, null, null, false).execute();
            return true;
        }
        // False lets the host handle every other item.
        return false;
    }

    @Override
    public void setFilter(String text) {
        // Empty text becomes null, so clearing an already empty search does not restart the
        // loader.
        if (TextUtils.isEmpty(text)) {
            text = null;
        }
        // TextUtils.equals accepts nulls, so null against null also returns early.
        if (TextUtils.equals(text, filter)) {
            return;
        }
        filter = text;
        updateViews();
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public String[] getTitles() {
        // The second title is always null.
        return new String[] {getString(pickMode ? R.string.pick_playlist_title : R.string.playlists_title), null};
    }

    @Override
    public int getTitleResId() {
        return R.string.filter_playlists;
    }

    @Override
    public void playTracks(int queuePosition, long trackId, long albumId, long artistId,
            String currentFilterText) {
    }

    @Override
    public void refresh() {
        // When the fragment is detached the flag stays set, so a later refresh still reloads.
        if (pendingReload && isAdded()) {
            pendingReload = false;
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    /** Tracks are being gathered for playback. */
    @Override
    public boolean isLoading() {
        return playProgressDialog != null || queueProgressDialog != null;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("filter", filter);
        state.putLongArray("selectedids", selectedIds);
        state.putStringArray("selectednames", selectedNames);
        super.onSaveInstanceState(state);
    }

    @Override
    public void onDestroy() {
        // Matches the two registrations in onCreate.
        activity.unregisterReceiver(mediaReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(reloadReceiver);
        if (iconTask != null) {
            iconTask.cancel(false);
        }
        for (AsyncTask task : artworkTasks) {
            task.cancel(false);
        }
        // Drops the delayed progress message so no dialog appears after the fragment is gone.
        progressHandler.removeCallbacksAndMessages(null);
        playlistHandler.removeCallbacksAndMessages(null);
        if (playProgressDialog != null) {
            playProgressDialog.dismiss();
        }
        if (queueProgressDialog != null) {
            queueProgressDialog.dismiss();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }
}
