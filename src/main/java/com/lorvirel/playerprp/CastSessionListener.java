/*
 * Mirrors the Cast session lifecycle into the playback service. When a session starts, the
 * receiver's friendly name and its video capability go into the service's shared sessionExtras
 * bundle. That bundle is pushed to the media session, and the media session is handed to the
 * MediaRouter before the service is notified. When a session ends, the same keys are removed, the
 * router's session is cleared and the service is notified again. Just before a session ends, the
 * player saves its position, and the remaining callbacks only log.
 */
package com.lorvirel.playerprp;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

final class CastSessionListener implements SessionManagerListener<CastSession> {
	final MediaPlaybackService service;

	CastSessionListener(MediaPlaybackService svc) {
		service = svc;
	}

	@Override
	public void onSessionStarting(CastSession session) {
		Log.i("MediaPlaybackService", "onSessionStarting");
	}

	@Override
	public void onSessionStarted(CastSession castSession, String sessionId) {
		Log.i("MediaPlaybackService", "onSessionStarted");
		CastDevice device = castSession.getCastDevice();
		service.sessionExtras.putString("com.lorvirel.playerprp.CAST_NAME", device.getFriendlyName());
		service.sessionExtras.putBoolean("com.lorvirel.playerprp.CAST_VIDEO", device.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT));
		// The bundle is set again after each change because editing sessionExtras alone does not
		// publish the new values to controllers.
		service.mediaSession.setExtras(service.sessionExtras);
		MediaRouter.getInstance(service).setMediaSessionCompat(service.mediaSession);
		service.onCastSessionStarted();
	}

	@Override
	public void onSessionStartFailed(CastSession session, int error) {
		Log.i("MediaPlaybackService", "onSessionStartFailed");
	}

	@Override
	public void onSessionEnding(CastSession session) {
		Log.i("MediaPlaybackService", "onSessionEnding");
		// This runs while the session is still ending, before onSessionEnded removes the cast
		// extras and detaches the router.
		service.player.savePosition();
	}

	@Override
	public void onSessionEnded(CastSession session, int error) {
		Log.i("MediaPlaybackService", "onSessionEnded");
		service.sessionExtras.remove("com.lorvirel.playerprp.CAST_NAME");
		service.sessionExtras.remove("com.lorvirel.playerprp.CAST_VIDEO");
		service.mediaSession.setExtras(service.sessionExtras);
		// The cast to MediaSessionCompat only selects the overload, and passing null detaches the
		// router from the media session.
		MediaRouter.getInstance(service).setMediaSessionCompat((MediaSessionCompat)null);
		service.onCastSessionEnded();
	}

	@Override
	public void onSessionResuming(CastSession session, String sessionId) {
		Log.i("MediaPlaybackService", "onSessionResuming");
	}

	@Override
	public void onSessionResumed(CastSession session, boolean wasSuspended) {
		Log.i("MediaPlaybackService", "onSessionResumed");
	}

	@Override
	public void onSessionResumeFailed(CastSession session, int error) {
		Log.i("MediaPlaybackService", "onSessionResumeFailed");
	}

	@Override
	public void onSessionSuspended(CastSession session, int reason) {
		Log.i("MediaPlaybackService", "onSessionSuspended");
	}
}
