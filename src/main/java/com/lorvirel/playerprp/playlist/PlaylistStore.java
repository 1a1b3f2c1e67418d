package com.lorvirel.playerprp.playlist;

import android.content.Context;
import android.content.res.Resources;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Datastore of smart playlists. This is a singleton class. Use getInstance() to
 * return the singleton object.
 */
public final class PlaylistStore {
	/** Instance */
	private static PlaylistStore instance;

	/** Settings. */
	private final PlayerProSettings settings;

	/**
	 * Contains the internal playlist information.
	 */
	private final TreeMap<String, SmartPlaylist> playlists;

	/**
	 * Private constructor.
	 *
	 * @param context
	 *            Context used to read the default playlist names.
	 * @param settings
	 *            Settings that the playlist store uses.
	 */
	private PlaylistStore(Context context, PlayerProSettings settings) {
		this.settings = settings;

		// Keyed by title, so values come out in title order. savePlaylists writes in that order,
		// and the first playlist of a type is the first by title.
		playlists = new TreeMap<String, SmartPlaylist>();

		String spl = settings.getSplList();
		// First run builds and stores a default list. Entries are joined with ~ and fields with ^.
		// getNumWeeks() * 604800 is weeks in seconds (7 * 24 * 3600), so 2 weeks gives 1209600.
		if (spl == null) {
			Resources resources = context.getResources();
			spl = "SPL{-1^"+resources.getString(R.string.recentlyadded)+"^and^mostrecentlyadded^mostrecentlyadded^1000^Rule{dateadded^2isinthelast^" +
					this.settings.getNumWeeks() *604800 +"}}~" +
					"SPL{-2^"+resources.getString(R.string.toprated)+"^and^highestrating^highestrating^" +
					this.settings.getSplNumTopRated() +
					"^Rule{rating^1isgreater^153}}~" +
					"SPL{-3^"+resources.getString(R.string.recentlyplayed)+"^and^mostrecentlyplayed^mostrecentlyplayed^" +
					this.settings.getSplNumRecentlyPlayed() +
					"^Rule{playcount^1isgreater^0}}~" +
					"SPL{-4^"+resources.getString(R.string.mostplayed)+"^and^mostoftenplayed^mostoftenplayed^" +
					this.settings.getSplNumMostPlayed() +
					"^Rule{playcount^1isgreater^0}}~" +
					"SPL{-5^"+resources.getString(R.string.leastplayed)+"^and^leastoftenplayed^leastoftenplayed^" +
					this.settings.getSplNumLeastPlayed() +
					"}~" +
					"SPL{-7^"+resources.getString(R.string.podcasts_listitem)+"^and^title^title^1000^Rule{ispodcast^1is^1}}";
			// Stored at once, so the defaults are built only while no list is saved.
			this.settings.setSplList(spl);
		}
		loadPlaylists(spl);
	}

	/**
	 * Return instance of playlist store.
	 *
	 * @param context
	 *            Context used to create the store.
	 * @return The store.
	 */
	public static synchronized PlaylistStore getInstance(Context context) {
		// The context from the first call fixes the settings for the process's lifetime; later
		// calls ignore their context.
		if (instance == null) {
			PlayerProSettings settings = PlayerProSettings.forContext(context, true);
			instance = new PlaylistStore(context, settings);
		}
		return instance;
	}

	/**
	 * Save playlists to settings
	 */
	private void savePlaylists() {
		StringBuilder builder = new StringBuilder();
		for (SmartPlaylist spl : playlists.values()) {
			builder.append(spl.serialize());
			builder.append("~");
		}
		// Drops the trailing ~. An empty store writes an empty string.
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		String spl = builder.toString();
		settings.setSplList(spl);
	}

