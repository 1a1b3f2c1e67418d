package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's CastStateListener (play-services-cast-framework, not served by the
 * registry): told when the cast state (CastState) changes.
 */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
