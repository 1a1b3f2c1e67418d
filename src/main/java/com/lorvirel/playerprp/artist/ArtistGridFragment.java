/*
 * Shows the device's artists as a grid of artist art, either every artist or only those in one
 * genre, and runs playback, playlist, favorite, delete, tag-edit and artwork actions on the
 * artists the user picks. Settings supply the click action, the art-loading flags and the
 * music-folder key, and that key is passed to every track lookup. Loader id 0 produces a cursor.
 * onCursorLoaded hands it to the adapter and the prefetcher, and showContentIfReady posts the grid
 * refresh once. The selection fields are shared state: action items, dialog callbacks and activity
 * results all read them. Art changes are posted to the handler as messages. Receivers and helper
 * threads are started in onCreate and onActivityCreated and released in onDestroyView and
 * onDestroy.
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
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.PlaybackCallback;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.SaveArtistArtTask;
import com.lorvirel.playerprp.artwork.SaveArtworkTask;
import com.lorvirel.playerprp.dialogs.AddToPlaylistDialog;
import com.lorvirel.playerprp.dialogs.ArtistArtDialog;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ItemSelectionListener;
import com.lorvirel.playerprp.dialogs.ProgressGridFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

/**
 * Implements the dialog listener interfaces so that dialogs shown with setTargetFragment(this, 0)
 * can report the user's choice back to this fragment.
 */
public final class ArtistGridFragment extends ProgressGridFragment implements BrowseFragment, ItemSelectionListener, TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener
{
	/**
	 * Set in onAttach by casting the host, so a host that does not implement PlaybackCallback
	 * makes attachment throw ClassCastException.
	 */
	PlaybackCallback callbacks;

	AppCompatActivity activity;
	ArtistArtAdapter adapter;
	/**
	 * Stays null until set outside this file; showContentIfReady does not post the grid refresh
	 * while it is null.
	 */
	Drawable placeholder;
	PlayerProSettings settings;
	/**
	 * Genre id as text, or null for the all-artists grid; every genre query runs it through
	 * Long.parseLong, so it must hold a decimal number.
	 */
	String genreId;
	String genreName;
	/**
	 * The latest cursor given to onCursorLoaded, shared with the adapter and the prefetcher;
	 * selectArtistAt, getSelectedIds and the favorites action all move its position.
	 */
	Cursor cursor;
	/**
	 * Holds the music folder when folder activation is on and null otherwise; refreshPrefs
	 * restarts the loader when it changes.
	 */
	String sortKey;
	/**
	 * buildActionMenu leaves out the action-mode item that repeats this click action.
	 */
	String clickAction;
	boolean cursorLoaded;
	GridView gridView;

	/**
	 * Settings instance count seen last; onResume compares it with the current count to decide
	 * whether the preferences must be read again.
	 */
	private int prefsVersion;
	/**
	 * Set to -1 before the scroll listener is attached.
	 */
	int scrollState;
	
	boolean artCacheEnabled;
	boolean artNetworkEnabled;

	/**
	 * Set once the refresh task is posted, or when the adapter is set straight away, so
	 * showContentIfReady posts at most one refresh.
	 */
	boolean contentPosted;
	private boolean contentShown;
	/**
	 * Restored from saved state; when true, onActivityCreated restarts the loader instead of
	 * reusing its last result.
	 */
	boolean contentStale;
	boolean canManageArt;
	private int queuePosition;
	private long nowPlayingTrackId;
	private long nowPlayingAlbumId;
	long nowPlayingArtistId;
	private String nowPlayingName;
	/**
	 * Current text filter; setFilter turns an empty string into null, so null alone means
	 * unfiltered.
	 */
	String filter;
	/**
	 * newInstance stores false, and a missing argument (newEmptyInstance) reads as true, which
	 * keeps the grid hidden until the refresh is posted.
	 */
	private boolean showProgress;
	int artSize;

	/**
	 * The selection fields are read by handleActionItem, onSelected, onTrackSelected, the playlist
	 * callbacks and onActivityResult, and they are saved and restored across recreation.
	 * selectedPositions and selectedArtistIds are indexed together.
	 */
	String selectedArtist;
	long selectedArtistId;
	long[] selectedArtistIds;
	int[] selectedPositions;
	boolean allArtists;

	SkinHelper iconTheme;

	private BitmapLoadTask artLoadTask;
	ArtworkPrefetcher artPreloader;
	/**
	 * Static, so it is shared by every instance. It is written in onPause and read in
	 * restoreScrollPosition, both only for the unfiltered all-artists grid.
	 */
	static int savedScrollPosition;
	ProgressDialog progressDialog;
	/**
	 * Message codes posted to handler: SCAN after choice 19 in onSelected, NOSCAN after a picker
	 * or cropper activity reports success.
	 */
	public static final int ARTIST_ART_CHANGE_SCAN = 15527;
	public static final int ARTIST_ART_CHANGE_NOSCAN = 15528;

