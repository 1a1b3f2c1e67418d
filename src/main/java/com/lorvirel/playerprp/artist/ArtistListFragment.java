/*
 * Shows a list of artists, either every artist or only those in one genre, from a cursor supplied
 * by a loader. It lets the user play, enqueue, shuffle, add to playlists or favorites, edit tags,
 * delete, search for, and manage artwork for one or several artists. onAttach stores the host
 * activity, callbacks and settings. onCreate reads the arguments and saved state, loads
 * preferences and registers the media receiver. onActivityCreated sets up the ListView, creates
 * the adapter and starts loader 0, whose cursor arrives in onCursorLoaded. The action and dialog
 * handlers share the selection fields and turn artist ids into track ids through MusicUtils,
 * narrowed by genre and by extraKey.
 */
package com.lorvirel.playerprp.artist;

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
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.PlaybackCallback;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.SaveArtistArtTask;
import com.lorvirel.playerprp.artwork.SaveArtworkTask;

import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.ArtistArtDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ItemSelectionListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.tageditor.EditActivity;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;

/**
 * Each listener interface is a dialog or host callback. Every one of them acts on whatever the
 * selection fields (selectedIds, selectedPositions, selectedArtist, selectedArtistId) hold at the
 * moment it is called.
 */
public final class ArtistListFragment extends ProgressListFragment implements BrowseFragment, ItemSelectionListener,
        TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener {

	/**
	 * Created and started once in refreshPrefs, which later only changes its fetch and store
	 * flags. onPause pauses it, onResume resumes it, and onDestroy stops it.
	 */
	ArtworkPreloader artPreloader;
	/**
	 * Pixel size read from default_list_dimen in onCreate before refreshPrefs runs, because the
	 * preloader constructor and ArtworkLoadTask2 both take it.
	 */
	int artSize;
	/**
	 * Name of the artist last picked by selectArtistAt or restored from saved state. It is used in
	 * dialogs, intents and the single-artist delete message.
	 */
	String selectedArtist;
	/**
	 * -1 in curTopIndex marks a position that was never saved. See restoreScrollPosition.
	 */
	private int curTopIndex = -1;
	/**
	 * Pixel offset of the first visible row's top edge. It is paired with curTopIndex for
	 * setSelectionFromTop and stays at -1 until something is saved.
	 */
	private int curTopOffset = -1;
	// scroll position saved before a filter was applied
	private int savedTopIndexBf;
	/**
	 * Restored into the cur* fields when setFilter clears the filter, which brings the list back
	 * to where it was before filtering.
	 */
	private int savedTopOffsetBf;
	/**
	 * Id that goes with selectedArtist; both are set together by selectArtistAt.
	 */
	long selectedArtistId;
	/**
	 * Current filter text. setFilter turns empty strings into null, so null is the only value that
	 * means no filter.
	 */
	String filter;
	/**
	 * Reset to -1 each time onActivityCreated runs.
	 */
	int lastClickPosition;
	// Dialogs
	ProgressDialog progressDialog;

	/**
	 * Set by refresh(), or right away when no progress display is needed. It is saved and restored
	 * across recreation.
	 */
	private boolean showContent = false;
	/**
	 * Becomes true the first time the list is revealed. This stops showArtIfReady from posting the
	 * reveal task a second time.
	 */
	boolean contentShown = false;
	/**
	 * Saved across recreation. When it is true, onActivityCreated calls restartLoader instead of
	 * initLoader, so the loader's earlier data is discarded rather than reused.
	 */
	boolean contentStale = false;
	/**
	 * Cleared in onActivityCreated and set at the very end of onCursorLoaded.
	 */
	boolean loadFinished = false;
	/**
	 * Read from the "showprogress" argument, which defaults to true. Genre instances pass false,
	 * so their list is shown at once.
	 */
	private boolean showProgress;

	/**
	 * Snapshot of PlayerProSettings.getInstanceCount(). onResume compares it with the current
	 * count and reloads preferences only when the two differ.
	 */
	private int prefsVersion;
	// Preferences
	String mode;
	/**
	 * Passed to the preloader as its fetch flag, either at construction or through
	 * setFetchEnabled.
	 */
	boolean artPreloadEnabled;
	/**
	 * Passed to the preloader as its store flag, either at construction or through
	 * setStoreEnabled.
	 */
	boolean artPreloadFlag;
	/**
	 * When false, buildActionMenu omits the manage-artist-art item (41).
	 */
	boolean allowArtEdit;
	// state of the multi select mode
	int[] selectedPositions;
	/**
	 * Parallel to selectedPositions: index i in both arrays refers to the same artist, and the
	 * favorites action (72) relies on that.
	 */
	long[] selectedIds;
	/**
	 * Created at most once per instance in onActivityCreated and cancelled in onDestroy.
	 */
	private DefaultArtLoadTask preloadTask;
	/**
	 * Must be non-null before showArtIfReady will reveal the list.
	 */
	Drawable artDrawable;
	/**
	 * True when the fragment has no genre argument. Only the unfiltered all-artists list uses the
	 * static scroll position and stores the artist count.
	 */
	private boolean isAllArtists;
	// Genre ID if relevant. Null otherwise
	String genre;
	String genreName;
	/**
	 * Music folder when folder activation is on, otherwise null. It is passed to every track-id
	 * query.
	 */
	String extraKey;
	// external resources
	PlaybackCallback callbacks;
	AppCompatActivity activity;
	PlayerProSettings prefs;
	private int queuePosition;
	private long nowPlayingTrackId;
	private long nowPlayingAlbumId;
	long nowPlayingArtistId;
	private String nowPlayingName;
	// the broadcast receiver parts
	private final BroadcastReceiver mediaScanReceiver = new MediaMountReceiver(this);
	/**
	 * Registered with LocalBroadcastManager in onActivityCreated and unregistered in
	 * onDestroyView, so it is only active while the view exists.
	 */
	private final BroadcastReceiver artUpdateReceiver = new ArtistArtReceiver(this);
	// handler messages and request codes
	private static final int MAINTAIN_ART_URI = 15527;
	private static final int ART_URI_CHANGED = 15528;
	/**
	 * These values are both the selection codes that onSelected receives and the request codes
	 * passed to startActivityForResult. onActivityResult therefore branches on the same constants.
	 */
	private static final int PICK_ARTIST_ART = 29;
	private static final int PICK_ALBUM_ART = 31;
	private static final int PICK_FILE = 30;
	private static final int CROP_ARTIST_ART = 45;
	private static final int CROP_ALBUM_ART = 75;
	private static final int EDIT_TAGS = 36;
	/**
	 * onDestroyView drops any of its pending messages, so no art update is handled after the view
	 * is gone.
	 */
	final Handler handler = new ArtistHandler(this);
	ListView listView;
	// Adapters
	ArtistCursorAdapter adapter;
	Cursor cursor;
	// Multi select action mode
	ActionMode actionMode;
	final ActionMode.Callback actionModeCallback = new ArtistActionModeCallback(this);
	private final AdapterView.OnItemClickListener itemClickListener = new ArtistItemClickListener(this);
	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ArtistItemLongClickListener(this);
	private final AbsListView.OnScrollListener scrollListener = new ArtistScrollListener(this);
	SkinHelper themeIcons;
	/**
	 * Every loader call in this class uses id 0 with these callbacks, so a restart replaces the
	 * single artist query.
	 */
	final LoaderManager.LoaderCallbacks loaderCallbacks = new ArtistLoaderCallbacks(this);
	/**
	 * Static, so it is shared by every instance in the process. A new all-artists fragment can
	 * resume where an earlier unfiltered list was left.
	 */
	private static int savedFirstPosition;
	private static int savedFirstOffset;

	public ArtistListFragment() {
	}

	/**
	 * Sets an empty arguments bundle because onCreate reads getArguments() without a null check.
	 * genre stays null, so the instance lists every artist and shows progress by default.
	 */
	public static ArtistListFragment newAllArtists() {
		final ArtistListFragment frag = new ArtistListFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * The genre id is passed to Long.parseLong or Long.valueOf before each track query, so it must
	 * be a numeric string.
	 */
	public static ArtistListFragment newGenreInstance(String id, String name) {
		final ArtistListFragment frag = new ArtistListFragment();
		Bundle args = new Bundle();
		args.putString("genre", id);
		args.putString("genrename", name);
		args.putBoolean("showprogress", false);
		frag.setArguments(args);
		return frag;
	}

	final void showArtFailure() {
		Toast.makeText(activity, getResources().getString(R.string.artistart_failure), Toast.LENGTH_SHORT).show();
	}

	final void showArtCleared() {
		Toast.makeText(activity, getResources().getString(R.string.artistart_cleared), Toast.LENGTH_SHORT).show();
	}

	final void showArtSuccess() {
		// Quantity 1 with format argument 1 selects the singular form of the plural resource.
		final String message = getResources().getQuantityString(R.plurals.artistart_success, 1, 1);
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	// remember the artist at the given list position
	final void selectArtistAt(int position) {
		if (cursor != null) {
			cursor.moveToPosition(position);
			selectedArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			selectedArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
		}
	}

	/**
	 * Rebuilds the selection action bar. Ids 5, 12 and 77 are dropped when they match the click
	 * mode. Browse (27) appears only for a single selection. Info (20), manage art (41, which also
	 * needs allowArtEdit) and search (37) appear only for a single, known artist. Every id here
	 * has a case in handleActionItem.
	 */
	final void buildActionMenu(Menu menu, boolean singleSelection, boolean isUnknown) {
		// Clearing first means that invalidating the action mode rebuilds the menu instead of
		// adding duplicate items.
		menu.clear();
		if (!"play".equals(mode)) {
			menu.add(0, 5, 0, R.string.play_selection).setIcon(themeIcons.getPlayIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"enqueue".equals(mode)) {
			menu.add(0, 12, 0, R.string.enqueue).setIcon(themeIcons.getEnqueueIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"play_next".equals(mode)) {
			menu.add(0, 77, 0, R.string.play_selection_next).setIcon(themeIcons.getPlayNextIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 39, 0, R.string.shuffle).setIcon(themeIcons.getShuffleIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !"browse_tracks".equals(mode)) {
			menu.add(0, 27, 0, R.string.browse).setIcon(themeIcons.getBrowseTracksIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(themeIcons.getAddPlaylistIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(themeIcons.getFavIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !isUnknown) {
			menu.add(0, 20, 0, R.string.get_artist_info).setIcon(themeIcons.getInfoIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if (allowArtEdit) {
				menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(themeIcons.getManageArtworkIcon())
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		menu.add(0, 36, 0, R.string.edit_item).setIcon(themeIcons.getEditIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !isUnknown) {
			menu.add(0, 37, 0, R.string.search_title).setIcon(themeIcons.getSearchIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 10, 0, R.string.delete_item).setIcon(themeIcons.getDeleteActionIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * The adapter flips the stored selection and returns the new state. The row's background and
	 * checkmark are then set directly, so the visible row updates without redrawing the whole
	 * list. A row without a holder tag is left unchanged.
	 */
	final void toggleSelection(View view, int position, long id) {
		final boolean selected = adapter.toggleItem(position, id);
		ArtistViewHolder2 holder = (ArtistViewHolder2) view.getTag();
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
	 * Reports the id to the callbacks, then looks only at rows currently on screen for one whose
	 * holder carries this artist id. The first match has any running load cancelled and a new
	 * ArtworkLoadTask2 started on the shared thread pool, and the method returns. Rows that are
	 * off screen are not touched.
	 */
	final void reloadArtistArt(String artist, long artistId) {
		if (adapter != null) {
			callbacks.updatePosition(artistId);
			final int childCount = listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				ArtistViewHolder2 holder = (ArtistViewHolder2) listView.getChildAt(i).getTag();
				if (holder != null && holder.itemId == artistId) {
					if (holder.loadTask != null) {
						// cancel(false) does not interrupt a task that is already running.
						// AsyncTask still skips onPostExecute for a cancelled task, so the old
						// result does not overwrite the new one.
						holder.loadTask.cancel(false);
					}
					holder.loadTask = new ArtworkLoadTask2(activity.getApplicationContext(), artistId, artist, artSize,
							holder);
					try {
						holder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						return;
					} catch (Exception e) {
						Log.e("ArtistListFragment", "Failed to execute LoadArtistArtTask: ", e);
						return;
					}
				}
			}
		}
	}

	/**
	 * Carries out an action-bar item from buildActionMenu and returns true for every known id.
	 * Most cases finish the action mode at once. Items 1, 10 and 41 only open a dialog and leave
	 * the mode open, because their listener callbacks below finish it. Unknown ids finish the mode
	 * and return false.
	 */
	final boolean handleActionItem(int itemId) {
		switch (itemId) {
			case 1: {
				AddToPlaylistDialog addToPlaylist = AddToPlaylistDialog.newNowPlayingInstance();
				addToPlaylist.setTargetFragment(this, 0);
				addToPlaylist.show(activity.getSupportFragmentManager(), "AddToPlaylistDialog");
				return true;
			}
			case 5: {
				// When a genre is set, only the artists' tracks in that genre are played, starting
				// at index 0.
				final long[] list = genre != null
						? MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey)
						: MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
				MusicUtils.playAll(activity, list, 0);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 10: {
				// With one artist the message names selectedArtist, plus the genre name inside a
				// genre. With, for example, three artists the plural Nartistsdelete_desc is
				// formatted with 3.
				final int count = selectedIds.length;
				String message;
				if (count == 1) {
					String format;
					Object[] formatArgs;
					if (genre != null) {
						format = getString(R.string.delete_artist_genre_desc);
						formatArgs = new Object[]{selectedArtist, genreName};
					} else {
						format = getString(R.string.delete_artist_desc);
						formatArgs = new Object[]{selectedArtist};
					}
					message = String.format(format, formatArgs);
				} else {
					message = getResources().getQuantityString(R.plurals.Nartistsdelete_desc, count, count);
				}
				// The multi-item warning is appended to both message forms. The actual deletion
				// happens in onDeleteConfirmed.
				DeleteConfirmDialog deleteDialog = DeleteConfirmDialog.newInstance(message
						+ getString(R.string.delete_multiple_warning));
				deleteDialog.setTargetFragment(this, 0);
				deleteDialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
				return true;
			}
			case 12:
				enqueueSelection();
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 20: {
				Bundle bundle = new Bundle();
				bundle.putString("artist", selectedArtist);
				bundle.putLong("artistid", selectedArtistId);
				Intent infoIntent = new Intent();
				infoIntent.setClass(activity, ArtistGetInfoActivity.class);
				infoIntent.putExtras(bundle);
				startActivity(infoIntent);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 27:
				callbacks.updateTrack("browse_tracks", selectedArtistId, selectedArtist, genre, genreName, true);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			case 36: {
				Intent editIntent = new Intent();
				editIntent.setClass(activity, EditActivity.class);
				final long[] list;
				// A single selection also sends the artist id and name, and takes its tracks from
				// the per-artist query. A multiple selection sends only the combined track ids.
				if (selectedIds.length == 1) {
					editIntent.putExtra("artistid", selectedArtistId);
					editIntent.putExtra("trackartist", selectedArtist);
					list = genre != null
							? MusicUtils.getTrackIdsForArtistInGenre(activity, selectedArtistId,
									Long.valueOf(genre).longValue(), extraKey)
							: MusicUtils.getTrackIdsForArtist(activity, selectedArtistId, extraKey);
				} else {
					list = genre != null
							? MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey)
							: MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
				}
				editIntent.putExtra("trackids", list);
				// The result comes back in onActivityResult under EDIT_TAGS.
				startActivityForResult(editIntent, EDIT_TAGS);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 37: {
				Intent searchIntent = new Intent();
				// A media search focused on the artist, shown through a chooser titled with the
				// artist name. The query extra repeats the name.
				searchIntent.setAction("android.intent.action.MEDIA_SEARCH");
				searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				searchIntent.putExtra("android.intent.extra.artist", selectedArtist);
				searchIntent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
				final String title = getString(R.string.mediasearch, selectedArtist);
				searchIntent.putExtra("query", selectedArtist);
				startActivity(Intent.createChooser(searchIntent, title));
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 39: {
				final long[] list = genre != null
						? MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey)
						: MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
				MusicUtils.shuffleAll(activity, list);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 41: {
				// The dialog is told whether artwork already exists for this artist. The user's
				// choice comes back through onSelected.
				ArtistArtDialog managePicture = ArtistArtDialog.newInstance(
						ArtworkHelper.hasArtwork(selectedArtistId, selectedArtist));
				managePicture.setTargetFragment(this, 0);
				managePicture.show(activity.getSupportFragmentManager(), "ArtistArtDialog");
				return true;
			}
			case 72: {
				com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(activity);
				// For each selected row, the cursor is moved to that position and column 1 is read
				// as the name. The matching id is taken from selectedIds at the same index, so the
				// two arrays must line up.
				for (int i = 0; i < selectedPositions.length; i++) {
					cursor.moveToPosition(selectedPositions[i]);
					final String artist = cursor.getString(1);
					favorites.addEntry(-2, artist, selectedIds[i], artist, -1L, selectedIds[i]);
					callbacks.onDone();
				}
				// Example: with 4 artists selected, the plural toast is formatted with 4.
				final String message = getResources().getQuantityString(R.plurals.Nartiststofavorites,
						selectedPositions.length, selectedPositions.length);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			case 77: {
				final long[] list = genre != null
						? MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey)
						: MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
				// Unlike enqueueSelection, which passes 2, this path passes 1 to
				// MusicUtils.enqueue.
				MusicUtils.enqueue(activity, list, 1);
				if (actionMode != null) {
					actionMode.finish();
				}
				return true;
			}
			default:
				if (actionMode != null) {
					actionMode.finish();
				}
				return false;
		}
	}

	/**
	 * For the unfiltered all-artists list, the position goes into the static fields first and then
	 * into the cur* fields; other lists write the cur* fields directly. The offset keeps its old
	 * value when there is no first child. Example: first visible row 40 whose top is at -12 gives
	 * index 40 and offset -12, which setSelectionFromTop later reproduces exactly.
	 */
	private void saveScrollPosition(boolean beforeFilter) {
		boolean useSaved;
		if (isAllArtists && filter == null && listView != null) {
			useSaved = true;
			savedFirstPosition = listView.getFirstVisiblePosition();
			View first = listView.getChildAt(0);
			if (first != null) {
				savedFirstOffset = first.getTop();
			}
		} else {
			useSaved = false;
		}
		if (useSaved) {
			curTopIndex = savedFirstPosition;
			curTopOffset = savedFirstOffset;
		} else if (listView != null) {
			curTopIndex = listView.getFirstVisiblePosition();
			View first = listView.getChildAt(0);
			if (first != null) {
				curTopOffset = first.getTop();
			}
		}
		// Only the change from no filter to a filter passes true, keeping this position in the Bf
		// slot so clearing the filter can return to it.
		if (beforeFilter) {
			savedTopIndexBf = curTopIndex;
			savedTopOffsetBf = curTopOffset;
		}
	}

	/**
	 * The list is revealed only when it has been asked for, has not been shown yet, the default
	 * art is loaded and a cursor exists. contentShown is set before posting so that a second call
	 * cannot post again. It returns true only when the reveal was posted.
	 */
	final boolean showArtIfReady() {
		if (showContent && !contentShown && artDrawable != null) {
			if (cursor != null) {
				contentShown = true;
				// Posting to the ListView runs the reveal on the UI thread after the current
				// message.
				listView.post(new ArtistReloadTask(this));
				return true;
			}
		}
		return false;
	}

	final void enqueueSelection() {
		final long[] list;
		if (genre != null) {
			list = MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey);
		} else {
			list = MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
		}
		// Track ids are collected the same way as in the other selection actions, narrowed by
		// genre and folder.
		MusicUtils.enqueue(activity, list, 2);
	}

	/**
	 * actionMode must be non-null. Every caller starts or restores it first.
	 */
	final void updateMultiSelectTitle() {
		// cab title in multi mode
		final int selectedCount = adapter.getSelectedCount();
		final String title = getResources().getQuantityString(R.plurals.Nartistsselected, selectedCount,
				selectedCount);
		actionMode.setTitle(title);
	}

	/**
	 * A value of -1 in curTopIndex means nothing was saved yet. The unfiltered all-artists list
	 * then falls back to the static position, and every other list starts at the top.
	 */
	final void restoreScrollPosition() {
		// -1 means no position was saved. The unfiltered all-artists list then uses the static
		// position, and any other list starts at row 0, offset 0.
		if (curTopIndex == -1) {
			if (isAllArtists && filter == null) {
				curTopIndex = savedFirstPosition;
				curTopOffset = savedFirstOffset;
			} else {
				curTopIndex = 0;
				curTopOffset = 0;
			}
		}
		listView.setSelectionFromTop(curTopIndex, curTopOffset);
	}

	/**
	 * With a filter, the empty state names the filter text and suggests checking spelling.
	 * Otherwise it reports that there are no artists. setFilter calls this before restarting the
	 * loader, so the empty state already matches the new query.
	 */
	final void updateEmptyView() {
		if (filter != null) {
			final String title = String.format(activity.getString(R.string.empty_results), filter);
			final String subtext = activity.getString(R.string.empty_check_spelling);
			setEmptyState(themeIcons.getFlagIcon(), title, themeIcons.getEmptyTextColor(), subtext,
					themeIcons.getEmptySubtextColor());
		} else {
			final String title = activity.getString(R.string.empty_artists);
			final String subtext =
					activity.getString(R.string.empty_transfer_music);
			setEmptyState(themeIcons.getFlagIcon(), title, themeIcons.getEmptyTextColor(), subtext,
					themeIcons.getEmptySubtextColor());
		}
	}

	/**
	 * Reads the click mode, preload flags, folder key and art-edit flag. When isInitializing is
	 * true (from onCreate) the loader has not started yet, so no restart is made.
	 */
	private void refreshPrefs(boolean isInitializing) {
		mode = prefs.getArtistClickAction();
		artPreloadEnabled = prefs.isArtistBrowserAutoArtDownload();
		artPreloadFlag = prefs.isArtistBrowserAutoArtDownloadWifiOnly();
		if (artPreloader == null) {
			artPreloader =
					new ArtworkPreloader(activity, "artist art preloader", artSize, artPreloadEnabled, artPreloadFlag);
			artPreloader.start();
		} else {
			artPreloader.setFetchEnabled(artPreloadEnabled);
			artPreloader.setStoreEnabled(artPreloadFlag);
		}
		// The old key is kept so a change can be detected after it is reassigned.
		final String oldExtraKey = extraKey;
		if (prefs.isMusicFolderActivation()) {
			extraKey = prefs.getMusicFolder();
		} else {
			extraKey = null;
		}
		if (!isInitializing) {
			// Restarts only when the folder key really changes. Example: null to "A", or "A" to
			// null, restarts; "A" to "A", or null to null, does not.
			if ((oldExtraKey != null && !oldExtraKey.equals(extraKey)) || (oldExtraKey == null && extraKey != null)) {
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}
		allowArtEdit = prefs.isDisplayArtistArt();
	}

	/**
	 * Handles choices from the artist-art dialog. Code 17 saves artist art through a task with a
	 * confirmation callback. Code 19 posts MAINTAIN_ART_URI with the artist in an Intent. The
	 * other codes start activities whose request code equals the selection code. Each branch
	 * finishes the action mode.
	 */
	@Override
	public void onSelected(int what) {
		switch (what) {
			case 17:
				new SaveArtistArtTask(activity, selectedArtistId, selectedArtist, new ArtistConfirmCallback(this,
						selectedArtist, selectedArtistId)).execute();
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 19:
				Intent resultIntent = new Intent();
				resultIntent.putExtra("artist", selectedArtist);
				resultIntent.putExtra("artistid", selectedArtistId);
				Message m = handler.obtainMessage(MAINTAIN_ART_URI);
				m.obj = resultIntent;
				handler.sendMessage(m);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case CROP_ALBUM_ART:
				Bundle bundle6 = new Bundle();
				bundle6.putString("artist", selectedArtist);
				bundle6.putLong("artistid", selectedArtistId);
				Intent cropintent = new Intent();
				cropintent.setClass(activity, ArtCropperActivity.class);
				cropintent.putExtras(bundle6);
				startActivityForResult(cropintent, CROP_ALBUM_ART);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case PICK_ARTIST_ART:
				Bundle bundle3 = new Bundle();
				bundle3.putString("artist", selectedArtist);
				bundle3.putLong("artistid", selectedArtistId);
				Intent browseintent = new Intent();
				browseintent.setClass(activity, ArtistArtPickerActivity.class);
				browseintent.putExtras(bundle3);
				startActivityForResult(browseintent, PICK_ARTIST_ART);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case CROP_ARTIST_ART:
				Bundle bundle7 = new Bundle();
				bundle7.putString("artist", selectedArtist);
				bundle7.putLong("artistid", selectedArtistId);
				bundle7.putInt("source", 35421);
				Intent cropintent2 = new Intent();
				cropintent2.setClass(activity, ArtPickerActivity.class);
				cropintent2.putExtras(bundle7);
				startActivityForResult(cropintent2, CROP_ARTIST_ART);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case PICK_FILE:
				Intent intent3 = new Intent();
				// Asks any app that can return an image. The chosen URI arrives as data.getData()
				// under PICK_FILE.
				intent3.setType("image/*");
				intent3.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent3, getString(R.string.pick_art_app)), PICK_FILE);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case PICK_ALBUM_ART:
				Bundle bundle5 = new Bundle();
				bundle5.putString("artist", selectedArtist);
				bundle5.putLong("artistid", selectedArtistId);
				bundle5.putInt("source", 15421);
				Intent intent2 = new Intent();
				intent2.setClass(activity, ArtPickerActivity.class);
				intent2.putExtras(bundle5);
				startActivityForResult(intent2, PICK_ALBUM_ART);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the now-playing state and redraws the visible rows only when the queue position,
	 * track, album or artist id changes. A change of name alone is stored but does not redraw.
	 */
	@Override
	public void playTracks(int queuePosition, long id, long albumId, long artistId, String name) {
		if (queuePosition != this.queuePosition || id != nowPlayingTrackId || albumId != nowPlayingAlbumId || artistId != nowPlayingArtistId) {
			this.queuePosition = queuePosition;
			nowPlayingTrackId = id;
			nowPlayingAlbumId = albumId;
			nowPlayingArtistId = artistId;
			nowPlayingName = name;
			if (listView != null) {
				listView.invalidateViews();
			}
		}
	}

	/**
	 * Code 12 enqueues the selection. Code 4 opens the create-playlist dialog, whose result
	 * arrives in onNewPlaylistCreated. Code 3 adds the selection's tracks to the chosen playlist.
	 */
	@Override
	public void onTrackSelected(int selection, String selectedPlaylist, long playlistId) {
		switch (selection) {
			case 12:
				enqueueSelection();
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			case 4:
				CreatePlaylistDialog2 dlgNewPlaylist = CreatePlaylistDialog2.newInstance();
				dlgNewPlaylist.setTargetFragment(this, 0);
				FragmentTransaction fts = activity.getSupportFragmentManager().beginTransaction();
				fts.add(dlgNewPlaylist, "CreatePlaylistDialog2");
				fts.commit();
				break;
			case 3:
				final long[] list5;
				if (genre != null) {
					list5 =
							MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey);
				} else {
					list5 = MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
				}
				MusicUtils.addToPlaylist(activity, list5, selectedPlaylist, playlistId);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Ignored until the adapter exists. The cursor is handed on in a fixed order: to this
	 * fragment, to the adapter's indexer setting, to the preloader, and then swapped into the
	 * adapter.
	 */
	public void onCursorLoaded(Cursor cursor) {
		if (adapter == null) {
			return;
		}
		this.cursor = cursor;
		// The section indexer is turned on only while the default sort order is active for this
		// kind of list.
		if (prefs.isSortingArtistsDefault(genre != null)) {
			adapter.setIndexerEnabled(true);
		} else {
			adapter.setIndexerEnabled(false);
		}
		artPreloader.setCursor(cursor);
		adapter.swapCursor(cursor);
		// Only the unfiltered all-artists list stores its row count, so filtered or genre counts
		// never overwrite it.
		if (isAllArtists && filter == null) {
			if (cursor != null) {
				prefs.setNumArtists(cursor.getCount());
			}
		}
		if (cursor != null) {
			cursor.getCount();
		}
		callbacks.onItem(this, filter);
		// When no reveal is posted but the list is already visible, the saved scroll position is
		// applied here directly.
		if (!showArtIfReady()) {
			if (contentShown) {
				restoreScrollPosition();
			}
		}
		loadFinished = true;
	}

	/**
	 * Empty text counts as no filter, and setting the same filter again does nothing. Going from
	 * no filter to a filter saves the position into the Bf slot and starts at the top. A filter
	 * changing to another filter also starts at the top. Clearing the filter returns to the Bf
	 * slot. Example: at row 40, typing "ab" keeps 40 and shows row 0; typing "abc" shows row 0;
	 * clearing returns to row 40.
	 */
	@Override
	public void setFilter(String filter1) {
		if (TextUtils.isEmpty(filter1)) {
			filter1 = null;
		}
		if ((filter1 == null && filter == null) || (filter1 != null && filter1.equals(filter))) {
			// no change
			return;
		}

		if (filter != null && filter1 == null) {
			curTopIndex = savedTopIndexBf;
			curTopOffset = savedTopOffsetBf;
		} else {
			if (filter == null && filter1 != null) {
				saveScrollPosition(true);
			}
			curTopIndex = 0;
			curTopOffset = 0;
		}
		filter = filter1;
		updateEmptyView();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public String[] getTitles() {
		// Shows the loading title until a cursor arrives, then the genre name if there is one,
		// otherwise the artists title. The second element is always null.
		if (cursor == null) {
			return new String[]{getString(R.string.working_artists), null};
		} else {
			String title = null;
			if (genreName != null) {
				title = genreName;
			}
			if (title == null) {
				title = getString(R.string.artists_title);
			}
			return new String[]{title, null};
		}
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public int getTitleResId() {
		return R.string.filter_artists;
	}

	/**
	 * Track ids for the confirmed selection go to a DeleteItemsFragment tagged
	 * "DeleteItemsWorker". An existing worker under that tag is removed in the same transaction,
	 * so only one stays attached.
	 */
	@Override
	public void onDeleteConfirmed() {
		final long[] list;
		if (genre != null) {
			list = MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.parseLong(genre), extraKey);
		} else {
			list = MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
		}
		// check whether an instance already exists
		DeleteItemsFragment worker = (DeleteItemsFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("DeleteItemsWorker");
		if (worker != null) {
			DeleteItemsFragment worker2 = DeleteItemsFragment.newInstance(list);
			FragmentTransaction fts = activity.getSupportFragmentManager().beginTransaction();
			fts.remove(worker);
			fts.add(worker2, "DeleteItemsWorker");
			fts.commit();
		} else {
			// delete the selected items
			worker = DeleteItemsFragment.newInstance(list);
			FragmentTransaction fts = activity.getSupportFragmentManager().beginTransaction();
			fts.add(worker, "DeleteItemsWorker");
			fts.commit();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onNewPlaylistCreated(long id) {
		final long[] list3;
		if (genre != null) {
			list3 = MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.valueOf(genre), extraKey);
		} else {
			list3 = MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
		}
		MusicUtils.addToPlaylist(activity, list3, id);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onExistingPlaylistChosen(String name1, long id) {
		final long[] list4;
		if (genre != null) {
			list4 = MusicUtils.getTrackIdsForArtists(activity, selectedIds, Long.valueOf(genre), extraKey);
		} else {
			list4 = MusicUtils.getTrackIdsForArtists(activity, selectedIds, extraKey);
		}
		MusicUtils.addToPlaylist(activity, list4, id);
		callbacks.onDuration(name1, id);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Despite its name, this uses every row in the cursor. It collects column 0 of each row and
	 * converts those artist ids into track ids. It returns null for a missing or empty cursor,
	 * which callers check, and it leaves the cursor after the last row.
	 */
	private long[] getSelectedIds() {
		if (cursor == null || cursor.getCount() <= 0) {
			return null;
		}
		final long[] list6;
		list6 = new long[cursor.getCount()];

		// The count is greater than zero here, so moveToFirst succeeds and the do-while reads row
		// 0 before advancing.
		cursor.moveToFirst();
		int i = 0;
		do {
			final int position = i++;
			list6[position] = cursor.getLong(0);
		} while (cursor.moveToNext());
		if (genre != null) {
			return MusicUtils.getTrackIdsForArtists(activity, list6, Long.parseLong(genre), extraKey);
		} else {
			return MusicUtils.getTrackIdsForArtists(activity, list6, extraKey);
		}
	}

	@Override
	public void refresh() {
		// Marks the content as wanted and reveals it if the art and cursor are already ready.
		showContent = true;
		showArtIfReady();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Art update and art clear broadcasts are both handled by artUpdateReceiver.
		IntentFilter f1 = new IntentFilter();
		f1.addAction("com.lorvirel.playerprp.artistartupdate");
		f1.addAction("com.lorvirel.playerprp.artistartclear");
		LocalBroadcastManager.getInstance(activity).registerReceiver(artUpdateReceiver, f1);
		loadFinished = false;
		listView = getListView();
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);
		listView.setFastScrollEnabled(true);
		// On API 16 and later the normal scrollbar is hidden while fast scroll stays enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			listView.setVerticalScrollBarEnabled(false);
		}
		lastClickPosition = -1;
		listView.setOnScrollListener(scrollListener);
		// The host must implement HolderSource, which provides the themed icons used by the menus
		// and the empty view.
		themeIcons = ((HolderSource) activity).getHolder();
		if (preloadTask == null) {
			preloadTask = new DefaultArtLoadTask(this, (byte) 0);
			preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// A new adapter is built unless the list was already revealed. Without progress it is
		// attached and shown at once. Otherwise the list stays hidden until showArtIfReady reveals
		// it.
		if (!showContent || !contentShown) {
			adapter = new ArtistCursorAdapter(this, new String[]{}, new int[]{});
			if (!showProgress) {
				// no progress bars needed, show the list right away
				showContent = true;
				contentShown = true;
				setAdapter(adapter);
				setListShown(true);
			} else {
				setListShown(false);
			}
		}
		if (!contentStale) {
			getLoaderManager().initLoader(0, null, loaderCallbacks);
		} else {
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}

		// When multi-select was active, the action mode is restarted, the saved positions and ids
		// are re-selected, and the menu is rebuilt before the title is set.
		if (savedInstanceState != null) {
			// Restore multi select mode if it was active
			if (savedInstanceState.getBoolean("multimode", false)) {
				// Restore list state
				actionMode = activity.startSupportActionMode(actionModeCallback);
				adapter.toggleItems(savedInstanceState.getIntArray("pos"),
						savedInstanceState.getLongArray("ids"));
				actionMode.invalidate();
				updateMultiSelectTitle();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The four art requests share one path: a RESULT_OK whose "success" extra is true posts
		// ART_URI_CHANGED with the selected artist. Any other result is ignored.
		switch (requestCode) {
			case PICK_ARTIST_ART:
			case PICK_ALBUM_ART:
			case CROP_ARTIST_ART:
			case CROP_ALBUM_ART:
				switch (resultCode) {
					case Activity.RESULT_OK:
						boolean success = data.getBooleanExtra("success", false);
						if (success) {
							Intent resultIntent = new Intent();
							resultIntent.putExtra("artist", selectedArtist);
							resultIntent.putExtra("artistid", selectedArtistId);
							Message m = handler.obtainMessage(ART_URI_CHANGED);
							m.obj = resultIntent;
							handler.sendMessage(m);
						}
						break;
					default:
						break;
				}
				break;
			case PICK_FILE:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// An indeterminate, non-cancelable dialog is shown while SaveArtworkTask
						// stores the picked image. onDestroy dismisses it if it is still showing.
						progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_pic), true,
								false);
						new SaveArtworkTask(activity, selectedArtistId, selectedArtist, data.getData(),
								new ArtistPickCallback2(this, selectedArtistId, selectedArtist)).execute();
						break;
					default:
						break;
				}
				break;
			case EDIT_TAGS:
				switch (resultCode) {
					case Activity.RESULT_OK:
						MusicUtils.showEditResult(activity, data, true);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onAttach(Context activity1) {
		super.onAttach(activity1);
		// The host must be both an AppCompatActivity and a PlaybackCallback.
		activity = (AppCompatActivity) activity1;
		callbacks = (PlaybackCallback) activity1;
		prefs = PlayerProSettings.forContext(activity, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both factory methods set an arguments bundle, and it is dereferenced here without a null
		// check.
		Bundle args = getArguments();
		genre = args.getString("genre");
		genreName = args.getString("genrename");
		showProgress = args.getBoolean("showprogress", true);
		// Restores the scroll slots, the selection, the filter and the content flags under the
		// same keys that onSaveInstanceState writes.
		if (savedInstanceState != null) {
			savedTopIndexBf = savedInstanceState.getInt("lastlistposcoursebf");
			savedTopOffsetBf = savedInstanceState.getInt("lastlistposfinebf");
			curTopIndex = savedInstanceState.getInt("lastlistposcoursecur");
			curTopOffset = savedInstanceState.getInt("lastlistposfinecur");
			selectedArtistId = savedInstanceState.getLong("selectedartistid");
			selectedArtist = savedInstanceState.getString("selectedartist");
			selectedPositions = savedInstanceState.getIntArray("selectedartistpos");
			selectedIds = savedInstanceState.getLongArray("selectedartistids");
			filter = savedInstanceState.getString("filter");
			showContent = savedInstanceState.getBoolean("showcontent", false);
			contentStale = savedInstanceState.getBoolean("contentStale", false);
		}
		this.isAllArtists = genre == null;
		// artSize has to be set before refreshPrefs, because it may construct the preloader with
		// it.
		artSize = getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
		refreshPrefs(true);
		// This snapshot lets onResume detect settings that changed while the fragment was paused.
		prefsVersion = PlayerProSettings.getInstanceCount();

		// Register the intents we are interested in
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
		activity.registerReceiver(mediaScanReceiver, f);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		themeIcons = ((HolderSource) activity).getHolder();
		// Options menu items share group 2 with orders 202 to 204 and never appear in the action
		// bar. Their ids are handled in onOptionsItemSelected.
		menu.add(2, 49, 202, R.string.play_all).setIcon(themeIcons
				.getPlayClipIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, 9, 203, R.string.shuffle_all).setIcon(themeIcons
				.getShuffleAllIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		SubMenu sub2 = menu.addSubMenu(2, 56, 204, R.string
				.sort_title).setIcon(themeIcons.getSortIcon());
		MusicUtils.buildArtistSortMenu(sub2, activity, prefs, genre);
		menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreate registered, then cancels and stops the background
		// work and closes any open dialog or action mode.
		activity.unregisterReceiver(mediaScanReceiver);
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
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(artUpdateReceiver);
		// Pending handler messages are dropped along with the view, so none arrives after the list
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items 49 and 9 play or shuffle the tracks of every listed artist. Items 57, 60 and 61
		// set the sort field. Item 70 starts multi-select. Item 67 flips reversed sorting. Any
		// other id returns false.
		switch (item.getItemId()) {
			case 49:
				final long[] list = getSelectedIds();

				if (list != null) {
					MusicUtils.playAll(activity, list, 0);
				}
				return true;
			case 9:
				final long[] list2 = getSelectedIds();
				if (list2 != null) {
					MusicUtils.shuffleAll(activity, list2);
				}
				return true;
			case 57:
				applySortOrder(item, "sorting_title");
				return true;
			case 60:
				applySortOrder(item, "sorting_numalbums");
				return true;
			case 61:
				applySortOrder(item, "sorting_numsongs");
				return true;
			case 70:
				actionMode = activity.startSupportActionMode(actionModeCallback);
				updateMultiSelectTitle();
				return true;
			case 67:
				// toggle reversed sorting
				item.setChecked(!item.isChecked());
				prefs.setSortingArtistsReversed(genre != null, item.isChecked());
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
				return true;
			default:
				return false;
		}
	}

	/**
	 * Stores the sort field for this kind of list (genre or all), checks the item, and reloads the
	 * list in the new order.
	 */
	private void applySortOrder(final MenuItem item, String entry) {
		prefs.setSortingArtists(genre != null, entry);
		item.setChecked(true);
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public void onPause() {
		// Saves the position on every pause, without touching the before-filter slot.
		saveScrollPosition(false);
		artPreloader.setPaused(true);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Settings are reloaded only when the instance count has changed since the last snapshot.
		int currVersion = prefsVersion;
		prefsVersion = PlayerProSettings.getInstanceCount();
		if (currVersion != prefsVersion) {
			refreshPrefs(false);
		}
		artPreloader.setPaused(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		// Remember where we were
		outcicle.putInt("lastlistposcoursebf", savedTopIndexBf);
		outcicle.putInt("lastlistposfinebf", savedTopOffsetBf);
		outcicle.putInt("lastlistposcoursecur", curTopIndex);
		outcicle.putInt("lastlistposfinecur", curTopOffset);
		outcicle.putLong("selectedartistid", selectedArtistId);
		outcicle.putString("selectedartist", selectedArtist);
		outcicle.putIntArray("selectedartistpos", selectedPositions);
		outcicle.putLongArray("selectedartistids", selectedIds);
		if (adapter != null) {
			outcicle.putBoolean("multimode", adapter.isMultiSelect());
			outcicle.putLongArray("ids", adapter.getSelectedIds());
			outcicle.putIntArray("pos", adapter.getSelectedPositions());
		}
		outcicle.putString("filter", filter);
		outcicle.putBoolean("showcontent", showContent);
		outcicle.putBoolean("contentStale", contentStale);
		super.onSaveInstanceState(outcicle);
	}

}
