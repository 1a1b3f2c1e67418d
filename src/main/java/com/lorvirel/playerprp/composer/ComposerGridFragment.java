/*
 * Shows the device's composers in a grid fed by a cursor from loader 0, whose callbacks object,
 * like the click, scroll and action-mode listeners, is built around this fragment. onCreate
 * restores the selection, reads settings, starts the artwork preloader and registers a media
 * receiver. onActivityCreated wires the grid, registers the art-update receiver, starts the
 * default-art task and starts the loader. onCursorLoaded hands each new cursor to the adapter and
 * preloader, and the grid appears only once notifyContentReady finds content requested, default
 * art present and a cursor loaded. Menu, dialog and activity-result handlers act on the selected
 * names, resolving them to track ids through MusicUtils with the current folder filter.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.StatusListener;
import com.lorvirel.playerprp.artist.ArtistArtPickerActivity;
import com.lorvirel.playerprp.artist.ArtistGetInfoActivity;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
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
import com.lorvirel.playerprp.dialogs.ProgressGridFragment;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;

import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.tageditor.EditActivity;

/**
 * This class is used to display all the composers.
 */
public final class ComposerGridFragment extends ProgressGridFragment implements BrowseFragment, ItemSelectionListener,
						TrackSelectionCallback, PlaylistCreateListener, ItemDeleteListener
{
	/**
	 * Passed to the artwork preloader as its download flag; read from the auto-download setting.
	 */
	boolean artEnabled;
	/**
	 * Read from the Wi-Fi-only setting and passed to the preloader through setPreferLowRes.
	 */
	boolean artForce;
	/**
	 * Gates the manage-art item (id 41) in the action mode menu.
	 */
	boolean showArtButton;
	/**
	 * These now-playing values are compared in playTracks to decide whether the grid must be
	 * redrawn.
	 */
	private int queuePosition;
	private long nowPlayingTrackId;
	private long nowPlayingAlbumId;
	private long nowPlayingArtistId;
	private String artPath;
	/**
	 * Becomes true once notifyContentReady has posted its refresh, so later calls post nothing
	 * more.
	 */
	boolean contentReady;
	/**
	 * Kept across saved state; when true, onActivityCreated restarts the loader instead of reusing
	 * its last result.
	 */
	boolean contentStale;
	/**
	 * Reset to -1 each time the view is set up.
	 */
	int lastScrollPos;
	/**
	 * Holds PlayerProSettings.getInstanceCount() as last seen; onResume reloads settings when the
	 * count has moved.
	 */
	private int lastSortMode;

	/* package */String selectedComposer;
	/* package */long selectedComposerId;
	/* package */int[] selectedPositions;
	/* package */String[] selectedNames;
	/* package */AppCompatActivity activity;
	/* package */StatusListener listener;
	/* package */String playMode;
	/* package */ActionMode actionMode;
	/* package */String composerFilter;
	/* package */ComposerAdapter2 adapter;
	/* package */Drawable defaultArt;
	/* package */int gridArtSize;
	/**
	 * Current loader cursor, null until the first load; getTitles shows the working title while it
	 * is null, and several helpers move its position.
	 */
	Cursor cursor;
	/* package */SkinHelper iconProvider;
	/**
	 * Set by refresh(), or directly when no progress view is wanted; one of the three conditions
	 * in notifyContentReady.
	 */
	private boolean showContent;
	/**
	 * Taken from the "showprogress" argument, true by default.
	 */
	private boolean showProgress;
	/* package */PlayerProSettings settings;
	/* package */String filterText;
	/**
	 * Set in onCreate; together with no filter it gates saving the scroll position and storing the
	 * composer count.
	 */
	boolean firstLoad;
	boolean cursorLoaded;
	/* package */GridView gridView;

	/* package */ArtworkPreloader2 artPreloader;
	// Used to save / restore the grid view scroll position
	static int savedPosition;

	/**
	 * The context must be both an AppCompatActivity and a StatusListener, or the casts throw
	 * ClassCastException.
	 */
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		activity = (AppCompatActivity) context;
		listener = (StatusListener) context;

		// Settings are fetched here because onCreate's loadSettings reads them.
		settings = PlayerProSettings.forContext(activity, true);
	}

	static void showComposerArtFailure(ComposerGridFragment fragment) {
		Toast.makeText(fragment.activity, fragment.getResources().getString(com.lorvirel.playerprp.R.string.composerart_failure), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the sort option, checks the item, then restarts loader 0 so the query runs again in
	 * the new order.
	 */
	private void sortBy(MenuItem item, String option) {
		settings.setSortingComposers(option);
		item.setChecked(true);
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	/**
	 * Does nothing without a cursor; otherwise moves the shared cursor to the row and reads its
	 * "_id" and "composer" columns into the single-selection fields.
	 */
	static void selectComposerAt(ComposerGridFragment fragment, int position) {
		if (fragment.cursor != null) {
			fragment.cursor.moveToPosition(position);
			fragment.selectedComposerId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("_id"));
			fragment.selectedComposer = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("composer"));
		}
	}

	/**
	 * Fills the action mode menu; the default click action is left out.
	 */
	static void buildActionModeMenu(ComposerGridFragment fragment, Menu menu, boolean single, boolean isUnknown) {
		// Cleared first so repeated calls do not stack duplicate items.
		menu.clear();
		// The action already set as the composer click action is left out; with playMode "play",
		// Play is omitted while Enqueue and Play next stay.
		if (!"play".equals(fragment.playMode)) {
			menu.add(0, 5, 0, com.lorvirel.playerprp.R.string.play_selection).setIcon(fragment.iconProvider.getPlayIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"enqueue".equals(fragment.playMode)) {
			menu.add(0, 12, 0, com.lorvirel.playerprp.R.string.enqueue).setIcon(fragment.iconProvider.getEnqueueIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (!"play_next".equals(fragment.playMode)) {
			menu.add(0, 77, 0, com.lorvirel.playerprp.R.string.play_selection_next).setIcon(fragment.iconProvider.getPlayNextIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 39, 0, com.lorvirel.playerprp.R.string.shuffle).setIcon(fragment.iconProvider.getShuffleIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Browsing needs exactly one composer, so it is added only for a single selection.
		if (single && !"browse_tracks".equals(fragment.playMode)) {
			menu.add(0, 27, 0, com.lorvirel.playerprp.R.string.browse).setIcon(fragment.iconProvider.getBrowseTracksIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 1, 0, com.lorvirel.playerprp.R.string.add_to_playlist).setIcon(fragment.iconProvider.getAddPlaylistIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, com.lorvirel.playerprp.R.string.add_to_favorites).setIcon(fragment.iconProvider.getFavIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Info, art management and search need one known composer name; they are skipped for
		// multiple or unknown selections.
		if (single && !isUnknown) {
			menu.add(0, 20, 0, com.lorvirel.playerprp.R.string.get_artist_info).setIcon(fragment.iconProvider.getInfoIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if (fragment.showArtButton) {
				menu.add(0, 41, 0, com.lorvirel.playerprp.R.string.manage_artist_art).setIcon(fragment.iconProvider.getManageArtworkIcon())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		menu.add(0, 36, 0, com.lorvirel.playerprp.R.string.edit_item).setIcon(fragment.iconProvider.getEditIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (single && !isUnknown) {
			menu.add(0, 37, 0, com.lorvirel.playerprp.R.string.search_title).setIcon(fragment.iconProvider.getSearchIcon())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		// Ids added here (1, 5, 10, 12, 20, 27, 36, 37, 39, 41, 72, 77) are the cases handled in
		// onActionItemClicked.
		menu.add(0, 10, 0, com.lorvirel.playerprp.R.string.delete_item).setIcon(fragment.iconProvider.getDeleteActionIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * Reloads the art of the visible grid item showing the given composer.
	 */
	static void reloadComposerArt(ComposerGridFragment fragment, String composer) {
		// Only rows currently attached to the grid are checked; the status listener is told about
		// the composer before the scan.
		if (fragment.adapter != null) {
			fragment.listener.onStatus(composer);
			int childCount = fragment.gridView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				// Rows whose tag is no holder are skipped; a matching row gets its pending load
				// cancelled without interrupting it and a new thumbnail task.
				ComposerViewHolder2 holder = (ComposerViewHolder2) fragment.gridView.getChildAt(i).getTag();
				if (holder != null && holder.composer.equals(composer)) {
					if (holder.loadTask != null) {
						holder.loadTask.cancel(false);
					}
					holder.loadTask = new ThumbnailLoadTask(fragment.activity.getApplicationContext(), composer, fragment.gridArtSize, holder);
					try {
						// The method returns after the first matching row, whether the task
						// started or failed.
						holder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						return;
					} catch (Exception e) {
						Log.e("ComposerGridFragment", "Failed to execute LoadComposerArtTask: ", e);
						return;
					}
				}
			}
		}
	}

	/**
	 * Dispatches the ids created in buildActionModeMenu. Most branches finish the action mode at
	 * once; the dialog branches 1, 10 and 41 leave it open, and this fragment's callbacks
	 * onTrackSelected, the playlist callbacks, onDeleteConfirmed and onSelected finish it.
	 */
	static boolean onActionItemClicked(ComposerGridFragment fragment, MenuItem item) {
		switch (item.getItemId()) {
			case 1: {
				AddToPlaylistDialog dialog = AddToPlaylistDialog.newNowPlayingInstance();
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.activity.getSupportFragmentManager(), "AddToPlaylistDialog");
				return true;
			}
			case 5: {
				// Track ids for every selected name, limited by composerFilter; playback starts at
				// the first track.
				long[] list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.composerFilter);
				MusicUtils.playAll(fragment.activity, list, 0);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			case 10: {
				int count = fragment.selectedNames.length;
				// One composer names it in the message; several use the plural count, and the
				// warning is appended in both cases.
				String message = (count == 1
						? String.format(fragment.getString(com.lorvirel.playerprp.R.string.delete_composer_desc), fragment.selectedComposer)
						: fragment.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.Ncomposersdelete_desc, count, count))
						+ fragment.getString(com.lorvirel.playerprp.R.string.delete_multiple_warning);
				DeleteConfirmDialog dialog = DeleteConfirmDialog.newInstance(message);
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.activity.getSupportFragmentManager(), "DeleteItemsFragment");
				return true;
			}
			case 12:
				// enqueueSelected passes mode 2, while Play next (id 77) passes 1 for the same
				// track list.
				fragment.enqueueSelected();
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			case 20: {
				Bundle bundle = new Bundle();
				bundle.putString("composer", fragment.selectedComposer);
				Intent intent = new Intent();
				intent.setClass(fragment.activity, ArtistGetInfoActivity.class);
				intent.putExtras(bundle);
				fragment.startActivity(intent);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			case 27:
				fragment.listener.onStatusDetail("browse_tracks", fragment.selectedComposer);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			case 36: {
				Intent intent = new Intent();
				intent.setClass(fragment.activity, EditActivity.class);
				long[] list;
				// A single composer also passes its name as "trackcomposer"; several pass only the
				// combined ids. The result returns under request code 36.
				if (fragment.selectedNames.length == 1) {
					intent.putExtra("trackcomposer", fragment.selectedComposer);
					list = MusicUtils.getTrackIdsForComposer(fragment.activity, fragment.selectedComposer, fragment.composerFilter);
				} else {
					list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.composerFilter);
				}
				intent.putExtra("trackids", list);
				fragment.startActivityForResult(intent, 36);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			case 37: {
				Intent intent = new Intent();
				// A media-search intent carrying the composer as artist and query, shown through a
				// chooser with the formatted title.
				intent.setAction("android.intent.action.MEDIA_SEARCH");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("android.intent.extra.artist", fragment.selectedComposer);
				intent.putExtra("android.intent.extra.focus", "vnd.android.cursor.item/artist");
				String title = fragment.getString(com.lorvirel.playerprp.R.string.mediasearch, fragment.selectedComposer);
				intent.putExtra("query", fragment.selectedComposer);
				fragment.startActivity(Intent.createChooser(intent, title));
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			case 39: {
				long[] list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.composerFilter);
				MusicUtils.shuffleAll(fragment.activity, list);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			case 41: {
				// The dialog is told whether artwork already exists for this name.
				ArtistArtDialog dialog = ArtistArtDialog.newInstance(ArtworkHelper.hasArtworkByName(fragment.selectedComposer));
				dialog.setTargetFragment(fragment, 0);
				dialog.show(fragment.activity.getSupportFragmentManager(), "ArtistArtDialog");
				return true;
			}
			case 72: {
				com.lorvirel.playerprp.favorites.ArtworkCache favorites = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(fragment.activity);
				// Column 1 of each selected row is used as the composer name; the listener's
				// onDone runs once per added entry, inside the loop.
				for (int i = 0; i < fragment.selectedPositions.length; i++) {
					fragment.cursor.moveToPosition(fragment.selectedPositions[i]);
					String composer = fragment.cursor.getString(1);
					favorites.addEntry(FavoriteItem.TYPE_COMPOSER, composer, -1L, composer, -1L, -1L);
					fragment.listener.onDone();
				}
				// The toast count is the number of selected positions.
				String message = fragment.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.Ncomposerstofavorites,
						fragment.selectedPositions.length, fragment.selectedPositions.length);
				Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			case 77: {
				long[] list = MusicUtils.getTrackIdsForComposers(fragment.activity, fragment.selectedNames, fragment.composerFilter);
				MusicUtils.enqueue(fragment.activity, list, 1);
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return true;
			}
			// Unknown ids still end the action mode but report the click as unhandled.
			default:
				if (fragment.actionMode != null) {
					fragment.actionMode.finish();
				}
				return false;
		}
	}

	/**
	 * init is true only from onCreate, before the loader has started, so no restart happens then.
	 * The preloader is built and started on the first call; later calls only update its two flags.
	 */
	private void loadSettings(boolean init) {
		playMode = settings.getComposerClickAction();
		artEnabled = settings.isComposerBrowserAutoArtDownload();
		artForce = settings.isComposerBrowserAutoArtDownloadWifiOnly();
		if (artPreloader == null) {
			artPreloader = new ArtworkPreloader2(activity, "composer art preloader", gridArtSize, artEnabled, artForce);
			artPreloader.start();
		} else {
			artPreloader.setDownloadArtwork(artEnabled);
			artPreloader.setPreferLowRes(artForce);
		}
		// A restart is needed only when the folder filter changes, e.g. "/music" to null or null
		// to "/music"; null to null or equal strings leave the loader alone.
		String oldComposerFilter = composerFilter;
		if (settings.isMusicFolderActivation()) {
			composerFilter = settings.getMusicFolder();
		} else {
			composerFilter = null;
		}
		if (!init) {
			if ((oldComposerFilter != null && !oldComposerFilter.equals(composerFilter)) || (oldComposerFilter == null && composerFilter != null)) {
				getLoaderManager().restartLoader(0, null, loaderCallbacks);
			}
		}

		showArtButton = settings.isDisplayComposerArt();
	}

	/**
	 * Reads column 1 for each position; returns null when there is no cursor or it is empty, so
	 * callers must handle null.
	 */
	static String[] getComposerNames(ComposerGridFragment fragment, int[] positions) {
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
	 * An empty argument bundle keeps getArguments() non-null for onCreate, so "showprogress" falls
	 * back to true.
	 */
	public static ComposerGridFragment newInstance() {
		ComposerGridFragment frag = new ComposerGridFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	static void showComposerArtCleared(ComposerGridFragment fragment) {
		Toast.makeText(fragment.activity, fragment.getResources().getString(com.lorvirel.playerprp.R.string.composerart_cleared), Toast.LENGTH_SHORT).show();
	}

	static void showComposerArtSuccess(ComposerGridFragment fragment) {
		String message = fragment.getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.composerart_success, 1, 1);
		Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Receiver for composer art update intents
	 */
	private final BroadcastReceiver refreshReceiver = new ComposerUpdateReceiver(this);

	/* package */final Handler handler = new ComposerHandler(this);

	private final AdapterView.OnItemClickListener itemClickListener = new ComposerItemClickListener(this);

	final ActionMode.Callback actionModeCallback = new ComposerActionModeCallback(this);

	private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

	private final AbsListView.OnScrollListener scrollListener = new ComposerScrollListener2(this);

	/**
	 * All loader calls in this class use id 0 with these callbacks.
	 */
	final LoaderManager.LoaderCallbacks loaderCallbacks = new ComposerLoaderCallbacks2(this);

	/* package */final void enqueueSelected() {
		long[] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, composerFilter);
		MusicUtils.enqueue(activity, list, 2);
	}

	/**
	 * Needs both adapter and actionMode set; the count comes from the adapter, not from
	 * selectedNames.
	 */
	final void updateMultiTitle() {
		int count = adapter.getSelectedCount();
		String countString = getResources().getQuantityString(com.lorvirel.playerprp.R.plurals.Ncomposersselected, count, count);
		actionMode.setTitle(countString);
	}

	/**
	 * With a filter the message names the filter text and asks to check spelling; without one it
	 * reports an empty library.
	 */
	final void showEmptyView() {
		if (filterText != null) {
			String message = String.format(activity.getString(com.lorvirel.playerprp.R.string.empty_results), filterText);
			String subMessage = activity.getString(com.lorvirel.playerprp.R.string.empty_check_spelling);
			setEmptyState(iconProvider.getFlagIcon(), message, iconProvider.getEmptyTextColor(), subMessage, iconProvider
					.getEmptySubtextColor());
		} else {
			String message = activity.getString(com.lorvirel.playerprp.R.string.empty_composers);
			String subMessage = activity.getString(com.lorvirel.playerprp.R.string.empty_transfer_music);
			setEmptyState(iconProvider.getFlagIcon(), message, iconProvider.getEmptyTextColor(), subMessage, iconProvider
				.getEmptySubtextColor());
		}
	}

	/**
	 * Collects column 1 from every cursor row, not only selected ones, so Play all and Shuffle all
	 * cover the whole list; leaves the cursor on its last row and returns null with no rows.
	 */
	private long[] getSelectedTrackIds() {
		long[] trackIds = null;
		if (cursor != null && cursor.getCount() > 0) {
			int i = 0;
			String[] trackArr = new String[cursor.getCount()];

			cursor.moveToFirst();
			do {
				trackArr[i++] = cursor.getString(1);
			} while (cursor.moveToNext());

			trackIds = MusicUtils.getTrackIdsForComposers(activity, trackArr, composerFilter);
		}

		return trackIds;
	}

	final void notifyContentReady() {
		// Only show the populated content once the query has completed AND
		// the default art has been loaded.
		if (showContent && !contentReady) {
			// Example: refresh() before the query ends sets showContent but the cursor is still
			// null, so nothing happens; onCursorLoaded then calls again and the refresh is posted
			// if defaultArt is set.
			if (defaultArt != null && cursor != null) {
				contentReady = true;
				gridView.post(new DeferredRefresh(this));
			}
		}
	}

	/**
	 * savedPosition is static and set in onPause; it is applied only on unfiltered first loads
	 * with a grid present.
	 */
	static void restoreScrollPosition(ComposerGridFragment fragment) {
		if (fragment.firstLoad && fragment.filterText == null && fragment.gridView != null) {
			fragment.gridView.setSelection(savedPosition);
		}
	}

	/**
	 * Handles ids chosen in the art dialog. Each branch starts its flow and then ends the action
	 * mode; ids 29, 30, 31, 45 and 75 return through onActivityResult under the same code.
	 */
	@Override
	public final void onSelected(int itemid) {
		switch (itemid) {
			case 17: {
				// The callback is given the composer name now, so a later selection change does
				// not redirect the result.
				SaveDefaultArtworkTask task = new SaveDefaultArtworkTask(activity, selectedComposer, new ComposerPickCallback(this, selectedComposer));
				task.execute();
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			case 30: {
				// Pick an image with an external app
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, getString(com.lorvirel.playerprp.R.string.pick_art_app)), 30);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			case 29: {
				Bundle bundle = new Bundle();
				bundle.putString("composer", selectedComposer);
				Intent intent = new Intent();
				intent.setClass(activity, ArtistArtPickerActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 29);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			case 31: {
				Bundle bundle = new Bundle();
				bundle.putString("composer", selectedComposer);
				// This branch and id 45 differ only in the "source" value and request code.
				bundle.putInt("source", 15421);
				Intent intent = new Intent();
				intent.setClass(activity, ArtPickerActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 31);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			case 45: {
				Bundle bundle = new Bundle();
				bundle.putString("composer", selectedComposer);
				bundle.putInt("source", 35421);
				Intent intent = new Intent();
				intent.setClass(activity, ArtPickerActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 45);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			case 75: {
				// Crop the current artwork
				Bundle bundle = new Bundle();
				bundle.putString("composer", selectedComposer);
				Intent intent = new Intent();
				intent.setClass(activity, ArtCropperActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 75);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			case 19: {
				Intent intent = new Intent();
				intent.putExtra("composer", selectedComposer);
				// Clearing art is posted to the handler as message 15527 with the composer name in
				// an intent.
				Message m = handler.obtainMessage(15527);
				m.obj = intent;
				handler.sendMessage(m);
				if (actionMode != null) {
					actionMode.finish();
				}
				break;
			}
			default:
				break;
		}
	}

	/* package */ProgressDialog progressDialog;

	@Override
	public final void playTracks(int queuePosition, long trackId, long albumId, long artistId, String path) {
		// The grid is redrawn only when one of the first four values differs from the stored ones;
		// a different path alone is neither stored nor redrawn. The stored fields take the
		// arguments as they stand.
		if (queuePosition != this.queuePosition || trackId != this.nowPlayingTrackId || albumId != this.nowPlayingAlbumId || artistId != this.nowPlayingArtistId) {
			this.queuePosition = queuePosition;
			this.nowPlayingTrackId = trackId;
			this.nowPlayingAlbumId = albumId;
			this.nowPlayingArtistId = artistId;
			this.artPath = path;
			if (gridView != null) {
				gridView.invalidateViews();
			}
		}
	}

	/**
	 * Action 4 opens the create-playlist dialog targeting this fragment, whose result arrives in
	 * onNewPlaylistCreated; 3 adds to the chosen playlist; 12 enqueues. Other values do nothing
	 * and leave the action mode open.
	 */
	@Override
	public final void onTrackSelected(int action, String extra, long mSelectedId) {
		if (action == 4) {
			// Call a dialog fragment
			CreatePlaylistDialog2 fragment = CreatePlaylistDialog2.newInstance();
			fragment.setTargetFragment(this, 0);
			activity.getSupportFragmentManager().beginTransaction().add(fragment, "CreatePlaylistDialog2").commit();
		} else if (action == 3) {
			long[] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, composerFilter);
			MusicUtils.addToPlaylist(activity, list, extra, mSelectedId);
			if (actionMode != null) {
				actionMode.finish();
			}
		} else if (action == 12) {
			enqueueSelected();
			if (actionMode != null) {
				actionMode.finish();
			}
		}
	}

	/**
	 * Returns early, without storing the cursor, when the adapter has not yet been built in
	 * onActivityCreated.
	 */
	public final void onCursorLoaded(final Cursor cursor2) {
		if (adapter == null) {
			return;
		}
		cursor = cursor2;
		// The index is enabled only for the default sort order.
		if (settings.isSortingComposersDefault()) {
			adapter.setIndexEnabled(true);
		} else {
			adapter.setIndexEnabled(false);
		}
		// The preloader receives the cursor before the adapter swaps it in.
		artPreloader.loadCursor(cursor2);
		adapter.swapCursor(cursor2);
		// The composer count is stored only for unfiltered loads while firstLoad is set, so a
		// filtered result never overwrites it.
		if (firstLoad && filterText == null) {
			if (cursor2 != null) {
				int count = cursor2.getCount();
				settings.setNumComposers(count);
			}
		}

		if (cursor2 != null) {
			cursor2.getCount();
		}
		listener.onItem(this, filterText);

		// Called before cursorLoaded is set, so the grid may appear here on the first load.
		notifyContentReady();
		cursorLoaded = true;
	}

	@Override
    public final void setFilter(String s) {
		// Empty text counts as no filter, so "" while no filter is set returns without reloading.
		if (TextUtils.isEmpty(s)) {
			s = null;
		}
		if ((s == null && filterText == null) || (s != null && s.equals(filterText))) {
			return;
		}
		filterText = s;
		// The empty view is updated before the reload so it already reflects the new filter.
		showEmptyView();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

	@Override
    public final String[] getTitles() {
		if (cursor == null) {
			return new String[] {getString(com.lorvirel.playerprp.R.string.working_composers), null};
		}
		return new String[] {getString(com.lorvirel.playerprp.R.string.composers_title), null};
    }

	@Override
    public final int getTitleResId() {
		return com.lorvirel.playerprp.R.string.filter_composers;
    }

	@Override
    public final boolean isLoading() {
    	return false;
    }

	/**
	 * Registered on the activity in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver unmountReceiver = new MediaUnmountReceiver2(this);

	@Override
	public final void onDeleteConfirmed() {
		// User confirmed deletion of the selected composer(s)
		long[] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, composerFilter);
		// An existing worker under the same tag is removed and the new one added in one
		// transaction, so only one worker holds "DeleteItemsWorker".
		DeleteItemsFragment frag = (DeleteItemsFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteItemsWorker");
		if (frag != null) {
			DeleteItemsFragment worker = DeleteItemsFragment.newInstance(list);
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.remove(frag);
			transaction.add(worker, "DeleteItemsWorker");
			transaction.commit();
		} else {
			frag = DeleteItemsFragment.newInstance(list);
			activity.getSupportFragmentManager().beginTransaction().add(frag, "DeleteItemsWorker").commit();
		}
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onNewPlaylistCreated(long newPlaylistId) {
		long[] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, composerFilter);
		MusicUtils.addToPlaylist(activity, list, newPlaylistId);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onExistingPlaylistChosen(String playlistName, long playlistId) {
		long[] list = MusicUtils.getTrackIdsForComposers(activity, selectedNames, composerFilter);
		MusicUtils.addToPlaylist(activity, list, playlistId);
		// The listener is told the chosen playlist's name and id after the tracks are added.
		listener.onDuration(playlistName, playlistId);
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void refresh() {
		showContent = true;
		notifyContentReady();
	}

	/**
	 * Registers the art receiver, configures the grid, then builds the adapter before starting the
	 * loader, since onCursorLoaded ignores results while the adapter is null.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This listens for updates to composer artwork
		IntentFilter f = new IntentFilter();
		f.addAction("com.lorvirel.playerprp.composerartupdate");
		f.addAction("com.lorvirel.playerprp.composerartclear");
		LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, f);

		cursorLoaded = false;

		gridView = getGridView();
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setFadingEdgeLength(0);
		gridView.setFastScrollEnabled(true);

		// On API 16 and above the scroll bar is hidden while fast scroll stays enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			gridView.setVerticalScrollBarEnabled(false);
		}

		lastScrollPos = -1;
		gridView.setOnScrollListener(scrollListener);

		iconProvider = ((HolderSource) activity).getHolder();

		// The default-art task starts once per fragment instance, since the field survives view
		// recreation.
		if (artLoader == null) {
			artLoader = new ArtworkLoadTask2(this);
			artLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}

		// A new empty adapter is built unless content was already shown and ready. With progress
		// wanted the grid stays hidden until the deferred refresh; otherwise it is shown at once.
		if (!showContent || !contentReady) {
			adapter = new ComposerAdapter2(this, new String[0], new int[0]);
			if (showProgress) {
				setGridShown(false);
			} else {
				showContent = true;
				contentReady = true;
				setAdapter(adapter);
				setGridShown(true);
			}
		}

		// initLoader reuses an existing loader's data; restartLoader forces a fresh query when the
		// content was marked stale.
		if (!contentStale) {
			getLoaderManager().initLoader(0, null, loaderCallbacks);
		} else {
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}

		// Restores multi-select from keys written in onSaveInstanceState: starts the action mode,
		// re-selects saved positions and ids, then refreshes menu and title.
		if (savedInstanceState != null && savedInstanceState.getBoolean("multimode", false)) {
			actionMode = activity.startSupportActionMode(actionModeCallback);
			adapter.toggleItems(savedInstanceState.getIntArray("pos"), savedInstanceState.getLongArray("ids"));
			actionMode.invalidate();
			updateMultiTitle();
		}
	}

	/**
	 * Request codes match those used in onActionItemClicked and onSelected.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case 36: {
				// Tags of the selected composer(s) were edited
				if (resultCode == Activity.RESULT_OK) {
					MusicUtils.showEditResult(activity, intent, true);
				}
				break;
			}
			case 30: {
				// Image picked with an external app
				if (resultCode == Activity.RESULT_OK) {
					// Indeterminate and not cancelable; dismissed in onDestroy if still set.
					progressDialog = ProgressDialog.show(activity, "", getString(com.lorvirel.playerprp.R.string.dialog_saving_composer_pic), true, false);
					SaveArtworkFromSourceTask task = new SaveArtworkFromSourceTask(activity, selectedComposer, intent.getData(), new ComposerActionCallback(this, selectedComposer));
					task.execute();
				}
				break;
			}
			case 29:
			case 31:
			case 45:
			case 75: {
				if (resultCode == Activity.RESULT_OK) {
					// The picker activities report through a "success" extra; only a saved image
					// posts message 15528 with the composer name.
					boolean saved = intent.getBooleanExtra("success", false);
					if (saved) {
						Intent intent2 = new Intent();
						intent2.putExtra("composer", selectedComposer);

						Message m = handler.obtainMessage(15528);
						m.obj = intent2;
						handler.sendMessage(m);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on arguments set by newInstance; getArguments() would be null otherwise.
		showProgress = getArguments().getBoolean("showprogress", true);
		if (savedInstanceState != null) {
			// retrieve the composer id
			selectedComposerId = savedInstanceState.getLong("selectedcomposerid");
			// retrieve the composer name
			selectedComposer = savedInstanceState.getString("selectedcomposer");
			selectedPositions = savedInstanceState.getIntArray("selectedcomposerpos");
			selectedNames = savedInstanceState.getStringArray("selectedcomposernames");
			filterText = savedInstanceState.getString("filter");
			showContent = savedInstanceState.getBoolean("showcontent", false);
			contentStale = savedInstanceState.getBoolean("contentStale", false);
		}

		firstLoad = true;

		// Cache the grid image size
		gridArtSize = ArtworkHelper2.getGridColumnWidth(activity);

		loadSettings(true);
		// Baseline for the settings-change check in onResume.
		lastSortMode = PlayerProSettings.getInstanceCount();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");

		// Registered on the activity rather than locally because these are system broadcasts.
		activity.registerReceiver(unmountReceiver, filter);

		setHasOptionsMenu(true);
	}

	/**
	 * Adds Play all, Shuffle all and the sort submenu in group 2; ids 57, 61 and 67 handled in
	 * onOptionsItemSelected are not added here.
	 */
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		iconProvider = ((HolderSource) activity).getHolder();
		menu.add(2, 49, 202, com.lorvirel.playerprp.R.string.play_all).setIcon(iconProvider.getPlayClipIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, 9, 203, com.lorvirel.playerprp.R.string.shuffle_all).setIcon(iconProvider.getShuffleAllIcon())
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		SubMenu sub = menu.addSubMenu(2, 56, 204, com.lorvirel.playerprp.R.string.sort_title);
		sub.setIcon(iconProvider.getSortIcon());
		MusicUtils.buildComposerSortMenu(sub, activity, settings);
		menu.findItem(56).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * artPreloader is created in onCreate's loadSettings, so it is non-null here.
	 */
	@Override
	public final void onDestroy() {
		activity.unregisterReceiver(unmountReceiver);
		if (artLoader != null) {
			artLoader.cancel(false);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		artPreloader.stop();

		if (actionMode != null) {
			actionMode.finish();
		}
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
		// Drops pending art messages so none act after the view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Id 67 flips the reversed-order setting and reloads; id 70 opens the action mode with nothing
	 * selected; unknown ids return false.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 57:
				sortBy(item, "sorting_title");
				return true;
			case 61:
				sortBy(item, "sorting_numsongs");
				return true;
			case 9: {
				long[] list = getSelectedTrackIds();
				if (list != null) {
					MusicUtils.shuffleAll(activity, list);
				}
				return true;
			}
			case 49: {
				long[] list = getSelectedTrackIds();
				if (list != null) {
					MusicUtils.playAll(activity, list, 0);
				}
				return true;
			}
			case 67: {
				item.setChecked(!item.isChecked());
				settings.setSortingComposersReversed(item.isChecked());
				getLoaderManager().restartLoader(0, null, loaderCallbacks);

				return true;
			}
			case 70:
				actionMode = activity.startSupportActionMode(actionModeCallback);
				updateMultiTitle();
				return true;

			default:
				break;
		}
		return false;
	}

	@Override
	public final void onPause() {
		// Saves the scroll position only for the unfiltered list, matching restoreScrollPosition.
		if (firstLoad && filterText == null) {
			if (gridView != null) {
				savedPosition = gridView.getFirstVisiblePosition();
			}
		}
		// The preloader queues work while paused; onResume turns this off.
		artPreloader.setQueueing(true);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A changed instance count makes loadSettings run with init false, which may restart the
		// loader.
		int currentSortMode = lastSortMode;
		lastSortMode = PlayerProSettings.getInstanceCount();
		if (currentSortMode != lastSortMode) {
			loadSettings(false);
		}
		artPreloader.setQueueing(false);
	}

	/**
	 * Keys written here are read back in onCreate and onActivityCreated; the multi-select keys are
	 * written only when an adapter exists.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outcicle) {
		outcicle.putLong("selectedcomposerid", selectedComposerId);
		outcicle.putString("selectedcomposer", selectedComposer);
		outcicle.putIntArray("selectedcomposerpos", selectedPositions);
		outcicle.putStringArray("selectedcomposernames", selectedNames);
		if (adapter != null) {
			outcicle.putBoolean("multimode", adapter.isSelectionMode());
			outcicle.putLongArray("ids", adapter.getSelectedIds());
			outcicle.putIntArray("pos", adapter.getSelectedPositions());
		}
		outcicle.putString("filter", filterText);
		outcicle.putBoolean("showcontent", showContent);
		outcicle.putBoolean("contentStale", contentStale);
		super.onSaveInstanceState(outcicle);
	}

	/**
	 * Started in onActivityCreated and cancelled without interruption in onDestroy.
	 */
	private ArtworkLoadTask2 artLoader;

}