	/**
	 * Listener objects are kept as final fields so that the same instances are registered and
	 * later unregistered.
	 */
	final ActionMode.Callback actionModeCallback = new MultiSelectActionModeCallback(this);

    final Handler handler = new ArtistMessageHandler(this);

    private final AdapterView.OnItemClickListener itemClickListener = new ArtistItemClickListener2(this);
    ActionMode actionMode;
    
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ArtistItemLongClickListener2(this);
    private final AbsListView.OnScrollListener scrollListener = new ArtistScrollListener2(this);

    private final BroadcastReceiver artUpdateReceiver = new ArtistArtUpdateReceiver(this);

    final LoaderManager.LoaderCallbacks loaderCallbacks = new ArtistLoaderCallbacks2(this);
	private final BroadcastReceiver mediaReceiver = new MediaMountReceiver2(this);

	final void showArtFailureToast()
	{
		Toast.makeText(activity, getResources().getString(R.string.artistart_failure), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens a genre's artists; showprogress false makes onActivityCreated set the adapter and show
	 * the grid at once.
	 */
	public static ArtistGridFragment newInstance(String id, String name)
	{
		ArtistGridFragment f = new ArtistGridFragment();

		Bundle b = new Bundle();
		b.putString("genre", id);
		b.putString("genrename", name);
		b.putBoolean("showprogress", false);
		f.setArguments(b);

		return f;
	}

	/**
	 * No genre argument, so allArtists becomes true. The missing showprogress argument reads as
	 * true, which hides the grid until refresh() and the cursor both arrive.
	 */
	public static ArtistGridFragment newEmptyInstance()
	{
		ArtistGridFragment f = new ArtistGridFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	/**
	 * Leaves the previous selection untouched when no cursor has been loaded yet.
	 */
	final void selectArtistAt(int position)
	{
		if (cursor != null)
		{
			cursor.moveToPosition(position);
			selectedArtistId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			selectedArtist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
		}
	}

	// Fills the action mode menu; artist info, art and search entries need a single selection
	final void buildActionMenu(Menu menu, boolean singleSelection, boolean skipArtistInfo)
	{
		// Items are added again on every call, so clearing first keeps them from doubling.
		menu.clear();
		// Item ids here are the ones handleActionItem switches on.
		if (!"play".equals(clickAction))
		{
			menu.add(0, 5, 0, R.string.play_selection).setIcon(iconTheme.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"enqueue".equals(clickAction))
		{
			menu.add(0, 12, 0, R.string.enqueue).setIcon(iconTheme.getEnqueueIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"play_next".equals(clickAction))
		{
			menu.add(0, 77, 0, R.string.play_selection_next).setIcon(iconTheme.getPlayNextIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 39, 0, R.string.shuffle).setIcon(iconTheme.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !"browse_tracks".equals(clickAction))
		{
			menu.add(0, 27, 0, R.string.browse).setIcon(iconTheme.getBrowseTracksIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 1, 0, R.string.add_to_playlist).setIcon(iconTheme.getAddPlaylistIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites).setIcon(iconTheme.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !skipArtistInfo)
		{
			menu.add(0, 20, 0, R.string.get_artist_info).setIcon(iconTheme.getInfoIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if (canManageArt)
			{
				menu.add(0, 41, 0, R.string.manage_artist_art).setIcon(iconTheme.getManageArtworkIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		menu.add(0, 36, 0, R.string.edit_item).setIcon(iconTheme.getEditIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleSelection && !skipArtistInfo)
		{
			menu.add(0, 37, 0, R.string.search_title).setIcon(iconTheme.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 10, 0, R.string.delete_item).setIcon(iconTheme.getDeleteActionIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * The adapter keeps the selection state; the checkmark is updated only when the recycled view
	 * still carries a holder.
	 */
	final void toggleSelection(View view, int position, long id)
	{
		boolean selected = adapter.toggleItem(position, id);
		ArtistViewHolder holder = (ArtistViewHolder) view.getTag();
		if (holder != null)
		{
			if (selected)
			{
				holder.checkmark.setSelected(true);
				return;
			}
			holder.checkmark.setSelected(false);
		}
	}

	// Reloads the art of the visible grid item showing the given artist
	final void reloadArtistArt(String artist, long artistId)
	{
		if (adapter != null)
		{
			// The callback runs before the visible views are searched, so it runs even when no
			// view shows this artist.
			callbacks.updatePosition(artistId);
			// Only views attached to the grid are checked, and the loop stops at the first view
			// with a matching id.
			int count = gridView.getChildCount();
			for (int i = 0; i < count; i++)
			{
				ArtistViewHolder holder = (ArtistViewHolder) gridView.getChildAt(i).getTag();
				if (holder != null && holder.artistId == artistId)
				{
					// cancel(false) does not interrupt a running load, but AsyncTask then skips
					// onPostExecute, so the old result is not delivered.
					if (holder.loadTask != null) holder.loadTask.cancel(false);
					holder.loadTask = new ArtworkLoadTask(activity.getApplicationContext(), artistId, artist, artSize, holder);
					try
					{
						// The shared thread pool lets several art loads run at once; a rejected or
						// failing start is logged and the view keeps its current art.
						holder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						return;
					} catch (Exception e)
					{
						Log.e("ArtistGridFragment", "Failed to execute LoadArtistArtTask: ", e);
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns false and closes the action mode for any id not built by buildActionMenu. Cases 1,
	 * 10 and 41 open a dialog and leave the action mode open; their follow-up callbacks close it.
	 */
	final boolean handleActionItem(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
			{
				AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
				dialog.setTargetFragment(this, 0);
				dialog.show(activity.getSupportFragmentManager(), "AddToPlaylistDialog");
				return true;
			}
			case 5:
			{
				long[] list;
				// A genre id makes the lookup keep only the artists' tracks in that genre; the
				// same two-way lookup repeats in most cases below.
				if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
				else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
				MusicUtils.playAll(activity, list, 0);
				if (actionMode != null) actionMode.finish();
				return true;
			}
			case 10:
			{
				// One artist gives a message naming the artist, plus the genre when there is one;
				// three artists use the plural string with count 3. The warning text is appended
				// to either one.
				int count = selectedArtistIds.length;
				String desc;
				if (count == 1)
				{
					if (genreId != null) desc = String.format(getString(R.string.delete_artist_genre_desc), selectedArtist, genreName);
					else desc = String.format(getString(R.string.delete_artist_desc), selectedArtist);
				} else desc = getResources().getQuantityString(R.plurals.Nartistsdelete_desc, count, count);
				DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(desc + getString(R.string.delete_multiple_warning));
				dialog.setTargetFragment(this, 0);
				// The dialog targets this fragment; the deletion itself starts in
				// onDeleteConfirmed.
				dialog.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
				return true;
			}
			case 12:
				enqueueSelected();
				if (actionMode != null) actionMode.finish();
				return true;
			case 20:
			{
				final Bundle params = new Bundle();
				params.putString("artist", selectedArtist);
				params.putLong("artistid", selectedArtistId);
				final Intent intent = new Intent();
				intent.setClass(activity, ArtistGetInfoActivity.class);
				intent.putExtras(params);
				startActivity(intent);
				if (actionMode != null) actionMode.finish();
				return true;
			}
			case 27:
				callbacks.updateTrack("browse_tracks", selectedArtistId, selectedArtist, genreId, genreName, true);
				if (actionMode != null) actionMode.finish();
				return true;
			case 36:
			{
				final Intent intent = new Intent();
				intent.setClass(activity, EditActivity.class);
				long[] list;
				// With one artist, the single selected id and name are also sent, and the
				// single-artist track lookup is used.
				if (selectedArtistIds.length == 1)
				{
					intent.putExtra("artistid", selectedArtistId);
					intent.putExtra("trackartist", selectedArtist);
					if (genreId != null) list = MusicUtils.getTrackIdsForArtistInGenre(activity, selectedArtistId, Long.valueOf(genreId), sortKey);
					else list = MusicUtils.getTrackIdsForArtist(activity, selectedArtistId, sortKey);
				} else
				{
					if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
					else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
				}
				intent.putExtra("trackids", list);
				// Request code 36 comes back to onActivityResult, which shows the edit result.
				startActivityForResult(intent, 36);
				if (actionMode != null) actionMode.finish();
				return true;
			}
			case 37:
			{
				final Intent intent = new Intent();
				// Sends a media search for the artist name through a chooser, so any app that
				// handles the action can answer.
				intent.setAction("android.intent.action.MEDIA_SEARCH");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.artist", selectedArtist);
				intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
				String title = getString(R.string.mediasearch, selectedArtist);
				intent.putExtra("query", selectedArtist);
				startActivity(Intent.createChooser(intent, title));
				if (actionMode != null) actionMode.finish();
				return true;
			}
			case 39:
			{
				long[] list;
				if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
				else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
				MusicUtils.shuffleAll(activity, list);
				if (actionMode != null) actionMode.finish();
				return true;
			}
			case 41:
			{
				// The dialog is told whether art already exists for the artist; the option the
				// user picks comes back through onSelected.
				ArtistArtDialog dialog = ArtistArtDialog.newInstance(ArtworkHelper.hasArtwork(selectedArtistId, selectedArtist));
				dialog.setTargetFragment(this, 0);
				dialog.show(activity.getSupportFragmentManager(), "ArtistArtDialog");
				return true;
			}
			case 72:
			{
				ArtworkCache favorites = ArtworkCache.getInstance(activity);
				// Reads the name from cursor column 1 at each selected position and pairs it with
				// the id at the same index, so both arrays must have the same length.
				for (int i = 0; i < selectedPositions.length; i++)
				{
					cursor.moveToPosition(selectedPositions[i]);
					String name = cursor.getString(1);
					favorites.addEntry(-2, name, selectedArtistIds[i], name, -1L, selectedArtistIds[i]);
					callbacks.onDone();
				}
				String message = getResources().getQuantityString(R.plurals.Nartiststofavorites, selectedPositions.length, selectedPositions.length);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				if (actionMode != null) actionMode.finish();
				return true;
			}
			case 77:
			{
				long[] list;
				if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
				else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
				// Play next enqueues with mode 1, while enqueueSelected uses mode 2.
				MusicUtils.enqueue(activity, list, 1);
				if (actionMode != null) actionMode.finish();
				return true;
			}
			default:
				if (actionMode != null) actionMode.finish();
				return false;
		}
	}

	/**
	 * full is true only from onCreate, before any loader exists, so the loader is not restarted
	 * then. From onResume (full false) the loader restarts only when the folder key changes: null
	 * to a folder, or one folder to another. The same folder, or folder to null, does not restart
	 * it.
	 */
	private void refreshPrefs(boolean full)
	{
		clickAction = settings.getArtistClickAction();
		
		artCacheEnabled = settings.isArtistBrowserAutoArtDownload();
		artNetworkEnabled = settings.isArtistBrowserAutoArtDownloadWifiOnly();
		// The prefetcher is created and started once; later calls only update its two flags.
		if (artPreloader == null)
		{
			artPreloader = new ArtworkPrefetcher(activity, "artist art preloader", artSize, artCacheEnabled, artNetworkEnabled);
			artPreloader.start();
		} else
		{
			artPreloader.setLoadArtwork(artCacheEnabled);
			artPreloader.setAllowNetwork(artNetworkEnabled);
		}

		String oldSortKey = sortKey;
		if (settings.isMusicFolderActivation()) sortKey = settings.getMusicFolder();
		else sortKey = null;
		if (!full && ((oldSortKey != null && !oldSortKey.equals(sortKey)) || (oldSortKey == null && sortKey != null)))
		{
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}

		canManageArt = settings.isDisplayArtistArt();
	}

	private void sortBy(MenuItem item, String sort)
	{
		// The sort is saved separately for genre grids and all-artist grids, and the loader
		// restarts to apply it.
		settings.setSortingArtists(genreId != null, sort);
		item.setChecked(true);
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	final void showArtClearedToast()
	{
		Toast.makeText(activity, getResources().getString(R.string.artistart_cleared), Toast.LENGTH_SHORT).show();
	}

	final void showArtSuccessToast()
	{
		String message = getResources().getQuantityString(R.plurals.artistart_success, 1, 1);
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	final void enqueueSelected()
	{
		long[] list;
		if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
		else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
		MusicUtils.enqueue(activity, list, 2);
	}

	final void restoreScrollPosition()
	{
		// Only the unfiltered all-artists grid uses the shared scroll position, matching what
		// onPause saves.
		if (allArtists && filter == null && gridView != null) gridView.setSelection(savedScrollPosition);
	}

	@Override
	public final void onSelected(int resource)
	{
		// Each choice starts a save task, posts an art-change message, or launches an activity
		// whose request code equals the case value and is handled in onActivityResult.
		switch (resource)
		{
			case 17:
				// The callback gets the artist name and id as they are now, so later selection
				// changes do not affect it.
				new SaveArtistArtTask(activity, selectedArtistId, selectedArtist, new ArtistSelectionCallback(this, selectedArtist, selectedArtistId)).execute();
				if (actionMode != null) actionMode.finish();
				break;
			case 19:
			{
				final Intent intent = new Intent();
				intent.putExtra("artist", selectedArtist);
				intent.putExtra("artistid", selectedArtistId);

				// The intent is only a carrier for the artist name and id inside the handler
				// message.
				Message msg = handler.obtainMessage(ARTIST_ART_CHANGE_SCAN);
				msg.obj = intent;
				handler.sendMessage(msg);

				if (actionMode != null) actionMode.finish();
			}
				break;
			case 75:
			{
				final Bundle params = new Bundle();
				params.putString("artist", selectedArtist);
				params.putLong("artistid", selectedArtistId);
				final Intent intent = new Intent();
				intent.setClass(activity, ArtCropperActivity.class);
				intent.putExtras(params);
				startActivityForResult(intent, 75);
				if (actionMode != null) actionMode.finish();
			}
				break;
			case 29:
			{
				final Bundle params = new Bundle();
				params.putString("artist", selectedArtist);
				params.putLong("artistid", selectedArtistId);
				final Intent intent = new Intent();
				intent.setClass(activity, ArtistArtPickerActivity.class);
				intent.putExtras(params);
				startActivityForResult(intent, 29);
				if (actionMode != null) actionMode.finish();
			}
				break;
			case 45:
			{
				final Bundle params = new Bundle();
				params.putString("artist", selectedArtist);
				params.putLong("artistid", selectedArtistId);
				// The two ArtPickerActivity launches differ only in their source value and request
				// code.
				params.putInt("source", 35421);
				final Intent intent = new Intent();
				intent.setClass(activity, ArtPickerActivity.class);
				intent.putExtras(params);
				startActivityForResult(intent, 45);
				if (actionMode != null) actionMode.finish();
			}
				break;
			case 31:
			{
				final Bundle params = new Bundle();
				params.putString("artist", selectedArtist);
				params.putLong("artistid", selectedArtistId);
				params.putInt("source", 15421);
				final Intent intent = new Intent();
				intent.setClass(activity, ArtPickerActivity.class);
				intent.putExtras(params);
				startActivityForResult(intent, 31);
				if (actionMode != null) actionMode.finish();
			}
				break;
			case 30:
			{
				final Intent i = new Intent();
				// Any app that returns an image can answer; result 30 saves the returned content
				// through SaveArtworkTask.
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(i, getString(R.string.pick_art_app)), 30);
				if (actionMode != null) actionMode.finish();
			}
		}
	}

	// Returns the tracks of all artists in the cursor
	private long[] getSelectedIds()
	{
		// Returns null when no cursor is loaded or it has no rows; the callers check for null and
		// then do nothing.
		long[] selectedIds = null;
		if (cursor != null && cursor.getCount() > 0)
		{
			long[] ids = new long[cursor.getCount()];
			cursor.moveToFirst();
			int index = 0;
			do
			{
				// Reads column 0 of every row as the artist id, which leaves the shared cursor on
				// its last row.
				ids[index++] = cursor.getLong(0);
			} while (cursor.moveToNext());

			if (genreId != null) selectedIds = MusicUtils.getTrackIdsForArtists(activity, ids, Long.parseLong(genreId), sortKey);
			else selectedIds = MusicUtils.getTrackIdsForArtists(activity, ids, sortKey);
		}
		return selectedIds;
	}

	final void updateSelectionTitle()
	{
		// Called only once actionMode is set, because the title is written to it directly.
		int selectsize = adapter.getSelectedCount();

		String selectString = getResources().getQuantityString(R.plurals.Nartistsselected, selectsize, selectsize);

		actionMode.setTitle(selectString);
	}

	/**
	 * Records what is now playing. The grid is redrawn only when the type or one of
	 * the ids changes. A change of name alone is neither stored nor redrawn.
	 */
	@Override
	public final void playTracks(int queuePosition, long id, long albumId, long artistId, String name)
	{
		// The grid can be null before the view exists; the new values are stored anyway and used
		// on the next draw.
		if (queuePosition != this.queuePosition || id != nowPlayingTrackId || albumId != nowPlayingAlbumId || artistId != nowPlayingArtistId)
		{
			this.queuePosition = queuePosition;
			nowPlayingTrackId = id;
			nowPlayingAlbumId = albumId;
			nowPlayingArtistId = artistId;
			nowPlayingName = name;
			if (gridView != null) gridView.invalidateViews();
		}
	}

	@Override
	public final void onTrackSelected(int action, String playlistName, long playlistId)
	{
		// 3 adds to a named playlist, 12 enqueues, and 4 opens the create dialog without closing
		// the action mode, so the selection is still there when the new playlist is reported.
		switch (action)
		{
			case 3:
			{
				long[] list;
				if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
				else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
				MusicUtils.addToPlaylist(activity, list, playlistName, playlistId);
				if (actionMode != null) actionMode.finish();
			}
				break;
			case 12:
				enqueueSelected();
				if (actionMode != null) actionMode.finish();
				break;
			case 4:
				final CreatePlaylistDialog2 dialog = CreatePlaylistDialog2.newInstance();
				dialog.setTargetFragment(this, 0);

				// The dialog is added by a fragment transaction and targets this fragment, like
				// the other dialogs.
				activity.getSupportFragmentManager().beginTransaction().add(dialog, "CreatePlaylistDialog2").commit();

				break;
			default:
		}
	}

	@Override
	public final void onNewPlaylistCreated(long playlistId)
	{
		long[] list;
		if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.valueOf(genreId), sortKey);
		else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
		MusicUtils.addToPlaylist(activity, list, playlistId);
		if (actionMode != null) actionMode.finish();
	}

	@Override
	public final void onExistingPlaylistChosen(String playlistName, long playlistId)
	{
		long[] list;
		if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.valueOf(genreId), sortKey);
		else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);
		MusicUtils.addToPlaylist(activity, list, playlistId);
		// The playlist name and id are also passed on to the host callback after the tracks are
		// added.
		callbacks.onDuration(playlistName, playlistId);
		if (actionMode != null) actionMode.finish();
	}

	@Override
	public final void onDeleteConfirmed()
	{
		long[] list;
		// Track ids are gathered before any fragment work, so the worker gets the full list for
		// the current selection.
		if (genreId != null) list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, Long.parseLong(genreId), sortKey);
		else list = MusicUtils.getTrackIdsForArtists(activity, selectedArtistIds, sortKey);

		// An existing worker with the same tag is removed and the new one added in one
		// transaction, so only one worker stays registered.
		DeleteItemsFragment dflist = (DeleteItemsFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
		if (dflist != null)
		{
			final DeleteItemsFragment frag = DeleteItemsFragment.newInstance(list);
			final FragmentTransaction ft2 = activity.getSupportFragmentManager().beginTransaction();
			ft2.remove(dflist);
			ft2.add(frag, "DeleteItemsWorker");
			ft2.commit();
		} else
		{
			final DeleteItemsFragment frag = DeleteItemsFragment.newInstance(list);
			activity.getSupportFragmentManager().beginTransaction().add(frag, "DeleteItemsWorker").commit();
		}
		if (actionMode != null) actionMode.finish();
	}

	@Override
	public final void refresh()
	{
		// Marks the content as wanted; it appears only once the cursor and placeholder are also
		// ready.
		contentShown = true;
		showContentIfReady();
	}

	@Override
	public final void setFilter(String constraint)
	{
		if (TextUtils.isEmpty(constraint)) constraint = null;
		// Equal filters return early without a reload: "ab" then "ab", or "" while the filter is
		// null.
		if ((constraint == null && filter == null) || (constraint != null && constraint.equals(filter))) return;
		filter = constraint;

		// The empty view is updated before the reload so that it names the new filter if nothing
		// matches.
		showEmptyView();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public final String[] getTitles()
	{
		// Before the first cursor arrives the title reads as working; after that it is the genre
		// name or the artists title, with no subtitle.
		if (cursor == null) return new String[] { getString(R.string.working_artists), null };
		else
		{
			String key = null;
			if (genreName != null) key = genreName;
			if (key == null) key = getString(R.string.artists_title);
			return new String[] { key, null };
		}
	}

	@Override
	public final boolean isLoading()
	{
		return false;
	}

	@Override
	public final int getTitleResId()
	{
		return R.string.filter_artists;
	}

	public final void onCursorLoaded(Cursor c)
	{
		// A cursor that arrives before onActivityCreated has made the adapter is dropped.
		if (adapter == null) return;
		cursor = c;
		// Multi-select is on only while the default artist sort is in use.
		if (settings.isSortingArtistsDefault(genreId != null)) adapter.setMultiSelectEnabled(true);
		else adapter.setMultiSelectEnabled(false);

		artPreloader.setCursor(c);
		adapter.swapCursor(c);

		// The artist count is saved only when the full, unfiltered list was loaded.
		if (allArtists && filter == null && c != null) settings.setNumArtists(c.getCount());

		if (c != null) c.getCount();
		callbacks.onItem(this, filter);

		showContentIfReady();
		cursorLoaded = true;
	}

	final void showContentIfReady()
	{
		// All four conditions must hold, so whichever of refresh(), the cursor or the placeholder
		// arrives last triggers the single posted refresh.
		if (contentShown && !contentPosted && placeholder != null && cursor != null)
		{
			contentPosted = true;
			gridView.post(new FragmentRefreshTask(this));
		}
	}

	final void showEmptyView()
	{
		if (filter != null)
		{
			// The filter text fills the placeholder in the no-results message.
			final String message = String.format(activity.getString(R.string.empty_results), filter);
			final String message2 = activity.getString(R.string.empty_check_spelling);
			setEmptyState(iconTheme.getFlagIcon(), message, iconTheme.getEmptyTextColor(), message2,
					iconTheme.getEmptySubtextColor());
		} else
		{
			final String message = activity.getString(R.string.empty_artists);
			final String message2 = activity.getString(R.string.empty_transfer_music);
			setEmptyState(iconTheme.getFlagIcon(), message, iconTheme.getEmptyTextColor(), message2,
					iconTheme.getEmptySubtextColor());
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// These local broadcasts are unregistered in onDestroyView, so they are received only
		// while the view exists.
		IntentFilter f = new IntentFilter();
		f.addAction("com.lorvirel.playerprp.artistartupdate");
		f.addAction("com.lorvirel.playerprp.artistartclear");
		LocalBroadcastManager.getInstance(activity).registerReceiver(artUpdateReceiver, f);

		cursorLoaded = false;

		gridView = getGridView();
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setFadingEdgeLength(0);
		gridView.setFastScrollEnabled(true);

		// From API 16 the plain scrollbar is hidden and fast scroll is left on.
		if (Build.VERSION.SDK_INT >= 16) gridView.setVerticalScrollBarEnabled(false);

		scrollState = -1;
		gridView.setOnScrollListener(scrollListener);

		// The host must implement HolderSource; the icons and empty-view colors come from its
		// holder.
		iconTheme = ((HolderSource)activity).getHolder();

		// Created once per fragment instance, kept across view recreation, and cancelled in
		// onDestroy.
		if (artLoadTask == null)
		{
			artLoadTask = new BitmapLoadTask(this, (byte) 0);
			artLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// Without a progress view the adapter is set at once and both content flags are raised, so
		// showContentIfReady never posts; otherwise the grid stays hidden until the posted
		// refresh.
		if (!contentShown || !contentPosted)
		{
			adapter = new ArtistArtAdapter(this, new String[0], new int[0]);

			if (!showProgress)
			{
				contentShown = true;
				contentPosted = true;
				setAdapter(adapter);
				setGridShown(true);
			} else setGridShown(false);
		}

		if (!contentStale) getLoaderManager().initLoader(0, null, loaderCallbacks);
		else getLoaderManager().restartLoader(0, null, loaderCallbacks);

		// The action mode is started again, the saved positions and ids are put back into the
		// adapter, and the menu and title are rebuilt from them.
		if (savedInstanceState != null && savedInstanceState.getBoolean("multimode", false))
		{
			actionMode = activity.startSupportActionMode(actionModeCallback);

			// Restore selected positions
			adapter.toggleItems(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
			actionMode.invalidate();
			updateSelectionTitle();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Each art activity must report RESULT_OK and a true success extra before the
			// art-change message is posted for the current selection.
			case 29:
			case 45:
			case 31:
				if (resultCode == Activity.RESULT_OK)
				{
					if (data.getBooleanExtra("success", false))
					{
						final Intent updateintent = new Intent();
						updateintent.putExtra("artist", selectedArtist);
						updateintent.putExtra("artistid", selectedArtistId);

						Message msg = handler.obtainMessage(ARTIST_ART_CHANGE_NOSCAN);
						msg.obj = updateintent;
						handler.sendMessage(msg);
					}
				}
				break;
			case 75:
				if (resultCode == Activity.RESULT_OK)
				{
					if (data.getBooleanExtra("success", false))
					{
						final Intent updateintent = new Intent();
						updateintent.putExtra("artist", selectedArtist);
						updateintent.putExtra("artistid", selectedArtistId);

						Message msg = handler.obtainMessage(ARTIST_ART_CHANGE_NOSCAN);
						msg.obj = updateintent;
						handler.sendMessage(msg);
					}
				}
				break;
			case 30:
				if (resultCode == Activity.RESULT_OK)
				{
					// The dialog is kept in a field so that onDestroy can dismiss it if it is
					// still showing.
					progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_saving_pic), true, false);
					new SaveArtworkTask(activity, selectedArtistId, selectedArtist, data.getData(), new ArtistPickCallback(this, selectedArtistId, selectedArtist)).execute();
				}
				break;
			case 36:
				if (resultCode == Activity.RESULT_OK)
				{
					MusicUtils.showEditResult(activity, data, true);
				}
		}
	}

	@Override
	public final void onAttach(Context c)
	{
		super.onAttach(c);
		// activity, callbacks and settings are set here because onCreate already needs the
		// activity and the settings.
		activity = (AppCompatActivity)c;
		callbacks = (PlaybackCallback) c;
		settings = PlayerProSettings.forContext(activity, true);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Both factories set arguments, so getArguments is non-null when the fragment is made
		// through them.
		genreId = args.getString("genre");
		genreName = args.getString("genrename");
		showProgress = args.getBoolean("showprogress", true);

		// Keys match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			selectedArtistId = savedInstanceState.getLong("selectedartistid");
			selectedArtist = savedInstanceState.getString("selectedartist");
			selectedPositions = savedInstanceState.getIntArray("selectedartistpos");
			selectedArtistIds = savedInstanceState.getLongArray("selectedartistids");
			filter = savedInstanceState.getString("filter");
			contentShown = savedInstanceState.getBoolean("showcontent", false);
			contentStale = savedInstanceState.getBoolean("contentStale", false);
		}
		allArtists = (genreId == null);

		// artSize must be known before refreshPrefs, which passes it to the new prefetcher.
		artSize = ArtworkHelper2.getGridColumnWidth(activity);

		refreshPrefs(true);

		prefsVersion = PlayerProSettings.getInstanceCount();

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		f.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");

		// Registered on the activity and unregistered in onDestroy, so the receiver lasts as long
		// as the fragment rather than the view.
		activity.registerReceiver(mediaReceiver, f);

		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		iconTheme = ((HolderSource)activity).getHolder();
		// Ids 49 and 9 are handled in onOptionsItemSelected; ids 57, 60, 61, 67 and 70 handled
		// there are not added in this method.
		MenuItem item = menu.add(2, 49, 202, R.string.play_all);
		item.setIcon(iconTheme.getPlayClipIcon());
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(2, 9, 203, R.string.shuffle_all);
		item.setIcon(iconTheme.getShuffleAllIcon());
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		SubMenu sub = menu.addSubMenu(2, 56, 204, R.string.sort_title);
		sub.setIcon(iconTheme.getSortIcon());
		MusicUtils.buildArtistSortMenu(sub, activity, settings, genreId);
		item = menu.findItem(56);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public final void onDestroy()
	{
		// Reverses onCreate and onActivityCreated: the receiver, the art task, the saving dialog,
		// the prefetcher thread and any open action mode.
		activity.unregisterReceiver(mediaReceiver);
		if (artLoadTask != null) artLoadTask.cancel(false);
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (artPreloader != null) artPreloader.stop();
		if (actionMode != null) actionMode.finish();
		super.onDestroy();
	}

	@Override
	public final void onDestroyView()
	{
		// Pending handler messages are dropped so that no art change is handled after the view is
		// gone.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(artUpdateReceiver);
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 49:
			{
				long[] ids = getSelectedIds();
				// Nothing plays when the cursor is missing or empty, since getSelectedIds then
				// returns null.
				if (ids != null) MusicUtils.playAll(activity, ids, 0);
			}
				return true;
			case 9:
			{
				long[] ids = getSelectedIds();
				if (ids != null) MusicUtils.shuffleAll(activity, ids);
			}
				return true;
			case 57:
				sortBy(item, "sorting_title");
				return true;
			case 60:
				sortBy(item, "sorting_numalbums");
				return true;
			case 61:
				sortBy(item, "sorting_numsongs");
				return true;
			case 67:
				// The checked state is flipped first and then saved, so the menu and the setting
				// agree before the reload.
				item.setChecked(!item.isChecked());
				settings.setSortingArtistsReversed(genreId != null, item.isChecked());
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
				return true;
			case 70:
				// Starts multi-select with nothing picked; the title shows the count from the
				// adapter.
				actionMode = activity.startSupportActionMode(actionModeCallback);
				updateSelectionTitle();
				return true;
			default:
				return false;
		}
	}

	@Override
	public final void onPause()
	{
		if (allArtists && filter == null && gridView != null) savedScrollPosition = gridView.getFirstVisiblePosition();
		// artPreloader exists here because onCreate already called refreshPrefs; onResume resumes
		// it.
		artPreloader.setPaused(true);
		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		int v = prefsVersion;
		// A different instance count means the settings changed while paused, so the preferences
		// are read again without a full reset.
		prefsVersion = PlayerProSettings.getInstanceCount();
		if (v != prefsVersion) refreshPrefs(false);
		artPreloader.setPaused(false);
	}

	@Override
	public final void onSaveInstanceState(Bundle outcicle)
	{
		outcicle.putLong("selectedartistid", selectedArtistId);
		outcicle.putString("selectedartist", selectedArtist);
		outcicle.putIntArray("selectedartistpos", selectedPositions);
		outcicle.putLongArray("selectedartistids", selectedArtistIds);
		// The action-mode keys are written only when an adapter exists; onActivityCreated treats a
		// missing multimode key as false.
		if (adapter != null)
		{
			outcicle.putBoolean("multimode", adapter.isSelectionMode());
			outcicle.putLongArray("ids", adapter.getSelectedIds());
			outcicle.putIntArray("pos", adapter.getSelectedPositions());
		}
		outcicle.putString("filter", filter);
		outcicle.putBoolean("showcontent", contentShown);
		outcicle.putBoolean("contentStale", contentStale);
		super.onSaveInstanceState(outcicle);
	}
}
