package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's SessionManager (play-services-cast-framework, not served by the
 * registry). This machine has no cast device, so no session ever starts: the current session
 * stays null and playback stays local.
 */
public class SessionManager {
    CastSession currentSession;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }
}
