/*
 * Routes broadcasts to the playback service by their action string. Eject saves the queue, pauses
 * and then calls handleEject. Mount bumps the mount count, re-reads the volume id and rescans the
 * library. Tag edits and album art updates or clears go to their own service handlers, and any
 * other action is ignored.
 */
package com.lorvirel.playerprp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvirel.playerprp.utils.FileUtils;

/**
 * Receiver for media eject, media mount, tag modification and (local) album art change broadcasts.
 */
final class MediaStateReceiver extends BroadcastReceiver {
	final MediaPlaybackService service;


	MediaStateReceiver(MediaPlaybackService service) {
		this.service = service;
	}


	@Override
    public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			// On eject the queue is saved and playback paused before handleEject.
			service.saveQueue(true);
			service.pause();
			intent.getData().getPath();
			service.handleEject();
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			// The counter rises on every mount broadcast, including repeated ones for the same
			// storage.
			service.mediaMountCount++;
			intent.getData().getPath();
			service.volumeId = FileUtils.getVolumeId(service);
			service.rescanLibrary();
		} else if (action.equals("com.lorvirel.playerprp.tageditor.actionmediatagmodified")) {
			// A missing extra passes null on to onTagsModified.
			final String path = intent.getStringExtra("extra_modified");
			service.onTagsModified(path);
		} else if (action.equals("com.lorvirel.playerprp.albumartupdate")
				|| action.equals("com.lorvirel.playerprp.albumartclear")) {
			// Update and clear share one handler; a missing albumid extra passes -1.
			service.onAlbumArtChanged(intent.getLongExtra("albumid", -1));
		}
	}
}
