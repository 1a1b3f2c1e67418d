package com.lorvirel.playerprp;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.ArtworkMemoryCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.dialogs.LyricsSearchDialog;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.playlist.SmartPlaylist;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.track.DisplayLyricsActivity;
import com.lorvirel.playerprp.track.LyricsLoader;
import com.lorvirel.playerprp.soundpack.DspPackLoader;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the binding to the playback service and the calls made
 * through it, the media store queries and loaders, the track id lists built from them, playlist
 * edits, sort menus and display formats.
 */
public final class MusicUtils {

	/**
	 * The bound playback service. ServiceConnectionWrapper sets it on connect and clears it on
	 * disconnect, so it is null whenever no screen is bound.
	 */
	public static IPlaybackService service;

	/** Named by string: the service class is resolved from the manifest when the intent runs. */
	private static final String SERVICE_CLASS = "com.lorvirel.playerprp.MediaPlaybackService";

	private static final String QUIT_ACTION = "com.lorvirel.playerprp.quit";

	/** One connection per bound context, so unbindFromService finds the one it made. */
	private static final HashMap<Context, ServiceConnectionWrapper> connections =
			new HashMap<Context, ServiceConnectionWrapper>();

	private static final long[] EMPTY_LIST = new long[0];

	/** Most ids put in one selection: SQLite takes at most 999 parameters a statement. */
	private static final int MAX_IDS = 500;

	private static final StringBuilder formatBuilder = new StringBuilder();
	private static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	private static final Object[] timeArgs = new Object[5];

	private static final String[] TRACK_COLUMNS = {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.COMPOSER
	};

	private MusicUtils() {
	}

	// Binding to the playback service

	/**
	 * Starts the playback service and binds to it. The returned token is handed back to
	 * unbindFromService; null means the bind failed.
	 */
	public static ContextHolder bindToService(Activity context, ServiceConnection callback) {
		// A tab inside a parent activity binds through the parent, which outlives the tab.
		Activity realActivity = context.getParent();
		if (realActivity == null) {
			realActivity = context;
		}
		ContextWrapper wrapper = new ContextWrapper(realActivity);
		wrapper.startService(new Intent().setClassName(wrapper, SERVICE_CLASS));
		ServiceConnectionWrapper connection = new ServiceConnectionWrapper(callback);
		if (wrapper.bindService(new Intent().setClassName(wrapper, SERVICE_CLASS), connection, 0)) {
			connections.put(wrapper, connection);
			return new ContextHolder(wrapper);
		}
		Log.e("MusicUtils", "Failed to bind to service");
		return null;
	}

	/**
	 * Releases a binding made by bindToService. A null token, from a failed bind, is ignored.
	 */
	public static void unbindFromService(ContextHolder token) {
		if (token == null) {
			return;
		}
		ContextWrapper wrapper = token.wrapped;
		ServiceConnectionWrapper connection = connections.remove(wrapper);
		if (connection == null) {
			Log.e("MusicUtils", "Trying to unbind for unknown Context");
			return;
		}
		wrapper.unbindService(connection);
		if (connections.isEmpty()) {
			// No screen is bound any more; the service stops itself once idle.
			service = null;
		}
	}

	/**
	 * Drops the album art kept in memory when a screen binds to the service anew, since the ids may
	 * then name other files.
	 */
	public static void initAlbumArtCache() {
		ArtworkMemoryCache.clearBitmaps();
	}

	/**
	 * Stops playback and the service. The other screens close on the quit broadcast; the caller
	 * closes itself.
	 */
	public static void quitService(Activity activity) {
		activity.sendBroadcast(new Intent(QUIT_ACTION).setPackage(activity.getPackageName()));
		stopPlayback();
		activity.stopService(new Intent().setClassName(activity, SERVICE_CLASS));
	}

	/**
	 * Quits as quitService does, then ends the process, so the next start loads the sound pack
	 * libraries anew.
	 */
	public static void quitAndKill(Activity activity) {
		quitService(activity);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** The screen reads its settings when it is built, so it is built again. */
	public static void reloadSettings(Activity activity) {
		activity.recreate();
	}

	// Playback state, read through the service

	public static void stopPlayback() {
		if (service != null) {
			try {
				service.stop();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to stop: ", e);
			}
		}
	}

	public static void clearQueue() {
		if (service != null) {
			try {
				// removeTracks(first, last) removes that range from the queue and returns how many
				// went.
				service.removeTracks(0, Integer.MAX_VALUE);
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to clear the queue: ", e);
			}
		}
	}

	/** 0 off, 1 shuffle, 2 party shuffle. */
	public static void setShuffleMode(int mode) {
		if (service != null) {
			try {
				service.setShuffleMode(mode);
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to set the shuffle mode: ", e);
			}
		}
	}

	/** Switches party shuffle on, or off when it is on. */
	public static void toggleShuffle() {
		if (service != null) {
			try {
				service.setShuffleMode(service.getShuffleMode() == 2 ? 0 : 2);
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to toggle party shuffle: ", e);
			}
		}
	}

	public static int getShuffleMode() {
		if (service != null) {
			try {
				return service.getShuffleMode();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the shuffle mode: ", e);
			}
		}
		return 0;
	}

	/** The queue's track ids, empty while no service is bound. */
	public static long[] getQueue() {
		if (service != null) {
			try {
				return service.getQueue();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the queue: ", e);
			}
		}
		return EMPTY_LIST;
	}

	/** The playing track's id, -1 when none. */
	public static long getCurrentTrackId() {
		if (service != null) {
			try {
				return service.getAudioId();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the track id: ", e);
			}
		}
		return -1;
	}

	/** Index of the playing track in the queue, -1 when none. */
	public static int getQueuePosition() {
		if (service != null) {
			try {
				return service.getQueuePosition();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the queue position: ", e);
			}
		}
		return -1;
	}

	public static long getCurrentAlbumId() {
		if (service != null) {
			try {
				return service.getAlbumId();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the album id: ", e);
			}
		}
		return -1;
	}

	public static long getCurrentArtistId() {
		if (service != null) {
			try {
				return service.getArtistId();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the artist id: ", e);
			}
		}
		return -1;
	}

	public static String getAlbumName() {
		if (service != null) {
			try {
				return service.getAlbumName();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the album name: ", e);
			}
		}
		return null;
	}

	public static String getArtistName() {
		if (service != null) {
			try {
				return service.getArtistName();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the artist name: ", e);
			}
		}
		return null;
	}

	public static String getTrackName() {
		if (service != null) {
			try {
				return service.getTrackName();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the track name: ", e);
			}
		}
		return null;
	}

	public static String getCurrentPath() {
		if (service != null) {
			try {
				return service.getPath();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the path: ", e);
			}
		}
		return null;
	}

	public static int getAudioSessionId() {
		if (service != null) {
			try {
				return service.getAudioSessionId();
			} catch (RemoteException e) {
				Log.e("MusicUtils", "Failed to read the audio session: ", e);
			}
		}
		return 0;
	}

	/**
	 * Whether effects go through the system's own effects panel, which the user chooses in the
	 * sound settings. Otherwise the built-in equalizer is used.
	 */
	public static boolean hasSystemEqualizer(Context context) {
		return PlayerProSettings.forContext(context).isUseSystemSoundEffects();
	}

	/** Whether the sound pack is installed and in use, so effects go through it. */
	public static boolean isDspPackReady(Context context) {
		return DspPackLoader.isPackReady(context, PlayerProSettings.forContext(context));
	}

	// Playing and queueing

	/**
	 * Plays the list from position (the first track for -1). When the list is the queue already
	 * playing at that position, playback just resumes.
	 */
	public static void playAll(Context context, long[] list, int position) {
		playAll(context, list, position, false);
	}

	public static void playAll(Context context, Cursor cursor, int position) {
		long[] list = getIdsFromCursor(cursor);
		// position is the cursor's row: the rows the list leaves out before it (no track, such as
		// a folder's ".." and subfolders) don't count.
		int index = position;
		if (cursor != null && list.length < cursor.getCount()) {
			int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
			if (column < 0) {
				column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
			}
			for (int i = 0; i < position && cursor.moveToPosition(i); i++) {
				if (cursor.getLong(column) < 0) {
					index--;
				}
			}
		}
		playAll(context, list, index, false);
	}

	/** Plays the list in shuffle mode, from a random track. */
	public static void shuffleAll(Context context, long[] list) {
		playAll(context, list, -1, true);
	}

	public static void shuffleAll(Context context, Cursor cursor) {
		playAll(context, getIdsFromCursor(cursor), -1, true);
	}

	/** Plays the tracks of a media store playlist in their playlist order. */
	public static void playPlaylist(Context context, long playlistId) {
		playAll(context, getSongListForPlaylist(context, playlistId, null), 0, false);
	}

	private static void playAll(Context context, long[] list, int position, boolean forceShuffle) {
		if (list == null || list.length == 0) {
			Toast.makeText(context, context.getString(R.string.emptyplaylist), Toast.LENGTH_SHORT).show();
			return;
		}
		if (service == null) {
			Log.e("MusicUtils", "Playback service not bound");
			return;
		}
		try {
			if (forceShuffle) {
				service.setShuffleMode(1);
			}
			long currentId = service.getAudioId();
			int currentPosition = service.getQueuePosition();
			if (position != -1 && position < list.length && currentPosition == position
					&& currentId == list[position] && Arrays.equals(list, service.getQueue())) {
				service.play();
				return;
			}
			service.open(list, forceShuffle ? -1 : Math.max(position, 0));
			service.play();
		} catch (RemoteException e) {
			Log.e("MusicUtils", "Failed to play: ", e);
		}
	}

	/**
	 * Adds the tracks to the queue: action 1 right after the playing track, 2 at the end.
	 */
	public static void enqueue(Context context, long[] list, int action) {
		if (service == null || list == null || list.length == 0) {
			return;
		}
		try {
			service.enqueue(list, action);
			String message = context.getResources().getQuantityString(
					R.plurals.NNNtrackstoqueue, list.length, Integer.valueOf(list.length));
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (RemoteException e) {
			Log.e("MusicUtils", "Failed to enqueue: ", e);
		}
	}

	// Track id lists

	/**
	 * Music tracks of the albums, optionally only those of a genre or artist, and only below the
	 * music folder when one is given. Ordered by album, then track number.
	 */
	public static long[] getTrackIdsForAlbums(Context context, long[] albumIds, String genreId,
			String artistId, String musicFolder) {
		if (albumIds == null || albumIds.length == 0) {
			return EMPTY_LIST;
		}
		if (albumIds.length > MAX_IDS) {
			return concat(getTrackIdsForAlbums(context, Arrays.copyOf(albumIds, MAX_IDS), genreId, artistId,
					musicFolder), getTrackIdsForAlbums(context, Arrays.copyOfRange(albumIds, MAX_IDS,
					albumIds.length), genreId, artistId, musicFolder));
		}
		StringBuilder where = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendIdList(where, args, MediaStore.Audio.Media.ALBUM_ID, albumIds);
		if (artistId != null) {
			where.append(" AND ").append(MediaStore.Audio.Media.ARTIST_ID).append("=?");
			args.add(artistId);
		}
		appendFolder(where, args, musicFolder);
		Uri uri = genreId != null
				? MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId))
				: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		return getTrackIds(context, uri, MediaStore.Audio.Media._ID, where, args, "album_key, track");
	}

