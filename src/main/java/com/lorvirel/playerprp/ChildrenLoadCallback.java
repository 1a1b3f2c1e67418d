/*
 * Delivers a deferred browse result. Once initialisation finishes, it sends the service music
 * provider's children of parentId to the held Result, or an empty list if initialisation failed.
 * Each call to onInitFinished answers the Result exactly once, which MediaBrowserServiceCompat
 * requires of every Result.
 */
package com.lorvirel.playerprp;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import com.lorvirel.playerprp.utils.InitCallback;

final class ChildrenLoadCallback implements InitCallback {
	final MediaPlaybackService service;
	final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;
	final String parentId;

	ChildrenLoadCallback(MediaPlaybackService svc, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> res, String id) {
		service = svc;
		result = res;
		parentId = id;
	}

	@Override
	public void onInitFinished(boolean success) {
		List<MediaBrowserCompat.MediaItem> items;
		// On failure an empty list is sent, so result.sendResult always receives a list.
		if (success) {
			items = service.musicProvider.getChildren(parentId);
			result.sendResult(items);
		} else {
			items = new ArrayList<MediaBrowserCompat.MediaItem>();
			result.sendResult(items);
		}
	}
}
