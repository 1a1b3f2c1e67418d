/*
 * Reads, writes and syncs playlists kept as extended M3U text files in a Playlists folder on
 * external storage, each named after the playlist plus ".m3u.ppo". Export pulls each MediaStore
 * playlist's members in play order, stores their paths relative to the storage root and writes the
 * file. Update reads the files back, matches each entry to a MediaStore audio id and creates or
 * refills the same-named MediaStore playlist. An instance is an ordered list of PlaylistEntry
 * objects, filled by loadFile or during export and consumed by saveToFile and resolveMediaIds.
 */
package com.lorvirel.playerprp.playlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class M3uPlaylist {
	/**
	 * Raw list holding PlaylistEntry objects in file order; every read casts the element back to
	 * PlaylistEntry.
	 */
	private ArrayList entries = new ArrayList();
	
	private void addEntry(PlaylistEntry item) {
		entries.add(item);
	}
	
	/**
	 * Maps entries to MediaStore audio ids by scanning music and podcast rows once and testing
	 * each row against every entry, so the cost grows with rows times entries. Returns null when
	 * there are no entries or the query yields no cursor.
	 */
	private long[] resolveMediaIds(Context context) {
		int numentries = entries.size();
		if (numentries == 0) {
			return null;
		}
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] cols = new String[] {
				MediaStore.Audio.Media._ID,
				MediaStore.MediaColumns.DATA,
				MediaStore.Audio.Media.DURATION
		};
		Cursor c = MusicUtils.query(context, uri, cols, "is_music=1 OR is_podcast=1", null, null);
		if (c != null) {
			long[] ids = new long[numentries];
			// -1 marks an entry that is still unmatched, and found counts the slots that have left
			// -1.
			Arrays.fill(ids, -1);
			int found = 0;
			while (c.moveToNext()) {
				String path = c.getString(1);
				if (path != null) {
					for (int i = 0; i < numentries; i++) {
						PlaylistEntry item = (PlaylistEntry) entries.get(i);
						// A row matches when its full path contains the stored path, so a
						// root-relative path written by export still matches the absolute path; if
						// several rows match, the last one scanned wins.
						if (path.contains(item.path)) {
							// count each entry only once, even if several files match it
							if (ids[i] == -1) {
								found++;
							}
							ids[i] = c.getLong(0);
						} else if (path.endsWith(item.fileName)) {
							// Fallback when the stored path differs: same file name and the same
							// length in whole seconds. For example, a 215400 ms row gives 215 and
							// matches an #EXTINF duration of 215.
							long len = c.getLong(2) / 1000;
							if (item.duration == len) {
								if (ids[i] == -1) {
									found++;
								}
								ids[i] = c.getLong(0);
							}							
						}
					}
				}
				// Stops scanning as soon as every entry has an id.
				if (found == numentries) {
					break;
				}
			}
			c.close();
			if (found == numentries) {
				return ids;
			}
			// Compacts the matched ids and keeps playlist order: with three entries where only the
			// first and third matched, ids [5,-1,9] becomes [5,9].
			long[] tmp = new long[found];
			int x = 0;
			for (int i = 0; i < numentries; i++) {
				if (ids[i] != -1) {
					tmp[x++] = ids[i];
				}
			}
			return tmp;
		}
		return null;
	}

	public int size() {
		return entries.size();
	}

	/**
	 * A missing or unreadable file yields an empty playlist, because loadFile logs the error and
	 * returns whatever it had parsed.
	 */
	public static M3uPlaylist loadPlaylist(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
		File f = new File(dir, name + ".m3u.ppo");
		return loadFile(f);
	}

	/* Returns true if the file was correctly saved */
	private boolean saveToFile(File f) {
		BufferedWriter buffer = null;
		try {
			buffer = new BufferedWriter(new FileWriter(f));
			buffer.write("#EXTM3U");
			buffer.newLine();
			for (int i = 0; i < entries.size(); i++) {
				PlaylistEntry item = (PlaylistEntry) entries.get(i);
				buffer.write("#EXTINF:");
				buffer.write(String.valueOf(item.duration));
				buffer.write(",");
				buffer.write(item.title);
				buffer.newLine();
				buffer.write(item.path);
				buffer.newLine();
			}
			buffer.flush();
			return true;
		} catch (IOException e) {
			Log.e("Playlist", "Failed to save playlist", e);
			return false;
		} finally {
			if (buffer != null) {
				try {
					buffer.flush();
					buffer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Parses the file line by line and keeps the title and duration from the latest #EXTINF line
	 * until the next path line consumes them. Any exception, including an unparsable duration,
	 * stops parsing; entries added before it are kept and returned.
	 */
	private static M3uPlaylist loadFile(File f) {
		M3uPlaylist playlist = new M3uPlaylist();
		BufferedReader buffer = null;
		String line;
		String title = null;
		String filename;
		String duration = null;
		try {
			buffer = new BufferedReader(new FileReader(f));
			while ((line = buffer.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				if (line.startsWith("#")) {
					if (line.toUpperCase().startsWith("#EXTINF")) {
						// In "#EXTINF:215,Artist - Song" the title is everything after the first
						// comma, and the duration is the trimmed text between the first colon and
						// that comma, here "215".
						int index = line.indexOf(",", 0);
						if (index != -1) {
							title = line.substring(index + 1);
						}
						int colon = line.indexOf(":", 0);
						// colon < index also rejects a line with no comma, since index is then -1.
						if (colon != -1 && colon < index) {
							duration = line.substring(colon + 1, index).trim();
						}
					}
					continue;
				}
				// Converts separators to the platform's own, so a path written as "Music\a.mp3"
				// becomes "Music/a.mp3" here and the file-name split below works.
				if ("/".equals(File.separator)) {
					line = line.replaceAll("\\\\", "/");
				} else if ("\\".equals(File.separator)) {
					line = line.replaceAll("/", "\\");
				}
				int sep = line.lastIndexOf(File.separator);
				if (sep != -1) {
					filename = line.substring(sep + 1);
				} else {
					filename = line;
				}
				// For a path line with no #EXTINF before it, the path itself becomes the title and
				// the duration is -1.
				if (title == null) {
					title = line;
				}
				if (duration == null) {
					duration = "-1";
				}
				playlist.addEntry(new PlaylistEntry(
						title, line, filename, Long.parseLong(duration)));
				// the #EXTINF data only applies to the entry that follows it
				title = null;
				duration = null;
			}
		} catch (Exception e) {
			Log.e("Playlist", "Failed to load playlist: ", e);
		} finally {
			if (buffer != null) {
				try {
					buffer.close();
				} catch (Exception ignored) {
				}
			}
		}
		return playlist;
	}

	/**
	 * Returns playlist names, which are the file names with ".m3u.ppo" removed, or null when the
	 * folder cannot be listed, for example when it does not exist.
	 */
	public static String[] listPlaylists() {
		File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
		String[] files = dir.list(new PlaylistFileFilter());
		if (files != null) {
	        for (int i = 0; i < files.length; i++) {
	        	int pos = files[i].indexOf(".m3u.ppo");
	        	if (pos != -1) {
	        		files[i] = files[i].substring(0, pos);
	        	}
	        }
		}
		return files;
	}

	public static boolean deletePlaylist(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
		File f = new File(dir, name + ".m3u.ppo");
		// Returns false when the file is absent or cannot be removed.
		return f.delete();
	}

    /**
     * Imports the named playlist files into MediaStore and returns how many were written. With
     * overwrite, every name is processed: an existing same-named playlist goes through
     * removeFromPlaylist and then gets the resolved ids appended, and a missing one is created.
     * Without overwrite, only names that have no MediaStore playlist are created.
     */
    public static int updatePlaylists(Context context, String[] plists, boolean overwrite, ProgressListener listener) {
    	int nupdated = 0;
		if (overwrite) {
			for (int i = 0; i < plists.length; i++) {
				M3uPlaylist plist = loadPlaylist(plists[i]);
		        long[] ids = plist.resolveMediaIds(context);
		        long specialid = MusicUtils.getPlaylistIdByName(context, plists[i]);
			    if (specialid >= 0) {
					MusicUtils.removeFromPlaylist(context, plists[i], specialid);
					MusicUtils.appendTracksToPlaylist(context, ids, plists[i], specialid, true, false);
			    } else {
		        	createPlaylist(context, plists[i], ids);
			    }
	        	nupdated++;
	        	if (listener != null) {
	        		// Progress is a whole percent of the names handled: with 3 names it reports
	        		// 33, 66 and 100.
	        		listener.onProgress((i + 1) * 100 / plists.length);
	        	}
			}
		} else {
			for (int i = 0; i < plists.length; i++) {
				long specialid = MusicUtils.getPlaylistIdByName(context, plists[i]);
			    // -1 is taken to mean that no such playlist exists. The name counts as updated
			    // even when its file resolves no ids, since createPlaylist then inserts only the
			    // empty playlist row.
			    if (specialid == -1) {
			    	M3uPlaylist plist = loadPlaylist(plists[i]);
			        long[] ids = plist.resolveMediaIds(context);
		        	createPlaylist(context, plists[i], ids);
			    	nupdated++;
			    }
			    if (listener != null) {
			    	listener.onProgress((i + 1) * 100 / plists.length);
			    }
			}
		}
		return nupdated;
    }

	/**
	 * Writes MediaStore playlists to M3U files and returns how many were saved, or 0 when external
	 * storage is not mounted or the names and ids do not pair up. Null names or ids mean every
	 * MediaStore playlist is exported; otherwise plists[i] names the playlist whose id is ids[i].
	 */
	public static Integer exportPlaylists(Context context, String[] plists, long[] ids, boolean overwrite, ProgressListener listener) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return 0;
		}
		// if there are no parameters, export all playlists
		if (plists == null || ids == null) {
			Cursor c = context.getContentResolver().query(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					new String[] {
							MediaStore.Audio.Playlists._ID,
							MediaStore.Audio.Playlists.NAME
					}, null, null, null);
			if (c == null) {
	            return 0;
	        }
			int count = c.getCount();
			plists = new String[count];
			ids = new long[count];
			int i = 0;
			while (c.moveToNext()) {
				ids[i] = c.getLong(0);
				plists[i++] = c.getString(1);
			}
			c.close();
		}
		// If the arrays differ in length, some names would have no id, so nothing is exported.
		if (plists == null || ids == null || plists.length != ids.length) {
			return 0;
		}
		// export the playlists
		int nsaved = 0;
		int ntotal = plists.length;
		for (int i = 0; i < ntotal; i++) {
			// A null name has no file to write, so it is skipped without a progress report.
			if (plists[i] == null) {
				continue;
			}
			long playlistId = ids[i];
			String[] cols = new String[] {
					MediaStore.Audio.Playlists.Members.DATA,
					MediaStore.Audio.Playlists.Members.ARTIST,
					MediaStore.Audio.Playlists.Members.TITLE,
					MediaStore.Audio.Playlists.Members.DURATION,
			};
			M3uPlaylist playlist = new M3uPlaylist();
			Cursor c = context.getContentResolver().query(
					MediaStore.Audio.Playlists.Members.getContentUri(
							"external", playlistId), cols, null, null,
					MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			if (c != null) {
				// build the list of storage root folders
				File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
				String[] rootfolders = new String[] {
					Environment.getExternalStorageDirectory().getAbsolutePath()
				};
				if (dirs.length != 0) {
					ArrayList<String> tmp = new ArrayList<String>();
					for (int x = 0; x < dirs.length; x++) {
						if (dirs[x] != null) {
							tmp.add(dirs[x].getAbsolutePath().replace("/Android/data/com.lorvirel.playerprp/files", ""));
						}
					}
					int xsize = tmp.size();
					if (xsize != 0) {
						rootfolders = new String[xsize];
						tmp.toArray(rootfolders);
					}
				}
				while (c.moveToNext()) {
					String path = c.getString(0);
					if (path == null) {
						continue;
					}
					// Stored paths are relative to the root they start with, and resolveMediaIds
					// later matches them by containment in the absolute path.
					path = stripPrefix(path, rootfolders);
					String author = c.getString(1);
					String title = c.getString(2);
					// MediaStore durations are in milliseconds, but the file keeps whole seconds.
					long duration = c.getLong(3) / 1000;
					playlist.addEntry(new PlaylistEntry(
							author + " - " + title, path, path, duration));
				}
				c.close();
			}
			String name = plists[i];
			File dir = new File(Environment.getExternalStorageDirectory(), "/PlayerPro/Playlists");
			File f = new File(dir, name + ".m3u.ppo");
			// Without overwrite, an existing file is left untouched and is not counted. A playlist
			// whose member query returned no cursor is still saved, with only the header.
			if (overwrite || !f.exists()) {
				if (playlist.saveToFile(f)) {
					nsaved++;
				}
			}
			if (listener != null) {
				listener.onProgress((i + 1) * 100 / ntotal);
			}
		}
		return nsaved;
	}
	
	/**
	 * Removes the first prefix that the path starts with: "/storage/emulated/0/Music/a.mp3" with
	 * the prefix "/storage/emulated/0" gives "/Music/a.mp3". A path under no prefix is returned
	 * unchanged.
	 */
	private static String stripPrefix(String path, String[] prefixes) {
		for (int i = 0; i < prefixes.length; i++) {
			if (path.startsWith(prefixes[i])) {
				return path.substring(prefixes[i].length());
			}
		}
		return path;
	}

    /**
     * Inserts a playlist row with the given name and takes its id from the last segment of the
     * returned uri. Tracks are appended, and a local "plistcreate" broadcast carrying the id and
     * name is sent, only when the insert returned a uri and ids is not null.
     */
    private static void createPlaylist(Context context, String name, long[] ids) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri != null && ids != null) {
            long plid = Long.parseLong(uri.getLastPathSegment());
            MusicUtils.appendTracksToPlaylist(context, ids, name, plid, true, false);
            Intent i = new Intent();
            i.setAction("com.lorvirel.playerprp.plistcreate");
            i.putExtra("playlist", plid);
            i.putExtra("playlistname", name);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }
}
