package com.google.android.gms.cast.framework;

/**
 * Stand-in for Google Cast's CastState (play-services-cast-framework, not served by the registry):
 * the states {@link CastContext#getCastState()} reports.
 */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
