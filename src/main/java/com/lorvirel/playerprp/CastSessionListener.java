package com.lorvirel.playerprp;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.f;

final class CastSessionListener implements com.google.android.gms.cast.framework.w {
	final MediaPlaybackService service;

	private CastSessionListener(MediaPlaybackService svc) {
		service = svc;
	}

	@Override
	public void a() {
		Log.i("MediaPlaybackService", "onSessionStarting");
	}

	/**
	 * Publishes the cast device name and flag in the session extras before telling the service the
	 * session has started.
	 */
	@Override
	public void a(com.google.android.gms.cast.framework.t session) {
		f castSession = (f)session;
		Log.i("MediaPlaybackService", "onSessionStarted");
		CastDevice device = castSession.b();
		service.sessionExtras.putString("com.lorvirel.playerprp.CAST_NAME", device.a());
		service.sessionExtras.putBoolean("com.lorvirel.playerprp.CAST_VIDEO", device.b());
		service.mediaSession.a(service.sessionExtras);
		android.support.v7.e.n.a(service.mediaSession);
		service.onCastSessionStarted();
	}

	@Override
	public void b() {
		Log.i("MediaPlaybackService", "onSessionStartFailed");
	}

	@Override
	public void c() {
		Log.i("MediaPlaybackService", "onSessionEnding");
		// Called before the session-ended callback, while the cast session still exists.
		service.castController.h();
	}

	@Override
	public void d() {
		Log.i("MediaPlaybackService", "onSessionEnded");
		// Removes both keys set on start and republishes the extras, so clients stop seeing the
		// cast device.
		service.sessionExtras.remove("com.lorvirel.playerprp.CAST_NAME");
		service.sessionExtras.remove("com.lorvirel.playerprp.CAST_VIDEO");
		service.mediaSession.a(service.sessionExtras);
		android.support.v7.e.n.a((MediaSessionCompat)null);
		service.onCastSessionEnded();
	}

	@Override
	public void e() {
		Log.i("MediaPlaybackService", "onSessionResuming");
	}

	@Override
	public void f() {
		Log.i("MediaPlaybackService", "onSessionResumed");
	}

	@Override
	public void g() {
		Log.i("MediaPlaybackService", "onSessionResumeFailed");
	}

	@Override
	public void h() {
		Log.i("MediaPlaybackService", "onSessionSuspended");
	}
}