	public static long[] getTrackIdsForAlbum(Context context, long albumId, String genreId,
			String artistId, String musicFolder) {
		return getTrackIdsForAlbums(context, new long[] {albumId}, genreId, artistId, musicFolder);
	}

	/** Music tracks of the artists below the music folder, by album and track number. */
	public static long[] getTrackIdsForArtists(Context context, long[] artistIds, String musicFolder) {
		return getTrackIdsForArtists(context, artistIds, -1, musicFolder);
	}

	/** As above, limited to a genre unless genreId is -1. */
	public static long[] getTrackIdsForArtists(Context context, long[] artistIds, long genreId,
			String musicFolder) {
		if (artistIds == null || artistIds.length == 0) {
			return EMPTY_LIST;
		}
		if (artistIds.length > MAX_IDS) {
			return concat(getTrackIdsForArtists(context, Arrays.copyOf(artistIds, MAX_IDS), genreId,
					musicFolder), getTrackIdsForArtists(context, Arrays.copyOfRange(artistIds, MAX_IDS,
					artistIds.length), genreId, musicFolder));
		}
		StringBuilder where = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendIdList(where, args, MediaStore.Audio.Media.ARTIST_ID, artistIds);
		appendFolder(where, args, musicFolder);
		Uri uri = genreId != -1
				? MediaStore.Audio.Genres.Members.getContentUri("external", genreId)
				: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		return getTrackIds(context, uri, MediaStore.Audio.Media._ID, where, args,
				"artist_key, album_key, track");
	}

	public static long[] getTrackIdsForArtist(Context context, long artistId, String musicFolder) {
		return getTrackIdsForArtists(context, new long[] {artistId}, -1, musicFolder);
	}

	public static long[] getTrackIdsForArtistInGenre(Context context, long artistId, long genreId,
			String musicFolder) {
		return getTrackIdsForArtists(context, new long[] {artistId}, genreId, musicFolder);
	}

