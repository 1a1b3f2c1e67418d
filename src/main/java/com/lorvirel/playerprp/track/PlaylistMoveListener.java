package com.lorvirel.playerprp.track;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.util.ArrayList;

/**
 * Applies a drag-and-drop move in the track list. For a stored playlist it rewrites the PLAY_ORDER
 * of every row between the two positions in one batch, mirrors the shift in the adapter's position
 * mapping until the reload arrives, and on success reloads and notifies; a failed batch only
 * clears the mapping. For the now-playing queue it moves the item inside the TrackIdCursor and
 * rereads the queue position.
 */
final class PlaylistMoveListener implements com.d.a.a.p {
	final TrackListFragment fragment;

	PlaylistMoveListener(TrackListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void a(int oldposition, int newposition) {
		if(!fragment.isNowPlaying) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", fragment.playlistId);
			ContentResolver resolver = fragment.activity.getContentResolver();
			int play_order = fragment.cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
			// Moving down: the dragged row takes the play order of the row at the target, and each
			// row in between takes its predecessor's. Example: with orders 10,20,30,40, moving row
			// 1 to 3 gives the dragged row 40, row 2 gets 20 and row 3 gets 30.
			if(oldposition < newposition) {
				fragment.adapter.setPositionMapping(newposition, oldposition);
				fragment.cursor.moveToPosition(newposition);
				long topPlayOrder = fragment.cursor.getLong(play_order);
				fragment.cursor.moveToPosition(oldposition);
				long movedAwayPlayOrder = fragment.cursor.getLong(play_order);
				// Column 0 is used as the member row's _id in the update selection.
				String id = fragment.cursor.getString(0);
				operations.add(ContentProviderOperation.newUpdate(uri).withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER,Long.valueOf(topPlayOrder)).withSelection("_id=?", new String[] {id}).build());
				for(int i = oldposition + 1; i <= newposition; ++i) {
					fragment.adapter.setPositionMapping(i - 1, i);
					fragment.cursor.moveToPosition(i);
					String trackId = fragment.cursor.getString(0);
					operations.add(ContentProviderOperation.newUpdate(uri).withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER,Long.valueOf(movedAwayPlayOrder)).withSelection("_id=?", new String[] {trackId}).build());
					// Read after the update is queued, so the next row receives this row's old
					// order.
					movedAwayPlayOrder = fragment.cursor.getLong(play_order);
				}
			} else if(oldposition > newposition) {
				// Moving up mirrors the case above: the dragged row takes the target's order, and
				// each row from the target to just above the old spot takes the order of the row
				// below it.
				fragment.adapter.setPositionMapping(newposition, oldposition);
				fragment.cursor.moveToPosition(newposition);
				long bottomPlayOrder = fragment.cursor.getLong(play_order);
				fragment.cursor.moveToPosition(oldposition);
				long movedAwayPlayOrder = fragment.cursor.getLong(play_order);
				String id = fragment.cursor.getString(0);
				operations.add(ContentProviderOperation.newUpdate(uri).withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER,Long.valueOf(bottomPlayOrder)).withSelection("_id=?", new String[] {id}).build());
				for(int i = oldposition - 1; i >= newposition; --i)
					{
					fragment.adapter.setPositionMapping(i + 1, i);
					fragment.cursor.moveToPosition(i);
					String trackId = fragment.cursor.getString(0);
					operations.add(ContentProviderOperation.newUpdate(uri).withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER,Long.valueOf(movedAwayPlayOrder)).withSelection("_id=?", new String[] {trackId}).build());
					movedAwayPlayOrder = fragment.cursor.getLong(play_order);
				}
			}
			// Equal positions queue nothing and return here, skipping the batch and the duration
			// callback.
			if(oldposition == newposition) return;
			boolean success = true;
			try {
				resolver.applyBatch(uri.getAuthority(), operations);
			} catch(Exception e) {
				Log.e("TrackListFragment","Failed to update playlist");
				success = false;
			}
			// On failure the early return also skips callbacks.onDuration.
			if(!success) {
				fragment.adapter.clearPositionMapping();
				return;
			} else {
				fragment.adapter.notifyDataSetChanged();
				fragment.onPlaylistReordered();
				fragment.getLoaderManager().restartLoader(0, null, fragment.loaderCallbacks);
				MusicUtils.onPlaylistModified(fragment.activity, fragment.playlistName, fragment.playlistId);
				ArtworkCache.removeTrackBitmap(fragment.playlistName, fragment.playlistId);
			}
		} else {
			fragment.onPlaylistReordered();
			TrackIdCursor ttc = (TrackIdCursor)fragment.cursor;
			ttc.moveItem(oldposition, newposition);
			fragment.queuePosition = MusicUtils.getQueuePosition();
			fragment.adapter.notifyDataSetChanged();
		}
		fragment.callbacks.onDuration(fragment.playlistName, fragment.playlistId);
	}
}
