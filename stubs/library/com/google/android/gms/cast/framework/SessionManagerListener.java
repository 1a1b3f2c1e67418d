package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's SessionManagerListener (play-services-cast-framework, not served by
 * the registry): told by {@link SessionManager} as a session of type T starts, resumes, is
 * suspended and ends.
 */
public interface SessionManagerListener<T extends Session> {
    void onSessionStarting(T session);

    void onSessionStarted(T session, String sessionId);

    void onSessionStartFailed(T session, int error);

    void onSessionEnding(T session);

    void onSessionEnded(T session, int error);

    void onSessionResuming(T session, String sessionId);

    void onSessionResumed(T session, boolean wasSuspended);

    void onSessionResumeFailed(T session, int error);

    void onSessionSuspended(T session, int reason);
}