	/**
	 * Load the playlists from a string.
	 *
	 * @param configString
	 *            The playlist string
	 */
	private void loadPlaylists(String configString) {
		if (configString == null || configString.length() == 0) {
			return;
		}
		int pos1 = 0;
		int pos2;
		// Each ~-terminated entry is parsed in the loop, and the text after the last ~ (the whole
		// string when none) is parsed after it. A later entry with the same title replaces an
		// earlier one.
		while ((pos2 = configString.indexOf("~", pos1)) != -1) {
			SmartPlaylist spl = SmartPlaylist.fromString(configString.substring(pos1, pos2));
			playlists.put(spl.getTitle(), spl);
			pos1 = pos2 + 1;
		}
		SmartPlaylist spl = SmartPlaylist.fromString(configString.substring(pos1));
		playlists.put(spl.getTitle(), spl);
	}

	/**
	 * Gets a playlist by list ID.
	 *
	 * @param listId
	 *            The list ID.
	 * @return The smart playlist or null if not found
	 */
	public synchronized SmartPlaylist getPlaylist(String listId) {
		return playlists.get(listId);
	}

	/**
	 * Finds a playlist by list ID or by list type.
	 *
	 * @param listId
	 *            The list ID.
	 * @param type
	 *            The list type
	 * @return The smart playlist or null if not found
	 */
	public synchronized SmartPlaylist findPlaylist(String listId, int type) {
		SmartPlaylist spl = null;
		if (listId != null) {
			spl = getPlaylist(listId);
		}
		if (spl == null) {
			// Either null listId passed in or playlist not found
			SmartPlaylist[] playlist = getPlaylistsOfType(type);
			// Picks the first playlist of that type in title order.
			if (playlist.length > 0) {
				spl = playlist[0];
			}
		}
		return spl;
	}

	/**
	 * Adds a new smart playlist.
	 *
	 * @param spl
	 *            The smart playlist
	 */
	public synchronized void addPlaylist(SmartPlaylist spl) {
		// A playlist with the same title is replaced. Every change rewrites the whole list to
		// settings.
		playlists.put(spl.getTitle(), spl);
		savePlaylists();
	}

	/**
	 * Rename an existing playlist. Silently fails if the playlist cannot be
	 * found
	 *
	 * @param oldListId
	 *            The old list ID
	 * @param newListId
	 *            The new list ID
	 */
	public synchronized void renamePlaylist(String oldListId, String newListId) {
		SmartPlaylist oldSpl = playlists.remove(oldListId);
		if (oldSpl != null) {
			// Rebuilt under the new title because the title is the map key. Id, match type, sorts,
			// limit and rules carry over, and an existing playlist named newListId is replaced.
			SmartPlaylist newSpl = new SmartPlaylist(newListId, oldSpl.getPlaylistId(), oldSpl.getMatchType(),
					oldSpl.getPrimarySort(), oldSpl.getSecondarySort(), oldSpl.getLimit());
			newSpl.addRules(oldSpl.getRules());
			playlists.put(newListId, newSpl);
			savePlaylists();
		}
	}

	/**
	 * Returns an array of all playlists of a certain type. May return an empty array.
	 *
	 * @param type The list type
	 * @return The smart lists
	 */
	public synchronized SmartPlaylist[] getPlaylistsOfType(int type) {
		List<SmartPlaylist> ret = new ArrayList<SmartPlaylist>();
		for(SmartPlaylist spl : playlists.values()) {
			// The type is matched against the playlist id.
			if (spl.getPlaylistId() == type) {
				ret.add(spl);
			}
		}
		SmartPlaylist[] arrayOfSpl = new SmartPlaylist[ret.size()];
		ret.toArray(arrayOfSpl);
		return arrayOfSpl;
	}

	/**
	 * Check if a playlists exists with a certain name.
	 *
	 * @param listId
	 *            List ID
	 * @return True if a playlist exists
	 */
	public synchronized boolean hasPlaylist(String listId) {
		return playlists.containsKey(listId);
	}

	/**
	 * Removes a playlist given its list ID, if it exists.
	 *
	 * @param listId
	 *            The list ID
	 */
	public synchronized void removePlaylist(String listId) {
		// Saves even when no playlist had that id.
		playlists.remove(listId);
		savePlaylists();
	}
}
