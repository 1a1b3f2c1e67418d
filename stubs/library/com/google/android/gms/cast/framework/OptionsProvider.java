package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for Google Cast's OptionsProvider (play-services-cast-framework, not served by the
 * registry): the app's class, named in the manifest meta-data {@link #KEY}, that gives
 * {@link CastContext} its options.
 */
public interface OptionsProvider {
    String KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    CastOptions getCastOptions(Context appContext);
}
