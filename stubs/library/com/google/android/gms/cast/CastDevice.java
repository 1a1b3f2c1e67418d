package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's CastDevice (play-services-cast, not served by the registry): a
 * receiver on the network, by its name and what it can output. The library makes these when it
 * discovers a device; this machine has none, so only a session started through the stand-in's
 * {@link com.google.android.gms.cast.framework.SessionManager#startSession(CastDevice)} has one.
 */
public final class CastDevice {
    public static final int CAPABILITY_VIDEO_OUT = 1;
    public static final int CAPABILITY_AUDIO_OUT = 4;

    private final String friendlyName;
    private final int capabilities;

    public CastDevice(String friendlyName, int capabilities) {
        this.friendlyName = friendlyName;
        this.capabilities = capabilities;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean hasCapability(int capability) {
        return (capabilities & capability) == capability;
    }
}
