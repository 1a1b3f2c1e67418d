/*
 * Shows one scrolling list of tracks. Its arguments choose the scope: the whole library, an album,
 * artist, composer, genre, playlist, favorite, or the play queue (a playlist name of
 * "nowplaying"). onAttach and onCreate turn the arguments into flags and scope fields.
 * onActivityCreated then wires the list view, optionally builds a parallax header and starts
 * loader 0. reloadHeader restarts loader 1 and an artwork task. Each new track cursor goes through
 * onCursorLoaded, which swaps the adapter, updates counts and scroll position, and reveals the
 * list once refresh has been called and a cursor exists. Multi-select commands run through
 * handleActionItem and the dialog callbacks, all reading the shared selected* fields.
 */
package com.lorvirel.playerprp.track;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.GrantWriteSettingsDialog;
import com.lorvirel.playerprp.dialogs.ShareAttachmentType;
import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MediaChangeListener;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ShareFragment;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.GrantPermissionCallback;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.LyricsSearchCallback;
import com.lorvirel.playerprp.dialogs.PlaylistChangeListener;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ShareAttachmentCallback;
import com.lorvirel.playerprp.dialogs.ShareMusicDialog;
import com.lorvirel.playerprp.dialogs.SongDetailsDialog;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.parallax.ParallaxDragSortListView;
import com.lorvirel.playerprp.parallax.ParallaxListView;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HeaderIds;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.ListItemIds2;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class TrackListFragment
        extends ProgressListFragment
        implements BrowseFragment, PlaylistChangeListener, LyricsSearchCallback, GrantPermissionCallback,
        ShareAttachmentCallback, TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener {

	/**
	 * Artist row columns; bindArtistHeader reads number_of_albums and number_of_tracks by these
	 * same names.
	 */
	static final String[]	artistProjection			= { "_id", "artist", "number_of_albums",
			"number_of_tracks" };

	/**
	 * Album row columns; minyear and maxyear are the MediaStore FIRST_YEAR and LAST_YEAR columns
	 * that bindAlbumHeader reads to build the release text.
	 */
	static final String[]	albumProjection				= { "_id", "artist", "album", "numsongs", "minyear",
			"maxyear" };

	/**
	 * Track columns; _id sits at index 0 so getAudioId can read column 0 for non-playlist lists,
	 * and loadSelectedTrackInfo reads the remaining names.
	 */
	static final String[]	trackProjection				= { "_id", "title", "_data", "album", "album_id",
			"artist", "artist_id", "duration" };

	/**
	 * Playlist member columns; here _id is the member row id, which removeSelectedPositions
	 * deletes by, while audio_id carries the track id read by getAudioId and getTrackId.
	 */
	static final String[]	playlistTrackProjection		= { "_id", "title", "_data", "album", "album_id",
			"artist", "artist_id", "duration", "play_order", "audio_id", "is_music" };

	/**
	 * Becomes true after the first onCursorLoaded; in the queue view restoreListPosition jumps to
	 * the playing track only while this is still false.
	 */
	boolean													listLoaded;

	/**
	 * Installed as the remove listener of the drag-sort list, only in edit mode.
	 */
	private final com.d.a.a.u								removeListener				= new DragRemoveListener(this);

	/**
	 * Registered with LocalBroadcastManager for album art updates in onActivityCreated and
	 * unregistered in onDestroyView, so it lives as long as the view.
	 */
	private final BroadcastReceiver							albumArtReceiver			= new AlbumChangeReceiver(
																								this);

	/**
	 * Registered only for the queue view, through the activity rather than the local broadcast
	 * manager; onDestroyView unregisters it under the same isNowPlaying check.
	 */
	private final BroadcastReceiver							queueReceiver				= new ReloadReceiver(this);

	// mutable variables for position
	private int												currentCoursePos			= -1;
	/**
	 * -1 in currentCoursePos means no position captured yet. restoreListPosition then picks a default.
	 */
	private int												currentFinePos				= -1;

	/**
	 * Attached to the header's play-all shortcut.
	 */
	private final View.OnClickListener						playAllClickListener		= new PlayAllClickListener(
																								this);

	/**
	 * Attached to the header's shuffle-all shortcut view.
	 */
	private final View.OnClickListener						shuffleAllClickListener		= new EnqueueClickListener(
																								this);

	/**
	 * Attached to the header's queue-all shortcut.
	 */
	private final View.OnClickListener						queueAllClickListener		= new AddToPlaylistClickListener(
																								this);

	private final AdapterView.OnItemClickListener			itemClickListener			= new TrackItemClickListener(
																								this);

	/**
	 * Non-null while multi-select is active; most commands finish it, and onDestroy finishes any
	 * that is still open.
	 */
	ActionMode												actionMode;

	/**
	 * Used both when item 70 starts selection and when a saved selection is restored in
	 * onActivityCreated.
	 */
	final ActionMode.Callback								actionModeCallback			= new MultiSelectCallback(
																								this);

	private final AdapterView.OnItemLongClickListener		itemLongClickListener		= new TrackItemLongClickListener(
																								this);

	private final AbsListView.OnScrollListener				scrollListener				= new TrackScrollListener(
																								this);

	/**
	 * One callbacks object serves both loader ids: 0 for the track list and 1 for the header.
	 */
	final LoaderManager.LoaderCallbacks						loaderCallbacks				= new TrackLoaderCallbacks(
																								this);

	/**
	 * Set in onAttach; the host must be an AppCompatActivity, a MediaChangeListener and, for
	 * onActivityCreated, a HolderSource.
	 */
	AppCompatActivity										activity;

	MediaChangeListener										callbacks;

	PlayerProSettings										settings;

	/**
	 * Current track cursor, replaced in onCursorLoaded; many methods move its position, so code
	 * reading it must position it first.
	 */
	Cursor													cursor;

	/**
	 * Created in onActivityCreated; onCursorLoaded ignores results while it is still null.
	 */
	TrackListAdapter2										adapter;

	/**
	 * Loaded only when the playlist id is negative.
	 */
	PlaylistStore											playlistHelper;

	/**
	 * Created in onCreate and passed to the lyrics helpers; onResume and onDestroy also call into
	 * it.
	 */
	com.e.a.b												mediaHelper;

	/**
	 * Starts true in onCreate and is cleared when an unfiltered list has fewer than 30 tracks.
	 */
	boolean													fastScroll;

	ListView												listView;

	/**
	 * Skin row ids; secondaryIconId is given to the drag controller in edit mode.
	 */
	ListItemIds2											listStyle;

	/**
	 * Skin holder from the host; it is re-read in onCreateOptionsMenu because that can run before
	 * onActivityCreated.
	 */
	SkinHelper												iconProvider;

	/**
	 * Favorites store; findEntryById resolves favoriteId to its name, type and item id.
	 */
	com.lorvirel.playerprp.favorites.ArtworkCache favoritesStore;

	// Info used to display the header
	String													albumId;

	/**
	 * Kept as a string from the arguments; reloadHeader parses it with Long.valueOf, so it must
	 * hold digits.
	 */
	String													artistId;

	/**
	 * May be null from the arguments; getTitles then fills it lazily from the first cursor row.
	 */
	private String											artistName;

	String													composerName;

	/**
	 * Parsed with Long.valueOf in reloadHeader, like artistId.
	 */
	String													genreId;

	String													genreName;

	/**
	 * Reads 0 when absent; a value above 0 makes isPlaylist true, and a negative value loads the
	 * PlaylistStore.
	 */
	long													playlistId;

	/**
	 * The value "nowplaying" marks the play queue, and a non-null name otherwise selects the
	 * playlist header.
	 */
	String													playlistName;

	/**
	 * -1 means no favorite; onCreate also resets it to -1 when the favorite is a playlist, so that
	 * it is handled as a plain playlist.
	 */
	int														favoriteId;

	/**
	 * Keeps the original favorite id after favoriteId is reset, so onCursorLoaded can still store
	 * the track count for favorite playlists.
	 */
	private int												favoriteIdArg;

	/**
	 * Type of the favorite entry; bindHeader and getTitles switch on it (-8 composer, -2 artist,
	 * -1 album, -3 name header, -5 file header).
	 */
	int														favoriteType;

	/**
	 * Decided in onCreate; it controls building the header, reloading the header on sort changes,
	 * and whether empty-list text is shown.
	 */
	boolean													showHeader;

	/**
	 * Set to 0 in onCreate and to 1 once the header views are built.
	 */
	int														headerState;

	/**
	 * Stays null when no header is built; onCreateOptionsMenu relies on that to add the play-all
	 * and shuffle-all items.
	 */
	private LinearLayout									headerContainer;

	private ImageView										artworkView;

	TextView												titleView, subtitleView, detailView;

	private TextView										countView;

	/**
	 * At most one artwork task is kept; reloadHeader cancels the previous task before starting
	 * another.
	 */
	private ArtworkLoadTask									headerTask;

	// Info used by the dialog subactivities
	String													selectedTrackName;

	String													selectedTrackPath;

	long													selectedAlbumId;

	String													selectedAlbumName;

	long													selectedArtistId;

	String													selectedArtistName;

	/**
	 * Parallel to selectedSongIds: the favorites command reads row selectedSongPositions[i]
	 * together with id selectedSongIds[i].
	 */
	int[]													selectedSongPositions;

	/**
	 * Single-track commands (ringtone, share, details) use index 0 of this array.
	 */
	long[]													selectedSongIds;

	/**
	 * Null when no filter is set; setFilter turns empty text into null.
	 */
	String													filterText;

	// Position saved when a filter is applied, restored when the filter is cleared.
	private int												savedCoursePos;

	/**
	 * Together with savedCoursePos, written only when a filter is first applied and read back when
	 * that filter is cleared.
	 */
	private int												savedFinePos;

	// Skips the next scroll restore
	boolean													suppressScrollRestore;

	// The following are to keep track of the current position when
	// leaving the list and to scroll to that position when coming back
	// to it.
	private static int										cachedListPos;

	/**
	 * Static, so one value is shared by every instance in the process; reopening the unfiltered
	 * whole-library list returns to the same row and pixel offset.
	 */
	private static int										cachedListOffset;

	/**
	 * True only for the whole library, meaning no album, artist, genre, favorite or playlist
	 * scope.
	 */
	private boolean											allTracks;

	/**
	 * Pixel offset from default_list_dimen, used as the top offset when the queue view scrolls to
	 * the playing track.
	 */
	private int												headerOffset;

	/**
	 * Counts reloads of an empty queue; it is reset when a non-empty cursor arrives.
	 */
	private int												retryCount;

	boolean													isPlaylist;

	boolean													showHeader2;

	/**
	 * Set from the arguments and forced on for playlists and the queue; it picks the edit layout
	 * and enables drag-sort.
	 */
	boolean													editMode;

	/**
	 * Defaults to true; when false, onActivityCreated shows the list at once instead of waiting
	 * for refresh.
	 */
	private boolean											showProgress;

	/**
	 * Set by refresh, or at once when there is no progress display; it is saved across recreation.
	 */
	private boolean											contentReady;

	/**
	 * Becomes true the first time the list is revealed, so tryShowContent acts only once.
	 */
	private boolean											contentShown;

	/**
	 * Restored from saved state; when true, onActivityCreated restarts loader 0 instead of reusing
	 * its last result.
	 */
	boolean													contentStale;

	/**
	 * Song-click action from settings, compared in playTrackAt against play_all, play_next,
	 * play_last and shuffle_all.
	 */
	String													action;

	/**
	 * Holds the music folder from settings when folder activation is on, null otherwise; it is
	 * handed to the artwork task, and a change requeries the list.
	 */
	String													sortOrder;

	/**
	 * Snapshot of PlayerProSettings.getInstanceCount(); onResume compares against it to notice
	 * changed settings.
	 */
	private int												prefsVersion;

	/**
	 * Now-playing values are kept by playTracks so that rows are redrawn only when one of them
	 * changes.
	 */
	private long											nowPlayingAlbumId;

	private long											nowPlayingArtistId;

	private String											nowPlayingTitle;

	boolean													isNowPlaying;

	long													nowPlayingTrackId;

	/**
	 * Queue index of the playing track, set by playTracks or re-read after rows are removed from
	 * the queue.
	 */
	int														queuePosition;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it outlives view recreation, unlike
	 * the art and queue receivers.
	 */
	private final BroadcastReceiver							mediaReceiver				= new MediaStateReceiver(
																								this);

	/**
	 * Installed as the drop listener of the drag-sort list in edit mode.
	 */
	private final com.d.a.a.p								dropListener				= new PlaylistMoveListener(
																								this);

	/**
	 * Instantiates a new TrackListFragment for an album, artist, composer, playlist or genre.
	 * 
	 * @return the instance
	 */
	public static TrackListFragment newInstance(final String album, final String artist, final String artistName,
			final String composerName, final long playlist, final String playlistName, final String genre,
			final String genreName, final boolean showProgress) {
		TrackListFragment instance = new TrackListFragment();
		// Null strings and a playlist of 0 mean "no such scope" to onCreate; favoriteid is not
		// stored, so it reads back as -1.
		Bundle args = new Bundle();
		args.putString("album", album);
		args.putString("artist", artist);
		args.putString("artistname", artistName);
		args.putString("composername", composerName);
		args.putLong("playlist", playlist);
		args.putString("playlistname", playlistName);
		args.putString("genre", genre);
		args.putString("genrename", genreName);
		args.putBoolean("showprogress", showProgress);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Stores the chosen sort key for the current scope, checks the menu item, rewrites a real
	 * playlist in the new order, and requeries the list. For example, choosing sorting_year on an
	 * album list saves the key under that albumId.
	 */
	private void applySort(MenuItem item, String sort) {

		FavoriteItem sel = favoriteId != -1 ? favoritesStore.findEntryById(favoriteId) : null;
		MusicUtils.saveTrackSortOrder(settings, artistId, albumId, genreId, null, playlistName, sel, sort);
		item.setChecked(true);
		// Must follow the save, because updatePlaylistAfterChange reads the sort order back from
		// settings.
		updatePlaylistAfterChange();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	/**
	 * Plays the track at the given position, following the configured click action.
	 */
	final void playTrackAt(final int position) {
		// An empty cursor makes a click do nothing.
		if (cursor.getCount() != 0) {
			// In the queue view the click only jumps within the existing queue; with no service,
			// or on RemoteException, it falls through to the normal click action.
			if (isNowPlaying) {
				IPlaybackService service = MusicUtils.service;
				if (service != null) {
					try {
						service.setQueuePosition(position);
						return;
					} catch (RemoteException e) {
						Log.e("TrackListFragment", "Failed to setQueuePosition: ", e);
					}
				}
			}
			// play_all and any unrecognised action both reach the playAll call below, starting at
			// the clicked row.
			if (!"play_all".equals(action)) {
				if ("play_next".equals(action)) {
					long[] ids = { getAudioId(position) };
					// Mode 1 is the same mode the play-next command (77) uses, while mode 2 below
					// matches the enqueue command (12).
					MusicUtils.enqueue(activity, ids, 1);
					return;
				}
				if ("play_last".equals(action)) {
					long[] ids = { getAudioId(position) };
					MusicUtils.enqueue(activity, ids, 2);
					return;
				}
				if ("shuffle_all".equals(action)) {
					// Shuffles the whole cursor; the clicked position is not used.
					MusicUtils.shuffleAll(activity, cursor);
					return;
				}
			}
			MusicUtils.playAll(activity, cursor, position);
		}
	}

	/**
	 * Fills the header views from the header cursor, depending on the kind of list shown.
	 */
	final void bindHeader(final Cursor cursor) {
		// Checks run in priority order: an album list that also has an artist shows the album
		// header, and genre wins over playlist.
		if (albumId != null) {
			bindAlbumHeader(cursor);
			return;
		}
		if (artistId != null) {
			bindArtistHeader(cursor);
			return;
		}
		if (genreId != null) {
			bindNameHeader(cursor);
			return;
		}
		// The playlist header cursor supplies the name, PLIST_TYPE and NUMBER_ARTISTS columns.
		if (playlistName != null) {
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				titleView.setText(name);
				titleView.setSelected(true);
				String type = cursor.getString(cursor.getColumnIndexOrThrow("PLIST_TYPE"));
				subtitleView.setText(type);
				int numArtists = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBER_ARTISTS"));
				String artists = getResources().getQuantityString(R.plurals.Nartists, numArtists, numArtists);
				detailView.setText(artists);
			}
			return;
		}
		// Each favorite type reuses the matching scope binder; types not listed leave the header
		// text unchanged.
		if (favoriteId != -1) {
			switch (favoriteType) {
				case -8:
					bindComposerHeader(cursor);
					break;
				case -5:
					if (cursor != null && cursor.moveToFirst()) {
						String fileName = cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME"));
						titleView.setText(fileName);
						titleView.setSelected(true);
						String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
						subtitleView.setText(path);
						subtitleView.setSelected(true);
						int numArtists = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBER_ARTISTS"));
						String artists =
								getResources().getQuantityString(R.plurals.Nartists, numArtists, numArtists);
						detailView.setText(artists);
					}
					break;
				case -3:
					bindNameHeader(cursor);
					break;
				case -2:
					bindArtistHeader(cursor);
					break;
				case -1:
					bindAlbumHeader(cursor);
					break;
				default:
					break;
			}
			return;
		}
		// Composer is checked last, so it applies only when no other scope field is set.
		if (composerName != null) {
			bindComposerHeader(cursor);
		}
	}

	/**
	 * Fills the action mode menu.
	 * 
	 * @param singleSelection whether only one track is selected
	 * @param noLyrics whether the lyrics action is to be left out
	 */
	final void buildActionModeMenu(final Menu menu, final boolean singleSelection, final boolean noLyrics) {
		// Cleared first so the menu can be rebuilt whenever the selection changes without adding
		// duplicate items.
		menu.clear();
		// Item ids here match the cases in handleActionItem.
		menu.add(0, 5, 0, R.string.play_selection).setIcon(iconProvider.getPlayIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 12, 0, R.string.enqueue).setIcon(iconProvider.getEnqueueIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 77, 0, R.string.play_selection_next).setIcon(iconProvider.getPlayNextIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 39, 0, R.string.shuffle).setIcon(iconProvider.getShuffleIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(iconProvider.getAddPlaylistIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(iconProvider.getFavIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Removing from a playlist is offered only in edit mode, which onCreate turns on for
		// playlists and the queue.
		if (editMode) {
			menu.add(0, 71, 0, R.string.remove_from_playlist).setIcon(iconProvider.getDeleteActionIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		// Lyrics and details read the single selected track's stored fields, so they appear only
		// for one selected row.
		if (singleSelection) {
			if (!noLyrics) {
				menu.add(0, 24, 0, R.string.get_lyrics).setIcon(iconProvider.getViewLyricsIcon())
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			menu.add(0, 55, 0, R.string.view_details).setIcon(iconProvider.getViewDetailsIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 36, 0, R.string.edit_item).setIcon(iconProvider.getEditIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection) {
			menu.add(0, 37, 0, R.string.search_title).setIcon(iconProvider.getSearchIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 28, 0, R.string.share_music).setIcon(iconProvider.getShareIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 2, 0, R.string.ringtone_menu_short).setIcon(iconProvider.getUseAsRingtoneIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 10, 0, R.string.delete_item).setIcon(iconProvider.getDeleteActionIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * Toggles the selection of a row and updates its look.
	 */
	final void toggleItemSelection(View view, final int position, final long id) {
		// The adapter's selection state is toggled first. The row's look is then updated only if
		// the view carries a TrackViewHolder2 tag.
		boolean selected = adapter.toggleSelection(position, id);
		// When the row is wrapped in a com.d.a.a.c, its first child carries the holder tag.
		if (view instanceof com.d.a.a.c) {
			view = ((com.d.a.a.c) view).getChildAt(0);
		}
		// The tag must be a TrackViewHolder2 or null; with null, only the adapter's selection
		// state changes.
		TrackViewHolder2 holder = (TrackViewHolder2) view.getTag();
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
	 * Removes the tracks at the given list positions from the play queue or the playlist.
	 * 
	 * @param items The items to remove
	 */
	final void removeSelectedPositions(final int[] items) {
		// The reload that follows must keep the current scroll instead of restoring a saved
		// position.
		suppressScrollRestore = true;
		if (isNowPlaying) {
			// remove tracks from the current play queue
			int[] offset = Arrays.copyOf(items, items.length);
			// Each removal shifts later rows up, so every remaining larger index drops by one. For
			// rows {2,5,3}: remove 2, leaving {4,2}; remove 4; then remove 2, which is still the
			// row originally at 3.
			for (int i = 0; i < offset.length; i++) {
				((TrackIdCursor) cursor).removeItem(offset[i]);
				for (int j = i + 1; j < offset.length; j++) {
					if (offset[j] > offset[i]) {
						offset[j]--;
					}
				}
			}
			// Removing rows above the playing track changes its queue index, so the index is
			// re-read.
			queuePosition = MusicUtils.getQueuePosition();
			adapter.notifyDataSetChanged();
			callbacks.onItemAdded(playlistName, playlistId);
		} else {
			// Deletes by member row id, so other copies of the same track elsewhere in the
			// playlist stay.
			int colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID);
			Uri base = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
			String[] values = new String[items.length];
			StringBuilder where = new StringBuilder();
			where.append(MediaStore.Audio.Playlists.Members._ID + " IN (");
			// For three rows this builds "_id IN (?,?,?)" with the member ids as the bound values.
			for (int i = 0; i < items.length; i++) {
				where.append("?,");
				cursor.moveToPosition(items[i]);
				values[i] = String.valueOf(cursor.getLong(colidx));
			}
			where.deleteCharAt(where.length() - 1);
			where.append(")");
			activity.getContentResolver().delete(base, where.toString(), values);
			// Requery loader 0; the artwork cache entry and header are also refreshed because the
			// playlist contents changed.
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
			// the playlist has changed, so its artwork is refreshed
			MusicUtils.onPlaylistModified(activity, playlistName, playlistId);
			ArtworkCache.removeTrackBitmap(playlistName, playlistId);
			callbacks.onItemAdded(playlistName, playlistId);
			reloadHeader();
		}
	}

	/**
	 * Instantiates a new TrackListFragment for the favorite specified by id.
	 * 
	 * @param favoriteId the favorite to track contents for
	 * 
	 * @return the instance
	 */
	public static TrackListFragment newFavoriteInstance(final int favoriteId) {
		// Only favoriteid is set, so onCreate reads the other scope fields as null, or 0 for the
		// playlist.
		TrackListFragment instance = new TrackListFragment();
		Bundle args = new Bundle();
		args.putInt("favoriteid", favoriteId);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Reads the first header row; a null or empty cursor leaves the views unchanged. Years 1999
	 * and 2001 become "1999/2001" inside the releasedate text; equal years show once; a null first
	 * year shows the unknown-date text.
	 */
	private void bindAlbumHeader(final Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			String albumName =
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
			albumName = MusicUtils.getAlbumDisplayName(activity, albumName);
			titleView.setText(albumName);
			titleView.setSelected(true);
			String artistName =
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
			artistName = MusicUtils.getArtistDisplayName(activity, artistName);
			subtitleView.setText(artistName);
			String minYear =
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.FIRST_YEAR));
			String maxYear =
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.LAST_YEAR));
			if (minYear != null) {
				String template = getString(R.string.releasedate);
				if (maxYear != null && !minYear.equals(maxYear)) {
					minYear = minYear + "/" + maxYear;
				}
				minYear = String.format(template, minYear);
				detailView.setText(minYear);
			} else {
				String tmp = getString(R.string.releasedate_un);
				detailView.setText(tmp);
			}
		}
	}

	/**
	 * Also refreshes the click action. With doNotReload true (from onCreate) only the fields
	 * change. From onResume the list is requeried only when the folder value changed, such as null
	 * to a folder or one folder to another; a folder to null does not trigger the requery.
	 */
	private void reloadSortOrder(boolean doNotReload) {
		action = settings.getSongClickAction();
		String oldSortOrder = sortOrder;
		if (settings.isMusicFolderActivation()) {
			sortOrder = settings.getMusicFolder();
		} else {
			sortOrder = null;
		}
		if (!doNotReload) {
			if ((oldSortOrder != null && !oldSortOrder.equals(sortOrder))
					|| (oldSortOrder == null && sortOrder != null)) {
				if (showHeader) {
					reloadHeader();
				}
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}
	}

	/**
	 * Moves the shared cursor; playlist members store the track id in audio_id, while other lists
	 * read column 0.
	 */
	private long getAudioId(int position) {
		// position the cursor at the current row
		cursor.moveToPosition(position);
		if (isPlaylist) {
			// playlist members keep the track id in audio_id
			int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			return cursor.getLong(idx);
		} else {
			// the _ID is the track id
			return cursor.getLong(0);
		}
	}

	/**
	 * A null or empty cursor leaves the header unchanged; the two counts go through the plural
	 * resources, so 1 and 5 choose different forms.
	 */
	private void bindArtistHeader(final Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			String artistName =
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
			artistName = MusicUtils.getArtistDisplayName(activity, artistName);
			titleView.setText(artistName);
			titleView.setSelected(true);
			int numAlbums = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_albums"));
			String albums = getResources().getQuantityString(R.plurals.Nalbums, numAlbums, numAlbums);
			subtitleView.setText(albums);
			int numTracks = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_tracks"));
			String songs = getResources().getQuantityString(R.plurals.Nsongs, numTracks, numTracks);
			detailView.setText(songs);
		}
	}

	/**
	 * Remembers the details of the track at the given position for the dialogs.
	 */
	final void loadSelectedTrackInfo(final int position) {
		// Reads columns by name, so the cursor must carry the album, artist, title and _data
		// columns of the track projections.
		if (cursor != null) {
			cursor.moveToPosition(position);
			selectedAlbumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
			selectedAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
			selectedArtistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
			selectedArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
			selectedTrackName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			selectedTrackPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		}
	}

	/**
	 * The queue view keeps no position. The whole unfiltered library also updates the static
	 * cache, and alsoSave copies the result into the filter slots.
	 */
	private void saveListPosition(final boolean alsoSave) {
		if (!isNowPlaying) {
			// remember last position for return
			boolean cache = false;
			if (allTracks && filterText == null) {
				if (listView != null) {
					cache = true;
					// update our cached position
					cachedListPos = listView.getFirstVisiblePosition();
					View v = listView.getChildAt(0);
					// With no visible child the previous pixel offset is kept.
					if (v != null) {
						cachedListOffset = v.getTop();
					}
				}
			}

			if (cache) {
				currentCoursePos = cachedListPos;
				currentFinePos = cachedListOffset;
			} else if (listView != null) {
				currentCoursePos = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				if (v != null) {
					currentFinePos = v.getTop();
				}
			}

			// save current position separately also if requested
			if (alsoSave) {
				savedCoursePos = currentCoursePos;
				savedFinePos = currentFinePos;
			}
		}
	}

	/**
	 * Unlike getAudioId, this chooses by column: getColumnIndexOrThrow throws
	 * IllegalArgumentException when audio_id is absent, and _id is used instead.
	 */
	final long getTrackId(int position) {
		int idx;
		try { // playlist tracks
			idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		} catch (IllegalArgumentException e) { // regular tracks list
			idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		}
		cursor.moveToPosition(position);
		return cursor.getLong(idx);
	}

	/**
	 * Reads the composer's NUMBER_ALBUMS and NUMBER_TRACKS from the first header row.
	 */
	private void bindComposerHeader(final Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			String composerName =
					cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER));
			composerName = MusicUtils.getArtistDisplayName(activity, composerName);
			titleView.setText(composerName);
			titleView.setSelected(true);
			int numAlbums = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBER_ALBUMS"));
			String albums = getResources().getQuantityString(R.plurals.Nalbums, numAlbums, numAlbums);
			subtitleView.setText(albums);
			int numTracks = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBER_TRACKS"));
			String songs = getResources().getQuantityString(R.plurals.Nsongs, numTracks, numTracks);
			detailView.setText(songs);
		}
	}

	/**
	 * Runs the action mode command with the given id on the selected tracks.
	 */
	final boolean handleActionItem(final int itemId) {
		// Ids match those added in buildActionModeMenu; anything else finishes the mode and
		// returns false.
		switch (itemId) {
			case 1: {
				// The dialog reports back to this fragment as its target; the mode stays open
				// until a playlist callback finishes it.
				AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
				dialog.setTargetFragment(this, 0);
				dialog.show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
				return true;
			}
			case 2:
				// From Android M, writing the ringtone needs the write-settings permission. The
				// dialog leads to onPermissionGranted, which opens the system screen with request
				// 2, and onActivityResult then sets the ringtone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
					Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
					if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
						GrantWriteSettingsDialog dialog = GrantWriteSettingsDialog.newInstance();
						dialog.setTargetFragment(this, 0);
						dialog.show(activity.getSupportFragmentManager(), "SetRingtoneFragment");
					} else {
						Toast.makeText(activity, getString(R.string.grant_write_settings_permission_denied),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					MusicUtils.setRingtone(activity, selectedSongIds[0]);
				}
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 5:
				MusicUtils.playAll(activity, selectedSongIds, 0);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 10: {
				// One track names it in the message, while several show the count plus a warning;
				// the actual delete waits for onDeleteConfirmed.
				int count = selectedSongIds.length;
				String message = count == 1
						? String.format(getString(R.string.delete_song_desc), selectedTrackName)
						: String.format(getString(R.string.delete_song_multiple_desc), String.valueOf(count))
								+ getString(R.string.delete_multiple_warning);
				DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(message);
				dialog.setTargetFragment(this, 0);
				dialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
				return true;
			}
			case 12:
				MusicUtils.enqueue(activity, selectedSongIds, 2);
				// Enqueuing changes the queue itself, so the queue view requeries its list.
				if (isNowPlaying) {
					getLoaderManager().restartLoader(0, null, loaderCallbacks);
				}
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 24:
				MusicUtils.getLyrics(activity, this, settings, mediaHelper, selectedTrackPath, selectedTrackName,
						selectedArtistName, selectedArtistId, selectedAlbumName, selectedAlbumId);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 28: {
				ShareMusicDialog dialog = ShareMusicDialog.newInstance(selectedSongIds[0], selectedTrackPath,
						selectedAlbumId, selectedAlbumName, selectedArtistId, selectedArtistName);
				dialog.setTargetFragment(this, 0);
				dialog.show(activity.getSupportFragmentManager(), "ShareFragment");
				return true;
			}
			case 36: {
				// One track sends its id and path, while several send the id array; the result
				// comes back to onActivityResult as request 36.
				Intent intent = new Intent();
				intent.setClass(activity, EditActivity.class);
				if (selectedSongIds.length == 1) {
					intent.putExtra("trackid", selectedSongIds[0]);
					intent.putExtra("trackpath", selectedTrackPath);
				} else {
					intent.putExtra("trackids", selectedSongIds);
				}
				startActivityForResult(intent, 36);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 37:
				MusicUtils.searchMedia(activity, selectedTrackName, selectedAlbumName, selectedArtistName);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 39:
				MusicUtils.shuffleAll(activity, selectedSongIds);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 55:
				SongDetailsDialog.newInstance(selectedSongIds[0]).show(activity.getSupportFragmentManager(),
						"ViewSongDetailsFragment");
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 71:
				removeSelectedPositions(selectedSongPositions);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 72: {
				com.lorvirel.playerprp.favorites.ArtworkCache store = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(activity);
				// Positions and ids are read in step; each track becomes a favorite entry of type
				// -4 and the host is notified once per track.
				for (int i = 0; i < selectedSongPositions.length; i++) {
					cursor.moveToPosition(selectedSongPositions[i]);
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					long trackAlbumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
					long trackArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
					store.addEntry(-4, title, selectedSongIds[i], path, trackAlbumId, trackArtistId);
					callbacks.onDone();
				}
				// The count is passed both as the plural quantity and as the format argument.
				Object[] args = { selectedSongPositions.length };
				String message = getResources().getQuantityString(R.plurals.Nsongstofavorites,
						selectedSongPositions.length, args);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 77:
				MusicUtils.enqueue(activity, selectedSongIds, 1);
				if (isNowPlaying) {
					getLoaderManager().restartLoader(0, null, loaderCallbacks);
				}
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			default:
				if (actionMode != null) {
					actionMode.finish();
				}
				return false;
		}
	}

	/**
	 * Shared by genres and name-type favorites: the first row gives the name, artist count and
	 * album count.
	 */
	final void bindNameHeader(final Cursor cursor) {
		if (cursor != null && cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			titleView.setText(name);
			titleView.setSelected(true);
			int numArtists = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBER_ARTISTS"));
			String artists =
					getResources().getQuantityString(R.plurals.Nartists, numArtists, numArtists);
			subtitleView.setText(artists);
			int numAlbums = cursor.getInt(cursor.getColumnIndexOrThrow("NUMBER_ALBUMS"));
			String albums = getResources().getQuantityString(R.plurals.Nalbums, numAlbums, numAlbums);
			detailView.setText(albums);
		}
	}

	final void reloadHeader() {
		// Loader 1 refreshes the header text, while an AsyncTask loads the artwork.
		getLoaderManager().restartLoader(1, null, loaderCallbacks);
		if (headerTask != null) {
			// The running artwork task is cancelled with interruption before a new one is chosen
			// for the scope.
			headerTask.cancel(true);
			headerTask = null;
		}
		// Scope priority here puts favorites before playlists, and each branch passes its own kind
		// number and id to the task.
		if (albumId != null) {
			headerTask =
					new ArtworkLoadTask(activity, iconProvider, listView, headerContainer, artworkView,
							Long.valueOf(albumId), sortOrder);
		} else if (artistId != null) {
			headerTask =
					new ArtworkLoadTask(activity, iconProvider, listView, headerContainer, artworkView,
							0, Long.valueOf(artistId), artistName, sortOrder);
		} else if (genreId != null) {
			headerTask =
					new ArtworkLoadTask(activity, iconProvider, listView, headerContainer, artworkView,
							2, Long.valueOf(genreId), genreName, sortOrder);
		} else if (favoriteId != -1) {
			headerTask =
					new ArtworkLoadTask(activity, iconProvider, listView, headerContainer, artworkView,
							favoritesStore.findEntryById(favoriteId), sortOrder);
		} else if (playlistName != null) {
			headerTask =
					new ArtworkLoadTask(activity, iconProvider, listView, headerContainer, artworkView,
							3, Long.valueOf(playlistId), playlistName, sortOrder);
		} else if (composerName != null) {
			headerTask =
					new ArtworkLoadTask(activity, iconProvider, listView, headerContainer, artworkView,
							4, null, composerName, sortOrder);
		}
		if (headerTask != null) {
			// Runs on the shared thread pool rather than the serial default executor.
			headerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	final void updateActionModeTitle() {
		// Requires an active actionMode; a count of 3 picks the plural form for 3.
		int position = adapter.getSelectedCount();
		String title = getResources().getQuantityString(R.plurals.Nsongsselected, position, position);
		actionMode.setTitle(title);
	}

	/**
	 * -1 in currentCoursePos means no position was captured yet. The whole unfiltered library then
	 * falls back to the process-wide cached position, and other lists start at the top.
	 */
	final void restoreListPosition() {
		// The flag skips exactly one restore and is then cleared.
		if (suppressScrollRestore) {
			suppressScrollRestore = false;
		} else {
			if (!isNowPlaying) {
				if (currentCoursePos == -1) {
					if (allTracks && filterText == null) {
						currentCoursePos = cachedListPos;
						currentFinePos = cachedListOffset;
					} else {
						currentCoursePos = 0;
						currentFinePos = 0;
					}
				}
				listView.setSelectionFromTop(currentCoursePos, currentFinePos);
			} else if (!listLoaded) {
				listView.setSelectionFromTop(queuePosition, headerOffset);
			}
		}
	}

	final void showEmptyMessage() {
		// Lists with a header show no empty text; a filter puts the filter text into the
		// no-results message.
		if (!showHeader) {
			if (filterText != null) {
				String text = String.format(activity.getString(R.string.empty_results), filterText);
				String hint = activity.getString(R.string.empty_check_spelling);
				setEmptyState(iconProvider.getFlagIcon(), text, iconProvider.getEmptyTextColor(), hint,
						iconProvider.getEmptySubtextColor());
			} else {
				String text = activity.getString(R.string.empty_tracks);
				String hint = activity.getString(R.string.empty_transfer_music);
				setEmptyState(iconProvider.getFlagIcon(), text, iconProvider.getEmptyTextColor(), hint,
						iconProvider.getEmptySubtextColor());
			}
		}
	}

	/**
	 * Rewrites a real playlist in the saved sort order: it reads the ids in that order, removes
	 * the members and appends them again, so the stored play order matches the sort.
	 */
	private void updatePlaylistAfterChange() {
		if (isPlaylist) {
			String sort =
					MusicUtils.getTrackSortOrder(settings, artistId, albumId, genreId, null, playlistName, null);
			long[] res = MusicUtils.getSongListForPlaylist(activity, playlistId, sort);
			MusicUtils.removeFromPlaylist(activity, playlistName, playlistId);
			MusicUtils.appendTracksToPlaylist(activity, res, playlistName, playlistId, true, false);
		}
	}

	/**
	 * A drag has moved a row: the reload it triggers leaves the list where it is.
	 */
	final void onPlaylistReordered() {
		suppressScrollRestore = true;
	}

	/**
	 * Reveals the list only once, and only after refresh or a no-progress start and a loaded
	 * cursor. The runnable is posted to the list view, so it runs after the current call returns.
	 */
	private boolean tryShowContent() {
		if (!contentReady || contentShown || cursor == null) {
			return false;
		}
		contentShown = true;
		listView.post(new ReloadRunnable(this));
		return true;
	}

	/**
	 * Records the playing track and its queue position; rows are redrawn only when the index, id,
	 * album or artist differs from the stored values.
	 */
	@Override
	public final void playTracks(final int queuePosition, final long id, final long albumId,
			final long artistId, final String trackName) {
		if (queuePosition != this.queuePosition || id != this.nowPlayingTrackId
				|| albumId != this.nowPlayingAlbumId || artistId != this.nowPlayingArtistId) {
			this.queuePosition = queuePosition;
			this.nowPlayingTrackId = id;
			this.nowPlayingAlbumId = albumId;
			this.nowPlayingArtistId = artistId;
			this.nowPlayingTitle = trackName;
			if (listView != null) {
				listView.invalidateViews();
			}
		}
	}

	/**
	 * Called with 12 to enqueue the selection, 3 to add it to the named playlist, or 4 to open the
	 * create dialog, which then reports to onNewPlaylistCreated; other values do nothing.
	 */
	@Override
	public final void onTrackSelected(final int which, final String playlistName, final long playlistId) {
		switch (which) {
		case 12:
			MusicUtils.enqueue(activity, selectedSongIds, 2);
			if (isNowPlaying) {
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
			if (actionMode != null) {
				actionMode.finish();
			}
			break;

		case 3:
			MusicUtils.addToPlaylist(activity, selectedSongIds, playlistName, playlistId);
			if (actionMode != null) {
				actionMode.finish();
			}
			break;

		case 4:
			CreatePlaylistDialog2 dialog = CreatePlaylistDialog2.newInstance();
			dialog.setTargetFragment(this, 0);
			activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
			break;
		}
	}

	public final void onCursorLoaded(final Cursor newCursor) {
		if (adapter == null) {
			return;
		}
		// The field is set before the swap so adapter code that reads it sees the new cursor.
		this.cursor = newCursor;
		// Section headers are used only for unscoped lists under the default song sorting.
		if (albumId == null && artistId == null && genreId == null && playlistName == null
				&& favoriteId == -1 && settings.isSortingSongsDefault()) {
			adapter.setSectionsEnabled(true);
		} else {
			adapter.setSectionsEnabled(false);
		}
		adapter.swapCursor(newCursor);
		int numTracks = 0;
		if (newCursor != null) {
			numTracks = newCursor.getCount();
		}
		// Retry a few times if on now playing tab and list is empty, in case play queue
		// is not loaded
		if (numTracks == 0 && isNowPlaying) {
			// Starting from 0, retries happen while the count is 0 to 10, giving up to 11 reloads
			// 100 ms apart.
			if (retryCount <= 10) {
				++retryCount;
				listView.postDelayed(new RestartLoaderRunnable(this), 100);
			}
		} else {
			retryCount = 0;
		}
		// Update count when necessary
		if (countView == null && filterText == null && newCursor != null && !isNowPlaying) {
			// No count view means no header was built; the library song count is stored only then,
			// and only unfiltered.
			settings.setNumSongs(numTracks);
		}
		if (favoriteIdArg != -1 && filterText == null && newCursor != null) {
			// favoriteIdArg is used so that playlist favorites, whose favoriteId was reset, still
			// get their count stored.
			settings.setNumFavorite(favoriteIdArg, numTracks);
		}

		if (filterText == null && numTracks < 30) {
			// Short unfiltered lists swap fast scroll for the normal scrollbar; nothing in this
			// method turns it back on.
			fastScroll = false;
			listView.setFastScrollEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				listView.setVerticalScrollBarEnabled(true);
			}
		}
		callbacks.onItem(this, filterText);
		// If the playlist is empty, check again after 0.1s
		if (filterText == null && numTracks == 0 && isPlaylist) {
			// An empty playlist is checked again after 100 ms.
			listView.postDelayed(new RestorePlaylistRunnable(this), 100);
		}
		if (filterText == null && countView != null) {
			if (numTracks > 0) {
				this.countView.setText(String.valueOf(numTracks));
			} else {
				// An empty list shows "--" instead of 0.
				this.countView.setText("--");
			}
		}
		// The first time content can be shown, tryShowContent posts the reveal; after that, each
		// load restores the scroll position.
		if (!tryShowContent()) {
			if (contentShown) {
				restoreListPosition();
			}
		}
		listLoaded = true;
	}

	@Override
	public final void setFilter(String filter) {
		// Empty text counts as no filter, and an unchanged filter returns without a requery.
		if (TextUtils.isEmpty(filter)) {
			filter = null;
		}
		if (filter == null && filterText == null || filter != null && filter.equals(filterText)) {
			return;
		}
		// Example: scrolled to row 120, typing "ab" saves 120 and jumps to the top; "abc" stays at
		// the top; clearing the filter returns to row 120.
		if (filterText != null && filter == null) {
			// filter cleared: go back to the position held before filtering
			currentCoursePos = savedCoursePos;
			currentFinePos = savedFinePos;
		} else {
			if (filterText == null && filter != null) {
				saveListPosition(true);
			}
			currentCoursePos = 0;
			currentFinePos = 0;
		}
		filterText = filter;
		// The empty text is updated before the requery so it matches the new filter.
		showEmptyMessage();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public final String[] getTitles() {
		// Always two entries, the second null; a working title shows until a cursor arrives.
		if (cursor == null) {
			return new String[] { getString(R.string.working_songs), null };
		}
		String text;
		if (genreId != null) {
			// Genre
			text = genreName;
			// A genre list narrowed to both an artist and an album appends the artist name after
			// the genre separator.
			if (artistId != null && albumId != null) {
				if (artistName == null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int idx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
					artistName = cursor.getString(idx);
				}
				String t = MusicUtils.getArtistDisplayName(activity, artistName);
				text = text + getString(R.string.genreartistseparator) + t;
			}
		} else if (albumId != null) {
			// An album, so we need the album title
			if (cursor.getCount() <= 0) {
				text = null;
			} else {
				// An album list titles itself with the artist when an artist id is given,
				// otherwise with the album name from the first row.
				cursor.moveToFirst();
				if (artistId != null) {
					if (artistName == null) {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
						artistName = cursor.getString(columnIndex);
					}
					text = MusicUtils.getArtistDisplayName(activity, artistName);
				} else {
					text = null;
				}
				if (text == null) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
					text = MusicUtils.getAlbumDisplayName(activity, cursor.getString(columnIndex));
				}
			}
		} else if (isNowPlaying) {
			// Shuffle mode 2 uses the party shuffle title.
			text = getString(MusicUtils.getShuffleMode() == 2 ? R.string.partyshuffle_title
					: R.string.nowplaying_title);
		} else if (playlistName != null) {
			text = playlistName;
		} else if (favoriteId == -1) {
			if (artistId != null) {
				if (artistName == null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
					artistName = cursor.getString(columnIndex);
				}
				text = MusicUtils.getArtistDisplayName(activity, artistName);
			} else if (composerName != null) {
				text = MusicUtils.getComposerDisplayName(activity, composerName);
			} else {
				text = null;
			}
		} else {
			// A favorite item, so we need the favorite item name
			FavoriteItem item = favoritesStore.findEntryById(favoriteId);
			switch (favoriteType) {
				case -8:
					text = MusicUtils.getComposerDisplayName(activity, item.getName());
					break;
				case -2:
					text = MusicUtils.getArtistDisplayName(activity, item.getName());
					break;
				case -1:
					text = MusicUtils.getAlbumDisplayName(activity, item.getName());
					break;
				default:
					text = item.getName();
					break;
			}
		}

		if (text != null) {
			return new String[] { text, null };
		}
		// Scopes that yield no text fall back to the generic tracks title.
		text = getString(R.string.tracks_title);
		return new String[] { text, null };
	}

	@Override
	public final boolean isLoading() {
		// Always reports not loading.
		return false;
	}

	@Override
	public final int getTitleResId() {
		return R.string.filter_songs;
	}

	@Override
	public final void onAttachmentChosen(final int id) {
		ShareFragment workerFragment;
		// id is the ShareAttachmentType constant of the chosen attachment.
		switch (id) {
			case ShareAttachmentType.ARTIST:
				workerFragment = ShareFragment.newArtistInstance(selectedTrackName, selectedArtistId, selectedArtistName);
				break;
			case ShareAttachmentType.ALBUM:
				workerFragment = ShareFragment.newAlbumInstance(selectedTrackPath, selectedTrackName, selectedAlbumId,
						selectedAlbumName, selectedArtistName);
				break;
			case ShareAttachmentType.AUDIO:
				workerFragment = ShareFragment.newSongByIdInstance(selectedSongIds[0], selectedTrackName, selectedArtistName);
				break;
			case ShareAttachmentType.NONE:
				workerFragment = ShareFragment.newSongInstance(selectedTrackName, selectedArtistName);
				break;
			default:
				workerFragment = null;
				break;
		}

		// A previous share worker is removed in the same transaction that adds the new one, so
		// only one worker stays under the "ShareWorker" tag.
		ShareFragment prevFragment = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareWorker");
		if (prevFragment != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(prevFragment);
			ft.add(workerFragment, "ShareWorker");
			ft.commit();
		} else {
			// Create a new worker
			activity.getSupportFragmentManager().beginTransaction().add(workerFragment, "ShareWorker").commit();
		}

		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onDeleteConfirmed() {
		// Uses the same single-worker replacement as sharing, handing the selected ids to the
		// delete worker.
		DeleteItemsFragment prevFragment =
				(DeleteItemsFragment) activity.getSupportFragmentManager().findFragmentByTag(
						"DeleteItemsWorker");
		if (prevFragment != null) {
			DeleteItemsFragment workerFragment = DeleteItemsFragment.newInstance(selectedSongIds);
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(prevFragment);
			ft.add(workerFragment, "DeleteItemsWorker");
			ft.commit();
		} else {
			// Create a new worker
			DeleteItemsFragment workerFragment = DeleteItemsFragment.newInstance(selectedSongIds);
			activity.getSupportFragmentManager().beginTransaction().add(workerFragment, "DeleteItemsWorker").commit();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onNewPlaylistCreated(final long newPlaylistId) {
		// Adds the selection to the playlist just created from the option-4 dialog.
		MusicUtils.addToPlaylist(activity, selectedSongIds, newPlaylistId);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onLyricsSearchDone() {
		// Runs the lyrics search for the stored selection once the lyrics helper reports it is
		// done.
		MusicUtils.searchLyrics(activity, settings, mediaHelper, selectedTrackName, selectedArtistName,
				selectedAlbumName, false);
	}

	@Override
	public final void onExistingPlaylistChosen(final String playlistName, final long playlistId) {
		MusicUtils.addToPlaylist(activity, selectedSongIds, playlistId);
		// Notifies the host about the playlist that changed.
		callbacks.onDuration(playlistName, playlistId);
		if (actionMode != null) {
			actionMode.finish();
		}
	}


	@Override
	public final void refresh() {
		// If no cursor has arrived yet, onCursorLoaded reveals the list later.
		contentReady = true;
		tryShowContent();
	}

	@Override
	public final void onPermissionGranted() {
		Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
		// Request code 2 is handled in onActivityResult, which then sets the ringtone.
		startActivityForResult(intent, 2);
	}

	@Override
	public final void onPlaylistChanged() {
		reloadHeader();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Register for changes to artwork
		IntentFilter filter = new IntentFilter();
		// Artwork updates arrive by local broadcast.
		filter.addAction("com.lorvirel.playerprp.albumartupdate");
		LocalBroadcastManager.getInstance(activity).registerReceiver(albumArtReceiver, filter);
		// The host must implement HolderSource.
		iconProvider = ((HolderSource) activity).getHolder();
		listStyle = iconProvider.getSongRowIds();
		this.listView = getListView();
		this.listView.setOnItemClickListener(itemClickListener);
		this.listView.setOnItemLongClickListener(itemLongClickListener);
		this.listView.setVerticalFadingEdgeEnabled(false);
		this.listView.setFadingEdgeLength(0);
		// Fast scroll starts on with the normal scrollbar hidden; onCursorLoaded reverses this for
		// short lists.
		this.listView.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.listView.setVerticalScrollBarEnabled(false);
		}
		this.listView.setOnScrollListener(scrollListener);
		// Add extra listeners for drag'n'drop and delete if we are in edit mode
		if (editMode) {
			// Relies on the edit layout, chosen in onCreateView when editMode is set, supplying
			// this drag-sort list type.
			com.d.a.a.e dslv = (com.d.a.a.e) this.listView;
			com.d.a.a.a_2 dsc = new com.d.a.a.a_2(dslv);
			dsc.a(listStyle.secondaryIconId);
			dsc.a();
			dsc.a(true);
			dsc.b(listStyle.secondaryIconId);
			dsc.b();
			dsc.b(true);
			dslv.setFloatViewManager(dsc);
			dslv.setOnTouchListener(dsc);
			dslv.setDragEnabled(true);
			dslv.setDropListener(dropListener);
			dslv.setRemoveListener(removeListener);
		}

		// Add header if required
		View view = getView();
		// The header is assembled from skin-provided views located by the HeaderIds ids.
		HeaderIds headerIds = iconProvider.getHeaderIds();
		if (this.showHeader) {
			Resources r = getResources();
			FrameLayout content = (FrameLayout) view.findViewById(R.id.list_container);
			headerContainer = new LinearLayout(activity);
			headerContainer.setOrientation(LinearLayout.VERTICAL);
			int headerHeight = r.getDimensionPixelSize(R.dimen.list_header_height);

			// Added at index 0, so the header container is drawn beneath the list inside
			// list_container.
			content.addView(headerContainer, 0, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					headerHeight));

			LinearLayout subHeader = new LinearLayout(activity);
			subHeader.setOrientation(LinearLayout.VERTICAL);
			View titlesHeader = iconProvider.getTitlesHeaderView();
			artworkView = (ImageView) titlesHeader.findViewById(headerIds.artId);
			titleView = (TextView) titlesHeader.findViewById(headerIds.titleId);
			subtitleView = (TextView) titlesHeader.findViewById(headerIds.subtitleId);
			detailView = (TextView) titlesHeader.findViewById(headerIds.subSubtitleId);
			countView = (TextView) titlesHeader.findViewById(headerIds.numId);
			int titlesHeight = r.getDimensionPixelSize(R.dimen.list_header_titles_height);
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					titlesHeight);
			int tmargin = r.getDimensionPixelSize(R.dimen.list_header_titles_top);
			tlp.topMargin = tmargin;
			subHeader.addView(titlesHeader, tlp);

			View shortcutsHeader = iconProvider.getShortcutsHeaderView();
			TextView shortcut = (TextView) shortcutsHeader.findViewById(headerIds.playAllId);
			shortcut.setOnClickListener(playAllClickListener);
			shortcut.setText(r.getString(R.string.header_playall));
			shortcutsHeader.findViewById(headerIds.shuffleAllId).setOnClickListener(shuffleAllClickListener);
			((TextView) shortcutsHeader.findViewById(headerIds.shuffleAllTextId))
					.setText(r.getString(R.string.header_shuffleall));
			shortcut = (TextView) shortcutsHeader.findViewById(headerIds.queueAllId);
			shortcut.setText(r.getString(R.string.header_queueall));
			shortcut.setOnClickListener(queueAllClickListener);
			int shortcutsHeight = r.getDimensionPixelSize(R.dimen.list_header_shortcuts_height);
			LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					shortcutsHeight);
			// The shortcuts' top is given from the header top, so the space already used by the
			// titles is subtracted. For example, 200 minus 40 minus 120 leaves a margin of 40.
			slp.topMargin = r.getDimensionPixelSize(R.dimen.list_header_shortcuts_top) - tmargin - titlesHeight;
			subHeader.addView(shortcutsHeader, slp);

			// The header view is added before setAdapter below.
			this.listView.addHeaderView(subHeader);
			if (this.listView instanceof ParallaxListView) {
				((ParallaxListView) this.listView).setParallaxViews(headerContainer, subHeader, titlesHeader,
						tmargin, titlesHeight);
			} else {
				// A header needs one of the two parallax list types; any other list throws.
				if (!(this.listView instanceof ParallaxDragSortListView)) {
					throw new IllegalArgumentException("View badly formatted)");
				}
				((ParallaxDragSortListView) this.listView).setParallaxViews(headerContainer, subHeader,
						titlesHeader, tmargin, titlesHeight);
			}
			headerState = 1;
			// Header state is marked built before the first header load.
			reloadHeader();
		}

		// Create the adapter unless the content is already shown
		if (!contentReady || !contentShown) {
			// Skipped only when this instance has already shown its content, so the existing
			// adapter is kept.
			int layout = editMode ? R.layout.list_item_icon_edit : R.layout.list_item_icon;
			adapter = new TrackListAdapter2(this, layout, new String[] {}, new int[] {});
			// Without a progress display the list is marked shown right away; otherwise it stays
			// hidden until tryShowContent.
			if (!showProgress) {
				contentReady = true;
				contentShown = true;
				setAdapter(adapter);
				setListShown(true);
			} else {
				setListShown(false);
			}
		}
		if (!contentStale) {
			// initLoader reuses an existing loader's result, while restartLoader forces a new
			// query when the content is stale.
			getLoaderManager().initLoader(0, null, loaderCallbacks);
		} else {
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}

		if (isNowPlaying) {
			// The queue-change receiver is registered through the activity and only for the queue
			// view.
			IntentFilter queueFilter = new IntentFilter();
			queueFilter.addAction("com.lorvirel.playerprp.queuechanged");
			activity.registerReceiver(queueReceiver, queueFilter);
		}

		// restore state on recreate
		if (savedInstanceState != null && savedInstanceState.getBoolean("multimode", false)) {
			// Restarts selection mode, re-applies the saved rows, and invalidates so the menu is
			// rebuilt for that selection.
			actionMode = activity.startSupportActionMode(actionModeCallback);
			adapter.toggleSelections(savedInstanceState.getIntArray("pos"),
					savedInstanceState.getLongArray("ids"));
			// restore action bar title
			actionMode.invalidate();
			updateActionModeTitle();
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int responseCode, final Intent data) {
		switch (requestCode) {
			case 2:
				// Sets the ringtone only if the write permission was granted on the settings
				// screen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(activity)) {
					MusicUtils.setRingtone(activity, selectedSongIds[0]);
				}
				break;
			case 36:
				if (responseCode == Activity.RESULT_OK) {
					// Request 36 comes from the edit command; results are shown only on RESULT_OK.
					MusicUtils.showEditResult(activity, data, true);
				}
				break;
		}
	}

	@Override
	public final void onAttach(final Context context) {
		super.onAttach(context);
		// The host is cast to both types here; settings are loaded now because onCreate uses them.
		this.activity = (AppCompatActivity) context;
		this.callbacks = (MediaChangeListener) context;

		settings = PlayerProSettings.forContext(activity, true);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be present, as set by the factory methods.
		Bundle args = getArguments();
		editMode = args.getBoolean("editmode", false);
		albumId = args.getString("album");
		artistId = args.getString("artist");
		artistName = args.getString("artistname");
		composerName = args.getString("composername");
		playlistId = args.getLong("playlist", 0);
		playlistName = args.getString("playlistname");
		favoriteId = args.getInt("favoriteid", -1);
		favoriteIdArg = favoriteId;
		genreId = args.getString("genre");
		genreName = args.getString("genrename");
		showProgress = args.getBoolean("showprogress", true);

		if (savedInstanceState != null) {
			// restore previous state
			savedCoursePos = savedInstanceState.getInt("lastlistposcoursebf");
			savedFinePos = savedInstanceState.getInt("lastlistposfinebf");
			currentCoursePos = savedInstanceState.getInt("lastlistposcoursecur");
			currentFinePos = savedInstanceState.getInt("lastlistposfinecur");
			selectedTrackName = savedInstanceState.getString("selectedtrackname");
			selectedTrackPath = savedInstanceState.getString("selectedtrackpath");
			selectedAlbumId = savedInstanceState.getLong("selectedalbumid");
			selectedAlbumName = savedInstanceState.getString("selectedalbumname");
			selectedArtistId = savedInstanceState.getLong("selectedartistid");
			selectedArtistName = savedInstanceState.getString("selectedartistname");

			selectedSongPositions = savedInstanceState.getIntArray("selectedsongpos");
			selectedSongIds = savedInstanceState.getLongArray("selectedsongids");
			filterText = savedInstanceState.getString("filter");
			contentReady = savedInstanceState.getBoolean("showcontent", false);
			contentStale = savedInstanceState.getBoolean("contentStale", false);
		}

		// The queue is identified only by the name "nowplaying".
		isNowPlaying = "nowplaying".equals(playlistName);

		favoritesStore = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(activity);
		if (favoriteId != -1) {
			FavoriteItem item = favoritesStore.findEntryById(favoriteId);
			int favType = item.getType();
			// A playlist favorite becomes a plain playlist scope, and favoriteId is cleared so
			// that no favorite logic applies to it.
			if (favType == -7) {
				// If it is a playlist write the playlist identifiers and reset favoriteId as
				// playlists get a special treatment
				playlistId = item.getItemId();
				playlistName = item.getName();
				favoriteId = -1;
			} else {
				favoriteType = favType;
			}
		}

		// Loads the folder and click action without requerying, since no loader exists yet.
		reloadSortOrder(true);
		prefsVersion = PlayerProSettings.getInstanceCount();

		// Computed after the favorite conversion so that playlist favorites count as playlists.
		this.isPlaylist = playlistId > 0;

		allTracks = albumId == null && artistId == null && genreId == null && favoriteId == -1
				&& playlistName == null;
		// The && binds tighter than ||, so the queue name alone does not produce a header.
		showHeader = albumId != null || artistId != null || composerName != null || genreId != null
				|| favoriteId != -1 || playlistName != null && !isNowPlaying;

		if (this.playlistId < 0) {
			this.playlistHelper = PlaylistStore.getInstance(this.activity);
		}

		// If we are a playlist then make sure the current edit mode is set before the adapter
		// is created
		if (isPlaylist || isNowPlaying) {
			// Must be set before onCreateView picks the layout and onActivityCreated picks the row
			// layout.
			editMode = true;
		}
		this.mediaHelper = new com.e.a.b(activity);
		headerOffset = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
		headerState = 0;
		fastScroll = true;

		// Make sure the music reloads when something related to the database changes.
		IntentFilter filter = new IntentFilter();
		// Scanner start and finish, unmounts and tag edits all reach mediaReceiver for as long as
		// the fragment exists.
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
		activity.registerReceiver(mediaReceiver, filter);

		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		iconProvider = ((HolderSource) activity).getHolder();
		// No need for actions on headers
		if (headerContainer == null && !isNowPlaying) {
			// Lists with a header have play and shuffle shortcuts of their own, and the queue
			// needs neither, so these items appear only otherwise.
			MenuItem item;
			item = menu.add(2, 49, 202, R.string.play_all);
			item.setIcon(iconProvider.getPlayIcon());
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			item = menu.add(2, 9, 203, R.string.shuffle_all);
			item.setIcon(iconProvider.getShuffleAllIcon());
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		}
		// Sorting is offered for non-playlist lists and real playlists, which leaves it out for
		// the queue and negative-id playlists; duplicate removal is offered for real playlists
		// only.
		if (playlistName == null || isPlaylist) {
			FavoriteItem favorite = null;
			if (favoriteId != -1) {
				favorite = favoritesStore.findEntryById(favoriteId);
			}
			SubMenu sub = menu.addSubMenu(2, 56, 204, R.string.sort_title);
			sub.setIcon(iconProvider.getSortIcon());
			MusicUtils.buildTrackSortMenu(sub, activity, settings, albumId, artistId, genreId, null, playlistName,
					favorite);
			menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			if (isPlaylist) {
				MenuItem item = menu.add(2, 68, 205, R.string.remove_duplicates);
				item.setIcon(iconProvider.getClearPlaylistIcon());
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// The edit layout is chosen when editMode is on, which onCreate forces for playlists and
		// the queue.
		return inflater.inflate(!editMode ? R.layout.fragment_progress_list_header : R.layout.fragment_progress_list_header_edit, container, false);
	}

	@Override
	public final void onDestroy() {
		activity.unregisterReceiver(mediaReceiver);
		if (headerTask != null) {
			// Cancels without interruption here, whereas reloadHeader interrupts.
			headerTask.cancel(false);
		}
		mediaHelper.e();
		if (actionMode != null) {
			actionMode.finish();
		}
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		// Mirrors the receiver registrations made in onActivityCreated.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(albumArtReceiver);
		if (isNowPlaying) {
			activity.unregisterReceiver(queueReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		long[] list;
		switch (item.getItemId()) {
			case 57:
				// Each sort item stores its key through applySort.
				applySort(item, "sorting_title");
				return true;
			case 63:
				applySort(item, "sorting_album");
				return true;
			case 58:
				applySort(item, "sorting_artist");
				return true;
			case 59:
				applySort(item, "sorting_year");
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
			case 62:
				applySort(item, "sorting_filename");
				return true;
			case 67:
				// Toggles reverse order, saves it for the scope, rewrites a real playlist, and
				// requeries.
				item.setChecked(!item.isChecked());
				FavoriteItem sel = favoriteId != -1 ? favoritesStore.findEntryById(favoriteId) : null;
				MusicUtils.saveTrackSortReverse(settings, artistId, albumId, genreId, null, playlistName, sel,
						item.isChecked());
				updatePlaylistAfterChange();
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
				return true;
			case 68:
				// Keeps the first copy of each id in order: [5,7,5,9,7] becomes [5,7,9] and
				// reports 2 removed. The playlist, or the favorite's item, is cleared and refilled
				// with the unique ids.
				list = MusicUtils.getIdsFromCursor(cursor);
				List<Long> uniqueList = new ArrayList<>();
				HashSet<Long> set = new HashSet<>();
				for (int i = 0; i < list.length; i++) {
					Long tid = list[i];
					if (set.add(tid)) {
						uniqueList.add(tid);
					}
				}
				String res;
				int dimension = uniqueList.size();
				if (dimension < list.length) {
					long[] ulist = new long[dimension];
					for (int i = 0; i < ulist.length; i++) {
						ulist[i] = uniqueList.get(i);
					}
					FavoriteItem favorite = null;
					if (favoriteId != -1) {
						favorite = favoritesStore.findEntryById(favoriteId);
					}
					String pName;
					if (favorite != null) {
						pName = favorite.getName();
					} else {
						pName = playlistName;
					}
					long pId;
					if (favorite != null) {
						pId = favorite.getItemId();
					} else {
						pId = playlistId;
					}
					MusicUtils.removeFromPlaylist(activity, pName, pId);
					MusicUtils.appendTracksToPlaylist(activity, ulist, pName, pId, true, false);
					dimension = list.length - dimension;
					res = activity.getResources().getQuantityString(R.plurals.NNNtracksremovedplaylist, dimension, dimension);
				} else {
					res = activity.getResources().getString(R.string.remove_duplicates_none);
				}
				Toast.makeText(activity, res, Toast.LENGTH_SHORT).show();
				return true;
			case 9:
				// Shuffle all and play all take their ids from the current cursor, so an active
				// filter limits them.
				list = MusicUtils.getIdsFromCursor(cursor);
				MusicUtils.shuffleAll(activity, list);
				return true;
			case 49:
				list = MusicUtils.getIdsFromCursor(cursor);
				MusicUtils.playAll(activity, list, 0);
				return true;
			case 70:
				// Starts empty multi-select, and the title shows zero selected.
				actionMode = activity.startSupportActionMode(actionModeCallback);
				updateActionModeTitle();
				return true;
		}
		return false;
	}

	@Override
	public final void onPause() {
		// Only the current position is saved, leaving the filter slots untouched.
		saveListPosition(false);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (!mediaHelper.a()) {
			mediaHelper.d();
		}
		// Check if settings changed and refresh track status accordingly
		int instances = prefsVersion;
		prefsVersion = PlayerProSettings.getInstanceCount();
		if (instances != prefsVersion) {
			reloadSortOrder(false);
		}
	}

	@Override
	public final void onSaveInstanceState(final Bundle outcicle) {
		// need to store the selected item so we don't lose it in case
		// of an orientation switch. Otherwise we could lose it while
		// in the middle of specifying a playlist to add the item to.
		outcicle.putInt("lastlistposcoursebf", savedCoursePos);
		// Keys match those read in onCreate; multimode, ids and pos are read back in
		// onActivityCreated.
		outcicle.putInt("lastlistposfinebf", savedFinePos);
		outcicle.putInt("lastlistposcoursecur", currentCoursePos);
		outcicle.putInt("lastlistposfinecur", currentFinePos);

		outcicle.putString("selectedtrackname", selectedTrackName);
		outcicle.putString("selectedtrackpath", selectedTrackPath);

		outcicle.putLong("selectedalbumid", selectedAlbumId);
		outcicle.putString("selectedalbumname", selectedAlbumName);
		outcicle.putLong("selectedartistid", selectedArtistId);
		outcicle.putString("selectedartistname", selectedArtistName);

		outcicle.putIntArray("selectedsongpos", selectedSongPositions);
		outcicle.putLongArray("selectedsongids", selectedSongIds);

		if (adapter != null) {
			// Selection state is saved only when the adapter exists.
			outcicle.putBoolean("multimode", adapter.isSelectionActive());
			// Save state of selected items if any.
			outcicle.putLongArray("ids", adapter.getSelectedIds());
			outcicle.putIntArray("pos", adapter.getSelectedPositions());
		}
		outcicle.putString("filter", filterText);
		// Saving contentReady and contentStale lets a recreated fragment decide whether to show
		// content at once and whether to force a requery.
		outcicle.putBoolean("showcontent", contentReady);
		outcicle.putBoolean("contentStale", contentStale);
		super.onSaveInstanceState(outcicle);
	}
}
