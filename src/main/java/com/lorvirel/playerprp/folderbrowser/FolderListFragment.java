/*
 * Shows a browsable list of music folders and the songs inside them, loaded through loader 0 whose
 * results arrive in swapCursor, and lets the user play, queue, delete, share, tag-edit, favourite
 * or manage artwork for a multi-selection. Navigation state lives in currentFolder, bounded by an
 * optional rootFolder taken from the settings. A last-in-first-out stack of scroll positions is
 * pushed on entering a subfolder and popped when isLoading climbs back up. The progress indicator
 * gives way to content only once the cursor, frame drawables and default art are all present and
 * refresh has set showContent. Dialogs and pickers report back through the implemented callback
 * interfaces and onActivityResult, which read the selected* fields filled when an item is chosen,
 * so those fields must be set before any action runs.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.dialogs.AlbumArtDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ShareAttachmentType;
import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.FolderCountTask;
import com.lorvirel.playerprp.MusicPlaybackListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ShareFragment;
import com.lorvirel.playerprp.album.AlbumArtPickerActivity;
import com.lorvirel.playerprp.album.AlbumGetInfoActivity;
import com.lorvirel.playerprp.artwork.AlbumArtFetchTask2;
import com.lorvirel.playerprp.artwork.AlbumArtPreloadTask;
import com.lorvirel.playerprp.artwork.AlbumArtResult;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.SaveArtworkTask2;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.AlbumArtListener;
import com.lorvirel.playerprp.dialogs.GrantPermissionCallback;
import com.lorvirel.playerprp.dialogs.GrantWriteSettingsDialog;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.LyricsSearchCallback;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.ShareAttachmentCallback;
import com.lorvirel.playerprp.dialogs.ShareMusicDialog;
import com.lorvirel.playerprp.dialogs.SongDetailsDialog;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

import java.io.File;
import java.util.LinkedList;

/**
 * FragmentList displaying music folders and the songs they contain.
 */
