package com.lorvirel.playerprp.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.lorvirel.playerprp.R;

/**
 * Builds the cast options from the receiver application id in the resources.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public final CastOptions getCastOptions(Context appContext) {
        // The receiver application id is read from a string resource on each call, so switching
        // receivers needs only a resource change.
        return new CastOptions.Builder()
                .setReceiverApplicationId(appContext.getString(R.string.cast_application_id))
                .build();
    }

}