	/**
	 * Music tracks of the composers below the music folder. An unknown composer (null or empty
	 * name) stands for the tracks without one.
	 */
	public static long[] getTrackIdsForComposers(Context context, String[] composers,
			String musicFolder) {
		if (composers == null || composers.length == 0) {
			return EMPTY_LIST;
		}
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder where = selectComposers(composers, musicFolder, args);
		return getTrackIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID, where, args, "composer, album_key, track");
	}

	private static StringBuilder selectComposers(String[] composers, String musicFolder,
			List<String> args) {
		StringBuilder where = new StringBuilder("is_music=1 AND (");
		for (int i = 0; i < composers.length; i++) {
			if (i > 0) {
				where.append(" OR ");
			}
			if (isUnknown(composers[i])) {
				where.append("composer IS NULL OR composer=''");
			} else {
				where.append("composer=?");
				args.add(composers[i]);
			}
		}
		where.append(')');
		appendFolder(where, args, musicFolder);
		return where;
	}

	public static long[] getTrackIdsForComposer(Context context, String composer, String musicFolder) {
		return getTrackIdsForComposers(context, new String[] {composer}, musicFolder);
	}

	/** Music tracks of the genres below the music folder, genre after genre. */
	public static long[] getTrackIdsForGenres(Context context, long[] genreIds, String musicFolder) {
		if (genreIds == null || genreIds.length == 0) {
			return EMPTY_LIST;
		}
		ArrayList<long[]> lists = new ArrayList<long[]>();
		int total = 0;
		for (long genreId : genreIds) {
			StringBuilder where = new StringBuilder("is_music=1");
			ArrayList<String> args = new ArrayList<String>();
			appendFolder(where, args, musicFolder);
			long[] ids = getTrackIds(context,
					MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
					MediaStore.Audio.Media._ID, where, args, "artist_key, album_key, track");
			lists.add(ids);
			total += ids.length;
		}
		return concat(lists, total);
	}

	public static long[] getTrackIdsForGenre(Context context, long genreId, String musicFolder) {
		return getTrackIdsForGenres(context, new long[] {genreId}, musicFolder);
	}

	/** Number of music tracks of a genre below the music folder. */
	public static int getGenreTrackCount(Context context, long genreId, String musicFolder) {
		return getTrackIdsForGenre(context, genreId, musicFolder).length;
	}

	/** Tracks of a media store playlist that lie below the music folder, in playlist order. */
	public static long[] getTrackIdsForPlaylist(Context context, long playlistId, String musicFolder) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		appendFolder(where, args, musicFolder);
		return getTrackIds(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				MediaStore.Audio.Playlists.Members.AUDIO_ID, where, args, "play_order");
	}

	/** All tracks of a media store playlist, in the given order or else the playlist's own. */
	public static long[] getSongListForPlaylist(Context context, long playlistId, String sortOrder) {
		return getTrackIds(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				MediaStore.Audio.Playlists.Members.AUDIO_ID, new StringBuilder(), new ArrayList<String>(),
				sortOrder != null ? sortOrder : "play_order");
	}

	/** Tracks of the media store playlist of that name; null when there is none. */
	public static long[] getSongListForPlaylistName(Context context, String name) {
		long playlistId = getPlaylistIdByName(context, name);
		return playlistId < 0 ? null : getSongListForPlaylist(context, playlistId, null);
	}

	/** All music tracks below the folder, or all of them when it is null, by path. */
	public static long[] getTrackIdsForFolder(Context context, String folder) {
		StringBuilder where = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendFolder(where, args, folder);
		return getTrackIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID, where, args, MediaStore.Audio.Media.DATA);
	}

	/** Music tracks below each of the folders, folder after folder. */
	public static long[] getMediaIdsForPaths(Context context, String[] paths) {
		return getIdsForPaths(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "is_music=1", paths);
	}

	/** Videos below each of the folders, folder after folder. */
	public static long[] getVideoIdsForPaths(Context context, String[] paths) {
		return getIdsForPaths(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, paths);
	}

	/** Id, path and title of the videos below any of the folders, by path. */
	public static Cursor queryVideoPaths(Context context, String[] paths) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (String path : paths) {
			where.append(where.length() == 0 ? "" : " OR ").append("_data LIKE ? ESCAPE '\\'");
			args.add(escapeLike(path) + "/%");
		}
		return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.TITLE},
				where.length() == 0 ? "0" : where.toString(), args.toArray(new String[args.size()]),
				MediaStore.Video.Media.DATA);
	}

	/**
	 * The ids in the cursor's _id column, or its audio_id column for playlist members. Rows with a
	 * negative id, such as the header rows of a HeaderCursor, are no tracks and are left out.
	 */
	public static long[] getIdsFromCursor(Cursor cursor) {
		if (cursor == null) {
			return EMPTY_LIST;
		}
		int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
		if (column < 0) {
			column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		}
		long[] list = new long[cursor.getCount()];
		int count = 0;
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			long id = cursor.getLong(column);
			if (id >= 0) {
				list[count++] = id;
			}
		}
		return count == list.length ? list : Arrays.copyOf(list, count);
	}

	private static long[] getIdsForPaths(Context context, Uri uri, String base, String[] paths) {
		if (paths == null) {
			return EMPTY_LIST;
		}
		ArrayList<long[]> lists = new ArrayList<long[]>();
		int total = 0;
		for (String path : paths) {
			StringBuilder where = new StringBuilder(base != null ? base : "");
			ArrayList<String> args = new ArrayList<String>();
			appendFolder(where, args, path);
			long[] ids = getTrackIds(context, uri, MediaStore.MediaColumns._ID, where, args,
					MediaStore.MediaColumns.DATA);
			lists.add(ids);
			total += ids.length;
		}
		return concat(lists, total);
	}

	private static long[] getTrackIds(Context context, Uri uri, String idColumn, StringBuilder where,
			List<String> args, String sortOrder) {
		Cursor cursor = query(context, uri, new String[] {idColumn},
				where.length() == 0 ? null : where.toString(),
				args.isEmpty() ? null : args.toArray(new String[args.size()]), sortOrder);
		if (cursor == null) {
			return EMPTY_LIST;
		}
		long[] list = getIdsFromCursor(cursor);
		cursor.close();
		return list;
	}

	private static long[] concat(long[] first, long[] second) {
		long[] all = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	private static long[] concat(List<long[]> lists, int total) {
		long[] all = new long[total];
		int offset = 0;
		for (long[] ids : lists) {
			System.arraycopy(ids, 0, all, offset, ids.length);
			offset += ids.length;
		}
		return all;
	}

	// Selections

	/** Appends "column IN (?,?,..)" for the ids, as parameters. */
	static void appendIdList(StringBuilder where, List<String> args, String column, long[] ids) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(column).append(" IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args.add(String.valueOf(ids[i]));
		}
		where.append(')');
	}

	/** The text with LIKE's wildcards and its escape character escaped, for a LIKE ? ESCAPE '\'. */
	public static String escapeLike(String text) {
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/** Limits a selection to files below the folder; a null folder adds nothing. */
	static void appendFolder(StringBuilder where, List<String> args, String folder) {
		if (folder == null) {
			return;
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append("_data LIKE ? ESCAPE '\\'");
		args.add(escapeLike(folder) + "/%");
	}

	/**
	 * Every word of the filter must occur in the key columns, which are joined so that a word may
	 * match any of them. The words are turned into keys the way the key columns are stored.
	 */
	static void appendFilter(StringBuilder where, List<String> args, String keyColumns, String filter) {
		if (filter == null) {
			return;
		}
		for (String word : filter.split(" ")) {
			if (word.isEmpty()) {
				continue;
			}
			String key = MediaStore.Audio.keyFor(word);
			// Backslashes first, so the escapes added for % and _ are not doubled.
			key = escapeLike(key);
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(keyColumns).append(" LIKE ? ESCAPE '\\'");
			args.add('%' + key + '%');
		}
	}

	/**
	 * ORDER BY for a sort setting ("sorting_title" and so on) of a list whose own name is kept in
	 * titleKey. A reversed sort reverses every column. Unknown settings sort by name.
	 */
	static String getSortOrder(String sortSetting, boolean reversed, String titleKey) {
		String[] columns;
		boolean tracks = "title_key".equals(titleKey);
		if ("sorting_artist".equals(sortSetting)) {
			columns = tracks ? new String[] {"artist_key", "album_key", "track"}
					: new String[] {"artist_key", titleKey};
		} else if ("sorting_album".equals(sortSetting)) {
			columns = new String[] {"album_key", "track"};
		} else if ("sorting_year".equals(sortSetting)) {
			columns = new String[] {"album_key".equals(titleKey) ? "maxyear" : "year", titleKey};
		} else if ("sorting_duration".equals(sortSetting)) {
			columns = new String[] {"duration"};
		} else if ("sorting_tracknum".equals(sortSetting)) {
			columns = new String[] {"track", titleKey};
		} else if ("sorting_dateadded".equals(sortSetting)) {
			columns = new String[] {"date_added"};
		} else if ("sorting_filename".equals(sortSetting)) {
			columns = new String[] {"_data"};
		} else if ("sorting_numsongs".equals(sortSetting)) {
			columns = new String[] {"album_key".equals(titleKey) ? "numsongs" : "number_of_tracks", titleKey};
		} else if ("sorting_numalbums".equals(sortSetting)) {
			columns = new String[] {"number_of_albums", titleKey};
		} else {
			columns = new String[] {titleKey};
		}
		StringBuilder order = new StringBuilder();
		for (String column : columns) {
			if (order.length() > 0) {
				order.append(", ");
			}
			order.append(column);
			if (reversed) {
				order.append(" DESC");
			}
		}
		return order.toString();
	}

	/**
	 * The song order the browser is set to for the tracks of an artist, album, genre, folder or
	 * playlist (the ones given), or of a favorite by its kind.
	 */
	public static String getTrackSortOrder(PlayerProSettings settings, String artistId, String albumId,
			String genreId, String folder, String playlistName, FavoriteItem favorite) {
		int type = favorite == null ? 0 : favorite.getType();
		boolean isArtist = artistId != null || type == FavoriteItem.TYPE_ARTIST;
		boolean isAlbum = albumId != null || type == FavoriteItem.TYPE_ALBUM;
		boolean isGenre = genreId != null || type == FavoriteItem.TYPE_GENRE;
		boolean isFolder = folder != null || type == FavoriteItem.TYPE_FOLDER;
		boolean isPlaylist = playlistName != null || type == FavoriteItem.TYPE_PLAYLIST;
		return getSortOrder(settings.getSortingSongs(isArtist, isAlbum, isGenre, isFolder, isPlaylist),
				settings.isSortingSongsReversed(isArtist, isAlbum, isGenre, isFolder, isPlaylist), "title_key");
	}

	// Media store queries and loaders

	/** A content resolver query that logs failures and gives null instead of throwing. */
	public static Cursor query(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				return null;
			}
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (UnsupportedOperationException e) {
			Log.e("MusicUtils", "Query failed: " + uri, e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.e("MusicUtils", "Query failed: " + uri, e);
			return null;
		} catch (SecurityException e) {
			Log.e("MusicUtils", "Query failed: " + uri, e);
			return null;
		}
	}

	/**
	 * Albums with music, of one artist or genre when given, below the music folder, whose album or
	 * artist contains every word of the filter. Sorted as the album browser is set to.
	 */
	public static QueryParams buildAlbumQuery(PlayerProSettings settings, String artistId,
			String genreId, String musicFolder, String filter) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		if (artistId != null || genreId != null || musicFolder != null) {
			StringBuilder tracks = new StringBuilder("is_music=1");
			if (artistId != null) {
				tracks.append(" AND artist_id=?");
				args.add(artistId);
			}
			if (genreId != null) {
				tracks.append(" AND _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id=?)");
				args.add(genreId);
			}
			appendFolder(tracks, args, musicFolder);
			where.append("_id IN (SELECT album_id FROM audio_meta WHERE ").append(tracks).append(')');
		}
		appendFilter(where, args, "artist_key||album_key", filter);
		String sortOrder = getSortOrder(settings.getSortingAlbums(artistId != null, genreId != null),
				settings.isSortingAlbumsReversed(artistId != null, genreId != null), "album_key");
		return new QueryParams(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
						MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
						MediaStore.Audio.Albums.FIRST_YEAR, MediaStore.Audio.Albums.LAST_YEAR},
				where.length() == 0 ? null : where.toString(),
				args.isEmpty() ? null : args.toArray(new String[args.size()]), sortOrder);
	}

	/**
	 * Named genres that hold music below the music folder, whose name contains every word of the
	 * filter, by name.
	 */
	public static QueryParams buildGenreQuery(String musicFolder, String filter) {
		StringBuilder tracks = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendFolder(tracks, args, musicFolder);
		StringBuilder where = new StringBuilder("name != '' AND _id IN (SELECT DISTINCT genre_id"
				+ " FROM audio_genres_map WHERE audio_id IN (SELECT _id FROM audio_meta WHERE ");
		where.append(tracks).append("))");
		if (filter != null) {
			for (String word : filter.split(" ")) {
				if (!word.isEmpty()) {
					where.append(" AND name LIKE ?");
					args.add('%' + word + '%');
				}
			}
		}
		return new QueryParams(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
				where.toString(), args.isEmpty() ? null : args.toArray(new String[args.size()]),
				MediaStore.Audio.Genres.NAME);
	}

	/**
	 * Artists with music, of one genre when given, below the music folder, whose name contains
	 * every word of the filter. Sorted as the artist browser is set to.
	 */
	public static Cursor queryArtists(Context context, PlayerProSettings settings, String genreId,
			String filter, String musicFolder) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		if (genreId != null || musicFolder != null) {
			StringBuilder tracks = new StringBuilder("is_music=1");
			if (genreId != null) {
				tracks.append(" AND _id IN (SELECT audio_id FROM audio_genres_map WHERE genre_id=?)");
				args.add(genreId);
			}
			appendFolder(tracks, args, musicFolder);
			where.append("_id IN (SELECT artist_id FROM audio_meta WHERE ").append(tracks).append(')');
		}
		appendFilter(where, args, "artist_key", filter);
		String sortOrder = getSortOrder(settings.getSortingArtists(genreId != null),
				settings.isSortingArtistsReversed(genreId != null), "artist_key");
		return query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
						MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
						MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
				where.length() == 0 ? null : where.toString(),
				args.isEmpty() ? null : args.toArray(new String[args.size()]), sortOrder);
	}

	/**
	 * One row per composer of the music below the music folder: the lowest track id as _id, the
	 * composer (null for the tracks without one), NUMBER_ALBUMS and NUMBER_TRACKS. Only composers
	 * whose name holds every word of the filter are kept. Sorted as the composer browser is set to.
	 */
	public static Cursor queryComposers(Context context, PlayerProSettings settings, String filter,
			String musicFolder) {
		StringBuilder where = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendFolder(where, args, musicFolder);
		if (filter != null) {
			for (String word : filter.split(" ")) {
				if (!word.isEmpty()) {
					where.append(" AND composer LIKE ?");
					args.add('%' + word + '%');
				}
			}
		}
		Cursor tracks = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.COMPOSER,
						MediaStore.Audio.Media.ALBUM_ID},
				where.toString(), args.toArray(new String[args.size()]), MediaStore.Audio.Media._ID);
		if (tracks == null) {
			return null;
		}
		LinkedHashMap<String, ComposerRow> rows = new LinkedHashMap<String, ComposerRow>();
		while (tracks.moveToNext()) {
			String composer = tracks.getString(1);
			String key = isUnknown(composer) ? null : composer;
			ComposerRow row = rows.get(key);
			if (row == null) {
				row = new ComposerRow(tracks.getLong(0), key);
				rows.put(key, row);
			}
			row.albums.add(Long.valueOf(tracks.getLong(2)));
			row.tracks++;
		}
		tracks.close();
		ArrayList<ComposerRow> list = new ArrayList<ComposerRow>(rows.values());
		final boolean bySongs = "sorting_numsongs".equals(settings.getSortingComposers());
		final Collator collator = Collator.getInstance();
		java.util.Collections.sort(list, new Comparator<ComposerRow>() {
			@Override
			public int compare(ComposerRow a, ComposerRow b) {
				if (bySongs && a.tracks != b.tracks) {
					return a.tracks < b.tracks ? -1 : 1;
				}
				// The unknown composer comes first, as "<unknown>" does in the other lists.
				if (a.composer == null || b.composer == null) {
					return a.composer == b.composer ? 0 : a.composer == null ? -1 : 1;
				}
				return collator.compare(a.composer, b.composer);
			}
		});
		if (settings.isSortingComposersReversed()) {
			java.util.Collections.reverse(list);
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "composer", "NUMBER_ALBUMS",
				"NUMBER_TRACKS"}, list.size());
		for (ComposerRow row : list) {
			cursor.addRow(new Object[] {Long.valueOf(row.id), row.composer,
					Integer.valueOf(row.albums.size()), Integer.valueOf(row.tracks)});
		}
		return cursor;
	}

	private static final class ComposerRow {
		final long id;
		final String composer;
		final HashSet<Long> albums = new HashSet<Long>();
		int tracks;

		ComposerRow(long id, String composer) {
			this.id = id;
			this.composer = composer;
		}
	}

	/** The composer's row for a header: composer, NUMBER_ALBUMS and NUMBER_TRACKS. */
	public static Cursor queryComposerSummary(Context context, String composer, String musicFolder) {
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder where = selectComposers(new String[] {composer}, musicFolder, args);
		long[] ids = getTrackIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID, where, args, null);
		int albums = countDistinct(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media.ALBUM_ID, where, args);
		MatrixCursor cursor = new MatrixCursor(new String[] {"composer", "NUMBER_ALBUMS", "NUMBER_TRACKS"}, 1);
		cursor.addRow(new Object[] {composer, Integer.valueOf(albums), Integer.valueOf(ids.length)});
		return cursor;
	}

	/**
	 * The genre's row for a header: _id, name, NUMBER_ARTISTS and NUMBER_ALBUMS, counted over its
	 * music below the music folder. Null when no genre has that name.
	 */
	public static Cursor queryGenreSummary(Context context, String genreName, String musicFolder) {
		Cursor genre = query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Genres._ID}, "name=?", new String[] {genreName}, null);
		if (genre == null) {
			return null;
		}
		long genreId = genre.moveToFirst() ? genre.getLong(0) : -1;
		genre.close();
		if (genreId == -1) {
			return null;
		}
		StringBuilder where = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendFolder(where, args, musicFolder);
		Uri members = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
		int artists = countDistinct(context, members, MediaStore.Audio.Media.ARTIST_ID, where, args);
		int albums = countDistinct(context, members, MediaStore.Audio.Media.ALBUM_ID, where, args);
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "NUMBER_ARTISTS", "NUMBER_ALBUMS"}, 1);
		cursor.addRow(new Object[] {Long.valueOf(genreId), genreName, Integer.valueOf(artists),
				Integer.valueOf(albums)});
		return cursor;
	}

	/**
	 * The playlist's row for a header: _id, name, PLIST_TYPE (the kind of playlist, for display)
	 * and NUMBER_ARTISTS over its tracks below the music folder.
	 */
	public static Cursor queryPlaylistSummary(Context context, String name, long playlistId,
			String musicFolder) {
		int artists = 0;
		if (playlistId >= 0) {
			StringBuilder where = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();
			appendFolder(where, args, musicFolder);
			artists = countDistinct(context,
					MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
					MediaStore.Audio.Media.ARTIST_ID, where, args);
		} else {
			SmartPlaylist playlist = PlaylistStore.getInstance(context).findPlaylist(name, (int) playlistId);
			artists = playlist == null ? 0 : countDistinct(playlist.query(context,
					PlayerProSettings.forContext(context, true), musicFolder, null), MediaStore.Audio.Media.ARTIST_ID);
		}
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "PLIST_TYPE", "NUMBER_ARTISTS"}, 1);
		cursor.addRow(new Object[] {Long.valueOf(playlistId), name,
				context.getString(playlistId >= 0 ? R.string.normal_playlist : R.string.smart_playlist),
				Integer.valueOf(artists)});
		return cursor;
	}

	private static int countDistinct(Context context, Uri uri, String column, StringBuilder where,
			List<String> args) {
		return countDistinct(query(context, uri, new String[] {column},
				where.length() == 0 ? null : where.toString(),
				args.isEmpty() ? null : args.toArray(new String[args.size()]), null), column);
	}

	private static int countDistinct(Cursor cursor, String column) {
		if (cursor == null) {
			return 0;
		}
		HashSet<Long> values = new HashSet<Long>();
		while (cursor.moveToNext()) {
			values.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(column))));
		}
		cursor.close();
		return values.size();
	}

	/**
	 * Playlists whose name holds the filter (all when it is null), _id and name: the smart
	 * playlists of the playlist store (negative ids, -1 to -7 and the user's -20), then the media
	 * store's, each by name, reversed when asked.
	 */
	public static Cursor queryPlaylists(Context context, PlayerProSettings settings, String filter,
			boolean reversed) {
		MatrixCursor smart = new MatrixCursor(new String[] {MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME});
		ArrayList<SmartPlaylist> lists = new ArrayList<SmartPlaylist>();
		for (int type = -1; type >= -7; type--) {
			lists.addAll(Arrays.asList(PlaylistStore.getInstance(context).getPlaylistsOfType(type)));
		}
		// The user's smart playlists, made in the smart playlist editor
		lists.addAll(Arrays.asList(PlaylistStore.getInstance(context).getPlaylistsOfType(-20)));
		for (int i = 0; i < lists.size(); i++) {
			SmartPlaylist spl = lists.get(reversed ? lists.size() - 1 - i : i);
			if (filter == null || spl.getTitle().toLowerCase(Locale.getDefault())
					.contains(filter.toLowerCase(Locale.getDefault()))) {
				smart.addRow(new Object[] {Long.valueOf(spl.getPlaylistId()), spl.getTitle()});
			}
		}
		Cursor stored = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
				filter == null ? null : MediaStore.Audio.Playlists.NAME + " LIKE ?",
				filter == null ? null : new String[] {"%" + filter + "%"},
				MediaStore.Audio.Playlists.NAME + (reversed ? " DESC" : ""));
		return stored == null ? smart : new MergeCursor(new Cursor[] {smart, stored});
	}

	/** Audio ids of a media store playlist in playlist order, in the first column. */
	public static Cursor queryPlaylistMembers(Context context, long playlistId) {
		return query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				new String[] {MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, "play_order");
	}

	/**
	 * Tracks of a media store playlist whose artist or title holds every word of the filter, in
	 * the given order or else the playlist's own.
	 */
	public static Cursor searchPlaylistTracks(Context context, long playlistId, String filter,
			String sortOrder) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		appendFilter(where, args, "artist_key||title_key", filter);
		String[] columns = Arrays.copyOf(TRACK_COLUMNS, TRACK_COLUMNS.length + 1);
		columns[TRACK_COLUMNS.length] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
		return query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
				columns, where.length() == 0 ? null : where.toString(),
				args.isEmpty() ? null : args.toArray(new String[args.size()]),
				sortOrder != null ? sortOrder : "play_order");
	}

	/**
	 * Music tracks of an album, artist, genre, composer or media store playlist (the first one
	 * given), below the music folder and holding every word of the filter in artist or title.
	 * Playlists keep their order; the others sort as the song browser is set to.
	 */
	public static Cursor queryTracks(Context context, PlayerProSettings settings, String albumId,
			String artistId, String genreId, String composer, String playlistId, String filter,
			String musicFolder) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		Uri uri;
		String[] columns = TRACK_COLUMNS;
		String sortOrder;
		if (playlistId != null) {
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));
			columns = Arrays.copyOf(TRACK_COLUMNS, TRACK_COLUMNS.length + 1);
			columns[TRACK_COLUMNS.length] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
			sortOrder = "play_order";
		} else {
			where.append("is_music=1");
			if (albumId != null) {
				where.append(" AND album_id=?");
				args.add(albumId);
			}
			if (artistId != null) {
				where.append(" AND artist_id=?");
				args.add(artistId);
			}
			if (composer != null) {
				where.append(" AND composer=?");
				args.add(composer);
			}
			uri = genreId != null
					? MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genreId))
					: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			boolean isArtist = artistId != null;
			boolean isAlbum = albumId != null;
			boolean isGenre = genreId != null;
			sortOrder = getSortOrder(settings.getSortingSongs(isArtist, isAlbum, isGenre, false, false),
					settings.isSortingSongsReversed(isArtist, isAlbum, isGenre, false, false), "title_key");
		}
		appendFolder(where, args, musicFolder);
		appendFilter(where, args, "artist_key||title_key", filter);
		return query(context, uri, columns, where.length() == 0 ? null : where.toString(),
				args.isEmpty() ? null : args.toArray(new String[args.size()]), sortOrder);
	}

	/**
	 * Music tracks below the folder (subfolders included) holding every word of the filter in
	 * artist or title, in the given order.
	 */
	public static Cursor queryFolderTracks(Context context, File folder, String filter, String sortOrder) {
		StringBuilder where = new StringBuilder("is_music=1");
		ArrayList<String> args = new ArrayList<String>();
		appendFolder(where, args, folder.getAbsolutePath());
		appendFilter(where, args, "artist_key||title_key", filter);
		return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS,
				where.toString(), args.toArray(new String[args.size()]), sortOrder);
	}

	/**
	 * The entries of a folder for the folder browser: "..", unless the folder is the root, then
	 * the subfolders holding music, by name, then the music files of the folder in the given
	 * order. Only music holding every word of the filter counts. Columns: _id, AUDIO_ID (-1 for
	 * folders), FILE_NAME (the title tag instead of the file name when titleTag is set),
	 * FILE_TYPE, NUMBER_TRACKS (music below a folder), _data, album_id, artist and duration.
	 */
	public static Cursor queryFolderContents(Context context, File folder, File rootFolder,
			String filter, String sortOrder, boolean titleTag) {
		String folderPath = folder.getAbsolutePath();
		Cursor tracks = queryFolderTracks(context, folder, filter, sortOrder);
		MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "AUDIO_ID", "FILE_NAME", "FILE_TYPE",
				"NUMBER_TRACKS", MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION});
		boolean atRoot = rootFolder != null
				? folderPath.equals(rootFolder.getAbsolutePath())
				: folder.getParentFile() == null;
		long row = -1;
		if (!atRoot) {
			cursor.addRow(new Object[] {Long.valueOf(row--), Long.valueOf(-1), "..",
					"FOLDER_ITEM_PARENT_FOLDER", Integer.valueOf(0), folder.getParent(),
					Long.valueOf(-1), null, Long.valueOf(0)});
		}
		if (tracks == null) {
			return cursor;
		}
		LinkedHashMap<String, FolderRow> folders = new LinkedHashMap<String, FolderRow>();
		ArrayList<Object[]> files = new ArrayList<Object[]>();
		int idColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		int titleColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		int dataColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
		int albumColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
		int albumIdColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
		int artistColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
		int durationColumn = tracks.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
		while (tracks.moveToNext()) {
			String path = tracks.getString(dataColumn);
			// LIKE ignores case, so a sibling whose name differs only in case may come along.
			if (!path.startsWith(folderPath + "/")) {
				continue;
			}
			String relative = path.substring(folderPath.length() + 1);
			int slash = relative.indexOf('/');
			long albumId = tracks.getLong(albumIdColumn);
			if (slash >= 0) {
				String name = relative.substring(0, slash);
				FolderRow entry = folders.get(name);
				if (entry == null) {
					entry = new FolderRow(name, folderPath + "/" + name, albumId);
					folders.put(name, entry);
				}
				entry.add(albumId, isUnknown(tracks.getString(albumColumn)), relative.indexOf('/', slash + 1) >= 0);
			} else {
				String fileName = titleTag ? tracks.getString(titleColumn) : relative;
				files.add(new Object[] {Long.valueOf(tracks.getLong(idColumn)),
						Long.valueOf(tracks.getLong(idColumn)), fileName, "FOLDER_ITEM_AUDIO_FILE",
						Integer.valueOf(1), path, Long.valueOf(albumId), tracks.getString(artistColumn),
						Long.valueOf(tracks.getLong(durationColumn))});
			}
		}
		tracks.close();
		ArrayList<FolderRow> sorted = new ArrayList<FolderRow>(folders.values());
		final Collator collator = Collator.getInstance();
		java.util.Collections.sort(sorted, new Comparator<FolderRow>() {
			@Override
			public int compare(FolderRow a, FolderRow b) {
				return collator.compare(a.name, b.name);
			}
		});
		for (FolderRow entry : sorted) {
			cursor.addRow(new Object[] {Long.valueOf(row--), Long.valueOf(-1), entry.name, entry.getType(),
					Integer.valueOf(entry.tracks), entry.path, Long.valueOf(entry.albumId), null,
					Long.valueOf(0)});
		}
		for (Object[] file : files) {
			cursor.addRow(file);
		}
		return cursor;
	}

	/** A subfolder of the folder browser, with what its music tells of its kind. */
	private static final class FolderRow {
		final String name;
		final String path;
		final long albumId;
		int tracks;
		boolean severalAlbums;
		boolean unknownAlbum;
		boolean nested;

		FolderRow(String name, String path, long albumId) {
			this.name = name;
			this.path = path;
			this.albumId = albumId;
		}

		void add(long trackAlbumId, boolean trackAlbumUnknown, boolean inSubfolder) {
			tracks++;
			severalAlbums |= trackAlbumId != albumId;
			unknownAlbum |= trackAlbumUnknown;
			nested |= inSubfolder;
		}

		/**
		 * One album makes an album folder (an unknown one when its name is unknown); several
		 * albums make a compilation when all the music sits in the folder itself, else a plain
		 * folder.
		 */
		String getType() {
			if (!severalAlbums) {
				return unknownAlbum ? "FOLDER_ITEM_UNKNOWN_ALBUM" : "FOLDER_ITEM_ALBUM";
			}
			return nested ? "FOLDER_ITEM_FOLDER" : "FOLDER_ITEM_COMPIL";
		}
	}

	/** The deepest folder holding all the music; external storage when there is none. */
	public static File findMusicRoot(Context context) {
		return findRoot(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "is_music=1");
	}

	/** The deepest folder holding all the videos; external storage when there is none. */
	public static File findVideoRoot(Context context) {
		return findRoot(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
	}

	private static File findRoot(Context context, Uri uri, String selection) {
		Cursor cursor = query(context, uri, new String[] {MediaStore.MediaColumns.DATA}, selection, null, null);
		String root = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String parent = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
				root = root == null ? parent : commonFolder(root, parent);
			}
			cursor.close();
		}
		return root == null || root.isEmpty() ? Environment.getExternalStorageDirectory() : new File(root);
	}

	/** The longest folder path both folders lie in, "" when they share none. */
	static String commonFolder(String a, String b) {
		while (!(b + "/").startsWith(a + "/")) {
			int slash = a.lastIndexOf('/');
			if (slash <= 0) {
				return "";
			}
			a = a.substring(0, slash);
		}
		return a;
	}

	/** The media store's search of artists, albums and tracks, as the search screen lists it. */
	public static Cursor searchTracks(Context context, String filter) {
		return query(context, getSearchUri(filter), SEARCH_COLUMNS, null, null, null);
	}

	/** Loads the search list with a header row before the artists, the albums and the tracks. */
	public static Loader createQueryLoader(Context context, String filter) {
		return new WrappedCursorLoader(context, getSearchUri(filter), SEARCH_COLUMNS);
	}

	private static final String[] SEARCH_COLUMNS = {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Artists.ARTIST,
			MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Media.TITLE, "data1", "data2"
	};

	private static Uri getSearchUri(String filter) {
		return Uri.parse("content://media/external/audio/search/fancy/"
				+ Uri.encode(filter != null ? filter : ""));
	}

	public static Loader createArtistLoader(Context context, PlayerProSettings settings, String genreId,
			String filter, String musicFolder) {
		return new SettingsCursorLoader(context, settings, genreId, filter, musicFolder);
	}

	public static Loader createComposerLoader(Context context, PlayerProSettings settings, String filter,
			String musicFolder) {
		return new SettingsSongLoader(context, settings, filter, musicFolder);
	}

	/** Loads the header row of queryComposerSummary. */
	public static Loader createComposerSummaryLoader(Context context, String composer, String musicFolder) {
		return new FilterCursorLoader(context, composer, musicFolder);
	}

	/** Loads the header row of queryGenreSummary. */
	public static Loader createGenreSummaryLoader(Context context, String genreName, String musicFolder) {
		return new StringCursorLoader(context, genreName, musicFolder);
	}

	/** Loads the header row of queryPlaylistSummary. */
	public static Loader createPlaylistSummaryLoader(Context context, String name, long playlistId,
			String musicFolder) {
		return new IdCursorLoader(context, playlistId, name, musicFolder);
	}

	// Playlists

	/** Id of the media store playlist of that name, -1 when there is none. */
	public static long getPlaylistIdByName(Context context, String name) {
		long id = -1;
		if (name == null) {
			return id;
		}
		Cursor cursor = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Playlists._ID}, "name=?", new String[] {name}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}

	/** Adds the tracks at the end of the playlist and tells how many went in. */
	public static void addToPlaylist(Context context, long[] ids, String name, long playlistId) {
		appendTracksToPlaylist(context, ids, name, playlistId, true, true);
	}

	public static void addToPlaylist(Context context, long[] ids, long playlistId) {
		String name = null;
		Cursor cursor = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Playlists.NAME}, "_id=?",
				new String[] {String.valueOf(playlistId)}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		appendTracksToPlaylist(context, ids, name, playlistId, true, true);
	}

	/**
	 * Adds the tracks at the end of the playlist, in their order. With notify the playlist list is
	 * told that the playlist changed; with showToast the user is told how many tracks went in.
	 */
	public static void appendTracksToPlaylist(Context context, long[] ids, String name, long playlistId,
			boolean notify, boolean showToast) {
		if (ids == null) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
		int base = 0;
		Cursor cursor = query(context, uri, new String[] {MediaStore.Audio.Playlists.Members.PLAY_ORDER},
				null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
		if (cursor != null) {
			// Orders start after the highest one, so gaps left by removals stay harmless.
			if (cursor.moveToLast()) {
				base = cursor.getInt(0) + 1;
			}
			cursor.close();
		}
		ContentValues[] values = new ContentValues[ids.length];
		for (int i = 0; i < ids.length; i++) {
			values[i] = new ContentValues(2);
			values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
			values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(ids[i]));
		}
		int added = resolver.bulkInsert(uri, values);
		// The playlists tab's cached count and art of the playlist go, so they are worked out again.
		com.lorvirel.playerprp.artwork.ArtworkCache.removeTrackBitmap(name, playlistId);
		if (name == null) {
			name = context.getString(R.string.normal_playlist);
		}
		if (notify) {
			resolver.notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
		}
		if (showToast) {
			String message = context.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist,
					added, Integer.valueOf(added), name);
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/** Takes every track out of the playlist, which itself stays. */
	public static void removeFromPlaylist(Context context, String name, long playlistId) {
		context.getContentResolver().delete(
				MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null);
	}

	// Names and formats

	/** Whether a media store name stands for a missing tag: null, empty or "<unknown>". */
	public static boolean isUnknown(String name) {
		return name == null || name.length() == 0 || MediaStore.UNKNOWN_STRING.equals(name);
	}

	public static String getArtistDisplayName(Context context, String name) {
		return isUnknown(name) ? context.getString(R.string.unknown_artist_name) : name;
	}

	public static String getAlbumDisplayName(Context context, String name) {
		return isUnknown(name) ? context.getString(R.string.unknown_album_name) : name;
	}

	public static String getComposerDisplayName(Context context, String name) {
		return isUnknown(name) ? context.getString(R.string.unknown_composer_name) : name;
	}

	/** Minutes and seconds, with hours in front from one hour on: 4:05, 1:02:03. */
	public static String formatDuration(Context context, long secs) {
		String format = context.getString(secs < 3600 ? R.string.durationformatshort
				: R.string.durationformatlong);
		synchronized (formatBuilder) {
			formatBuilder.setLength(0);
			timeArgs[0] = Long.valueOf(secs / 3600);
			timeArgs[1] = Long.valueOf(secs / 60);
			timeArgs[2] = Long.valueOf((secs / 60) % 60);
			timeArgs[3] = Long.valueOf(secs);
			timeArgs[4] = Long.valueOf(secs % 60);
			return formatter.format(format, timeArgs).toString();
		}
	}

	/** Bytes in the largest unit that keeps a whole part: 512 B, 3.4 MB. */
	public static String formatFileSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String units = "KMGT";
		double size = bytes;
		int unit = -1;
		while (size >= 1024 && unit < units.length() - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.getDefault(), "%.1f %cB", Double.valueOf(size),
				Character.valueOf(units.charAt(unit)));
	}

	/**
	 * The line under an artist in search results: its songs for an unknown artist, else its
	 * albums and songs.
	 */
	public static String formatSongAndAlbumCount(Context context, int numAlbums, int numSongs,
			boolean isUnknown) {
		Resources resources = context.getResources();
		String songs = resources.getQuantityString(R.plurals.Nsongs, numSongs, Integer.valueOf(numSongs));
		if (isUnknown) {
			return songs;
		}
		return resources.getQuantityString(R.plurals.Nalbums, numAlbums, Integer.valueOf(numAlbums))
				+ context.getString(R.string.albumsongseparator) + songs;
	}

	// Menus

	/** Sort choices of the album browser: items 57, 58, 59, 61 and the reverse toggle 67. */
	public static void buildAlbumSortMenu(SubMenu menu, Context context, PlayerProSettings settings,
			String artistId, String genreId) {
		String current = settings.getSortingAlbums(artistId != null, genreId != null);
		addSortItem(menu, 57, R.string.sort_option_title, "sorting_title", current);
		addSortItem(menu, 58, R.string.sort_option_artist, "sorting_artist", current);
		addSortItem(menu, 59, R.string.sort_option_year, "sorting_year", current);
		addSortItem(menu, 61, R.string.sort_option_numsongs, "sorting_numsongs", current);
		addReverseItem(menu, settings.isSortingAlbumsReversed(artistId != null, genreId != null));
	}

	/** Sort choices of the artist browser: items 57, 60, 61 and the reverse toggle 67. */
	public static void buildArtistSortMenu(SubMenu menu, Context context, PlayerProSettings settings,
			String genreId) {
		String current = settings.getSortingArtists(genreId != null);
		addSortItem(menu, 57, R.string.sort_option_title, "sorting_title", current);
		addSortItem(menu, 60, R.string.sort_option_numalbums, "sorting_numalbums", current);
		addSortItem(menu, 61, R.string.sort_option_numsongs, "sorting_numsongs", current);
		addReverseItem(menu, settings.isSortingArtistsReversed(genreId != null));
	}

	/** Sort choices of the composer browser: items 57, 61 and the reverse toggle 67. */
	public static void buildComposerSortMenu(SubMenu menu, Context context, PlayerProSettings settings) {
		String current = settings.getSortingComposers();
		addSortItem(menu, 57, R.string.sort_option_title, "sorting_title", current);
		addSortItem(menu, 61, R.string.sort_option_numsongs, "sorting_numsongs", current);
		addReverseItem(menu, settings.isSortingComposersReversed());
	}

	/** Picture sizes of the art search: 83 medium ("m"), 84 large ("l"). */
	public static void buildArtQualityMenu(SubMenu menu, Context context, PlayerProSettings settings) {
		String current = settings.getPickArtQuality();
		addChoice(menu, 83, R.string.art_quality_medium, "m".equals(current));
		addChoice(menu, 84, R.string.art_quality_large, "l".equals(current));
	}

	private static void addSortItem(SubMenu menu, int id, int title, String sortSetting, String current) {
		addChoice(menu, id, title, sortSetting.equals(current));
	}

	/** One of the exclusive choices of group 1. */
	private static void addChoice(SubMenu menu, int id, int title, boolean chosen) {
		MenuItem item = menu.add(1, id, menu.size(), title);
		menu.setGroupCheckable(1, true, true);
		// Checking an item of an exclusive group unchecks the others, and so does any setChecked
		// call on it, even with false: only the chosen item is touched.
		if (chosen) {
			item.setChecked(true);
		}
	}

	private static void addReverseItem(SubMenu menu, boolean reversed) {
		menu.add(2, 67, menu.size(), R.string.sort_option_reverse).setCheckable(true).setChecked(reversed);
	}

	// Hand-offs and media actions

	/**
	 * Offers the apps that search the web or a store for the track, its album or its artist, in
	 * that order of preference for the search text.
	 */
	public static void searchMedia(Context context, String title, String album, String artist) {
		String query = title;
		if (isUnknown(query)) {
			query = isUnknown(album) ? artist : album;
		}
		if (isUnknown(query)) {
			return;
		}
		Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(android.app.SearchManager.QUERY, query);
		if (!isUnknown(artist)) {
			intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
		}
		if (!isUnknown(album)) {
			intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, album);
		}
		if (!isUnknown(title)) {
			intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, title);
		}
		intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.mediasearch, query)));
	}

	/** Makes the track the phone's ringtone and tells so. */
	public static void setRingtone(Context context, long id) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		try {
			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
			values.put(MediaStore.Audio.Media.IS_ALARM, "1");
			resolver.update(uri, values, null, null);
		} catch (UnsupportedOperationException e) {
			Log.e("MusicUtils", "couldn't set ringtone flag for id " + id);
			return;
		}
		Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media.TITLE}, "_id=?", new String[] {String.valueOf(id)}, null);
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(context, context.getString(R.string.ringtone_set, cursor.getString(0)),
					Toast.LENGTH_SHORT).show();
		}
		cursor.close();
	}

	/**
	 * Takes the tracks out of the queue, the media store and the storage.
	 */
	public static void deleteTracks(Context context, long[] ids) {
		if (ids.length > MAX_IDS) {
			deleteTracks(context, Arrays.copyOf(ids, MAX_IDS));
			deleteTracks(context, Arrays.copyOfRange(ids, MAX_IDS, ids.length));
			return;
		}
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		appendIdList(where, args, MediaStore.Audio.Media._ID, ids);
		String[] whereArgs = args.toArray(new String[args.size()]);
		Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA}, where.toString(),
				whereArgs, null);
		if (cursor == null) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		while (cursor.moveToNext()) {
			if (service != null) {
				try {
					// removeTrack removes every queue entry of the id.
					service.removeTrack(cursor.getLong(0));
				} catch (RemoteException e) {
					Log.e("MusicUtils", "Failed to remove from the queue: ", e);
				}
			}
			paths.add(cursor.getString(1));
		}
		cursor.close();
		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(),
				whereArgs);
		for (String path : paths) {
			if (path != null && !new File(path).delete()) {
				Log.e("MusicUtils", "Failed to delete file " + path);
			}
		}
		context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
	}

	/** Takes the video out of the media store and the storage. */
	public static void deleteVideoById(Context context, long id) {
		Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
		Cursor cursor = query(context, uri, new String[] {MediaStore.Video.Media.DATA}, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		context.getContentResolver().delete(uri, null, null);
		if (path != null && !new File(path).delete()) {
			Log.e("MusicUtils", "Failed to delete file " + path);
		}
		context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
	}

	/**
	 * Tells the outcome the tag editor returned: "success" and "num", the number of files written
	 * (0 when nothing changed). A failure is always told; a success only with showSuccess.
	 */
	public static void showEditResult(Context context, Intent data, boolean showSuccess) {
		boolean success = data != null && data.getBooleanExtra("success", false);
		int count = data != null ? data.getIntExtra("num", -1) : -1;
		String message;
		if (!success) {
			message = context.getString(R.string.edittrack_failed);
		} else if (showSuccess && count > 0) {
			message = context.getResources().getQuantityString(R.plurals.NNNtracksretagged, count,
					Integer.valueOf(count));
		} else {
			return;
		}
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// Views and bitmaps

	/** The view's bounds on the screen. */
	public static Rect getScreenRect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(),
				location[1] + view.getHeight());
	}

	/**
	 * Whether the screen is one of those the player has a layout tuned for, the only ones where
	 * showing ratings changes the player's layout. The sizes are those of SkinHelper.setupPlayer.
	 */
	public static boolean isSpecialDevice(Activity activity) {
		Configuration config = activity.getResources().getConfiguration();
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		int width = config.screenWidthDp;
		int height = config.screenHeightDp;
		return (width == 411 && (height == 658 || height == 659)
						|| (width == 689 || width == 690) && height == 386)
						&& density == DisplayMetrics.DENSITY_560
				|| (width == 360 && height == 615 || width == 640 && height == 335)
						&& (density == DisplayMetrics.DENSITY_XHIGH || density == DisplayMetrics.DENSITY_XXXHIGH)
				|| width == 400 && height == 615 && density == DisplayMetrics.DENSITY_XHIGH
				|| (width == 360 && height == 614 || width == 640 && height == 334)
						&& density == DisplayMetrics.DENSITY_HIGH
				|| (width == 320 && height == 545 || width == 570 && height == 294)
						&& density == DisplayMetrics.DENSITY_HIGH
				|| (width == 800 && height == 1232 || width == 1280 && height == 752)
						&& density == DisplayMetrics.DENSITY_HIGH
				|| width == 480 && (height == 775 || height == 831) && density == DisplayMetrics.DENSITY_MEDIUM
				|| width == 600 && (height == 951 || height == 999) && density == DisplayMetrics.DENSITY_MEDIUM;
	}

	/**
	 * The art of the first four albums of the tracks (album_id column) in a square of size: one
	 * album fills it, more share it in quarters. Null when none has art.
	 */
	public static Bitmap createMosaic(Context context, Cursor cursor, int size, BitmapFactory.Options opts) {
		ArrayList<Bitmap> arts = new ArrayList<Bitmap>();
		HashSet<Long> albums = new HashSet<Long>();
		int column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
		while (arts.size() < 4 && cursor.moveToNext()) {
			Long albumId = Long.valueOf(cursor.getLong(column));
			if (albums.add(albumId)) {
				Bitmap art = AlbumArtHelper.getAlbumArtWithOptions(context, albumId, size, size, opts);
				if (art != null) {
					arts.add(art);
				}
			}
		}
		if (arts.isEmpty()) {
			return null;
		}
		Bitmap mosaic = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mosaic);
		int half = size / 2;
		for (int i = 0; i < arts.size(); i++) {
			Rect dest = arts.size() == 1 ? new Rect(0, 0, size, size)
					: new Rect(i % 2 * half, i / 2 * half, i % 2 * half + half, i / 2 * half + half);
			canvas.drawBitmap(arts.get(i), null, dest, null);
		}
		return mosaic;
	}

	/** The middle of the bitmap at the aspect of width by height, scaled to that size. */
	public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
		int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
				(bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	/** The drawable drawn at the view's size, blurred when asked; null before layout. */
	public static Bitmap createBitmapFromDrawable(View view, Drawable drawable, boolean blur) {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return blur ? blur(bitmap, 24) : bitmap;
	}

	/**
	 * The bitmap cropped to the view's size around its middle, blurred when asked; null before
	 * layout. The view is left as it is: the caller sets the result.
	 */
	public static Bitmap setBlurredBackgroundWithGravity(View view, Bitmap bitmap, boolean blur) {
		Bitmap cropped = cropCenter(bitmap, view.getWidth(), view.getHeight());
		if (cropped == null || !blur) {
			return cropped;
		}
		return blur(cropped, 24);
	}

	/** Shows the bitmap blurred and darkened behind the scroll view's content. */
	public static void setBlurredBackground(ScrollView view, Bitmap bitmap) {
		setBackground(view, bitmap, 24);
	}

	/** Shows the bitmap, blurred by radius pixels and darkened so text stays readable, behind the view. */
	public static void setBackground(View view, Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return;
		}
		Bitmap blurred = blur(bitmap.copy(Bitmap.Config.ARGB_8888, true), radius);
		new Canvas(blurred).drawColor(Color.argb(128, 0, 0, 0));
		BitmapDrawable background = new BitmapDrawable(view.getResources(), blurred);
		view.setBackgroundDrawable(background);
	}

	/**
	 * A box blur run three times over rows and columns, which comes close to a Gaussian one. The
	 * bitmap is scaled down first, so the radius counts in pixels of the original.
	 */
	static Bitmap blur(Bitmap bitmap, int radius) {
		int factor = Math.max(1, radius / 4);
		int width = Math.max(1, bitmap.getWidth() / factor);
		int height = Math.max(1, bitmap.getHeight() / factor);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
		int r = Math.max(1, radius / factor);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, width, height, r, true);
			boxBlur(buffer, pixels, width, height, r, false);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean rows) {
		int lines = rows ? height : width;
		int length = rows ? width : height;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0;
				int red = 0;
				int green = 0;
				int blue = 0;
				int n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
					int pixel = in[rows ? line * width + k : k * width + line];
					a += pixel >>> 24;
					red += (pixel >> 16) & 0xff;
					green += (pixel >> 8) & 0xff;
					blue += pixel & 0xff;
					n++;
				}
				out[rows ? line * width + i : i * width + line] =
						(a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
			}
		}
	}

	// Members the playlists call

	/** Loads queryPlaylists in name order; the folder matters to the playlists' tracks only. */
	public static Loader createPlaylistLoader(Context context, String musicFolder, String filter) {
		return new MusicCursorLoader(context, filter, false);
	}

	/**
	 * Gathers the tracks of the playlists in the background (smart ones by name, below the music
	 * folder) and hands their ids to the callback.
	 */
	public static void getTrackIdsForPlaylists(Context context, long[] ids, String[] names, String musicFolder,
			ResultCallback callback) {
		new PlaylistQueryTask(context, ids, names, musicFolder, callback).execute();
	}

	/**
	 * Works out a playlist's track count, length and mosaic in the background, into
	 * PlaylistMemberCache and the artwork cache, then tells the callback.
	 */
	public static AsyncTask loadPlaylistArtwork(Context context, String name, long id, String musicFolder,
			int size, Bitmap.Config config, ResultCallback callback) {
		return new AlbumArtTask(id, context, name, musicFolder, config, size, callback).execute();
	}

	// Members the track and folder browsers call

	/** Stores the song order of the browser that getTrackSortOrder reads for the same arguments. */
	public static void saveTrackSortOrder(PlayerProSettings settings, String artistId, String albumId,
			String genreId, String folder, String playlistName, FavoriteItem favorite, String sortOrder) {
		int type = favorite == null ? 0 : favorite.getType();
		settings.setSortingSongs(artistId != null || type == FavoriteItem.TYPE_ARTIST,
				albumId != null || type == FavoriteItem.TYPE_ALBUM, genreId != null || type == FavoriteItem.TYPE_GENRE,
				folder != null || type == FavoriteItem.TYPE_FOLDER,
				playlistName != null || type == FavoriteItem.TYPE_PLAYLIST, sortOrder);
	}

	/** Stores whether that browser's song order is reversed. */
	public static void saveTrackSortReverse(PlayerProSettings settings, String artistId, String albumId,
			String genreId, String folder, String playlistName, FavoriteItem favorite, boolean reversed) {
		int type = favorite == null ? 0 : favorite.getType();
		settings.setSortingSongsReversed(artistId != null || type == FavoriteItem.TYPE_ARTIST,
				albumId != null || type == FavoriteItem.TYPE_ALBUM, genreId != null || type == FavoriteItem.TYPE_GENRE,
				folder != null || type == FavoriteItem.TYPE_FOLDER,
				playlistName != null || type == FavoriteItem.TYPE_PLAYLIST, reversed);
	}

	/**
	 * Sort choices of a song list (items 57, 63, 58, 59, 64, 65, 66, 62 and the reverse toggle 67),
	 * the current one of that browser checked.
	 */
	public static void buildTrackSortMenu(SubMenu menu, Context context, PlayerProSettings settings,
			String albumId, String artistId, String genreId, String folder, String playlistName,
			FavoriteItem favorite) {
		int type = favorite == null ? 0 : favorite.getType();
		boolean isArtist = artistId != null || type == FavoriteItem.TYPE_ARTIST;
		boolean isAlbum = albumId != null || type == FavoriteItem.TYPE_ALBUM;
		boolean isGenre = genreId != null || type == FavoriteItem.TYPE_GENRE;
		boolean isFolder = folder != null || type == FavoriteItem.TYPE_FOLDER;
		boolean isPlaylist = playlistName != null || type == FavoriteItem.TYPE_PLAYLIST;
		String current = settings.getSortingSongs(isArtist, isAlbum, isGenre, isFolder, isPlaylist);
		addSortItem(menu, 57, R.string.sort_option_title, "sorting_title", current);
		addSortItem(menu, 63, R.string.sort_option_album, "sorting_album", current);
		addSortItem(menu, 58, R.string.sort_option_artist, "sorting_artist", current);
		addSortItem(menu, 59, R.string.sort_option_year, "sorting_year", current);
		addSortItem(menu, 64, R.string.sort_option_duration, "sorting_duration", current);
		addSortItem(menu, 65, R.string.sort_option_tracknum, "sorting_tracknum", current);
		addSortItem(menu, 66, R.string.sort_option_dateadded, "sorting_dateadded", current);
		addSortItem(menu, 62, R.string.sort_option_filename, "sorting_filename", current);
		addReverseItem(menu, settings.isSortingSongsReversed(isArtist, isAlbum, isGenre, isFolder, isPlaylist));
	}

	/** A playlist's tracks have changed: watchers of the media store's playlists are told. */
	public static void onPlaylistModified(Context context, String name, long playlistId) {
		context.getContentResolver().notifyChange(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null);
	}

	/**
	 * The mosaic of the album art of a playlist's tracks below the music folder (of a smart
	 * playlist's when the id is negative), in a square of the large artwork size; null when none
	 * has art.
	 */
	public static Bitmap loadPlaylistMosaic(Context context, String name, Long playlistId, String musicFolder,
			BitmapFactory.Options opts) {
		Cursor cursor;
		if (playlistId.longValue() < 0) {
			SmartPlaylist playlist = PlaylistStore.getInstance(context).findPlaylist(name,
					(int) playlistId.longValue());
			cursor = playlist == null ? null
					: playlist.query(context, PlayerProSettings.forContext(context, true), musicFolder, null);
		} else {
			StringBuilder where = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();
			appendFolder(where, args, musicFolder);
			cursor = query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId.longValue()),
					new String[] {MediaStore.Audio.Media.ALBUM_ID}, where.length() == 0 ? null : where.toString(),
					args.isEmpty() ? null : args.toArray(new String[args.size()]), "play_order");
		}
		if (cursor == null) {
			return null;
		}
		Bitmap mosaic = createMosaic(context, cursor, ArtworkHelper2.getLargeArtworkSize(context), opts);
		cursor.close();
		return mosaic;
	}

	/**
	 * The lyrics action of a browser's track: without the lyrics app the web is searched for them,
	 * after asking (the question's answer goes to target, a LyricsSearchCallback) until the user
	 * chose to always or never search.
	 */
	public static void getLyrics(FragmentActivity activity, Fragment target, PlayerProSettings settings,
			com.e.a.b lyricsApp, String path, String title, String artist, long artistId, String album,
			long albumId) {
		if (settings.isLyricsAskSearch()) {
			LyricsSearchDialog dialog = LyricsSearchDialog.newInstance();
			dialog.setTargetFragment(target, 0);
			dialog.show(activity.getSupportFragmentManager(), "LyricsSearchFragment");
		} else if (settings.isLyricsAlwaysSearch()) {
			searchLyrics(activity, settings, lyricsApp, title, artist, album, false);
		}
	}

	/** Searches the web for the lyrics of the track (the lyrics app would, were it there). */
	public static void searchLyrics(Context context, PlayerProSettings settings, com.e.a.b lyricsApp,
			String title, String artist, String album, boolean fromPlayer) {
		StringBuilder query = new StringBuilder();
		if (!isUnknown(artist)) {
			query.append(artist).append(' ');
		}
		query.append(title).append(' ').append(context.getString(R.string.lyrics_search_word));
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(android.app.SearchManager.QUERY, query.toString());
		if (context.getPackageManager().resolveActivity(intent, 0) != null) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.lyrics_search_none, Toast.LENGTH_SHORT).show();
		}
	}

	// Members the cast area calls

	/*
	 * Media route action provider whose button can use a custom remote indicator drawable.
	 */
	public static class PPOMediaRouteActionProvider extends MediaRouteActionProvider {
	  private Drawable remoteIndicator;

	  public PPOMediaRouteActionProvider(Context context) {
	    super(context);
	  }

	  /**
	   * Applies only to buttons created after this call.
	   */
	  public final void setRemoteIndicator(Drawable remoteIndicator) {
	    this.remoteIndicator = remoteIndicator;
	  }

	  @Override
	  public MediaRouteButton onCreateMediaRouteButton() {
	    MediaRouteButton button = super.onCreateMediaRouteButton();
	    // Without a custom indicator the button keeps the superclass default drawable.
	    if (button != null && remoteIndicator != null) {
	      button.setRemoteIndicatorDrawable(remoteIndicator);
	    }
	    return button;
	  }
	}

	// Members the player calls

	/** The party shuffle item (id 8) says what a tap does: switch party shuffle on, or off. */
	public static void updatePartyShuffleMenu(Menu menu, SkinHelper skin) {
		MenuItem item = menu.findItem(8);
		if (item != null) {
			item.setTitle(getShuffleMode() == 2 ? R.string.party_shuffle_off : R.string.party_shuffle);
			item.setIcon(skin.getPartyShuffleMenuIcon());
		}
	}

	/**
	 * The lyrics action of the player: the track's own lyrics (its tag's, or a .lyr file's beside
	 * it) open in the lyrics screen; without them the web is searched for them as getLyrics does.
	 */
	public static void showLyricsDialog(FragmentActivity activity, PlayerProSettings settings,
			com.e.a.b lyricsApp, String path, String title, String artist, long artistId, String album,
			long albumId, boolean fullscreen, boolean keepScreenOn) {
		if (path != null && LyricsLoader.loadLyrics(path, album, artist, title) != null) {
			Intent intent = new Intent(activity, DisplayLyricsActivity.class);
			intent.putExtra("path", path);
			intent.putExtra("title", title);
			intent.putExtra("artist", artist);
			intent.putExtra("artistid", artistId);
			intent.putExtra("album", album);
			intent.putExtra("albumid", albumId);
			intent.putExtra("fullscreen", fullscreen);
			intent.putExtra("keepscreenon", keepScreenOn);
			activity.startActivity(intent);
		} else {
			getLyrics(activity, null, settings, lyricsApp, path, title, artist, artistId, album, albumId);
		}
	}
}
