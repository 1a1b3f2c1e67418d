/*
 * Shows the music library's genres in a grid and lets the user play, enqueue, shuffle, add to
 * playlists or favorites, tag-edit, delete and manage artwork for all genres or for a
 * multi-selection in a contextual action mode. A loader delivers the genre cursor to
 * onCursorLoaded. That method starts a one-time artwork preload, swaps the cursor into the adapter
 * and posts an art reload. Filter changes and music-folder changes restart the loader. The
 * selection fields are read by the action-item handler, the dialog callbacks and onActivityResult,
 * so they must outlive the action mode, and they are saved and restored across recreation.
 * onAttach must run first because it sets activity, listener and prefs; onCreate restores state
 * and registers the media receiver; onActivityCreated wires the grid, registers the local art
 * receiver and starts the loader; onDestroyView and onDestroy release what was registered.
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
import android.provider.MediaStore;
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
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MediaActionListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtworkCacheTask;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.ArtworkSaveTask;
import com.lorvirel.playerprp.artwork.GenreArtPreloadTask;
import com.lorvirel.playerprp.artwork.GenreArtCache;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.GenreArtListener;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.GenreArtDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ProgressGridFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;

import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

public final class GenreGridFragment extends ProgressGridFragment implements BrowseFragment, TrackSelectionCallback,
PlaylistCreateListener, ItemDeleteListener, GenreArtListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; 43, 22 and
	 * 74 have the same values as the GenreArtDialog action ids in onGenreArtAction that launch
	 * each one.
	 */
	private static final int SAVE_GENRE_ARTWORK_REQUEST = 43;
	private static final int GENRE_ART_PICKER_REQUEST = 22;
	private static final int GENRE_ART_CROPPER_REQUEST = 74;
	private static final int EDIT_TAGS_REQUEST = 36;

	PlayerProSettings prefs;

	/**
	 * Snapshot of PlayerProSettings.getInstanceCount(); onResume compares it with the current
	 * count and calls applySettings(false) when they differ.
	 */
	private int lastSettingsVersion;	
	AppCompatActivity activity;
	GenreAdapter adapter;
	Cursor cursor;
	String filterString;
	SkinHelper skinHelper;

	private ArtworkLoadTask2 genreLoadTask;
	private GenreArtPreloadTask artUpdateTask;

	GridView gridView;

	/**
	 * Genre click action from settings; populateActionMenu leaves out the action item that matches
	 * it, for example "enqueue" drops the Enqueue item.
	 */
	String mode;
	/**
	 * Music folder restriction passed to every track-id lookup; null when folder activation is
	 * off, which applySettings treats as a distinct value when deciding whether to restart the
	 * loader.
	 */
	String currentFolder;
	int artSize;
	Drawable defaultArt;
	boolean showArt;
	boolean autoDownloadArt;
	ProgressDialog progressDialog;

	private boolean showContent;

	MediaActionListener listener;

	/**
	 * Set when a ReloadRunnable is posted; postArtLoad posts nothing more while it is true.
	 */
	boolean artLoadPosted;
	/**
	 * Restored from saved state; when true, onActivityCreated restarts the loader instead of
	 * reusing an existing one's data.
	 */
	boolean contentStale;
	/**
	 * Now-playing snapshot; playTracks compares incoming values against these to redraw the grid
	 * only on a change.
	 */
	private int queuePosition;
	private long nowPlayingTrackId;
	private long nowPlayingAlbumId;
	private long nowPlayingArtistId;
	private String nowPlayingName;

	
	/**
	 * Static, so one value is shared by every instance in the process and survives fragment
	 * recreation; written in onPause and applied by restoreScrollPosition, both only while no
	 * filter is set.
	 */
	static int lastFirstVisiblePosition;
	boolean saveScrollPosition;

	// In selection mode
	ActionMode actionMode;
	/**
	 * False from onActivityCreated until the first cursor reaches onCursorLoaded.
	 */
	boolean cursorLoaded;

	// Selections
	long selectedGenreId;
	String selectedGenreName;
	/**
	 * Read in step with selectedIds: the favorites action pairs selectedPositions[i] with
	 * selectedIds[i], so both arrays must have the same length and order.
	 */
	int[] selectedPositions;
	long[] selectedIds;

	/**
	 * Listener and receiver objects are built once per fragment, each holding this fragment, and
	 * are attached or registered in the lifecycle methods.
	 */
	private final BroadcastReceiver artReceiver = new ArtUpdateReceiver2(this);

	final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new GenreLoaderCallbacks2(this);

	private final BroadcastReceiver mediaReceiver = new MediaUnmountReceiver(this);

	Handler handler = new MessageHandler(this);

	private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener2(this);

	final ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	private final AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

	// Moves the cursor to the given position and remembers the genre found there
	static void setSelectedGenre(GenreGridFragment fragment, int position) {
		// Before the first cursor arrives this does nothing and the previous selection remains.
		// The position must be a valid row, because the move's result is not checked before the
		// columns are read.
		if (fragment.cursor != null) {
			fragment.cursor.moveToPosition(position);
			fragment.selectedGenreId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
			fragment.selectedGenreName = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("name"));
		}
	}

	// Fills the contextual action bar for the current selection
	static void populateActionMenu(GenreGridFragment fragment, Menu menu, boolean singleSelection,
			boolean hideArtManagement) {
		// Clearing first lets the menu be rebuilt on every invalidate without duplicate items;
		// each numeric id added here is a case in handleActionItem.
		menu.clear();
		SkinHelper skin = fragment.skinHelper;
		if (!"play".equals(fragment.mode)) {
			menu.add(0, 5, 0, R.string.play_selection).setIcon(skin.getPlayIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"enqueue".equals(fragment.mode)) {
			menu.add(0, 12, 0, R.string.enqueue).setIcon(skin.getEnqueueIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"play_next".equals(fragment.mode)) {
			menu.add(0, 77, 0, R.string.play_selection_next).setIcon(skin.getPlayNextIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 39, 0, R.string.shuffle).setIcon(skin.getShuffleIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Browse and Manage genre art act on selectedGenreId and selectedGenreName alone, so they
		// appear only for a single selection.
		if (singleSelection && !"browse_tracks".equals(fragment.mode)) {
			menu.add(0, 27, 0, R.string.browse).setIcon(skin.getBrowseTracksIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(skin.getAddPlaylistIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(skin.getFavIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !hideArtManagement) {
			menu.add(0, 42, 0, R.string.manage_genre_art).setIcon(skin.getManageArtworkIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 36, 0, R.string.edit_item).setIcon(skin.getEditIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 10, 0, R.string.delete_item).setIcon(skin.getDeleteActionIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	static void toggleItemSelection(GenreGridFragment fragment, View view, int position, long id) {
		// The adapter records the selection; the checkmark on the tapped cell is updated directly
		// so it reflects the new state without rebinding the grid. Views without a holder tag are
		// skipped.
		boolean selected = fragment.adapter.toggleSelection(position, id);
		ArtViewHolder holder = (ArtViewHolder) view.getTag();
		if (holder != null) {
			holder.checkmark.setSelected(selected);
		}
	}

	// Restarts the art loading of the visible cell showing the given genre
	static void reloadGenreArt(GenreGridFragment fragment, String genre, long genreId) {
		// Only the grid's currently attached child views are searched, so a genre scrolled
		// off-screen gets no new task; the loop stops at the first cell showing the id.
		if (fragment.adapter != null) {
			fragment.listener.removeTrack(genreId);
			int count = fragment.gridView.getChildCount();
			for (int i = 0; i < count; i++) {
				ArtViewHolder holder = (ArtViewHolder) fragment.gridView.getChildAt(i).getTag();
				if (holder != null && holder.artGenreId == genreId) {
					if (holder.loadTask != null) {
						// cancel(false) lets running work finish, but AsyncTask then delivers
						// onCancelled instead of onPostExecute, so the old load cannot overwrite
						// the new one's result.
						holder.loadTask.cancel(false);
					}
					holder.loadTask = new ArtworkLoadTask(fragment.activity.getApplicationContext(), genreId, genre,
							fragment.artSize, holder);
					try {
						// The thread pool lets several cell loads run at once instead of queuing
						// on AsyncTask's serial default; a rejected execution is logged rather
						// than propagated.
						holder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) {
						Log.e("GenreGridFragment", "Failed to execute LoadGenreArtTask: ", e);
					}
					return;
				}
			}
		}
	}

	// Handles the contextual action bar items for the selected genres
	static boolean handleActionItem(GenreGridFragment fragment, MenuItem item) {
		// Cases that open a dialog return true without finishing the action mode, so the selection
		// is still set when the dialog calls back; the callback finishes the mode. Cases that act
		// at once break out and finish the mode below, and unknown ids finish it and return false.
		switch (item.getItemId()) {
		case 1: {
			AddToPlaylistDialog addToPlaylist = AddToPlaylistDialog.newNowPlayingInstance();
			addToPlaylist.setTargetFragment(fragment, 0);
			addToPlaylist.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistDialog");
			return true;
		}
		case 5: {
			// Expands every selected genre into its tracks, limited to currentFolder, and starts
			// playback at queue index 0.
			long[] songIds = MusicUtils.getTrackIdsForGenres(fragment.activity, fragment.selectedIds, fragment.currentFolder);
			MusicUtils.playAll(fragment.activity, songIds, 0);
			break;
		}
		case 10: {
			// With one genre the description names it; with 3 genres the plural resource is
			// formatted with 3. The multiple-item warning is appended in both cases.
			int count = fragment.selectedIds.length;
			String desc;
			if (count == 1) {
				desc = String.format(fragment.getString(R.string.delete_genre_desc), fragment.selectedGenreName);
			} else {
				desc = fragment.getResources().getQuantityString(R.plurals.Ngenresdelete_desc, count, count);
			}
			DeleteConfirmDialog deleteItems = DeleteConfirmDialog.newInstance(desc
					+ fragment.getString(R.string.delete_multiple_warning));
			deleteItems.setTargetFragment(fragment, 0);
			deleteItems.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
			return true;
		}
		case 12: {
			long[] songIds = MusicUtils.getTrackIdsForGenres(fragment.activity, fragment.selectedIds, fragment.currentFolder);
			// Same expansion as Play, passed to enqueue with mode 2; the play-next item uses mode
			// 1.
			MusicUtils.enqueue(fragment.activity, songIds, 2);
			break;
		}
		case 27:
			fragment.listener.playTrack("browse_tracks", fragment.selectedGenreId, fragment.selectedGenreName, true);
			break;
		case 36: {
			Intent editIntent = new Intent();
			editIntent.setClass(fragment.activity, EditActivity.class);
			long[] songIds;
			// For a single genre the editor also receives the genre name and id, and its track ids
			// come from the single-genre lookup; the result returns under EDIT_TAGS_REQUEST.
			if (fragment.selectedIds.length == 1) {
				editIntent.putExtra("trackgenre", fragment.selectedGenreName);
				editIntent.putExtra("genreid", fragment.selectedGenreId);
				songIds = MusicUtils.getTrackIdsForGenre(fragment.activity, fragment.selectedGenreId, fragment.currentFolder);
			} else {
				songIds = MusicUtils.getTrackIdsForGenres(fragment.activity, fragment.selectedIds, fragment.currentFolder);
			}
			editIntent.putExtra("trackids", songIds);
			fragment.startActivityForResult(editIntent, EDIT_TAGS_REQUEST);
			break;
		}
		case 39: {
			long[] songIds = MusicUtils.getTrackIdsForGenres(fragment.activity, fragment.selectedIds, fragment.currentFolder);
			MusicUtils.shuffleAll(fragment.activity, songIds);
			break;
		}
		case 42: {
			GenreArtDialog manageArt = GenreArtDialog.newInstance(
					GenreArtCache.hasGenreArt(fragment.selectedGenreName));
			manageArt.setTargetFragment(fragment, 0);
			manageArt.show(fragment.activity.getSupportFragmentManager(), "GenreArtDialog");
			return true;
		}
		case 72: {
			com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
			// Each selected position is visited on the shared cursor to read the genre name, which
			// is stored as both name fields of the favorite along with the matching id; the toast
			// count is the number of positions.
			for (int i = 0; i < fragment.selectedPositions.length; i++) {
				fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
				String name = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("name"));
				favorites.addEntry(FavoriteItem.TYPE_GENRE, name, fragment.selectedIds[i], name, -1L, -1L);
				fragment.listener.onDone();
			}
			String added = fragment.getResources().getQuantityString(R.plurals.Ngenrestofavorites,
					fragment.selectedPositions.length, fragment.selectedPositions.length);
			Toast.makeText(fragment.activity, added, Toast.LENGTH_SHORT).show();
			break;
		}
		case 77: {
			long[] songIds = MusicUtils.getTrackIdsForGenres(fragment.activity, fragment.selectedIds, fragment.currentFolder);
			MusicUtils.enqueue(fragment.activity, songIds, 1);
			break;
		}
		default:
			if (fragment.actionMode != null) {
				fragment.actionMode.finish();
			}
			return false;
		}
		if (fragment.actionMode != null) {
			fragment.actionMode.finish();
		}
		return true;
	}

	@Override
	public void onGenreArtAction(int actionId) {
		// These action ids come from GenreArtDialog. Every branch copies
		// selectedGenreName/Id into a task or intent before finishing the action mode.
		switch(actionId) {
		// The callback is built with the name and id as they are now, so it does not depend on the
		// selection fields afterwards.
		case 21:
			new ArtworkCacheTask(activity, selectedGenreId, selectedGenreName, 
					new GenreConfirmCallback(this, selectedGenreName, selectedGenreId)).execute();
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		case 22:
			Bundle args = new Bundle();
			args.putString("genre", selectedGenreName);
			args.putLong("genreid", selectedGenreId);
			final Intent embeddedArtActivity = new Intent();
			embeddedArtActivity.setClass(activity, GenreArtPickerActivity.class);
			embeddedArtActivity.putExtras(args);
			startActivityForResult(embeddedArtActivity, GENRE_ART_PICKER_REQUEST);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		case 74:
			args = new Bundle();
			args.putString("genre", selectedGenreName);
			args.putLong("genreid", selectedGenreId);
			final Intent croperIntent = new Intent();
			croperIntent.setClass(activity, ArtCropperActivity.class);
			croperIntent.putExtras(args);
			startActivityForResult(croperIntent, GENRE_ART_CROPPER_REQUEST);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		case 23:
			Intent refreshIntent = new Intent();
			refreshIntent.putExtra("genre", selectedGenreName);
			refreshIntent.putExtra("genreid", selectedGenreId);
			// Message 16427 carries the genre name and id in an Intent as msg.obj; the picker and
			// cropper results use 16428 with the same extras.
			Message msg = handler.obtainMessage(16427);
			msg.obj = refreshIntent;
			handler.sendMessage(msg);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		case 43:
			final Intent getArtworkIntent = new Intent();
			// Opens a system chooser for any image; the chosen URI returns under
			// SAVE_GENRE_ARTWORK_REQUEST and is saved for selectedGenreName.
			getArtworkIntent.setType("image/*");
			getArtworkIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(getArtworkIntent, getString(R.string.pick_art_app)), SAVE_GENRE_ARTWORK_REQUEST);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		}

	}

	@Override
	public void playTracks(int queuePosition, long id, long albumId, long artistId, String name) {
		// The name is stored but not compared, so a name-only change does not redraw;
		// invalidateViews rebinds the visible cells so they can show the new now-playing state.
		if (queuePosition != this.queuePosition || id != nowPlayingTrackId || albumId != nowPlayingAlbumId || artistId != nowPlayingArtistId) {
			this.queuePosition = queuePosition;
			nowPlayingTrackId = id;
			nowPlayingAlbumId = albumId;
			nowPlayingArtistId = artistId;
			nowPlayingName = name;
			if (gridView != null) {
				gridView.invalidateViews();
			}
		}
	}

	@Override
	public void onTrackSelected(int action, String playlist, long playlistId) {
		switch (action) {
		// Opens the create-playlist dialog targeted at this fragment; the action mode stays open
		// until onNewPlaylistCreated.
		case 4:
			final CreatePlaylistDialog2 createPlaylist = CreatePlaylistDialog2.newInstance();
			createPlaylist.setTargetFragment(this, 0);
			activity.getSupportFragmentManager().beginTransaction().add(createPlaylist, "CreatePlaylistDialog2").commit();
			break;
		case 3:
			long[] songIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, currentFolder);
			MusicUtils.addToPlaylist(activity, songIds, playlist, playlistId);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		case 12:
			// Enqueues the selected genres' tracks with mode 2, the same as the Enqueue action
			// item.
			long[] sa = MusicUtils.getTrackIdsForGenres(activity, selectedIds, currentFolder);
			MusicUtils.enqueue(activity, sa, 2);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;
		}
	}

	/**
	 * On first load the loader has not been started, so only the fields are set. Later calls
	 * restart the loader only when the folder changed; since && binds tighter than ||, null to
	 * "/Music" and "/Music" to null both restart, while an unchanged folder does not.
	 */
	private void applySettings(boolean firstLoad) {
		mode = prefs.getGenreClickAction();
		autoDownloadArt = prefs.isGenreBrowserAutoArtDownload();
		showArt = prefs.isGenreBrowserAutoArtDownloadWifiOnly();

		final String lastFolder = currentFolder;
		if (prefs.isMusicFolderActivation()) {
			currentFolder = prefs.getMusicFolder();
		} else {
			currentFolder = null;
		}
		if (!firstLoad) {
			if (lastFolder != null && !lastFolder.equals(currentFolder)
					|| lastFolder == null && currentFolder != null) {
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}
	}

	public static GenreGridFragment newInstance() {
		final GenreGridFragment fragment = new GenreGridFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Requires actionMode to be non-null; callers start or restore the action mode first.
	 */
	final void updateSelectionTitle() {
		int selectCount = adapter.getSelectedCount();
		String selected = getResources().getQuantityString(R.plurals.Ngenresselected, selectCount, selectCount);
		actionMode.setTitle(selected);
	}

	final void showEmptyState() {
		String line1;
		String line2;
		// With a filter active the empty view names the filter text and suggests checking
		// spelling; otherwise it reports no genres at all.
		if (filterString != null) {
			line1 = String.format(activity.getString(R.string.empty_results), filterString);
			line2 = activity.getString(R.string.empty_check_spelling);
		} else {
			line1 = activity.getString(R.string.empty_genres);
			line2 = activity.getString(R.string.empty_transfer_music);
		}
		setEmptyState(skinHelper.getFlagIcon(), line1, skinHelper.getEmptyTextColor(), line2,
				skinHelper.getEmptySubtextColor());
	}

	static void showArtClearedToast(GenreGridFragment fragment) {
		Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.genreart_cleared),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Collects every genre _id in the current cursor and expands them to tracks within
	 * currentFolder. Returns null for no cursor or no rows, which the options handlers check. The
	 * shared cursor's position is left on the last row.
	 */
	private long[] getAllTrackIds() {
		if (cursor == null || cursor.getCount() <= 0) {
			return null;
		}
		long [] list = new long[cursor.getCount()];
		cursor.moveToFirst();
		int index = 0;
		final int idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
		while(true) {
			list[index++] = cursor.getLong(idCol);
			if (!cursor.moveToNext()) break;
		}
		return MusicUtils.getTrackIdsForGenres(activity, list, currentFolder);
	}

	final void postArtLoad() {
		// All four must hold: refresh() has set showContent, no reload is pending, the default art
		// exists and a cursor is present. Posting to the grid runs the reload on the UI thread
		// after pending layout.
		if (showContent && !artLoadPosted && defaultArt != null && cursor != null) {
			artLoadPosted = true;
			gridView.post(new ReloadRunnable(this));
		}
	}

	static void showArtSuccessToast(GenreGridFragment fragment) {
		String success = fragment.getResources().getQuantityString(R.plurals.genreart_success, 1, 1);
		Toast.makeText(fragment.activity, success, Toast.LENGTH_SHORT).show();
	}

	static void restoreScrollPosition(GenreGridFragment fragment) {
		// Restores only in the same unfiltered case that onPause records, so a filtered list never
		// jumps to a position saved from the full list.
		if (fragment.saveScrollPosition && fragment.filterString == null && fragment.gridView != null) {
			fragment.gridView.setSelection(lastFirstVisiblePosition);
		}
	}

	static void showArtFailureToast(GenreGridFragment fragment) {
		Toast.makeText(fragment.activity, fragment.getResources().getString(R.string.genreart_failure),
				Toast.LENGTH_SHORT).show();
	}

	public void onCursorLoaded(Cursor data) {
		// Does nothing until onActivityCreated has created the adapter.
		if (adapter == null) {
			return;
		}
		if (data != null && data.getCount() > 0) {
			// The preload runs once per fragment. Columns 0 and 1 are read by index, which assumes
			// the loader's projection puts the id first and the name second; for 3 rows both
			// arrays have length 3.
			if (artUpdateTask == null) {
				long[] ids = new long[data.getCount()];
				String[] names = new String[data.getCount()];
				data.moveToFirst();
				for (int i = 0; i < ids.length; i++) {
					ids[i] = data.getLong(0);
					names[i] = data.getString(1);
					data.moveToNext();
				}
				artUpdateTask = new GenreArtPreloadTask(activity, ids, names, artSize, autoDownloadArt, showArt);
				artUpdateTask.execute();
			}
		}
		cursor = data;
		// The cursor is replaced before any art reload is posted, so postArtLoad sees the new
		// data.
		adapter.swapCursor(cursor);

		// The stored genre count reflects the whole library only, so it is skipped while a filter
		// narrows the cursor.
		if (saveScrollPosition && filterString == null && data != null) {
			prefs.setNumGenres(data.getCount());
		}
		if (data != null) {
			data.getCount();
		}
		listener.onItem(this, filterString);
		postArtLoad();
		adapter.enableSectionIndex();
		cursorLoaded = true;
	}

	@Override
	public void setFilter(String text) {
		// Empty text becomes null, so "" and no filter count as the same state; an unchanged
		// filter returns before the loader restart.
		if (TextUtils.isEmpty(text)) {
			text = null;
		}

		if ((text == null && filterString == null)
				|| (text != null && text.equals(filterString))) {
			return;
		}
		filterString = text;
		showEmptyState();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public String[] getTitles() {
		// Shows the working title until the first cursor arrives.
		if (cursor == null) {
			return new String[] { getString(R.string.working_genres), null };
		} else {
			return new String[] { getString(R.string.genres_title), null };
		}
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public int getTitleResId() {
		return R.string.filter_genres;
	}

	@Override
	public void onDeleteConfirmed() {
		// Track ids are resolved before the fragment swap. Any existing DeleteItemsWorker is
		// removed in the same transaction that adds the new one, so one worker under that tag
		// stays attached.
		long[] delIds = MusicUtils.getTrackIdsForGenres(activity, selectedIds, currentFolder);
		DeleteItemsFragment current = ((DeleteItemsFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker"));
		if (current != null) {
			final DeleteItemsFragment newFragment = DeleteItemsFragment.newInstance(delIds);
			final FragmentManager fm = activity.getSupportFragmentManager();
			final FragmentTransaction trans = fm.beginTransaction();
			trans.remove(current);
			trans.add(newFragment, "DeleteItemsWorker");
			trans.commit();
		} else {
			final DeleteItemsFragment newFragment = DeleteItemsFragment.newInstance(delIds);
			activity.getSupportFragmentManager().beginTransaction().add(newFragment, "DeleteItemsWorker").commit();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onNewPlaylistCreated(long newId) {
		long [] sa = MusicUtils.getTrackIdsForGenres(activity, selectedIds, currentFolder);
		MusicUtils.addToPlaylist(activity, sa, newId);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onExistingPlaylistChosen(String playListName, long playListId) {
		// Same as a new playlist, but the listener is also told the chosen playlist's name and id.
		long [] sa = MusicUtils.getTrackIdsForGenres(activity, selectedIds, currentFolder);
		MusicUtils.addToPlaylist(activity, sa, playListId);
		listener.onDuration(playListName, playListId);
		if (actionMode != null) {
			actionMode.finish();
		}
	}


	@Override
	public void refresh() {
		// Marks content as visible; the art reload then posts once the other postArtLoad
		// conditions hold.
		showContent = true;
		postArtLoad();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.lorvirel.playerprp.genreartupdate");
		iFilter.addAction("com.lorvirel.playerprp.genreartclear");
		// Registered on the local broadcast manager and unregistered in onDestroyView, so art
		// updates reach the fragment only while it has a view.
		LocalBroadcastManager.getInstance(activity).registerReceiver(artReceiver, iFilter);

		cursorLoaded = false;
		gridView = getGridView();
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setFadingEdgeLength(0);
		gridView.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			gridView.setVerticalScrollBarEnabled(false);
		}
		gridView.setOnScrollListener(scrollListener);
		skinHelper = ((HolderSource)activity).getHolder();

		// One background task per fragment instance; a recreated view reuses the existing task.
		if (genreLoadTask == null) {
			genreLoadTask = new ArtworkLoadTask2(this);
			genreLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (!showContent || !artLoadPosted) {
			adapter = new GenreAdapter(this, new String[] { }, new int[] { });
			setGridShown(false);
		}

		// initLoader reconnects to an existing loader and its last cursor; a stale-content flag
		// forces a fresh query instead.
		if (!contentStale) {
			getLoaderManager().initLoader(0, null, loaderCallbacks);
		} else {
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}

		if (savedInstanceState != null) {
			// Check if the actionMode needs to be restored
			if (savedInstanceState.getBoolean("multimode", false)) {
				actionMode = activity.startSupportActionMode(actionModeCallback);
				adapter.toggleSelections(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
				actionMode.invalidate();
				updateSelectionTitle();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent msgIntent;
		switch (requestCode) {
		case SAVE_GENRE_ARTWORK_REQUEST:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Indeterminate and not cancelable; onDestroy dismisses it if it is still showing.
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_genre_art), true, false);
			// The selection fields are still set here even though the action mode finished before
			// the picker opened, since they are only changed elsewhere or restored from the saved
			// state.
			new ArtworkSaveTask(activity, Long.valueOf(selectedGenreId), selectedGenreName, data.getData(),
					new GenreSaveListener(this, selectedGenreId, selectedGenreName)).execute();
			return;
		case GENRE_ART_CROPPER_REQUEST :
		case GENRE_ART_PICKER_REQUEST:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// The picker and cropper report completion through a "success" extra; only a true
			// value posts the 16428 refresh.
			boolean success = data.getBooleanExtra("success", false);
			if (!success) {
				return;
			}
			msgIntent = new Intent();
			msgIntent.putExtra("genre", selectedGenreName);
			msgIntent.putExtra("genreid", selectedGenreId);

			Message msg = handler.obtainMessage(16428);
			msg.obj = msgIntent;
			handler.sendMessage(msg);
			return;
		case EDIT_TAGS_REQUEST:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			MusicUtils.showEditResult(activity, data, true);
			return;
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be an AppCompatActivity implementing MediaActionListener, and
		// onActivityCreated also casts it to HolderSource; any missing type fails with
		// ClassCastException.
		this.activity = (AppCompatActivity) activity;
		listener = (MediaActionListener)activity;

		prefs = PlayerProSettings.forContext(this.activity, true);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Selections, filter and content flags are restored before applySettings, so a restored
		// filter is in place when the loader first queries.
		if (icicle != null) {
			// Restore list selections
			selectedGenreId = icicle.getLong("selectedgenreid");
			selectedGenreName = icicle.getString("selectedgenrename");
			selectedPositions = icicle.getIntArray("selectedgenrepos");
			selectedIds = icicle.getLongArray("selectedgenreids");

			// Restore filter setting and content status
			filterString = icicle.getString("filter");
			showContent = icicle.getBoolean("showcontent", false);
			contentStale = icicle.getBoolean("contentStale", false);
		}

		saveScrollPosition = true;

		applySettings(true);
		// Records the current settings count so onResume re-applies settings only if they change
		// while paused.
		lastSettingsVersion = PlayerProSettings.getInstanceCount();

		// Art is requested at the grid column width in pixels for the preload and the per-cell
		// loads.
		artSize = ArtworkHelper2.getGridColumnWidth(activity);

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
		// Registered on the activity rather than the local broadcast manager because the media
		// scanner and unmount actions are system broadcasts; unregistered in onDestroy.
		activity.registerReceiver(mediaReceiver, f);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		skinHelper = ((HolderSource)activity).getHolder();
		// Group 2 with orders 202 and 203 places Play all and Shuffle all in the overflow; ids 49
		// and 9 are handled in onOptionsItemSelected.
		MenuItem menuItem = menu.add(2, 49, 202, R.string.play_all);
		menuItem.setIcon(skinHelper.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menuItem = menu.add(2, 9, 203, R.string.shuffle_all);
		menuItem.setIcon(skinHelper.getShuffleAllIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; both tasks are cancelled and the progress
		// dialog and action mode are closed before the fragment goes away.
		activity.unregisterReceiver(mediaReceiver);
		if (genreLoadTask != null) {
			genreLoadTask.cancel(false);
		}
		if (artUpdateTask != null) {
			artUpdateTask.cancel(false);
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
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(artReceiver);
		// Drops any 16427 or 16428 refresh messages still queued so none is handled after the view
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 49:
			// Both Play all and Shuffle all act on every genre in the cursor, including a filtered
			// cursor; with no rows nothing happens but the item is still consumed.
			long[] ids = getAllTrackIds();
			if (ids != null) {
				MusicUtils.playAll(activity, ids, 0);
			}
			return true;
		case 9:
			ids = getAllTrackIds();
			if (ids != null) {
				MusicUtils.shuffleAll(activity, ids);
			}
			return true;
		case 70:
			// Enters selection mode with no items selected, so the title shows a zero count.
			actionMode = activity.startSupportActionMode(actionModeCallback);
			updateSelectionTitle();
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		if (saveScrollPosition) {
			// Only remember the unfiltered position, matching restoreScrollPosition's rule.
			if (filterString == null && gridView != null) {
				// Only remember the scroll position if there isn't a filter applied
				lastFirstVisiblePosition = gridView.getFirstVisiblePosition();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A different settings count means settings changed while paused; applySettings(false) may
		// then restart the loader for a new music folder.
		int oldVersion = lastSettingsVersion;
		lastSettingsVersion = PlayerProSettings.getInstanceCount();
		if (oldVersion != lastSettingsVersion) {
			applySettings(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save the UI selections
		outState.putLong("selectedgenreid", selectedGenreId);
		outState.putString("selectedgenrename", selectedGenreName);
		outState.putIntArray("selectedgenrepos", selectedPositions);
		outState.putLongArray("selectedgenreids", selectedIds);
		if (adapter != null) {
			// The adapter's multi-selection is saved separately from the single-genre fields
			// above; onActivityCreated reads these three keys, while onCreate reads the others.
			outState.putBoolean("multimode", adapter.isSelectionMode());
			outState.putLongArray("ids", adapter.getSelectedIds());
			outState.putIntArray("pos", adapter.getSelectedPositions());
		}
		// Save the filter and content status
		outState.putString("filter", filterString);
		outState.putBoolean("showcontent", showContent);
		outState.putBoolean("contentStale", contentStale);

		super.onSaveInstanceState(outState);
	}
}
