/*
 * Lists the MediaStore videos under a current folder and runs multi-select actions on them: play,
 * add to favorites, media search, details and delete. The loader callbacks deliver a cursor to
 * onCursorLoaded, which swaps it into the adapter and may start the one-time scroll restore. The
 * selection arrays hold row indexes into that shared cursor, so the helper methods move the cursor
 * to each index before reading it. onAttach sets the activity, host and settings, then onCreate
 * picks the folder, and onActivityCreated wires the list and starts loader 0. isLoading moves up
 * to the parent folder, and the parallel scroll stacks bring back where the list stood in it.
 */
package com.lorvirel.playerprp.video;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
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

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.MediaScanListener;
import com.lorvirel.playerprp.DeleteItemsFragment;
import com.lorvirel.playerprp.VideoInFolderCountTask;
import com.lorvirel.playerprp.dialogs.DeleteConfirmDialog;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.ListRefreshListener;
import com.lorvirel.playerprp.dialogs.ProgressListFragment;
import com.lorvirel.playerprp.dialogs.VideoDetailsDialog;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;

/**
 * A list fragment that browses the videos on the device folder by folder.
 */
public final class VideoListFragment extends ProgressListFragment 
		implements BrowseFragment, ItemDeleteListener, ListRefreshListener {

	/**
	 * Columns queried straight from MediaStore by buildFolderCursor. The play-all code reads the
	 * id by index 0, so _ID must stay first.
	 */
	private static final String[] videoProjection = new String[] {
		MediaStore.Video.Media._ID,
		MediaStore.Video.Media.TITLE,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.ARTIST,
		MediaStore.Video.Media.DURATION,
		MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.RESOLUTION
	};
	/**
	 * Column names the list cursor is expected to carry. This class reads VIDEO_ID, _data,
	 * mime_type, FILE_NAME and NUMBER_VIDEOS by name with getColumnIndexOrThrow, so renaming any
	 * of them makes those reads throw IllegalArgumentException.
	 */
	static final String[] folderProjection = new String[] {
		MediaStore.Video.Media._ID,
		"VIDEO_ID",
		"_data",
		"mime_type",
		"FILE_NAME",
		"artist",
		"duration",
		"_size",
		"resolution",
		"NUMBER_VIDEOS",
		"FILE_TYPE"
	};

	/** The cursor used to back the list */
	Cursor cursor;
	/**
	 * Fetched from the activity, cast to HolderSource, in onActivityCreated and again in
	 * onCreateOptionsMenu.
	 */
	SkinHelper iconSource;
	/**
	 * Set in onAttach, so it is available from onCreate on.
	 */
	PlayerProSettings settings;
	AppCompatActivity activity;
	Resources resources;
	/**
	 * The same context as activity, cast to MediaScanListener. onAttach throws ClassCastException
	 * if the host activity does not implement it.
	 */
	MediaScanListener host;
    /**
     * Cached PlayerProSettings.getInstanceCount(). onResume reloads the art setting only when this
     * value differs from the current count.
     */
    private int displayMode;

    /**
     * The now-playing identity last given to playTracks. It is compared there so repeated calls
     * with the same values skip redrawing the list.
     */
    private int queuePosition;
    private long nowPlayingTrackId;
    private long nowPlayingAlbumId;
    private long nowPlayingArtistId;
    private String mediaFilter;

	/**
	 * Folder whose videos are listed. onPause and onSaveInstanceState call getPath on it without a
	 * null check.
	 */
	File currentFolder;

	/**
	 * Details of the row last picked through selectVideoAt. The single-selection paths of play,
	 * search, delete and details use them.
	 */
	String videoTitle;
	long videoId;
    /**
     * Last known selection count. updateSelectionTitle falls back to it when countSelectedVideos
     * returns -1 because there is no cursor.
     */
    private int numVideos;
	String mimeType;
	boolean artEnabled;
    /** Positions of the selected videos and folders */
    int[] selectedVideoPositions;
    /**
     * Row indexes into cursor, refreshed from the adapter by updateSelectionTitle. They go stale
     * if the cursor is swapped.
     */
    int[] selectedFolderPositions;
	/**
	 * Started once in onActivityCreated and cancelled in onDestroy.
	 */
	private BitmapPairTask artTask;
	/** Thumbnail size for display */
	int thumbWidth;
	/**
	 * Computed in onCreate as half the gap between row height and thumbnail size. For example, a
	 * 72px row and a 56px thumbnail give 8px.
	 */
	int thumbPadding;
	int animTime;
	/**
	 * tryRestoreScroll does nothing until both drawables are non-null.
	 */
	Drawable placeholderArt;
	Drawable fallbackArt;
	VideoListAdapter adapter;

    /**
     * Set in onCreate after the folder is resolved. onPause saves state only once this is true.
     */
    boolean initialized;
    /**
     * Cleared in onActivityCreated and set after each cursor delivery.
     */
    boolean contentLoaded;
    /**
     * Set by restoreScrollPosition(true) when the cursor has more rows than are visible.
     * clearScrollPending resets it.
     */
    boolean scrollPending;
    /**
     * Set by refresh and kept across recreation through the saved state.
     */
    private boolean showContent;

	/**
	 * Registered with LocalBroadcastManager in onActivityCreated and unregistered in
	 * onDestroyView, so it lives as long as the view.
	 */
	private final BroadcastReceiver artUpdateReceiver = new MessageBroadcastReceiver(this);

	/**
	 * onDestroyView removes all its pending callbacks and messages, so nothing queued runs against
	 * a torn-down list.
	 */
	final Handler handler = new VideoIdHandler(this);
	private VideoInFolderCountTask thumbTask;

	/**
	 * Headless fragment tagged "DeleteItemsWorker". It is looked up again by that tag after
	 * recreation, and only one is kept at a time.
	 */
	private DeleteItemsFragment deleteWorker;

	// Resume playing music
	private boolean resumeMusic;

	ActionMode actionMode;
	/** Scroll positions of the parent folders */
	LinkedList scrollPositionStack = new LinkedList();
	LinkedList scrollTopStack = new LinkedList();
	/**
	 * Static, so these values are shared by every instance and outlive fragment recreation within
	 * the process. onPause writes them and popScrollState overwrites them.
	 */
	private static int savedPosition;
	private static int savedTop;
	/**
	 * Once the saved position has been applied this is set true, so later restores go to the top
	 * until popScrollState clears it.
	 */
	private boolean restored;
    /**
     * Set true on the first successful tryRestoreScroll. After that, onCursorLoaded resets the
     * scroll directly on each load.
     */
    boolean scrollRestored;
    /**
     * Null means no search. setFilter turns an empty string into null.
     */
    String filter;
    /**
     * When true, onActivityCreated restarts the loader instead of reusing its existing data.
     */
    boolean contentStale;
	/**
	 * Each listener and callback is created once with the fragment and reused for every view it
	 * attaches to.
	 */
	final ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);
	private final AdapterView.OnItemLongClickListener itemLongClickListener =
			new ItemLongClickListener(this);
	private final AbsListView.OnScrollListener scrollListener =
			new ListScrollListener(this);
	final LoaderManager.LoaderCallbacks loaderCallbacks = new CursorLoaderCallbacks(this);
    private final AdapterView.OnItemClickListener itemClickListener =
			new FileItemClickListener(this);
    private final BroadcastReceiver mediaScanReceiver = new MediaUnmountReceiver(this);
    ListView listView;

	public VideoListFragment() { }

	/**
	 * Moves the shared cursor to the row and caches its id, MIME type and file name. It does
	 * nothing when there is no cursor. The cursor position is left changed, which is why other
	 * readers seek before reading.
	 */
	static void selectVideoAt(VideoListFragment fragment, int position) {
		if (fragment.cursor != null) {
			fragment.cursor.moveToPosition(position);
			fragment.videoId = fragment.cursor.getLong(fragment.cursor.getColumnIndexOrThrow("VIDEO_ID"));
			fragment.mimeType = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("mime_type"));
			fragment.videoTitle = fragment.cursor.getString(fragment.cursor.getColumnIndexOrThrow("FILE_NAME"));
		}
	}

	/** Reloads the thumbnail of the visible row showing the given video */
	static void refreshVideoArt(VideoListFragment fragment, long id) {
		// Only visible children are scanned, since rows are recycled. The first holder whose id
		// matches gets a fresh task, and the method then returns.
		if (fragment.adapter != null) {
			int childCount = fragment.listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				VideoItemHolder holder = (VideoItemHolder) fragment.listView.getChildAt(i).getTag();
				// -1 marks a row with no video, so it is never reloaded even when asked for id -1.
				if (holder != null && holder.videoId == id && holder.videoId != -1) {
					if (holder.artTask != null) {
						// cancel(false) does not interrupt a running task, but AsyncTask then
						// calls onCancelled instead of onPostExecute, so the old result is not
						// delivered.
						holder.artTask.cancel(false);
					}
					holder.artTask = new VideoArtTask(fragment.activity.getApplicationContext(), id,
							fragment.thumbWidth, fragment.thumbPadding, fragment.animTime, holder);
					try {
						// THREAD_POOL_EXECUTOR lets thumbnail loads run in parallel instead of
						// queuing on the default serial executor.
						holder.artTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						return;
					} catch (Exception ex) {
						// A failed start is logged and the row keeps its current image.
						Log.e("VideoListFragment", "Failed to execute LoadVideoArtTask: ", ex);
						return;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the action menu from scratch each time. The item ids 5, 72, 55, 37 and 10 are the
	 * cases handleActionItem dispatches on. Details and search appear only for a single selection
	 * with a real id.
	 */
	static void buildActionMenu(VideoListFragment fragment, Menu menu, boolean singleVideo, long id) {
		menu.clear();
		menu.add(0, 5, 0, R.string.play_selection)
		.setIcon(fragment.iconSource.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(0, 72, 0, R.string.add_to_favorites)
		.setIcon(fragment.iconSource.getFavIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (singleVideo && id != -1L) {
			menu.add(0, 55, 0, R.string.view_details)
			.setIcon(fragment.iconSource.getViewDetailsIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		if (singleVideo && id != -1L) {
			menu.add(0, 37, 0, R.string.search_title)
			.setIcon(fragment.iconSource.getSearchIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		menu.add(0, 10, 0, R.string.delete_item)
		.setIcon(fragment.iconSource.getDeleteActionIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/** Toggles the checked state of a row and updates its look */
	static void updateItemSelection(VideoListFragment fragment, View view, int position, long id) {
		// toggleItem returns the new state, and the row's background and check mark follow it.
		boolean checked = fragment.adapter.toggleItem(position, id);
		// The row views come from the adapter, so a view without a holder keeps its look while the
		// adapter state still flips.
		VideoItemHolder holder = (VideoItemHolder) view.getTag();
		if (holder != null) {
			if (checked) {
				view.setBackgroundDrawable(holder.checkedBackground);
				if (holder.checkmark != null) {
					holder.checkmark.setSelected(true);
				}
			} else {
				view.setBackgroundDrawable(holder.uncheckedBackground);
				if (holder.checkmark != null) {
					holder.checkmark.setSelected(false);
				}
			}
		}
	}

	/**
	 * Dispatches an action-mode item by id. Every handled case except delete finishes the action
	 * mode here. Delete leaves it open, because onDeleteConfirmed finishes it after the user
	 * confirms. Unknown ids also finish the mode and return false.
	 */
	private boolean handleActionItem(int itemId) {
		switch (itemId) {
		case 5:
			// One file and no folders: play it directly with its cached id and MIME type. Any
			// other mix goes through the id list.
			if(selectedVideoPositions.length == 1 && selectedFolderPositions.length == 0) {
				String videoMimeType = mimeType;
				long id = videoId;
				// Check if we are currently playing music
				IPlaybackService lservice = MusicUtils.service;
				// Music that is playing is paused and flagged so onResume can restart it. Any
				// exception from the service is treated as nothing playing.
				if(lservice != null) {
					try {
						if (lservice.isPlaying()) {
							resumeMusic = true;
							lservice.pause();
						} else {
							resumeMusic = false;
						}
					} catch (Exception ex) {
						resumeMusic = false;
					}
				}
				Intent intent = new Intent();
				intent.setClass(activity, VideoPlayerActivity.class);
				Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				intent.setDataAndType(uri, videoMimeType);
				startActivity(intent);
			} else {
				// Individually picked videos come first, then the videos of the selected folders,
				// and playback starts at index 0.
				long ids[] = getSelectedVideoIds();
				playVideos(ids, 0);
			}
			if(actionMode != null) {
				actionMode.finish();
			}
			return true;
		case 72:
		    Context context = activity;
			ArtworkCache favorites = ArtworkCache.getInstance(context);
			// Merged cursor of folder contents and picked videos, owned here and closed below.
			Cursor cursor = getSelectedCursor();
			if (cursor != null) {
				int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				int titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
				// Rewinding to -1 lets the moveToNext loop visit every row, including the first.
				cursor.moveToPosition(-1);
				// Counted before the loop for the plural toast, so a folder with 3 videos plus 2
				// picked files reports 5.
				final int numtoadd = cursor.getCount();
				while (cursor.moveToNext()) {
					long lid = cursor.getLong(idIndex);
					String path = cursor.getString(dataIndex);
					String name = cursor.getString(titleIndex);
					// Each row is added with the constants -6, -1 and -1 passed exactly as
					// written.
					favorites.addEntry(-6, name, lid, path, -1L, -1L);
					host.onDone();
				}
				cursor.close();
				String message = resources.getQuantityString(R.plurals.Nvideostofavorites, numtoadd, numtoadd);
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			if(actionMode != null) {
				actionMode.finish();
			}
			return true;
		case 37:
			// Builds a media search for the cached title in a new task and shows it through a
			// chooser.
			Intent intent = new Intent();
			intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        String title = videoTitle;
	        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
	        intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "video/*");
	        intent.putExtra(SearchManager.QUERY, title);
	        startActivity(Intent.createChooser(intent, getString(R.string.mediasearch, title)));
			if(actionMode != null) {
				actionMode.finish();
			}
			return true;
		case 10:
			String deleteMessage;
			// A single file is named in the message. Otherwise the count includes every video
			// inside the selected folders, plus a warning line.
			if(selectedVideoPositions.length == 1 && selectedFolderPositions.length == 0) {
				deleteMessage = String.format(getString(R.string.delete_video_desc), videoTitle);
			} else {
				int numVideos = countSelectedVideos();
				deleteMessage = resources.getQuantityString(R.plurals.Nvideosdelete_desc, numVideos, Integer.valueOf(numVideos));
				deleteMessage += getString(R.string.delete_video_multiple_warning);
			}
            // The dialog targets this fragment so that a confirmation comes back through
            // onDeleteConfirmed.
            final DeleteConfirmDialog confirm = DeleteConfirmDialog.newInstance(deleteMessage);
            confirm.setTargetFragment(this, 0);
            confirm.show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
			return true;
		case 55:
			/* Bring up the video detail dialog */
			VideoDetailsDialog videoDetails = VideoDetailsDialog.newInstance(videoId);
			videoDetails.show(activity.getSupportFragmentManager(), "ViewVideoDetailsFragment");
			if(actionMode != null) {
				actionMode.finish();
			}
			return true;
		}
		if(actionMode != null) {
			actionMode.finish();
		}
		return false;
	}

	/**
	 * Arrays.copyOf truncates or pads with zeros. For example, length 3 on {7, 8} gives {7, 8, 0}.
	 */
	static long[] copyIds(long[] ids, int length) {
		return Arrays.copyOf(ids, length);
	}

	/**
	 * Queries every video whose path starts with the folder, so subfolders are included, and whose
	 * title is not empty. Each filter word must appear somewhere in the path. Results are sorted
	 * by title. For example, /sdcard/Movies with filter "cat dog" gives the arguments
	 * "/sdcard/Movies/%", "%cat%" and "%dog%", plus two extra path LIKE terms.
	 */
	static Cursor buildFolderCursor(Context context, File dir, String filter) {
		StringBuilder where = new StringBuilder();
		where.append(MediaStore.Video.Media.DATA + " LIKE ? ESCAPE '\\' AND " + MediaStore.Video.Media.TITLE + " != ''");
		String path = dir.getPath();
        // The trailing separator keeps /Movies from also matching /Movies2.
        if(!path.endsWith(File.separator)) {
            path += File.separator;
        }
		// The folder prefix goes through MusicUtils.escapeLike to pair with the ESCAPE '\\' clause
		// on the first LIKE.
		path = MusicUtils.escapeLike(path);
		String[] selectionArgs;
		if (filter != null) {
			// Splits on single spaces, so two spaces in a row give an empty word whose "%%"
			// pattern matches every path.
			String[] searchWords = filter.split(" ");
			selectionArgs = new String[searchWords.length + 1];
			selectionArgs[0] = path + "%";
			for (int i = 0; i < searchWords.length; i++) {
				selectionArgs[i + 1] = "%" + searchWords[i] + "%";
			}
            for (int i = 0; i < searchWords.length; i++) {
                where.append(" AND ");
				where.append(MediaStore.Video.Media.DATA + " LIKE ?");
            }
		} else {
			selectionArgs = new String[] { path + "%" };
		}
		String whereClause = where.toString();
        return MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection,
                whereClause, selectionArgs, "title");
	}

	/**
	 * With resetDisplay, the cursor must be non-null. For example, visible rows 0 to 9 give 9,
	 * which is less than a 20-row cursor, so scrollPending is set. The saved position is applied
	 * only once after onCreate or a pop. After that, the list goes to the top.
	 */
	final void restoreScrollPosition(boolean resetDisplay) {
		if (resetDisplay) {
			int visibleItems = listView.getLastVisiblePosition() - 
					listView.getFirstVisiblePosition();
			int cursorCount = cursor.getCount();
			if (visibleItems < cursorCount) {
				scrollPending = true;
			}
		}
		if (!initialized || restored) {
			listView.setSelectionFromTop(0, 0);
		} else {
			listView.setSelectionFromTop(savedPosition, savedTop);
			restored = true;
		}
	}

	/**
	 * The whole id array goes to the player as "next", with the start index as "current". position
	 * must be a valid index into ids.
	 */
	final void playVideos(long[] ids, int position) {
		// Check if we are currently playing music
		IPlaybackService lservice = MusicUtils.service;
		if(lservice != null) {
			try {
				if (lservice.isPlaying()) {
					resumeMusic = true;
					lservice.pause();
				} else {
					resumeMusic = false;
				}
			} catch (Exception ex) {
				resumeMusic = false;
			}
		}
		// Get the video and play it
		Intent intent = new Intent();
		intent.setClass(activity, VideoPlayerActivity.class);
		// The first video is addressed by its MediaStore content URI, without a MIME type.
		Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids[position]);
		intent.setData(uri);
		intent.putExtra("next", ids);
		intent.putExtra("current", position);
		startActivity(intent);
	}

	/**
	 * Static bridge that lets the separate callback classes reach the private handler.
	 */
	static boolean performActionItem(VideoListFragment fragment, int itemId) {
		return fragment.handleActionItem(itemId);
	}

	/**
	 * @return a new VideoListFragment
	 */
	public static VideoListFragment newInstance() {
		// The empty arguments bundle keeps getArguments non-null in onCreate. Its path is then
		// null, so onCreate falls back to the settings.
		VideoListFragment fragment = new VideoListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    private void loadArtSetting() {
        artEnabled = settings.isDisplayTitleVidTag();
    }

	/**
	 * Takes the newest entry pushed by pushScrollState. A null top offset becomes 0. Clearing
	 * restored lets the next restoreScrollPosition apply the entry. An empty stack leaves the
	 * saved values as they were.
	 */
	final void popScrollState() {
		Integer tempPos = (Integer) scrollPositionStack.poll();
		if (tempPos != null) {
			savedPosition = tempPos;
			Integer tempTop = (Integer) scrollTopStack.poll();
			if (tempTop != null) {
				savedTop = tempTop;
			} else {
				savedTop = 0;
			}
			restored = false;
		}
	}
	
    /**
     * Requires adapter and actionMode to be non-null. For example, folders holding 3 and 5 videos
     * plus 2 picked files give a title for 10.
     */
    final void updateSelectionTitle() {
        selectedVideoPositions = adapter.getCheckedVideoPositions();
        selectedFolderPositions = adapter.getCheckedFolderPositions();
        int selectionCount = countSelectedVideos();
        //if the number is known, then update the selection count!
        if(selectionCount != -1) {
            numVideos = selectionCount;
        } else {
            selectionCount = numVideos;
        }
        String title = resources.getQuantityString(R.plurals.Nvideosselected, selectionCount, selectionCount);
        actionMode.setTitle(title);
    }
    
	/**
	 * A search with no hits names the filter text. An unfiltered empty folder gets the general
	 * empty-video text instead.
	 */
	final void updateEmptyView() {
        if (filter != null) {
			String empty_results = activity.getString(R.string.empty_results);
			String formatted = String.format(empty_results, filter);
			String tapToSearch = activity.getString(R.string.empty_check_spelling);
			setEmptyState(iconSource.getFlagIcon(), formatted, iconSource.getEmptyTextColor(),
					tapToSearch, iconSource.getEmptySubtextColor());
		} else {
			String empty_videos = activity.getString(R.string.empty_videos);
			String empty_transfer_music = activity.getString(R.string.empty_transfer_music);
			setEmptyState(iconSource.getFlagIcon(), empty_videos, iconSource.getEmptyTextColor(),
					empty_transfer_music, iconSource.getEmptySubtextColor());
		}
	}

	/**
	 * Always returns false, whatever the state.
	 */
	static boolean clearScrollPending(VideoListFragment fragment) {
		fragment.scrollPending = false;
		return false;
	}

	/**
	 * @return long array containing the selected folder and video IDs
	 */
	private long[] getSelectedVideoIds() {
		// Returns null without a cursor. The cursor is moved to each selected row, so its position
		// changes.
		Cursor cursor = this.cursor;
		if (cursor != null) {
			int fileNameCol = cursor.getColumnIndexOrThrow("_data");
			String[] selectedFolders = new String[selectedFolderPositions.length];
			for (int i = 0; i < selectedFolderPositions.length; i++) {
				cursor.moveToPosition(selectedFolderPositions[i]);
				selectedFolders[i] = cursor.getString(fileNameCol);
			}
			// Folder rows store their path in _data, so the folder contents are resolved from
			// those paths.
			long[] folderVideos = MusicUtils.getVideoIdsForPaths(activity, selectedFolders);
			
			int idIndex = cursor.getColumnIndexOrThrow("VIDEO_ID");
			final int videoCount = selectedVideoPositions.length;
			long[] videoIds = new long[videoCount];
			for (int i = 0; i < videoCount; i++) {
				cursor.moveToPosition(selectedVideoPositions[i]);
				videoIds[i] = cursor.getLong(idIndex);
			}
			// For example, 2 picked videos and a folder yielding 5 ids give a 7-slot array, with
			// videos at 0 and 1 and folder ids at 2 to 6. A null folder result leaves just the
			// picked videos.
			long[] result = new long[videoCount + (folderVideos != null ? folderVideos.length : 0)];
			System.arraycopy(videoIds, 0, result, 0, videoCount);
			if (folderVideos != null) {
				System.arraycopy(folderVideos, 0, result, videoCount, folderVideos.length);
			}
			return result;
		}
		return null;
	}

	/**
	 * @return cursor of id, path and title of the selected videos and folder contents
	 */
	private Cursor getSelectedCursor() {
		// The caller owns the returned cursor and must close it. The order is folder contents
		// first, then picked videos, which is the reverse of getSelectedVideoIds.
		Cursor cursor = this.cursor;
		if (cursor != null) {
			// Map positions to file names
			int fileNameCol = cursor.getColumnIndexOrThrow("_data");
			String[] selectedFolders = new String[selectedFolderPositions.length];
			for (int i = 0; i < selectedFolderPositions.length; i++) {
				cursor.moveToPosition(selectedFolderPositions[i]);
				selectedFolders[i] = cursor.getString(fileNameCol);
			}
			Cursor folderVideos = MusicUtils.queryVideoPaths(activity, selectedFolders);
			
			int idIndex = cursor.getColumnIndexOrThrow("VIDEO_ID");
			int nameIndex = cursor.getColumnIndexOrThrow("FILE_NAME");
			final int videoCount = selectedVideoPositions.length;
			// The columns use MediaStore names so the favorites code reads both halves of the
			// merge with the same indexes.
			MatrixCursor matrixCursor = new MatrixCursor(new String[] { 
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.TITLE });
			for (int i = 0; i < videoCount; i++) {
				int pos = selectedVideoPositions[i];
				cursor.moveToPosition(pos);
				Object[] row = new Object[] {
						cursor.getLong(idIndex),
						cursor.getString(fileNameCol),
						cursor.getString(nameIndex)
				};
				matrixCursor.addRow(row);
			}
			if (folderVideos != null) {
				return new MergeCursor(new Cursor[] { folderVideos, matrixCursor });
			} else {
				return matrixCursor;
			}
		}
		return null;
	}

	/**
	 * @return number of selected videos, or -1 if there is no cursor
	 */
	private int countSelectedVideos() {
		// Folder rows contribute their NUMBER_VIDEOS value and each picked file counts as one,
		// with no deduplication.
		Cursor cursor = this.cursor;
		if (cursor != null) {
    		int count = 0;
    		// Add up the number of videos for each folder
    		int folderCountIndex = cursor.getColumnIndexOrThrow("NUMBER_VIDEOS");
    		for (int pos : selectedFolderPositions) {
    			cursor.moveToPosition(pos);
    			count += cursor.getInt(folderCountIndex);
    		}
    		// Add up the individual files selected
    		return count + selectedVideoPositions.length;
		} else {
			return -1;
		}
	}

	final boolean tryRestoreScroll() {
		// Runs only once and only when content is to be shown, both art drawables have loaded and
		// a cursor exists. Marking scrollRestored before posting makes any later call return
		// false.
		if (!showContent || scrollRestored ||
        		placeholderArt == null || fallbackArt == null || cursor == null) {
			return false;
		}
		scrollRestored = true;
		// post queues the runnable on the list's UI thread rather than running it inside this
		// call.
		listView.post(new RefreshRunnable(this));
		return true;
	}

	static void pushScrollState(VideoListFragment fragment) {
		// Records the first visible row and its pixel offset, newest first. A null offset is
		// pushed when the list has no children, so both stacks stay aligned.
		fragment.scrollPositionStack.addFirst(fragment.listView.getFirstVisiblePosition());
		View topView = fragment.listView.getChildAt(0);
		if (topView != null) {
			fragment.scrollTopStack.addFirst(topView.getTop());
		} else {
			fragment.scrollTopStack.addFirst(null);
		}
	}

	static void clearCachedArt(VideoListFragment fragment) {
		// Only the visible rows' holders lose their cached default background. Recycled rows off
		// screen keep theirs.
		if (fragment.listView != null) {
			int childCount = fragment.listView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				VideoItemHolder holder = (VideoItemHolder) fragment.listView.getChildAt(i).getTag();
				if (holder != null) {
					holder.defaultBackground = null;
				}
			}
		}
	}

	static void resetScrollPosition(VideoListFragment fragment) {
		fragment.restoreScrollPosition(false);
	}

	@Override
	public final void playTracks(int queuePosition, long trackId, long albumId,
			long artistId, String mediaFilter) {
		// mediaFilter is stored but not compared, so a change to the filter alone does not trigger
		// a redraw.
		if (queuePosition == this.queuePosition && trackId == this.nowPlayingTrackId && albumId == this.nowPlayingAlbumId
				&& artistId == this.nowPlayingArtistId) {
			return;
		}
		this.queuePosition = queuePosition;
		this.nowPlayingTrackId = trackId;
		this.nowPlayingAlbumId = albumId;
		this.nowPlayingArtistId = artistId;
        this.mediaFilter = mediaFilter;
		if (listView != null) {
    		// invalidateViews makes each visible row be rebound.
    		listView.invalidateViews();
		}
	}

    public final void onCursorLoaded(Cursor cursor) {
		// A cursor that arrives before the adapter exists is ignored and not stored.
		if(adapter == null) {
			return;
		}
		this.cursor = cursor;
		adapter.swapCursor(cursor);

		if (cursor != null) {
			// getCount is called only for its side effect, and the result is discarded.
			cursor.getCount();
		}
        host.onItem(this, filter);

		// On the first delivery that meets the restore conditions, the restore is posted. On later
		// loads, once it has happened, the scroll is reset directly.
		if (!tryRestoreScroll() && scrollRestored) {
			restoreScrollPosition(true);
		}
		contentLoaded = true;
	}

	@Override
	public final void setFilter(String filter) {
        // An empty string counts as no filter. Setting the same filter again, or clearing it while
        // already cleared, does nothing. A real change updates the empty view and restarts the
        // loader.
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
        updateEmptyView();
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

    @Override
    public final String[] getTitles() {
    	// Shows the working text until a cursor has arrived, then a slash plus the folder name.
    	// The second element is always null.
    	if (cursor == null) {
    		return new String[] { getString(R.string.working_videos), null };
    	}
        return new String[] { "/" + currentFolder.getName(), null };
    }

	@Override
	public final boolean isLoading() {
		// Steps up one folder: if a parent exists, it switches, pops the matching scroll state,
		// reloads and returns true. At a filesystem root it returns false.
		if (currentFolder != null) {
			File parent = currentFolder.getParentFile();
			if (parent != null) {
	            currentFolder = parent;
		        popScrollState();
		        getLoaderManager().restartLoader(0, null, loaderCallbacks);
				return true;
			}
		}
		return false;
	}

    @Override
	public final int getTitleResId() {
		return R.string.filter_videos;
    }
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onDeleteConfirmed() {
		// Removes the previous worker so only one fragment with this tag exists.
		if(deleteWorker != null) {
			FragmentManager manager = activity.getSupportFragmentManager();
			manager.beginTransaction().remove(deleteWorker).commit();
		}

		// The ids are read before the action mode finishes, while the selection arrays still
		// describe the picked rows.
		long ids[] = getSelectedVideoIds();

		deleteWorker = new DeleteItemsFragment();
		Bundle worker_arguments = new Bundle();
		worker_arguments.putString("type", "video");
		worker_arguments.putLongArray("ids", ids);
		deleteWorker.setArguments(worker_arguments);
		deleteWorker.setTargetFragment(this, 0);
		FragmentManager manager = activity.getSupportFragmentManager();
		manager.beginTransaction().add(deleteWorker, "DeleteItemsWorker").commit();

		if(actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public final void onRefresh() {
		// Restarts loader 0 with the same callbacks, so the current folder and filter are queried
		// again.
		getLoaderManager().restartLoader(0, null, loaderCallbacks);
	}

	@Override
	public final void refresh() {
		// Marks the content as showable and tries the one-time restore, which still waits for the
		// art and the cursor.
		showContent = true;
		tryRestoreScroll();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorvirel.playerprp.videoartupdate");
		LocalBroadcastManager.getInstance(activity).registerReceiver(
				artUpdateReceiver, intentFilter);

		// Expect cursor reload
		contentLoaded = false;
		listView = getListView();
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFadingEdgeLength(0);

		listView.setOnScrollListener(scrollListener);

		iconSource = ((HolderSource)activity).getHolder();

		// The null checks mean each task starts once per fragment instance, even when the view is
		// recreated.
		if (artTask == null) {
			artTask = new BitmapPairTask(this, (byte) 0);
			artTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (thumbTask == null) {
			thumbTask = new VideoInFolderCountTask(activity, null, new ValueCallbackAdapter(this));
			thumbTask.execute();
		}

        // A placeholder adapter with no columns is installed, and the list hidden, unless content
        // was already shown and restored.
        if (!showContent || !scrollRestored) {
    		adapter = new VideoListAdapter(this, new String[0], new int[0]);

        	setListShown(false);
        }

		// initLoader reuses data the loader already holds. restartLoader discards it and queries
		// again.
		if (!contentStale) {
    		getLoaderManager().initLoader(0, null, loaderCallbacks);
		} else {
			getLoaderManager().restartLoader(0, null, loaderCallbacks);
		}

		if (savedInstanceState != null) {
			// Reattach the delete worker
			FragmentManager manager = activity.getSupportFragmentManager();
			deleteWorker = (DeleteItemsFragment) manager.findFragmentByTag("DeleteItemsWorker");
			if(deleteWorker != null) {
				deleteWorker.setTargetFragment(this, 0);
			}

			boolean multimode = savedInstanceState.getBoolean("multimode", false);
			// Reopens multi-select mode and rechecks folders and videos from the saved positions
			// and ids, then rebuilds the menu and title.
			if (multimode) {
				actionMode = activity.startSupportActionMode(actionModeCallback);
				adapter.toggleFolders(savedInstanceState.getIntArray("fpos"), savedInstanceState.getLongArray("fids"));
				adapter.toggleVideos(savedInstanceState.getIntArray("spos"), savedInstanceState.getLongArray("sids"));			
				actionMode.invalidate();
				updateSelectionTitle();
			}
		}
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// activity and host are the same context under two casts.
		activity = (AppCompatActivity) context;
        host = (MediaScanListener) context;
        resources = context.getResources();
        settings = PlayerProSettings.forContext(activity, true);
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments for the folder path and the selection
        // details.
        Bundle arguments = getArguments();
		String path;
		if(savedInstanceState != null) {
			path = savedInstanceState.getString("selectedfolder");
	    	videoId = savedInstanceState.getLong("videoid", -1);
	    	selectedVideoPositions = savedInstanceState.getIntArray("selectedvideopos");
	    	selectedFolderPositions = savedInstanceState.getIntArray("selectedfolderpos");
	    	mimeType = savedInstanceState.getString("mimetype");
	    	videoTitle = savedInstanceState.getString("title");
            numVideos = savedInstanceState.getInt("numvideos");
			filter = savedInstanceState.getString("filter");
            showContent = savedInstanceState.getBoolean("showcontent", false);
            contentStale = savedInstanceState.getBoolean("contentStale", false);
		} else {
			path = arguments.getString("selectedfolder");
		}
		// A path from state or arguments must only exist. The fallback path from settings must
		// also be a directory.
		if(path != null && !path.equals("")) {
			currentFolder = new File(path);
			if(!currentFolder.exists()) {
				currentFolder = null;
			}
		}
		initialized = true;
        loadArtSetting();
        displayMode = PlayerProSettings.getInstanceCount();

		if(currentFolder == null) {
			path = settings.getLastSelectedVideoFolder();
			if(path != null) {
				currentFolder = new File(path);
				if(!currentFolder.exists() || !currentFolder.isDirectory()) {
					currentFolder = null;
				}
			}
			if(currentFolder == null) {
    			// The last resort is the video root found by MusicUtils.
    			currentFolder = MusicUtils.findVideoRoot(activity);
			}
		}

		int listItemDimen = resources.getDimensionPixelSize(R.dimen.default_list_dimen);
		thumbWidth = resources.getDimensionPixelSize(R.dimen.video_list_dimen);
		// Integer division, so an odd gap loses one pixel.
		thumbPadding = (listItemDimen - thumbWidth) / 2;
		animTime = resources.getInteger(android.R.integer.config_mediumAnimTime);

	    // Registered on the activity for the fragment's whole life, and unregistered in onDestroy.
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
	    filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
	    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction("com.lorvirel.playerprp.tageditor.actionmediatagmodified");
	    activity.registerReceiver(mediaScanReceiver, filter);

		// This is needed to get options menu working
		setHasOptionsMenu(true);
    }

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		iconSource = ((HolderSource)activity).getHolder();
		// Group 2 items with ids 49 and 9, ordered 202 and 203. onOptionsItemSelected handles
		// both.
		menu.add(2, 49, 202, R.string.play_all)
		.setIcon(iconSource.getPlayIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(2, 9, 203, R.string.shuffle_all)
		.setIcon(iconSource.getShuffleIcon()).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public final void onDestroy() {
    	activity.unregisterReceiver(mediaScanReceiver);

    	if(deleteWorker != null) {
    		// Clears the worker's target so it no longer refers to this destroyed fragment.
    		deleteWorker.setTargetFragment(null, 0);
    	}

    	if(artTask != null) {
    		artTask.cancel(false);
    	}

    	if(thumbTask != null) {
    		thumbTask.cancel(false);
    	}

		if(actionMode != null) {
	        actionMode.finish();
		}

		super.onDestroy();
    }

	@Override
	public final void onDestroyView() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(artUpdateReceiver);
        handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    		case 49:
    		case 9:
    			Cursor cursor = this.cursor;
    			// An empty current list does nothing. Otherwise the videos are queried again,
    			// covering subfolders and the filter.
    			if (cursor == null || cursor.getCount() <= 0) {
    				return false;
    			}
    			final Cursor allVideos = buildFolderCursor(activity, 
    					currentFolder, filter);
    			if (allVideos != null) {
    				int len = allVideos.getCount();
    				long[] list = new long[len];
    				for (int i = 0; i < len; i++) {
    					// A fresh cursor starts before the first row, so the first moveToNext
    					// lands on row 0.
    					allVideos.moveToNext();
    					list[i] = allVideos.getLong(0);
    				}
    				if (item.getItemId() == 9) {
    					// Randomize video positions
    					Random randomizer = new Random();
    					// Fisher–Yates shuffle. With length 3, i=3 swaps a random index in 0..2
    					// into slot 2, then i=2 swaps an index in 0..1 into slot 1.
    					for (int i = len; i > 1; i--) {
    						int index = randomizer.nextInt(i);
    						long t = list[index];
    						list[index] = list[i - 1];
    						list[i - 1] = t;
    					}
    				}
    				playVideos(list, 0);
    			}
    			if (allVideos != null) {
    				// The query cursor is only used here and is closed after the ids are copied.
    				allVideos.close();
    			}
    			return true;
    	}
    	return false;
    }

	@Override
    public final void onPause() {
        /* Save current path */
		if(initialized) {
			if(listView != null) {
		        savedPosition = listView.getFirstVisiblePosition();
		        View topView = listView.getChildAt(0);
		        savedTop = (topView == null) ? 0 : topView.getTop();
			}
	    	settings.setLastSelectedVideoFolder(currentFolder.getPath());
		}
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
		// Resume the music paused for video playback
		IPlaybackService lservice = MusicUtils.service;
		// Restarts music paused by a play action. The flag is cleared even if the call fails, so a
		// retry is never attempted.
		if(lservice != null && resumeMusic) {
			try {
				lservice.play();
				resumeMusic = false;
			} catch (Exception ex) {
				resumeMusic = false;
			}
		}
        int instanceCount = PlayerProSettings.getInstanceCount();
        // Reloads the art setting only when the instance count has changed since it was last read.
        if (displayMode != instanceCount) {
            displayMode = instanceCount;
            loadArtSetting();
        }
    }

	@Override
	public final void onSaveInstanceState(Bundle outState) {
        // Each key here is read back in onCreate or onActivityCreated. Checked rows are saved both
        // as positions and as ids.
        outState.putString("selectedfolder", currentFolder.getPath());
    	outState.putLong("videoid", videoId);
        outState.putInt("numvideos", numVideos);
    	outState.putString("mimetype", mimeType);
    	outState.putString("title", videoTitle);
    	if(adapter != null) {
	    	outState.putBoolean("multimode", adapter.isCheckMode());
	    	outState.putLongArray("fids", adapter.getCheckedFolderIds());
	    	outState.putIntArray("fpos", adapter.getCheckedFolderPositions());
	    	outState.putLongArray("sids", adapter.getCheckedVideoIds());
	    	outState.putIntArray("spos", adapter.getCheckedVideoPositions());
	    	outState.putIntArray("selectedvideopos", selectedVideoPositions);
	    	outState.putIntArray("selectedfolderpos", selectedFolderPositions);
    	}
		outState.putString("filter", filter);
        outState.putBoolean("showcontent", showContent);
        outState.putBoolean("contentStale", contentStale);
        super.onSaveInstanceState(outState);
	}
}
