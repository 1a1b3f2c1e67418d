package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's Session (play-services-cast-framework, not served by the registry):
 * a connection to one receiver, which {@link SessionManager} starts and ends.
 */
public abstract class Session {
    private final String sessionId;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }
}