public final class FolderListFragment extends ProgressListFragment implements
        BrowseFragment, LyricsSearchCallback, GrantPermissionCallback, ShareAttachmentCallback,
        TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener, AlbumArtListener {

    /**
     * Current search text; setFilter stores null rather than an empty string, so null means the
     * list is unfiltered.
     */
    String filter;

    AppCompatActivity activity;

    FolderAdapter adapter;

    /**
     * Folder whose contents are listed; onCreate picks it from saved state, arguments, the last
     * selected folder, the root or the detected music root, and onSaveInstanceState, onPause and
     * onCreateOptionsMenu call methods on it without a null check.
     */
    File currentFolder;

    /**
     * Upper bound for navigation, built from rootPath plus a separator; null when the music-folder
     * option is off, which lets isLoading climb all the way to the filesystem root.
     */
    File rootFolder;

    /**
     * Raw music-folder setting, compared by loadSettings with its previous value to decide whether
     * the folder list must be reloaded; also handed to AlbumArtPreloadTask.
     */
    private String rootPath;

    /**
     * Non-cancelable dialog shown while a picked image is saved as album art; dismissed and
     * cleared in onDestroy.
     */
    ProgressDialog progressDialog;

    /**
     * Set in onCreate; enables saving the scroll position in onPause and applying it in
     * restoreScrollPosition.
     */
    private boolean restoreScroll;

    /**
     * True once the saved position has been applied; popScrollState clears it so the next restore
     * jumps to the parent folder's remembered row instead of the top.
     */
    private boolean scrollRestored;

    /**
     * Reset to false in onActivityCreated and set once swapCursor has handed a cursor to the
     * adapter.
     */
    boolean cursorLoaded;

    private boolean hasCover;

    /**
     * Selection fields are filled from the list cursor by loadSelectedItem and refreshed from
     * MediaStore by loadAlbumDetails or the share action; dialogs and activity results read them
     * later, so they are saved and restored with the instance state.
     */
    long selectedFileId;

    String selectedFilePath;

    String selectedFileName;

    String selectedFileType;

    /**
     * -1 marks no album; loadAlbumDetails returns false for it without querying.
     */
    long selectedAlbumId;

    String selectedAlbumName;

    long selectedArtistId;

    String selectedArtistName;

    /**
     * Album song count and year range, kept as the strings MediaStore returned and filled only by
     * loadAlbumDetails.
     */
    String albumSongCount;

    String albumFirstYear;

    String albumLastYear;

    /**
     * Cursor positions of the selected song rows and folder rows; getSelectedIds,
     * getSelectedTrackCount and the favourite and delete actions read their lengths without a null
     * check, so both must be assigned, possibly empty, before those run.
     */
    int[] selectedSongPositions;

    int[] selectedFolderPositions;

    /**
     * Last reported playback state; playTracks compares against it and redraws the rows only when
     * the queue position or one of the three ids changes.
     */
    private int queuePosition;

    private long nowPlayingTrackId;

    private long playbackAlbumId;

    private long playbackArtistId;

    String playbackTitle;

    /**
     * Value of PlayerProSettings.getInstanceCount when settings were last read; onResume reloads
     * settings when the count differs.
     */
    private int settingsVersion;

    String sortOrder;

    Drawable defaultArt;

    /**
     * Cursor currently bound to the adapter; null until the loader delivers, which getTitles,
     * getSelectedIds, getSelectedTrackCount and maybeShowContent check.
     */
    Cursor cursor;

    /**
     * Background tasks are started at most once in onActivityCreated, guarded by null checks, and
     * cancelled in onDestroy without interrupting them.
     */
    private ArtworkLoadTask loadTask;

    private AlbumArtPreloadTask artTask;

    Drawable thumbBackground;

    Drawable thumbBorder;

    Drawable thumbShadow;

    ListView listView;

    /**
     * Pixel sizes read from dimension resources in onCreate; thumbSize also sets the pivot of
     * rotationMatrix and the size requested from ArtworkCache.
     */
    int listItemSize;

    int thumbSize;

    /**
     * Left and bottom insets of the artwork layer inside the frame layers built in updateAlbumArt.
     */
    int thumbOffsetLeft;

    int thumbOffsetBottom;

    /**
     * Set by restoreScrollPosition when the list holds more rows than the visible span, cleared
     * through clearScrollAdjust.
     */
    boolean scrollAdjust;

    private FolderCountTask scanTask;

    boolean sortAscending;

    MusicPlaybackListener callbacks;

    SkinHelper iconProvider;

    PlayerProSettings settings;

    /**
     * Frame layers drawn behind and over each rotated thumbnail; maybeShowContent waits until both
     * are non-null, together with defaultArt and cursor.
     */
    Drawable frameBackground;

    Drawable frameForeground;

    /**
     * Rotates by 11 degrees about (thumbSize/2, thumbSize/2); the pivot uses integer division, so
     * a 97-pixel thumb pivots at 48.
     */
    private Matrix rotationMatrix;

    /**
     * Three flags gate the switch from progress to content: showContent is requested by refresh,
     * contentShown records that the switch happened, and contentStale makes onActivityCreated
     * restart the loader instead of reusing it; showContent and contentStale survive recreation
     * through saved state.
     */
    private boolean showContent;

    boolean contentStale;

    boolean contentShown;

    /**
     * Static, so one remembered position is shared by every instance and outlives a recreated
     * fragment; written in onPause and popScrollState, read in restoreScrollPosition.
     */
    private static int savedPosition = 0;

    private static int savedOffset = 0;

    /**
     * Parallel stacks: pushScrollState adds the first visible row and its top offset, possibly
     * null, at the front and popScrollState takes from the front, so entries come back in reverse
     * order of descent.
     */
    LinkedList scrollPositions;

    LinkedList scrollOffsets;

    ActionMode actionMode;

    com.e.a.b tintManager;

    /**
     * Listener objects are built once per fragment instance and hold a reference to it;
     * artUpdateReceiver is registered per view in onActivityCreated and onDestroyView,
     * mediaReceiver per instance in onCreate and onDestroy.
     */
    private final BroadcastReceiver artUpdateReceiver = new AlbumIdReceiver(this);

    /**
     * Receives the album-art messages posted by onActivityResult and onAlbumArtAction; all its
     * pending messages are dropped in onDestroyView.
     */
    final Handler handler = new AlbumHandler(this);

    final ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    final LoaderManager.LoaderCallbacks loaderCallbacks = new FolderLoaderCallbacks(this);

    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    private final BroadcastReceiver mediaReceiver = new MediaStateReceiver(this);

    private Bitmap rotateBitmap(Bitmap bitmap) {
        // createBitmap with a matrix returns a new bitmap sized to the rotated bounds; the true
        // flag turns on filtering so the tilted edges are smoothed.
        Bitmap w = Bitmap.createBitmap((Bitmap) bitmap, (int) 0, (int) 0, (int) (bitmap.getWidth()),
                (int) (bitmap.getHeight()), rotationMatrix, true);
        return w;
    }

    static Bitmap rotateThumbnail(FolderListFragment fragment, Bitmap bitmap) {
        // Static entry point that lets code holding the fragment reach the private rotateBitmap.
        return fragment.rotateBitmap(bitmap);
    }

    public FolderListFragment() {
        // Both stacks start empty, so popScrollState on a first climb upward leaves savedPosition
        // and scrollRestored unchanged.
        scrollPositions = new LinkedList();
        scrollOffsets = new LinkedList();
    }

    private void applySort(MenuItem menuitem, String sortOrder) {
        // Stores the sort key, ticks the item and restarts loader 0 so the folder query runs again
        // with the new order; restartLoader discards the old loader's results.
        settings.setSortingSongs(false, false, false, true, false, sortOrder);
        menuitem.setChecked(true);
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    public static FolderListFragment newInstance(String folder) {
        // The folder path travels under the same key that onSaveInstanceState writes, so onCreate
        // reads arguments and saved state alike.
        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putString("selectedfolder", folder);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSettings(boolean initialLoad) {
        // Cached copies of two settings, re-read whenever onResume sees a changed settings count.
        sortOrder = settings.getFolderClickAction();
        sortAscending = settings.isDisplayTitleTag();
        String oldpath = rootPath;
        // The root applies only while the music-folder option is active; otherwise rootPath and
        // rootFolder are null and navigation is unbounded.
        if (settings.isMusicFolderActivation()) {
            rootPath = settings.getMusicFolder();
        } else {
            rootPath = null;
        }
        if (rootPath != null) {
            rootFolder = new File(rootPath + File.separator);
        } else {
            rootFolder = null;
        }
        // On the first load onCreate still chooses the folder itself, so clamping into the root
        // and reloading only happen on later reloads.
        if (!initialLoad && currentFolder != null && rootFolder != null) {
            // If the current folder is no longer under the root then go to the
            // root
            if (!isWithin(currentFolder, rootFolder)) {
                currentFolder = rootFolder;
            }
        }
        // Reloads whenever the root path changed in either direction: "/music" to null and null to
        // "/music" both restart the loader, while two nulls or two equal strings do not.
        if (!initialLoad && (oldpath != null && !oldpath.equals(rootPath) || oldpath == null
                && rootPath != null)) {
            // Reload folder list
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        }
    }

    final void restoreScrollPosition(boolean animate) {
        // With animate, lastPos is the visible row count minus one: first 0 and last 9 give 9,
        // which is below a cursor count of 20, so scrollAdjust is set.
        if (animate) {
            int lastPos = listView.getLastVisiblePosition()
                    - listView.getFirstVisiblePosition();
            if (lastPos < cursor.getCount()) {
                scrollAdjust = true;
            }
        }

        // The saved position is applied once per pop or per fragment instance; later reloads, such
        // as a filter change, jump to the top.
        if (restoreScroll && !scrollRestored) {
            listView.setSelectionFromTop(savedPosition, savedOffset);
            scrollRestored = true;
        } else {
            listView.setSelectionFromTop(0, 0);
        }
    }

    /** Whether the folder is the root or lies below it; a sibling whose name begins alike is not. */
    private static boolean isWithin(File folder, File root) {
        // Comparing with the root plus a separator keeps "/music2" from matching root "/music",
        // while "/music/rock" and "/music" itself match.
        String cp = folder.getAbsolutePath();
        String rp = root.getAbsolutePath();
        return cp.equals(rp) || cp.startsWith(rp.endsWith(File.separator) ? rp : rp + File.separator);
    }

    static void applyScrollPosition(FolderListFragment fragment) {
        // Restores without the scroll-adjust check that swapCursor requests with animate set.
        fragment.restoreScrollPosition(false);
    }

    static boolean clearScrollAdjust(FolderListFragment fragment) {
        // Always returns false after clearing the flag.
        fragment.scrollAdjust = false;
        return false;
    }

    /**
     * Remembers the scroll position of the current folder before opening a
     * subfolder.
     */
    static void pushScrollState(FolderListFragment fragment) {
        // Row index and pixel offset go to the fronts of the two lists; a null offset, stored when
        // no row is laid out, is read back as 0 by popScrollState.
        fragment.scrollPositions.addFirst(fragment.listView.getFirstVisiblePosition());
        View first = fragment.listView.getChildAt(0);
        Integer offset;
        if (first != null) {
            offset = first.getTop();
        } else {
            offset = null;
        }
        fragment.scrollOffsets.addFirst(offset);
    }

    // .----------------------------------------------------------------------.
    // | |
    // | Fragment lifecycle methods |
    // | |
    // `----------------------------------------------------------------------'
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Saved state wins over arguments; when there is no saved state getArguments is
        // dereferenced, which newInstance provides for.
        super.onCreate(savedInstanceState);
        String path = null;
        Bundle args = getArguments();

        if (savedInstanceState != null) {
            path = savedInstanceState.getString("selectedfolder");
            selectedFileId = savedInstanceState.getLong("selectedfileid");
            selectedAlbumId = savedInstanceState.getLong("selectedalbumid");
            selectedFileName = savedInstanceState.getString("selectedfilename");
            selectedFilePath = savedInstanceState.getString("selectedfilepath");
            selectedFileType = savedInstanceState.getString("selectedfiletype");
            selectedAlbumName = savedInstanceState.getString("selectedalbumname");
            selectedArtistName = savedInstanceState.getString("selectedartistname");
            selectedArtistId = savedInstanceState.getLong("selectedartistid");
            selectedSongPositions = savedInstanceState.getIntArray("selectedsongpos");
            selectedFolderPositions = savedInstanceState.getIntArray("selectedfolderpos");
            hasCover = savedInstanceState.getBoolean("hascover");
            filter = savedInstanceState.getString("filter");
            showContent = savedInstanceState.getBoolean("showcontent", false);
            contentStale = savedInstanceState.getBoolean("contentStale", false);
        } else {
            // No data saved from previous instance, check defaults from
            // arguments.
            path = args.getString("selectedfolder");
        }
        // An empty or missing path, or one that is not an existing directory, leaves currentFolder
        // null so the fallbacks below apply.
        if (path != null && !path.equals("")) {
            currentFolder = new File(path);
            if (!currentFolder.exists() || !currentFolder.isDirectory()) {
                currentFolder = null;
            }
        }
        // settings is already set because onAttach runs before onCreate; loadSettings(true) fills
        // rootFolder for the fallbacks without clamping or reloading.
        restoreScroll = true;
        loadSettings(true);
        // Recording the settings instance count now lets onResume detect later changes.
        settingsVersion = PlayerProSettings.getInstanceCount();
        // Still no current folder? Check the last folder selected in the
        // settings.
        if (currentFolder == null) {
            // Fallback order: the last folder from settings if it exists, is a directory and lies
            // within the root; then the root; then the music root found by MusicUtils.
            String lastFolder = settings.getLastSelectedFolder();
            if (lastFolder != null) {
                currentFolder = new File(lastFolder);
                if (!currentFolder.exists() || !currentFolder.isDirectory()) {
                    currentFolder = null;
                } else if (rootFolder != null) {
                    // If the current folder is outside of the root folder
                    // don't use it.
                    if (!isWithin(currentFolder, rootFolder)) {
                        currentFolder = null;
                    }
                }
            }
            // Neither state or settings gave us a folder? Use the root, or if
            // no root folder is set
            // find the music folder.
            if (currentFolder == null) {
                currentFolder = rootFolder;
            }
            if (currentFolder == null) {
                currentFolder = MusicUtils.findMusicRoot(activity);
            }
        }
        // All thumbnail geometry is read from resources once per instance.
        Resources r = getResources();
        listItemSize = r.getDimensionPixelSize(R.dimen.default_list_dimen);
        thumbOffsetLeft = r.getDimensionPixelSize(R.dimen.folder_thumb_offset_left);
        thumbOffsetBottom = r.getDimensionPixelSize(R.dimen.folder_thumb_offset_bottom);
        thumbSize = r.getDimensionPixelSize(R.dimen.default_thumb_dimen);
        rotationMatrix = new Matrix();
        // Pivot at the thumbnail centre so the tilt keeps the image centred; with a 96-pixel thumb
        // the pivot is (48, 48).
        rotationMatrix.setRotate(11.0f, thumbSize / 2, thumbSize / 2);
        tintManager = new com.e.a.b(activity);
        // Scanner start and finish, unmount and the tag editor's modification broadcast reach
        // mediaReceiver; the registration is paired with unregisterReceiver in onDestroy.
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
        activity.registerReceiver(mediaReceiver, f);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity implementing MusicPlaybackListener, or these casts
        // throw ClassCastException; it is also cast to HolderSource for the skin icons.
        this.activity = (AppCompatActivity) activity;
        callbacks = (MusicPlaybackListener) activity;
        // Settings are fetched here because onCreate reads them immediately after.
        settings = PlayerProSettings.forContext(this.activity, true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // iconProvider is assigned both here and in onActivityCreated, whichever runs first.
        iconProvider = ((HolderSource) activity).getHolder();
        MenuItem temp;
        // Ids 49 and 9 are matched in onOptionsItemSelected, which plays or shuffles the whole
        // folder; group 2 with orders 202 to 204 fixes where these items sit in the host's menu.
        temp = menu.add(2, 49, 202, R.string.play_all);
        temp.setIcon(iconProvider.getPlayIcon());
        temp.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        temp = menu.add(2, 9, 203, R.string.shuffle_all);
        temp.setIcon(iconProvider.getShuffleAllIcon());
        temp.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        SubMenu sub = menu.addSubMenu(2, 56, 204, R.string.sort_title);
        sub.setIcon(iconProvider.getSortIcon());
        // The sort submenu is built for the current folder's path, so currentFolder must be
        // non-null when the menu is created.
        MusicUtils.buildTrackSortMenu(sub, activity, settings, null, null, null,
                currentFolder.getAbsolutePath(), null, null);
        menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onDestroy() {
        // Undoes the registration from onCreate; tasks are cancelled with false so running work
        // finishes without an interrupt.
        activity.unregisterReceiver(mediaReceiver);
        if (artTask != null) {
            artTask.cancel(false);
        }
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        if (scanTask != null) {
            scanTask.cancel(false);
        }
        // Dismissing keeps the saving dialog from staying attached to a window that is going away.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        tintManager.e();
        // Closing the action mode ends any multi-selection tied to this fragment.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Mirrors the registration in onActivityCreated; removing every handler message keeps
        // queued art updates from touching rows of the destroyed list.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(artUpdateReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvirel.playerprp.albumartupdate");
        // Local album-art update broadcasts reach artUpdateReceiver only while the view exists.
        LocalBroadcastManager.getInstance(activity).registerReceiver(artUpdateReceiver, f);
        // Skin resources for icons and colors
        iconProvider = ((HolderSource) activity).getHolder();
        // Stays false until swapCursor delivers data for this view.
        cursorLoaded = false;
        listView = getListView();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setOnScrollListener(scrollListener);
        // The null checks keep an instance whose view is recreated from starting the tasks twice;
        // they are cancelled only in onDestroy.
        if (loadTask == null) {
            loadTask = new ArtworkLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (artTask == null) {
            artTask = new AlbumArtPreloadTask(activity, rootPath, thumbSize);
            artTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (scanTask == null) {
            // The folder counting task gets the root path, or null when no root is set, and
            // reports through IntegerCallback.
            String rootP = rootFolder != null ? rootFolder.getPath() : null;
            scanTask = new FolderCountTask(activity, rootP, new IntegerCallback(this));
            scanTask.execute();
        }

        // Start with a progress indicator, only if content isn't already
        // visible.
        if (!showContent || !contentShown) {
            // Unless content is already visible, an empty placeholder adapter is installed and the
            // progress indicator shown; the cursor reaches it through swapCursor, which returns
            // early while adapter is null.
            adapter = new FolderAdapter(this, new String[] {}, new int[] {});
            setListShown(false);
        }
        // initLoader reuses an existing loader's data while restartLoader discards it, so
        // contentStale forces a fresh query.
        if (contentStale) {
            // Something changed that forces us to reload the cursor
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
        } else {
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        }
        if (savedInstanceState != null) {
            // Check if onSaveInstanceState saved the multi-selection
            if (savedInstanceState.getBoolean("multimode", false)) {
                // Keys match those written in onSaveInstanceState; checked folders and songs are
                // restored by both position and id before the action mode title is rebuilt.
                actionMode = activity.startSupportActionMode(actionModeCallback);
                adapter.toggleFolders(savedInstanceState.getIntArray("fpos"),
                        savedInstanceState.getLongArray("fids"));
                adapter.toggleAudio(savedInstanceState.getIntArray("spos"),
                        savedInstanceState.getLongArray("sids"));
                actionMode.invalidate();
                updateTitle();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match those started in onAlbumArtAction (32, 33, 34, 35 and 73), by the
        // edit action (36) and by onPermissionGranted (2).
        switch (requestCode) {
            // Art pickers and cropper
            case 32:
            case 34:
            case 35:
            case 73:
                if (resultCode == Activity.RESULT_OK) {
                    // Pickers and the cropper report success through a boolean extra; on success
                    // message 11118 carrying the album id goes to the handler.
                    if (data.getBooleanExtra("success", false)) {
                        // The album art was updated, so update the UI.
                        Intent intent = new Intent();
                        intent.putExtra("albumid", selectedAlbumId);
                        Message m = handler.obtainMessage(11118);
                        m.obj = intent;
                        handler.sendMessage(m);
                    }
                }
                break;
            case 33:
                // Pick artwork from external source
                if (resultCode == Activity.RESULT_OK) {
                    // Show a "saving cover..." dialog
                    progressDialog = ProgressDialog.show(activity, "",
                            getString(R.string.dialog_saving_album_art), true, false);
                    // Saves the image at the returned URI as art for the selected album; those
                    // fields survive recreation through saved state, so they still hold the album
                    // when the picker returns, and AlbumResultCallback receives the outcome.
                    new SaveArtworkTask2(activity, null, selectedAlbumName, selectedAlbumId,
                            data.getData(), new AlbumResultCallback(this)).execute();
                }
                break;
            case 36:
                // Shows the tag editor's result, started with request 36 by the edit action.
                if (resultCode == Activity.RESULT_OK) {
                    MusicUtils.showEditResult(activity, data, true);
                }
                break;
            case 2:
                // Returning from the system write-settings screen; canWrite is checked again since
                // the grant may have been refused, and only then does selectedFileId become the
                // ringtone.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.System.canWrite(activity)) {
                        MusicUtils.setRingtone(activity, selectedFileId);
                    }
                }
                break;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outcicle) {
        // Keys mirror those read in onCreate and onActivityCreated; currentFolder must be non-null
        // here.
        outcicle.putString("selectedfolder", currentFolder.getPath());
        outcicle.putLong("selectedfileid", selectedFileId);
        outcicle.putString("selectedfilename", selectedFileName);
        outcicle.putString("selectedfilepath", selectedFilePath);
        outcicle.putString("selectedfiletype", selectedFileType);
        outcicle.putLong("selectedalbumid", selectedAlbumId);
        outcicle.putString("selectedalbumname", selectedAlbumName);
        outcicle.putString("selectedartistname", selectedArtistName);
        outcicle.putLong("selectedartistid", selectedArtistId);
        outcicle.putIntArray("selectedsongpos", selectedSongPositions);
        outcicle.putIntArray("selectedfolderpos", selectedFolderPositions);
        outcicle.putBoolean("hascover", hasCover);
        // Multi-selection is saved only when an adapter exists; onActivityCreated reads
        // "multimode" with a false default, so no adapter means no restored selection.
        if (adapter != null) {
            outcicle.putBoolean("multimode", adapter.isSelectionMode());
            outcicle.putLongArray("fids", adapter.getCheckedItemIds());
            outcicle.putIntArray("fpos", adapter.getCheckedItemPositions());
            outcicle.putLongArray("sids", adapter.getCheckedAudioIds());
            outcicle.putIntArray("spos", adapter.getCheckedAudioPositions());
        }
        outcicle.putString("filter", filter);
        outcicle.putBoolean("showcontent", showContent);
        outcicle.putBoolean("contentStale", contentStale);
        super.onSaveInstanceState(outcicle);
    }

    @Override
    public final void onPause() {
        // The position goes to the static fields and the folder to settings, where onCreate looks
        // when neither saved state nor arguments give a usable folder.
        if (restoreScroll) {
            // Save the current scroll position in case we return to this view
            // later.
            if (listView != null) {
                savedPosition = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                if (v != null) {
                    // The first child's top is the pixel offset later passed to
                    // setSelectionFromTop; 0 when no row is laid out.
                    savedOffset = v.getTop();
                } else {
                    savedOffset = 0;
                }
            }
            // Also save the current folder in case we go back to this view
            // later.
            settings.setLastSelectedFolder(currentFolder.getPath());
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!tintManager.a()) {
            tintManager.d();
        }
        // Check if the settings changed
        int newVersion = PlayerProSettings.getInstanceCount();
        if (settingsVersion != newVersion) {
            settingsVersion = newVersion;
            loadSettings(false);
        }
    }

    /**
     * Gets the fragment title
     */
    @Override
    public int getTitleResId() {
        return R.string.filter_folders;
    }

    /**
     * Gets the fragment title placeholders
     */
    @Override
    public String[] getTitles() {
        // Until the first cursor arrives the title shows the working text; afterwards it is a
        // slash plus the folder name, so /music/Rock gives /Rock.
        if (cursor == null) {
            return new String[] {
                    getString(R.string.working_folders), null
            };
        } else {
            return new String[] {
                    "/" + currentFolder.getName(), null
            };
        }
    }

    /**
     * Sets the search filter text.
     */
    @Override
    public final void setFilter(String filter) {
        // Empty text counts as no filter, and an unchanged filter returns early without restarting
        // the loader: null then "" or "rock" then "rock" do nothing.
        if (TextUtils.isEmpty(filter)) {
            filter = null;
        }
        if (filter == null && this.filter == null) {
            return;
        }
        if (filter != null && filter.equals(this.filter)) {
            return;
        }
        this.filter = filter;
        // The empty-state text is set before restarting so an empty result shows the message for
        // the new filter.
        showEmptyState();
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    /** BrowseFragment override */
    @Override
    public final boolean isLoading() {
        // Climbs one level: unless there is no parent or the current folder equals the root path,
        // it moves to the parent, restores that folder's stacked scroll entry, reloads and returns
        // true; otherwise it changes nothing and returns false.
        if (currentFolder != null) {
            File parentFile = currentFolder.getParentFile();
            if (parentFile != null) {
                // Don't go above the root music folder
                if (rootFolder == null
                        || !rootFolder.getAbsolutePath().equals(currentFolder.getAbsolutePath())) {
                    currentFolder = parentFile;
                    popScrollState();
                    getLoaderManager().restartLoader(0, null, loaderCallbacks);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Interface implementation for GrantPermissionCallback
     */
    @Override
    public void onPermissionGranted() {
        // Opens the system write-settings screen; its result returns as request code 2 in
        // onActivityResult.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), 2);
    }

    /**
     * Called when the playing item changes
     */
    @Override
    public final void playTracks(int queuePosition, long trackId, long albumId, long artistId, String albumChooserName) {
        // Redraws visible rows only when the position or one of the ids changes; a new title alone
        // is not stored.
        if (queuePosition != this.queuePosition || trackId != nowPlayingTrackId || albumId != playbackAlbumId
                || artistId != playbackArtistId) {
            this.queuePosition = queuePosition;
            nowPlayingTrackId = trackId;
            playbackAlbumId = albumId;
            playbackArtistId = artistId;
            playbackTitle = albumChooserName;
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    /**
     * Handles the choice made in the add to playlist dialog.
     */
    @Override
    public final void onTrackSelected(int actionID, String playlistName, long playlistID) {
        // Action 4 opens the create-playlist dialog targeting this fragment, whose result is
        // handled in onNewPlaylistCreated; 3 adds the selection to the chosen playlist and 12
        // enqueues it; other ids are ignored and leave the action mode open.
        switch (actionID) {
            case 4:
                CreatePlaylistDialog2 dialog2 = CreatePlaylistDialog2.newInstance();
                dialog2.setTargetFragment(this, 0);
                activity.getSupportFragmentManager().beginTransaction().add(dialog2, "CreatePlaylistFragment").commit();
                break;
            case 3:
                long[] ids = getSelectedIds();
                MusicUtils.addToPlaylist(activity, ids, playlistName, playlistID);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 12:
                enqueueSelected();
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
        }
    }

    /**
     * Interface implementation for PlaylistCreateListener
     */
    @Override
    public final void onNewPlaylistCreated(long newPlaylistId) {
        // Ids are gathered from the folder and song positions still held in the selection fields,
        // before the action mode is finished.
        long[] ids = getSelectedIds();
        MusicUtils.addToPlaylist(activity, ids, newPlaylistId);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Interface implementation for ItemDeleteListener
     */
    @Override
    public void onDeleteConfirmed() {
        long[] ids = getSelectedIds();
        // An existing worker with the tag is removed and the new one added in one transaction, so
        // this code keeps a single "DeleteItemsWorker" fragment.
        DeleteItemsFragment currentWorkerFragment = (DeleteItemsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
        if (currentWorkerFragment != null) {
            DeleteItemsFragment workerFragment = DeleteItemsFragment.newInstance(ids);
            FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            trans.remove(currentWorkerFragment);
            trans.add(workerFragment, "DeleteItemsWorker");
            trans.commit();
        } else {
            DeleteItemsFragment workerFragment = DeleteItemsFragment.newInstance(ids);
            activity.getSupportFragmentManager().beginTransaction().add(workerFragment, "DeleteItemsWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Interface implementation for AlbumArtListener
     */
    @Override
    public void onAlbumArtAction(int actionID) {
        // Every branch finishes the action mode whether or not the album could be loaded; branches
        // that start an activity reuse the action id as request code, which onActivityResult
        // matches.
        switch (actionID) {
            case 14:
                if (loadAlbumDetails()) {
                    Intent intent = new Intent();
                    intent.putExtra("albumid", selectedAlbumId);
                    // Message 11117 with the album id is sent only when the album row exists in
                    // MediaStore.
                    Message m = handler.obtainMessage(11117);
                    m.obj = intent;
                    handler.sendMessage(m);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 33:
                if (loadAlbumDetails()) {
                    // Pick cover
                    Intent i = new Intent();
                    // Any app returning an image content URI can answer; the result arrives as
                    // request 33 and is saved by SaveArtworkTask2.
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, getString(R.string.pick_art_app)),
                            33);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 32:
                if (loadAlbumDetails()) {
                    Bundle b = new Bundle();
                    b.putString("album", selectedAlbumName);
                    b.putString("artist", selectedArtistName);
                    b.putLong("albumid", selectedAlbumId);
                    Intent intent = new Intent();
                    intent.setClass(activity, AlbumArtPickerActivity.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, 32);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 13:
                if (loadAlbumDetails()) {
                    // Fetches art with the loaded album details; BooleanCallback is bound to the
                    // album id at this moment, so a later selection does not change which album it
                    // reports on.
                    new AlbumArtFetchTask2(activity, selectedArtistName, selectedAlbumName, albumSongCount,
                            albumFirstYear, albumLastYear, selectedAlbumId,
                            new BooleanCallback(this, selectedAlbumId)).execute();
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 34:
                // Requests 34 and 35 open the same picker and differ only in the "source" extra
                // and request code.
                if (loadAlbumDetails()) {
                    Bundle b = new Bundle();
                    b.putString("album", selectedAlbumName);
                    b.putLong("albumid", selectedAlbumId);
                    b.putInt("source", 15421);
                    Intent intent = new Intent();
                    intent.setClass(activity, ArtPickerActivity.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, 34);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 35:
                if (loadAlbumDetails()) {
                    Bundle b = new Bundle();
                    b.putString("album", selectedAlbumName);
                    b.putLong("albumid", selectedAlbumId);
                    b.putInt("source", 25421);
                    Intent intent = new Intent();
                    intent.setClass(activity, ArtPickerActivity.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, 35);
                }
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 73: {
                // Unlike the other cases, the cropper opens without loadAlbumDetails, using
                // whatever album and artist the selection fields hold.
                Bundle b = new Bundle();
                b.putString("album", selectedAlbumName);
                b.putString("artist", selectedArtistName);
                b.putLong("albumid", selectedAlbumId);
                Intent intent = new Intent();
                intent.setClass(activity, ArtCropperActivity.class);
                intent.putExtras(b);
                startActivityForResult(intent, 73);
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            }
        }
    }

    /**
     * Interface implementation for ShareAttachmentCallback
     */
    @Override
    public void onAttachmentChosen(int choice) {
        ShareFragment newFragment;

        // choice is the ShareAttachmentType constant of the chosen attachment.
        switch (choice) {
            // Each attachment type builds the share worker from a different subset of the
            // selection fields, which the share action refreshed from MediaStore before showing
            // its dialog.
            case ShareAttachmentType.ARTIST:
                newFragment = ShareFragment.newArtistInstance(selectedFileName,
                        selectedArtistId, selectedArtistName);
                break;
            case ShareAttachmentType.ALBUM:
                newFragment = ShareFragment.newAlbumInstance(selectedFilePath, selectedFileName,
                        selectedAlbumId,
                        selectedAlbumName, selectedArtistName);
                break;
            case ShareAttachmentType.AUDIO:
                newFragment = ShareFragment.newSongByIdInstance(selectedFileId,
                        selectedFileName, selectedArtistName);
                break;
            case ShareAttachmentType.NONE:
                newFragment = ShareFragment.newSongInstance(selectedFileName, selectedArtistName);
                break;
            default:
                newFragment = null;
                break;
        }

        // Replace any existing share worker with the new one.
        ShareFragment currentWorkerFragment =
                (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareWorker");
        // Replacing in one transaction keeps a single "ShareWorker" fragment.
        if (currentWorkerFragment != null) {
            FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
            trans.remove(currentWorkerFragment);
            trans.add(newFragment, "ShareWorker");
            trans.commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(newFragment, "ShareWorker").commit();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Interface implementation for LyricsSearchCallback
     */
    @Override
    public void onLyricsSearchDone() {
        // Searches using the title, artist and album currently held in the selection fields.
        MusicUtils.searchLyrics(activity, settings, tintManager, selectedFileName, selectedArtistName, selectedAlbumName, false);
    }

    /**
     * Interface implementation for PlaylistCreateListener
     */
    @Override
    public final void onExistingPlaylistChosen(String playlistName, long playlistId) {
        long[] ids = getSelectedIds();
        MusicUtils.addToPlaylist(activity, ids, playlistId);
        // After adding, the host receives the playlist name and id through onDuration.
        callbacks.onDuration(playlistName, playlistId);
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Interface implementation for BrowseFragment
     */

    @Override
    public final void refresh() {
        // Make sure the content will update
        showContent = true;
        // If the cursor or art drawables are not ready yet this returns false, and the switch
        // happens later when swapCursor calls maybeShowContent.
        maybeShowContent();
    }

    /**
     * A folder was opened: the host shows its name while its list loads.
     */
    final void onFolderChanged() {
        // The same host notification swapCursor sends after each load, carrying the current
        // filter.
        callbacks.onItem(this, filter);
    }

    /**
     * Restores the scroll position saved for the parent folder.
     */
    final void popScrollState() {
        // Takes the newest pushed entry; with an empty stack nothing changes, so the next restore
        // goes to the top.
        Integer tmp = (Integer) scrollPositions.poll();
        if (tmp != null) {
            savedPosition = tmp;
            tmp = (Integer) scrollOffsets.poll();
            if (tmp != null) {
                savedOffset = tmp;
            } else {
                savedOffset = 0;
            }
            scrollRestored = false;
        }
    }

    // Multi-selection methods
    final void updateTitle() {
        // Title is folders only, songs only, both joined by the separator string, or empty when
        // nothing is checked; 2 folders and 3 songs give the folder plural text, the separator and
        // the song plural text. actionMode must be non-null.
        int checked = adapter.getCheckedItemCount();
        int checkedaudio = adapter.getCheckedAudioCount();
        String folderName = null;
        String songName = null;
        if (checked > 0) {
            folderName = getResources().getQuantityString(R.plurals.Nfoldersselected, checked,
                    checked);
        }
        if (checkedaudio > 0) {
            songName = getResources().getQuantityString(R.plurals.Nsongsselected,
                    checkedaudio, checkedaudio);
        }
        if (folderName != null && songName == null) {
            actionMode.setTitle(folderName);
        } else if (songName != null && folderName == null) {
            actionMode.setTitle(songName);
        } else if (folderName != null) {
            actionMode.setTitle(folderName + getString(R.string.folderssongsseparator) + songName);
        } else {
            actionMode.setTitle("");
        }
    }

    /**
     * Enqueues all the selected tracks.
     */
    final void enqueueSelected() {
        long[] ids = getSelectedIds();
        // The 2 is passed through to MusicUtils.enqueue; action 77 uses 1 with the same ids.
        MusicUtils.enqueue(activity, ids, 2);
    }

    /**
     * Returns an array with the song Ids of the selected songs and of the
     * songs in the selected folders.
     */
    final long[] getSelectedIds() {
        // Returns null when no cursor is loaded; otherwise selected song ids come first, then the
        // ids found for the selected folders' paths, so 2 songs plus a folder yielding 3 ids gives
        // 5 entries with the song ids at indexes 0 and 1.
        long[] mediaIds = null;
        int i, count;
        if (cursor != null) {
            count = selectedFolderPositions.length;
            String[] paths = new String[count];
            int filepathIdx = cursor.getColumnIndexOrThrow("_data");
            for (i = 0; i < count; i++) {
                // Moves the shared list cursor; code relying on its position must move it again.
                cursor.moveToPosition(selectedFolderPositions[i]);
                paths[i] = cursor.getString(filepathIdx);
            }
            // return all the song IDs associated with the paths
            long[] audioIds = MusicUtils.getMediaIdsForPaths(activity, paths);

            count = selectedSongPositions.length;
            long[] subids = new long[count];
            int audioidIdx = cursor.getColumnIndexOrThrow("AUDIO_ID");
            for (i = 0; i < count; i++) {
                cursor.moveToPosition(selectedSongPositions[i]);
                subids[i] = cursor.getLong(audioidIdx);
            }
            // A null result from the path lookup counts as no folder tracks.
            long[] combinedIds = new long[subids.length + (audioIds == null ? 0 : audioIds.length)];
            System.arraycopy(subids, 0, combinedIds, 0, subids.length);
            if (audioIds != null) {
                System.arraycopy(audioIds, 0, combinedIds, subids.length, audioIds.length);
            }
            mediaIds = combinedIds;
        }
        return mediaIds;
    }

    /**
     * Returns the total number of tracks in the selected folders and the number
     * of selected songs.
     */
    final int getSelectedTrackCount() {
        int i, count;
        // -1 means no cursor is loaded; otherwise each folder row adds its NUMBER_TRACKS column
        // and each selected song adds one, so folders with 4 and 6 tracks plus 2 songs give 12.
        count = -1;
        if (cursor != null) {
            count = 0;
            int trackCountIdx = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
            for (i = 0; i < selectedFolderPositions.length; i++) {
                cursor.moveToPosition(selectedFolderPositions[i]);
                count += cursor.getInt(trackCountIdx);
            }
            count = count + selectedSongPositions.length;
        }
        return count;
    }

    /**
     * Loads album details based on the selected album id and sets the global
     * variables with the results. Returns true on success, false on failure.
     */
    final boolean loadAlbumDetails() {
        if (selectedAlbumId == -1) {
            return false;
        }
        String[] projection = new String[] {
                BaseColumns._ID,
                MediaStore.Audio.AlbumColumns.ARTIST,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
                MediaStore.Audio.AlbumColumns.FIRST_YEAR,
                MediaStore.Audio.AlbumColumns.LAST_YEAR,
        };
        // The id is numeric, so it is concatenated straight into the where clause.
        String whereclause = BaseColumns._ID + "=" + String.valueOf(selectedAlbumId);

        boolean result = false;
        // This local cursor shadows the list cursor field and is closed here; only a found row
        // updates the fields, so a failed lookup leaves them as they were.
        Cursor cursor = MusicUtils.query(activity, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
                whereclause, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Indexes follow the projection order: 1 artist, 2 album, 3 song count, 4 first
                // year, 5 last year.
                selectedArtistName = cursor.getString(1);
                selectedAlbumName = cursor.getString(2);
                albumSongCount = cursor.getString(3);
                albumFirstYear = cursor.getString(4);
                albumLastYear = cursor.getString(5);
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * This method switches from the progress indicator to the content of the
     * view (deferring it until after the layout phase).
     */
    final boolean maybeShowContent() {
        // All six conditions must hold; contentShown is set before posting so repeated calls post
        // RefreshTask only once until the flag is cleared.
        if (showContent && !contentShown && frameBackground != null && frameForeground != null
                && defaultArt != null && cursor != null) {
            contentShown = true;
            listView.post(new RefreshTask(this));
            return true;
        }
        return false;
    }

    /**
     * Shows the empty-list message for the current filter.
     */
    final void showEmptyState() {
        // With a filter its text is formatted into the empty-results message; without one a
        // generic empty-folder message is shown, both in the skin's colours.
        if (filter != null) {
            String emptyMsg = String.format(activity.getString(R.string.empty_results), filter);
            String emptyMsgSub = activity.getString(R.string.empty_check_spelling);
            setEmptyState(iconProvider.getFlagIcon(), emptyMsg, iconProvider.getEmptyTextColor(),
                    emptyMsgSub, iconProvider.getEmptySubtextColor());
        } else {
            String emptyMsg = activity.getString(R.string.empty_folders);
            String emptyMsgSub = activity.getString(R.string.empty_transfer_music);
            setEmptyState(iconProvider.getFlagIcon(), emptyMsg,
                    iconProvider.getEmptyTextColor(), emptyMsgSub, iconProvider.getEmptySubtextColor());
        }
    }

    /**
     * Called when the query cursor is done loading.
     */
    public final void swapCursor(Cursor newCursor) {
        // Without an adapter the new cursor is dropped and the field keeps its old value.
        if (adapter == null) {
            return;
        }
        cursor = newCursor;
        adapter.swapCursor(newCursor);
        if (newCursor != null) {
            newCursor.getCount();
        }
        // The host is notified after every load so the title from getTitles can change from the
        // working text to the folder name.
        callbacks.onItem(this, filter);
        // On the first load maybeShowContent does the switch; on later loads, with content already
        // shown, the scroll position is restored with the scroll-adjust check instead.
        if (!maybeShowContent()) {
            if (contentShown) {
                restoreScrollPosition(true);
            }
        }
        cursorLoaded = true;
    }

    static void showAlbumArtFailure(FolderListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_failure),
                Toast.LENGTH_SHORT).show();
    }

    static void showAlbumArtCleared(FolderListFragment fragment) {
        Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.albumart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    static void showAlbumArtSuccess(FolderListFragment fragment) {
        // The success toast always reports one album; the count 1 picks the plural form and fills
        // its placeholder.
        Object[] args = {1};
        String message = fragment.getResources()
                .getQuantityString(R.plurals.albumart_success, 1, args);
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the details of the item at the given position into the selection
     * fields.
     */
    static void loadSelectedItem(FolderListFragment fragment, int position) {
        // Fills id, album id, file name, path, artist and file type from the row; artist id and
        // album name stay as they were until loadAlbumDetails or the share action reload them, and
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
        if (fragment.cursor != null) {
            Cursor c = fragment.cursor;
            c.moveToPosition(position);
            fragment.selectedFileId = c.getLong(c.getColumnIndexOrThrow("AUDIO_ID"));
            fragment.selectedAlbumId = c.getLong(c.getColumnIndexOrThrow("album_id"));
            fragment.selectedFileName = c.getString(c.getColumnIndexOrThrow("FILE_NAME"));
            fragment.selectedFilePath = c.getString(c.getColumnIndexOrThrow("_data"));
            fragment.selectedArtistName = c.getString(c.getColumnIndexOrThrow("artist"));
            fragment.selectedFileType = c.getString(c.getColumnIndexOrThrow("FILE_TYPE"));
        }
    }

    /**
     * Reloads the thumbnail of the visible row showing the given album.
     */
    static void updateAlbumArt(FolderListFragment fragment, long albumId) {
        if (fragment.adapter != null) {
            // The host receives the album id through seekTo before any row is touched.
            fragment.callbacks.seekTo(albumId);
            // Only rows currently on screen are checked, and the loop stops at the first row
            // showing the album.
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ItemInfo holder = (ItemInfo) fragment.listView.getChildAt(i).getTag();
                if (holder != null && holder.albumId == albumId) {
                    // The cached art is rotated and stacked between the frame background and
                    // foreground, with layer 1, the art, inset by the thumb offsets so the frame
                    // shows around it; without a bitmap the default art is shown.
                    AlbumArtResult result = ArtworkCache.getAlbumHolder(fragment.activity, Long.valueOf(albumId),
                            fragment.thumbSize, fragment.thumbSize);
                    if (result.bitmap != null) {
                        Bitmap bitmap = fragment.rotateBitmap(result.bitmap);
                        BitmapDrawable drawable = new BitmapDrawable(fragment.getResources(), bitmap);
                        drawable.setGravity(Gravity.CENTER);
                        LayerDrawable layers = new LayerDrawable(new Drawable[] {
                                fragment.frameBackground, drawable, fragment.frameForeground
                        });
                        layers.setLayerInset(1, fragment.thumbOffsetLeft, 0, 0, fragment.thumbOffsetBottom);
                        holder.icon.setImageDrawable(layers);
                        return;
                    }
                    holder.icon.setImageDrawable(fragment.defaultArt);
                    return;
                }
            }
        }
    }

    /**
     * Fills the multi-selection action bar menu.
     */
    static void buildActionMenu(FolderListFragment fragment, Menu menu, boolean singleItem, boolean hideSearch,
            String itemType) {
        SkinHelper icons = fragment.iconProvider;
        // Cleared first so repeated calls do not duplicate items; setShowAsAction(1) is
        // SHOW_AS_ACTION_IF_ROOM.
        menu.clear();
        menu.add(0, 5, 0, R.string.play_selection).setIcon(icons.getPlayIcon()).setShowAsAction(1);
        menu.add(0, 12, 0, R.string.enqueue).setIcon(icons.getEnqueueIcon()).setShowAsAction(1);
        menu.add(0, 77, 0, R.string.play_selection_next).setIcon(icons.getPlayNextIcon()).setShowAsAction(1);
        menu.add(0, 39, 0, R.string.shuffle).setIcon(icons.getShuffleIcon()).setShowAsAction(1);
        menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(icons.getAddPlaylistIcon()).setShowAsAction(1);
        menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(icons.getFavIcon()).setShowAsAction(1);
        // Lyrics, details, share and ringtone appear only for a single audio file, album info and
        // artwork only for a single album row, and search only for a single item when hideSearch
        // is false; ids match the cases in handleActionItem.
        if (singleItem && "FOLDER_ITEM_AUDIO_FILE".equals(itemType)) {
            menu.add(0, 24, 0, R.string.get_lyrics).setIcon(icons.getViewLyricsIcon()).setShowAsAction(1);
            menu.add(0, 55, 0, R.string.view_details).setIcon(icons.getViewDetailsIcon()).setShowAsAction(1);
        }
        if (singleItem && "FOLDER_ITEM_ALBUM".equals(itemType)) {
            menu.add(0, 16, 0, R.string.get_album_info).setIcon(icons.getAlbumInfoIcon()).setShowAsAction(1);
            menu.add(0, 40, 0, R.string.manage_album_art).setIcon(icons.getManageArtworkIcon()).setShowAsAction(1);
        }
        menu.add(0, 36, 0, R.string.edit_item).setIcon(icons.getEditIcon()).setShowAsAction(1);
        if (singleItem && !hideSearch) {
            menu.add(0, 37, 0, R.string.search_title).setIcon(icons.getSearchIcon()).setShowAsAction(1);
        }
        if (singleItem && "FOLDER_ITEM_AUDIO_FILE".equals(itemType)) {
            menu.add(0, 28, 0, R.string.share_music).setIcon(icons.getShareIcon()).setShowAsAction(1);
            menu.add(0, 2, 0, R.string.ringtone_menu_short).setIcon(icons.getUseAsRingtoneIcon()).setShowAsAction(1);
        }
        menu.add(0, 10, 0, R.string.delete_item).setIcon(icons.getDeleteActionIcon()).setShowAsAction(1);
    }

    /**
     * Toggles the selection of a row and updates its appearance.
     */
    static void toggleSelection(FolderListFragment fragment, View view, int position, long id) {
        // The adapter flips the checked state and returns the new one; the row's background and
        // checkmark are updated directly, without rebinding.
        boolean selected = fragment.adapter.toggleItem(position, id);
        ItemInfo holder = (ItemInfo) view.getTag();
        if (holder != null) {
            if (selected) {
                view.setBackgroundDrawable(holder.selectedBackground);
                if (holder.checkmark != null) {
                    holder.checkmark.setSelected(true);
                    return;
                }
            } else {
                view.setBackgroundDrawable(holder.background);
                if (holder.checkmark != null) {
                    holder.checkmark.setSelected(false);
                }
            }
        }
    }

    /**
     * Handles a click on an item of the multi-selection action bar.
     */
    static boolean handleActionItem(FolderListFragment fragment, int itemId) {
        // Ids match buildActionMenu; most cases finish the action mode, while 1, 10, 28 and 40
        // leave it open for a dialog targeting this fragment, and the matching callback methods in
        // this class finish it.
        switch (itemId) {
            case 1: {
                AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistFragment");
                return true;
            }
            case 2:
                // From API 23 a ringtone needs the write-settings permission: if the settings
                // screen exists a dialog targeting this fragment is shown, leading to
                // onPermissionGranted, otherwise a denial toast; older versions or an existing
                // grant set the ringtone at once.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(fragment.activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    if (fragment.activity.getPackageManager().resolveActivity(intent, 0) != null) {
                        GrantWriteSettingsDialog dialog = GrantWriteSettingsDialog.newInstance();
                        dialog.setTargetFragment(fragment, 0);
                        dialog.show(fragment.activity.getSupportFragmentManager(), "SetRingtoneFragment");
                    } else {
                        Toast.makeText(fragment.activity,
                                fragment.getString(R.string.grant_write_settings_permission_denied),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    MusicUtils.setRingtone(fragment.activity, fragment.selectedFileId);
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 5: {
                long[] ids = fragment.getSelectedIds();
                MusicUtils.playAll(fragment.activity, ids, 0);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case 10: {
                String message;
                // One selected song gets a message with its file name; anything else uses
                // getSelectedTrackCount, so a total of 12 picks the plural form, followed by the
                // multiple-item warning.
                if (fragment.selectedSongPositions.length == 1 && fragment.selectedFolderPositions.length == 0) {
                    message = String.format(fragment.getString(R.string.delete_song_desc), fragment.selectedFileName);
                } else {
                    int count = fragment.getSelectedTrackCount();
                    message = fragment.getResources()
                            .getQuantityString(R.plurals.Nsongsdelete_desc, count, Integer.valueOf(count))
                            + fragment.getString(R.string.delete_multiple_warning);
                }
                DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(message);
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
                return true;
            }
            case 12:
                fragment.enqueueSelected();
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 16:
                if (fragment.loadAlbumDetails()) {
                    Intent intent = new Intent();
                    intent.setClass(fragment.activity, AlbumGetInfoActivity.class);
                    intent.putExtra("album", fragment.selectedAlbumName);
                    intent.putExtra("artist", fragment.selectedArtistName);
                    intent.putExtra("albumid", fragment.selectedAlbumId);
                    intent.putExtra("numtracks", fragment.albumSongCount);
                    intent.putExtra("firstyear", fragment.albumFirstYear);
                    intent.putExtra("lastyear", fragment.albumLastYear);
                    fragment.startActivity(intent);
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 24:
                MusicUtils.getLyrics(fragment.activity, fragment, fragment.settings, fragment.tintManager,
                        fragment.selectedFilePath, fragment.selectedFileName, fragment.selectedArtistName, -1L,
                        fragment.selectedAlbumName, fragment.selectedAlbumId);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 28: {
                // Reloads title, artist and album from MediaStore for the song id, so
                // selectedFileName becomes the tag title; the dialog is shown only when the row
                // exists.
                Cursor songCursor = MusicUtils.query(fragment.activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[] {"title", "artist", "artist_id", "album", "album_id"},
                        "_id=" + String.valueOf(fragment.selectedFileId), null, null);
                boolean found = false;
                if (songCursor != null) {
                    if (songCursor.moveToFirst()) {
                        fragment.selectedFileName = songCursor.getString(0);
                        fragment.selectedArtistName = songCursor.getString(1);
                        fragment.selectedArtistId = songCursor.getLong(2);
                        fragment.selectedAlbumName = songCursor.getString(3);
                        fragment.selectedAlbumId = songCursor.getLong(4);
                        found = true;
                    }
                    songCursor.close();
                }
                if (found) {
                    ShareMusicDialog dialog = ShareMusicDialog.newInstance(fragment.selectedFileId,
                            fragment.selectedFilePath, fragment.selectedAlbumId, fragment.selectedAlbumName,
                            fragment.selectedArtistId, fragment.selectedArtistName);
                    dialog.setTargetFragment(fragment, 0);
                    dialog.show(fragment.activity.getSupportFragmentManager(), "ShareFragment");
                }
                return true;
            }
            case 36: {
                Intent intent = new Intent();
                intent.setClass(fragment.activity, EditActivity.class);
                // A single song opens the editor with its id and path; otherwise the ids of every
                // selected song and folder track are passed, and the result returns as request 36.
                if (fragment.selectedSongPositions.length == 1 && fragment.selectedFolderPositions.length == 0) {
                    intent.putExtra("trackid", fragment.selectedFileId);
                    intent.putExtra("trackpath", fragment.selectedFilePath);
                } else {
                    intent.putExtra("trackids", fragment.getSelectedIds());
                }
                fragment.startActivityForResult(intent, 36);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case 37:
                // With album details the search includes album and artist; otherwise only the file
                // name is used.
                if (fragment.loadAlbumDetails()) {
                    MusicUtils.searchMedia(fragment.activity, fragment.selectedFileName, fragment.selectedAlbumName,
                            fragment.selectedArtistName);
                } else {
                    MusicUtils.searchMedia(fragment.activity, fragment.selectedFileName, null, null);
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 39: {
                long[] ids = fragment.getSelectedIds();
                MusicUtils.shuffleAll(fragment.activity, ids);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case 40: {
                // The dialog is told whether art already exists for the album, and its choice is
                // handled by onAlbumArtAction.
                AlbumArtDialog dialog = AlbumArtDialog.newInstance(
                        AlbumArtHelper.hasAlbumArtForId(fragment.activity, Long.valueOf(fragment.selectedAlbumId)));
                dialog.setTargetFragment(fragment, 0);
                dialog.show(fragment.activity.getSupportFragmentManager(), "ManageArtworkFragment");
                return true;
            }
            case 55:
                SongDetailsDialog.newInstance(fragment.selectedFileId)
                        .show(fragment.activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            case 72: {
                // Folders are stored by name and path with -1 for the ids, songs with their audio
                // and album ids; the host is notified after each entry and one toast per kind
                // reports the count, such as the folder plural for 3. The list cursor must be
                // loaded here.
                com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
                Cursor c = fragment.cursor;
                int nameIdx = c.getColumnIndexOrThrow("FILE_NAME");
                int pathIdx = c.getColumnIndexOrThrow("_data");
                if (fragment.selectedFolderPositions.length > 0) {
                    for (int i = 0; i < fragment.selectedFolderPositions.length; i++) {
                        c.moveToPosition(fragment.selectedFolderPositions[i]);
                        String name = c.getString(nameIdx);
                        String path = c.getString(pathIdx);
                        favorites.addEntry(FavoriteItem.TYPE_FOLDER, name, -1L, path, -1L, -1L);
                        fragment.callbacks.onDone();
                    }
                    Object[] args = {fragment.selectedFolderPositions.length};
                    String message = fragment.getResources()
                            .getQuantityString(R.plurals.Nfolderstofavorites, fragment.selectedFolderPositions.length, args);
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                }
                if (fragment.selectedSongPositions.length > 0) {
                    int audioIdIdx = c.getColumnIndexOrThrow("AUDIO_ID");
                    int albumIdIdx = c.getColumnIndexOrThrow("album_id");
                    for (int i = 0; i < fragment.selectedSongPositions.length; i++) {
                        c.moveToPosition(fragment.selectedSongPositions[i]);
                        long audioId = c.getLong(audioIdIdx);
                        String name = c.getString(nameIdx);
                        String path = c.getString(pathIdx);
                        long albumId = c.getLong(albumIdIdx);
                        favorites.addEntry(FavoriteItem.TYPE_SONG, name, audioId, path, albumId, -1L);
                        fragment.callbacks.onDone();
                    }
                    Object[] args = {fragment.selectedSongPositions.length};
                    String message = fragment.getResources()
                            .getQuantityString(R.plurals.Nsongstofavorites, fragment.selectedSongPositions.length, args);
                    Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
                }
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            case 77: {
                long[] ids = fragment.getSelectedIds();
                // Same ids as actions 5 and 12, enqueued with 1 instead of the 2 that
                // enqueueSelected passes.
                MusicUtils.enqueue(fragment.activity, ids, 1);
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return true;
            }
            default:
                // Unknown ids still close the action mode but return false.
                if (fragment.actionMode != null) {
                    fragment.actionMode.finish();
                }
                return false;
        }
    }

    /**
     * Drops the pending artwork of every visible row.
     */
    static void clearPendingArtwork(FolderListFragment fragment) {
        // Clears only the albumArt field of holders on screen; rows without a holder tag are
        // skipped.
        if (fragment.listView != null) {
            int childCount = fragment.listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ItemInfo holder = (ItemInfo) fragment.listView.getChildAt(i).getTag();
                if (holder != null) {
                    holder.albumArt = null;
                }
            }
        }
    }

    // .----------------------------------------------------------------------.
    // | |
    // | Menu methods |
    // | |
    // `----------------------------------------------------------------------'
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Starts multi-selection with nothing checked, so updateTitle sets an empty title.
            case 70:
                actionMode = activity.startSupportActionMode(actionModeCallback);
                updateTitle();
                return true;
            case 49:
            case 9: {
                // Play or shuffle everything in the current folder
                Cursor cursor = null;
                // Plays or shuffles a fresh query of the folder's tracks with the current filter
                // and the folder's sort order, only when the visible list is not empty; the local
                // cursor shadows the field and is closed afterwards.
                if (this.cursor != null && this.cursor.getCount() > 0) {
                    String sortOrder = MusicUtils.getTrackSortOrder(settings, null, null, null,
                            currentFolder.getAbsolutePath(), null, null);
                    cursor = MusicUtils.queryFolderTracks(activity, currentFolder, filter, sortOrder);
                    if (cursor != null && cursor.getCount() > 0) {
                        if (itemId == 49) {
                            MusicUtils.playAll(activity, cursor, 0);
                        } else {
                            MusicUtils.shuffleAll(activity, cursor);
                        }
                    } else {
                        Log.e("FolderListFragment", "No music found in selected folder");
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return true;
            }
            case 57:
                // Ids 57 to 66 map to sort keys stored by applySort, which also ticks the item.
                applySort(item, "sorting_title");
                item.setChecked(true);
                return true;
            case 58:
                applySort(item, "sorting_artist");
                return true;
            case 59:
                applySort(item, "sorting_year");
                return true;
            case 62:
                applySort(item, "sorting_filename");
                return true;
            case 63:
                applySort(item, "sorting_album");
                return true;
            case 64:
                applySort(item, "sorting_duration");
                return true;
            case 65:
                applySort(item, "sorting_tracknum");
                return true;
            case 66:
                applySort(item, "sorting_dateadded");
                return true;
            case 67:
                // Flips the reversed flag, stores it and re-queries through loader 0.
                item.setChecked(!item.isChecked());
                settings.setSortingSongsReversed(false, false, false, true, false, item.isChecked());
                getLoaderManager().restartLoader(0, null, loaderCallbacks);
                return true;
        }
        return false;
    }
}
