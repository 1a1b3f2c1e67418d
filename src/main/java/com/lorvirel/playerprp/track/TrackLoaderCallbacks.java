/*
 * Creates and consumes the fragment's two loaders: id 0 loads the track rows and id 1 the header
 * summary, and finished cursors go to onCursorLoaded or bindHeader by id. Loader 0 picks its
 * source in a fixed priority: a negative playlist id gives a SmartPlaylist loader, then a
 * favorite, a genre's members, the now-playing queue and a stored playlist's members. Otherwise it
 * loads the whole media table narrowed by album, artist and composer. A reset of either loader
 * detaches the adapter's cursor.
 */
package com.lorvirel.playerprp.track;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.favorites.QueryCursorLoader;
import com.lorvirel.playerprp.playlist.PlaylistLoader;
import com.lorvirel.playerprp.playlist.SmartPlaylist;

import java.text.Collator;

final class TrackLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final TrackListFragment fragment;

	TrackLoaderCallbacks(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle bundle) {
		String selection;
		if (id == 0) {
			if (fragment.playlistId < 0L) {
				SmartPlaylist playlist = fragment.playlistHelper.findPlaylist(fragment.playlistName, (int)fragment.playlistId);
				return new PlaylistLoader(fragment.activity, playlist, fragment.sortOrder, fragment.filterText);
			} else {
				// Look up the favorite
				FavoriteItem f = null;
				// A favoriteId of -1 means none, and f then stays null when passed to
				// getTrackSortOrder.
				if (fragment.favoriteId != -1) {
					f = fragment.favoritesStore.findEntryById(fragment.favoriteId);
				}
				// This value is the ORDER BY clause, passed as the last loader argument; the WHERE
				// text is built in selectionbuilder below.
				selection = MusicUtils.getTrackSortOrder(fragment.settings, fragment.artistId, fragment.albumId, fragment.genreId, null, fragment.playlistName, f);

				if (fragment.favoriteId != -1) {
					return new QueryCursorLoader(fragment.activity, f, fragment.sortOrder, fragment.filterText, selection);
				} else {
					StringBuilder selectionbuilder = new StringBuilder();
					// A non-null sortOrder without a playlist name is treated as a folder path:
					// rows must have _data under it, matched by its LIKE-escaped form plus '/%'.
					if (fragment.sortOrder != null && fragment.playlistName == null) {
						selectionbuilder.append("_data LIKE ? ESCAPE '\\' AND title != ''");
					} else {
						selectionbuilder.append("title != ''");
					}
					String[] args = null;
					if (fragment.filterText != null) {
						String[] filters = fragment.filterText.split(" ");
						if (fragment.sortOrder != null && fragment.playlistName == null) {
							if (fragment.composerName == null) {
								// Args must line up with the placeholders in order: the folder
								// pattern first if present, then one pattern per filter word, then
								// composer last for the ' AND composer=?' added later. Example:
								// folder set, filter 'blue moon' and composer set give 4 args:
								// folder, word 1, word 2, composer.
								args = new String[filters.length + 1];
								args[0] = MusicUtils.escapeLike(fragment.sortOrder) + "/%";
							} else {
								args = new String[filters.length + 2];
								args[0] = MusicUtils.escapeLike(fragment.sortOrder) + "/%";
								args[args.length - 1] = fragment.composerName;
							}
						} else {
							if (fragment.composerName == null) {
								args = new String[filters.length];
							} else {
								args = new String[filters.length + 1];
								args[args.length - 1] = fragment.composerName;
							}
						}

						Collator col = Collator.getInstance();
						col.setStrength(Collator.PRIMARY);

						for (int i = 0; i < filters.length; i++) {
							// Words are turned into MediaStore keys so they compare against the
							// *_key columns, then LIKE-escaped and wrapped in % for a substring
							// match.
							String searchpattern = MusicUtils.escapeLike(MediaStore.Audio.keyFor(filters[i]));
							if (fragment.sortOrder != null && fragment.playlistName == null) {
								args[i + 1] = "%" + searchpattern + "%";
							} else {
								args[i] = "%" + searchpattern + "%";
							}
						}
						// Each word must match artist_key||title_key, or album_key||title_key when
						// both genre and artist are set.
						if (fragment.genreId == null || fragment.artistId == null) {
							for (int i = 0; i < filters.length; i++) {
								selectionbuilder.append(" AND ");
								selectionbuilder.append("artist_key");
								selectionbuilder.append("||");
								selectionbuilder.append("title_key");
								selectionbuilder.append(" LIKE ? ESCAPE '\\'");
							}
						} else {
							for (int i = 0; i < filters.length; i++) {
								selectionbuilder.append(" AND ");
								selectionbuilder.append("album_key");
								selectionbuilder.append("||");
								selectionbuilder.append("title_key");
								selectionbuilder.append(" LIKE ? ESCAPE '\\'");
							}
						}
					} else {
						// Without a filter, args hold only the folder pattern and the composer;
						// with neither, args stays null.
						if (fragment.sortOrder != null && fragment.playlistName == null) {
							if (fragment.composerName != null) {
								args = new String[2];
								args[0] = MusicUtils.escapeLike(fragment.sortOrder) + "/%";
								args[1] = fragment.composerName;
							} else {
								args = new String[1];
								args[0] = MusicUtils.escapeLike(fragment.sortOrder) + "/%";
							}
						} else {
							if (fragment.composerName != null) {
								args = new String[1];
								args[0] = fragment.composerName;
							}
						}
					}
					// Album and artist ids are written into the SQL text rather than bound, so
					// args still covers only the folder, the words and the composer.
					if (fragment.genreId != null) {
						if (fragment.albumId != null) {
							selectionbuilder.append(" AND album_id=");
							selectionbuilder.append(fragment.albumId);
						}
						if (fragment.artistId != null) {
							selectionbuilder.append(" AND artist_id=");
							selectionbuilder.append(fragment.artistId);
						}
						if (fragment.composerName != null) {
							selectionbuilder.append(" AND composer=?");
						}
						selectionbuilder.append(" AND is_music=1");
						return new CursorLoader(
								fragment.activity,
								MediaStore.Audio.Genres.Members.getContentUri("external", Long.valueOf(fragment.genreId)),
								fragment.trackProjection,
								selectionbuilder.toString(),
								args,
								selection);
					} else if (fragment.isNowPlaying) {
						// The now-playing queue loader takes none of the selection, args or order
						// built above.
						return new TrackCursorLoader(fragment.activity);
					} else if(fragment.isPlaylist) {
						// Playlist members are ordered by play_order, then title_key, so cursor
						// positions follow the stored play order that PlaylistMoveListener
						// rewrites.
						return new CursorLoader(
								fragment.activity,
								MediaStore.Audio.Playlists.Members.getContentUri("external",fragment.playlistId),
								fragment.playlistTrackProjection,
								selectionbuilder.toString(),
								args,
								"play_order,title_key");
					} else {
						if (fragment.albumId != null) {
							selectionbuilder.append(" AND album_id=");
							selectionbuilder.append(fragment.albumId);
						}
						if (fragment.artistId != null) {
							selectionbuilder.append(" AND artist_id=");
							selectionbuilder.append(fragment.artistId);
						}
						if (fragment.composerName != null) {
							selectionbuilder.append(" AND composer=?");
						}
						selectionbuilder.append(" AND is_music=1");
						return new CursorLoader(
								fragment.activity, 
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
								fragment.trackProjection,
								selectionbuilder.toString(), 
								args,
								selection);
					}
				}
			}
		} else if (id == 1) {
			// The header source is the first of album, artist, genre, playlist name, composer or
			// favorite that is set; if none is set, an error is thrown.
			if (fragment.albumId != null) {
				return new CursorLoader(fragment.activity, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, fragment.albumProjection, "_id=?", new String[]{fragment.albumId}, null);
			} else if (fragment.artistId != null) {
				return new CursorLoader(fragment.activity, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, fragment.artistProjection, "_id=?", new String[]{fragment.artistId}, null);
			} else if (fragment.genreId != null) {
				return MusicUtils.createGenreSummaryLoader(fragment.activity, fragment.genreName, fragment.sortOrder);
			} else if (fragment.playlistName != null) {
				return MusicUtils.createPlaylistSummaryLoader(fragment.activity, fragment.playlistName, fragment.playlistId, fragment.sortOrder); 
			} else if (fragment.composerName != null) {
				return MusicUtils.createComposerSummaryLoader(fragment.activity, fragment.composerName, fragment.sortOrder);
			} else if (fragment.favoriteId != -1) {
				return fragment.favoritesStore.findEntryById(fragment.favoriteId).createLoader(fragment.activity, fragment.sortOrder);
			} else {
				throw new IllegalArgumentException("Unknown state"); 
			}
		} else {
			throw new IllegalArgumentException("Id is unknown: " + String.valueOf(id));
		}
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor newcursor = (Cursor)data;
		int id = loader.getId();
		if (id == 0) {
			fragment.onCursorLoaded(newcursor);
		} else if (id == 1) {
			fragment.bindHeader(newcursor);
		} else {
			throw new IllegalArgumentException("id unknown: " + String.valueOf(id));
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Only the track adapter's cursor is released, whichever loader was reset.
		fragment.adapter.swapCursor(null);
	}
}
