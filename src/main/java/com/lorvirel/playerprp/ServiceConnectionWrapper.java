/*
 * On connect, the static service field and the album-art cache are set up before the delegate is
 * told. On disconnect, the delegate is told first and the field is cleared afterwards, so
 * MusicUtils.service is still set during either delegate callback. A null delegate is allowed.
 */
package com.lorvirel.playerprp;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Wraps a service connection, storing the bound playback service in MusicUtils before
 * forwarding the callbacks.
 */
final class ServiceConnectionWrapper implements ServiceConnection {
	
	ServiceConnection delegate;
	
	ServiceConnectionWrapper(ServiceConnection delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		MusicUtils.service = MediaPlaybackServiceStub.asInterface(binder);
		MusicUtils.initAlbumArtCache();
		if (delegate != null) {
			delegate.onServiceConnected(name, binder);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		if (delegate != null) {
			delegate.onServiceDisconnected(name);
		}
		MusicUtils.service = null;
	}
}
