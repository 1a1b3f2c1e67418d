package com.lorvirel.playerprp.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.d;
import com.google.android.gms.cast.framework.e;
import com.google.android.gms.cast.framework.m;
import com.lorvirel.playerprp.R;

/**
 * Builds the cast options from the receiver application id in the resources.
 */
public class CastOptionsProvider implements m {

    @Override
    public final d a(Context appContext) {
        // The receiver application id is read from a string resource on each call, so switching
        // receivers needs only a resource change.
        return new e()
                .a(appContext.getString(R.string.cast_application_id))
                .a();
    }

}
