/*
 * Translates media-session transport commands into calls on the playback service. A browse
 * selection rebuilds the queue from the selected item's siblings. Search requests query the media
 * store according to the requested focus and open the matching track ids. Button, seek, skip,
 * shuffle, repeat and rating commands map onto service methods. Playback starts through
 * service.open followed by service.play(true), while a search that finds nothing stops current
 * playback and shows a toast instead.
 */
package com.lorvirel.playerprp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvirel.playerprp.utils.CategoryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class MediaSessionCallback extends MediaSessionCompat.Callback {
	final MediaPlaybackService service;

	MediaSessionCallback(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void onPlay() {
		service.play();
	}

	@Override
	public void onPlayFromMediaId(String mediaId, Bundle extras) {
		// A null id selects nothing, so the current queue is left as it is.
		if (mediaId == null) {
			return;
		}

		// Play every track of the parent category, starting at the selected one.
		String[] categories = CategoryUtils.splitCategories(mediaId);
		String parentId;
		// For a plain name the last category segment is dropped to reach the parent key, so
		// segments a, b, c give the key built from a and b, and a single segment falls back to the
		// root. Otherwise all segments form the parent key.
		if (CategoryUtils.isPlainName(mediaId)) {
			if (categories.length <= 1) {
				parentId = "__ROOT__";
			} else {
				String[] shortened = Arrays.copyOf(categories, categories.length - 1);
				parentId = CategoryUtils.buildKey(null, shortened);
			}
		} else {
			parentId = CategoryUtils.buildKey(null, categories);
		}
		List<MediaBrowserCompat.MediaItem> items = service.musicProvider.getChildren(parentId);
		String songId = CategoryUtils.getTagValue(mediaId);
		// The id's tag value must parse as a long, or parseLong throws before anything is opened.
		long id = Long.parseLong(songId);

		ArrayList<Long> songsArray = new ArrayList<Long>();
		int selectedIndex = 0;
		// Only siblings carrying a tag value join the queue, so selectedIndex counts those alone:
		// tags null, 5, 9 with id 9 give songs [5, 9] and index 1. If no sibling matches, playback
		// starts at index 0.
		for (int i = 0; i < items.size(); i++) {
			MediaBrowserCompat.MediaItem item = items.get(i);
			String itemid = CategoryUtils.getTagValue(item.getMediaId());
			if (itemid != null) {
				long itemLong = Long.parseLong(itemid);
				if (id == itemLong) {
					selectedIndex = songsArray.size();
				}
				songsArray.add(itemLong);
			}
		}
		// This makes an unboxed copy, because service.open takes a primitive long array.
		long[] songs = new long[songsArray.size()];
		for (int i = 0; i < songsArray.size(); i++) {
			songs[i] = songsArray.get(i);
		}

		service.open(songs, selectedIndex);
		service.play(true);
	}

	@Override
	public void onPlayFromSearch(String query, Bundle extras) {
		Cursor cursor = null;
		// Without a focus extra, the default value matches none of the specific content types
		// below, so the request falls through to the generic search branch.
		String focus = extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);
		if (focus == null) {
			focus = "vnd.android.cursor.item/*";
		}
		String album = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
		String artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
		String genre = extras.getString(MediaStore.EXTRA_MEDIA_GENRE);
		String playlist = extras.getString(MediaStore.EXTRA_MEDIA_PLAYLIST);
		String title = extras.getString(MediaStore.EXTRA_MEDIA_TITLE);
		// When the folder setting is enabled, every query below is limited to the configured music
		// folder.
		String restrictToFolder = service.settings.isMusicFolderActivation() ? service.settings.getMusicFolder() : null;

		// Each focus branch follows the same pattern. It queries by its specific extra, then
		// retries with the raw query text when that gives no rows and the text differs. It
		// collects the ids, then either opens and plays them or reports an empty result.
		if (focus.compareTo(MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE) == 0) {	// play genres
			long[] songList = null;
			if (genre != null && !genre.isEmpty()) {
				cursor = MusicUtils.buildGenreQuery(restrictToFolder, genre).query(service);
			}
			if (cursor == null || cursor.getCount() == 0) {
				// An empty cursor is closed before it is replaced, so at most one cursor is open
				// at a time.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (query != null && !query.isEmpty() && !query.equals(genre)) {
					cursor = MusicUtils.buildGenreQuery(restrictToFolder, query).query(service);
				}
			}
			if (cursor != null && cursor.moveToFirst()) {
				int total = cursor.getCount();
				int genreid_idx = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				long[] genreList = new long[total];
				// moveToFirst succeeded above, so total is at least 1 and rows are read in cursor
				// order.
				for (int i = 0; i < total; i++) {
					genreList[i] = cursor.getLong(genreid_idx);
					cursor.moveToNext();
				}
				// A single match uses the one-id helper, and several matches use the helper that
				// merges tracks from all ids.
				if (total == 1) {
					songList = MusicUtils.getTrackIdsForGenre(service, genreList[0], restrictToFolder);
				} else {
					songList = MusicUtils.getTrackIdsForGenres(service, genreList, restrictToFolder);
				}
			}
			if (songList != null && songList.length > 0) {
				service.open(songList, 0);
				service.play(true);
			} else {
		         // Stopping first keeps the old queue from playing on after a request that found
		         // nothing.
		         if (MediaPlaybackService.playing) {
		        	 service.stop();
		         }
				String text;
				if (genre == null || genre.isEmpty()) {
					text = service.getString(R.string.empty_genres);
				} else {
					// The toast names the extra that was searched, not the fallback query text.
					text = String.format(service.getString(R.string.empty_results), genre);
				}
				Toast.makeText(service, text, Toast.LENGTH_LONG).show();
			}
			if (cursor != null) {
				cursor.close();
			}
			return;
		} else if (focus.compareTo(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE) == 0) {	// play artists
			long[] songList = null;
			if (artist != null && !artist.isEmpty()) {
				cursor = MusicUtils.queryArtists(service, service.settings, null, artist, restrictToFolder);
			}
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (query != null && !query.isEmpty() && !query.equals(artist)) {
					cursor = MusicUtils.queryArtists(service, service.settings, null, query, restrictToFolder);
				}
			}
			if (cursor != null && cursor.moveToFirst()) {
				int total = cursor.getCount();
				int artistid_idx = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				long[] artistList = new long[total];
				for (int i = 0; i < total; i++) {
					artistList[i] = cursor.getLong(artistid_idx);
					cursor.moveToNext();
				}
				if (total == 1) {
					songList = MusicUtils.getTrackIdsForArtist(service, artistList[0], restrictToFolder);
				} else {
					songList = MusicUtils.getTrackIdsForArtists(service, artistList, restrictToFolder);
				}
			}
			if (songList != null && songList.length > 0) {
				service.open(songList, 0);
				service.play(true);
			} else {
		         if (MediaPlaybackService.playing) {
		        	 service.stop();
		         }
				String text;
				if (artist == null || artist.isEmpty()) {
					text = service.getString(R.string.empty_artists);
				} else {
					text = String.format(service.getString(R.string.empty_results), artist);
				}
				Toast.makeText(service, text, Toast.LENGTH_LONG).show();
			}
			if (cursor != null) {
				cursor.close();
			}
			return;
		} else if (focus.compareTo(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE) == 0) {	// play albums
			long[] songList = null;
			// Album and artist are merged into one search string, so album X with artist Y gives
			// "X Y". A lone album is used as is, and a lone artist stays unchanged.
			if (album != null && artist != null) {
				artist = album + " " + artist;
			} else if (album != null) {
				artist = album;
			}
			// trim makes a whitespace-only search string count as empty.
			if (artist != null && !artist.trim().isEmpty()) {
				cursor = MusicUtils.buildAlbumQuery(service.settings, null, null, restrictToFolder, artist).query(service);
			}
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// The fallback compares against the merged string, so a query equal to it is not
				// retried.
				if (query != null && !query.isEmpty() && !query.equals(artist)) {
					cursor = MusicUtils.buildAlbumQuery(service.settings, null, null, restrictToFolder, query).query(service);
				}
			}
			if (cursor != null && cursor.moveToFirst()) {
				int total = cursor.getCount();
				int albumid_idx = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				long[] albumList = new long[total];
				for (int i = 0; i < total; i++) {
					albumList[i] = cursor.getLong(albumid_idx);
					cursor.moveToNext();
				}
				if (total == 1) {
					songList = MusicUtils.getTrackIdsForAlbum(service, albumList[0], null, null, restrictToFolder);
				} else {
					songList = MusicUtils.getTrackIdsForAlbums(service, albumList, null, null, restrictToFolder);
				}
			}
			if (songList != null && songList.length > 0) {
				service.open(songList, 0);
				service.play(true);
			} else {
		         if (MediaPlaybackService.playing) {
		        	 service.stop();
		         }
				String text;
				// The message uses the original album extra even when the merged string was what
				// got searched.
				if (album == null || album.isEmpty()) {
					text = service.getString(R.string.empty_albums);
				} else {
					text = String.format(service.getString(R.string.empty_results), album);
				}
				Toast.makeText(service, text, Toast.LENGTH_LONG).show();
			}
			if (cursor != null) {
				cursor.close();
			}
			return;
		} else if (focus.compareTo(MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE) == 0) {	// play playlists
			long[] songList = null;
			if (playlist != null && !playlist.isEmpty()) {
				cursor = MusicUtils.queryPlaylists(service, service.settings, playlist, false);
			}
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (query != null && !query.isEmpty() && !query.equals(playlist)) {
					cursor = MusicUtils.queryPlaylists(service, service.settings, query, false);
				}
			}
			// Only the first matching playlist is played, whereas the other branches gather every
			// matching row.
			if (cursor != null && cursor.moveToFirst()) {
				int playlistid_idx = cursor.getColumnIndexOrThrow(BaseColumns._ID);
				long playlistId = cursor.getLong(playlistid_idx);
				songList = MusicUtils.getTrackIdsForPlaylist(service, playlistId, restrictToFolder);
			}
			if (songList != null && songList.length > 0) {
				service.open(songList, 0);
				service.play(true);
			} else {
		         if (MediaPlaybackService.playing) {
		        	 service.stop();
		         }
				String text;
				if (playlist == null || playlist.isEmpty()) {
					text = service.getString(R.string.empty_playlists);
				} else {
					text = String.format(service.getString(R.string.empty_results), playlist);
				}
				Toast.makeText(service, text, Toast.LENGTH_LONG).show();
			}
			if (cursor != null) {
				cursor.close();
			}
			return;
		} else if (focus.compareTo(MediaStore.Audio.Media.ENTRY_CONTENT_TYPE) == 0) {	// play tracks
			long[] songList = null;
			if (title != null && !title.isEmpty()) {
				cursor = MusicUtils.queryTracks(service, service.settings,
						null, null, null, null, null, title, restrictToFolder);
			}
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (query != null && !query.isEmpty() && !query.equals(title)) {
					cursor = MusicUtils.queryTracks(service, service.settings,
							null, null, null, null, null, query, restrictToFolder);
				}
			}
			// Track rows are the songs themselves, so their ids go straight into the queue without
			// a second lookup.
			if (cursor != null && cursor.getCount() > 0) {
				songList = MusicUtils.getIdsFromCursor(cursor);
			}
			if (songList != null && songList.length > 0) {
				service.open(songList, 0);
				service.play(true);
			} else {
		         if (MediaPlaybackService.playing) {
		        	 service.stop();
		         }
				String text;
				if (title == null || title.isEmpty()) {
					text = service.getString(R.string.empty_tracks);
				} else {
					text = String.format(service.getString(R.string.empty_results), title);
				}
				Toast.makeText(service, text, Toast.LENGTH_LONG).show();
			}
			if (cursor != null) {
				cursor.close();
			}
			return;
		} else {
			// In case the focus is not known, search the media library for the
			// query string and play the first usable result.
			long[] songList = null;
			if (!TextUtils.isEmpty(query)) {
				Cursor searchCursor = MusicUtils.searchTracks(service, query);
				int col_id = searchCursor.getColumnIndexOrThrow(BaseColumns._ID);
				int col_mime = searchCursor.getColumnIndexOrThrow(
						MediaStore.Audio.AudioColumns.MIME_TYPE);
				// Rows with id -1 are skipped, and the first remaining row decides. The loop
				// breaks after that row even when its type matches none of the cases, which leaves
				// songList null.
				while (searchCursor.moveToNext()) {
					long id = searchCursor.getLong(col_id);
					if (id == -1) {
						continue;
					}
		        	String mimeType = searchCursor.getString(col_mime);
		    		// Artist and album rows expand to all their tracks, while an audio or Ogg row
		    		// plays as a single track.
		    		if ("artist".equals(mimeType)) {
		    			songList = MusicUtils.getTrackIdsForArtist(service, id, restrictToFolder);
		    		} else if ("album".equals(mimeType)) {
		    			songList = MusicUtils.getTrackIdsForAlbum(service, id, null, null, restrictToFolder);
		    		} else if (mimeType.startsWith("audio/")
		    				|| mimeType.equals("application/ogg")
		    				|| mimeType.equals("application/x-ogg")) {
		    			// pick the first result
		    			songList = new long[] { id };
		    		}
		    		break;
				}
				searchCursor.close();
				if (songList != null && songList.length > 0) {
					// This only opens the queue; play(true) at the end of the branch starts it.
					service.open(songList, 0);
				} else {
			         if (MediaPlaybackService.playing) {
			        	 service.stop();
			         }
					String text = String.format(service.getString(R.string.empty_results), query);
					Toast.makeText(service, text, Toast.LENGTH_LONG).show();
					return;
				}
			} else if (MediaPlaybackService.playing) {
				// Nothing to search for: keep the current playback going
				return;
			}

			// This is reached after a successful search, or with an empty query while nothing is
			// playing, in which case it starts the current queue.
			service.play(true);
		}
	}

	@Override
	public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
		return service.handleMediaButton(mediaButtonEvent);
	}

	@Override
	public void onStop() {
		service.stop();
		// Clearing the flag also lets DelayedStopHandler treat the service as idle.
		service.pausedByTransientLossOfFocus = false;
	}

	@Override
	public void onCustomAction(String action, Bundle extras) {
        if ("com.lorvirel.playerprp.musicservicecommand.shuffle".equals(action)) {
            service.toggleShuffle();
        } else if ("com.lorvirel.playerprp.musicservicecommand.repeat".equals(action)) {
        	service.cycleRepeat();
        }
	}

	@Override
	public void onSkipToNext() {
		service.next(true);
	}

	@Override
	public void onSkipToPrevious() {
		// Within the first 2000 ms this goes to the previous track, otherwise it restarts the
		// current one: 1500 ms goes back, while 3000 ms seeks to 0.
		if (service.position() < 2000L) {
			service.prev();
		} else {
			service.seek(0L);
		}
	}

	@Override
	public void onFastForward() {
        // fast forward 5 seconds
        long newPos = service.position() + 5000;
        // Skipping past service.duration() moves to the next track instead of seeking beyond the
        // end.
        if (newPos >= service.duration()) {
        	// For example, position 58000 in a 60000 ms track gives 63000, so the next track
        	// plays.
        	service.next(true);
        } else {
            service.seek(newPos);
        }
	}

	@Override
	public void onRewind() {
        // rewind 5 seconds
        long newPos = service.position() - 5000;
        // A result at or below zero goes to the previous track instead, so positions 4000 and
        // exactly 5000 both call prev.
        if (newPos <= 0) {
            service.prev();
        } else {
            service.seek(newPos);
        }
	}

	@Override
	public void onPause() {
		service.pause(true);
		// As in onStop, clearing the flag lets the delayed stop handler consider the service idle.
		service.pausedByTransientLossOfFocus = false;
	}

	@Override
	public void onSkipToQueueItem(long position) {
		// The long position is narrowed to int before it is passed on.
		service.setQueuePosition((int)position);
	}

	@Override
	public void onSeekTo(long position) {
		service.seek(position);
	}

	@Override
	public void onAddQueueItem(MediaDescriptionCompat description) {
		// The media id must be a numeric track id, or parseLong throws.
		service.handleQueueItem(Long.parseLong(description.getMediaId()));
	}

	@Override
	public void onSetShuffleMode(int shuffleMode) {
        // Modes 0 and 1 pass through unchanged, and any other value is stored as 2.
        if (shuffleMode == 0) {
        	service.setShuffleMode(0);
        } else if (shuffleMode == 1) {
        	service.setShuffleMode(1);
        	// shuffling all tracks turns repeating off
        	if (service.getRepeatMode() != 0) {
        		service.setRepeatMode(0);
        	}
        } else {
        	service.setShuffleMode(2);
        }
	}

	@Override
	public void onSetRepeatMode(int repeatMode) {
        // Any nonzero repeat mode is stored as 1, and shuffle mode 1 is moved to 2. Together with
        // onSetShuffleMode, this keeps shuffle 1 and a nonzero repeat from being set at once.
        if (repeatMode == 0) {
        	service.setRepeatMode(0);
        } else {
        	service.setRepeatMode(1);
            if (service.getShuffleMode() == 1) {
            	service.setShuffleMode(2);
            }
        }

	}

	@Override
	public void onSetRating(RatingCompat rating) {
        // Every branch below passes a value from 0 to 5; an unrated value stores 0, and the heart
        // and thumb styles map to 5 or 1.
        if (rating == null) {
        	return;
        }
    	if (!rating.isRated()) {
    		service.setRating(0);
    		return;
    	}
        // Rating styles without a case here leave the stored rating unchanged.
        switch (rating.getRatingStyle()) {
        case RatingCompat.RATING_HEART : {
    		if (rating.hasHeart()) {
        		service.setRating(5);
    		} else {
        		service.setRating(1);
    		}
    		break;
        }
        case RatingCompat.RATING_THUMB_UP_DOWN : {
    		if (rating.isThumbUp()) {
        		service.setRating(5);
    		} else {
        		service.setRating(1);
    		}
    		break;
        }
        case RatingCompat.RATING_PERCENTAGE : {
        	float percent = rating.getPercentRating();
        	if (percent <= 0) {
        		service.setRating(0);
        	} else if (percent <= 1) {	// consider this is a rescaled percentage
            	if (percent <= 0.2f) {
            		service.setRating(1);
            	} else if (percent <= 0.4f) {
            		service.setRating(2);
            	} else if (percent <= 0.6f) {
            		service.setRating(3);
            	} else if (percent <= 0.8f) {
            		service.setRating(4);
            	} else {
            		service.setRating(5);
            	}
        	} else {
            	if (percent <= 20) {
            		service.setRating(1);
            	} else if (percent <= 40) {
            		service.setRating(2);
            	} else if (percent <= 60) {
            		service.setRating(3);
            	} else if (percent <= 80) {
            		service.setRating(4);
            	} else {
            		service.setRating(5);
            	}
        	}
        	break;
        }
        case RatingCompat.RATING_3_STARS : {
    		// Stars are rescaled to five and truncated, so 2 of 3 stars gives 3.33, stored as 3.
    		float stars = rating.getStarRating() / 0.6f;
    		service.setRating((int)stars);
    		break;
        }
        case RatingCompat.RATING_4_STARS : {
    		// Here 2 of 4 stars gives 2.5, which truncates to 2.
    		float stars = rating.getStarRating() / 0.8f;
    		service.setRating((int)stars);
    		break;
        }
        case RatingCompat.RATING_5_STARS : {
    		float stars = rating.getStarRating();
    		service.setRating((int)stars);
    		break;
        }
        }
	}
}
