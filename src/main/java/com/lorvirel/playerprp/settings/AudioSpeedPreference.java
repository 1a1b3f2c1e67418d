/*
 * Keeps a float speed setting in a field mirrored to the preference store. onGetDefaultValue
 * supplies the XML default, and onSetInitialValue then loads the stored value or stores that
 * default. setSpeed writes both copies, while getSpeed returns only the in-memory field.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class AudioSpeedPreference extends DialogPreference {
    private float speed;

    public AudioSpeedPreference(Context context) {
        super(context);
    }

    public AudioSpeedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioSpeedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioSpeedPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Parses the declared default as a float; 1.0 stands in when no such attribute exists.
        return a.getFloat(index, 1.0f);
    }

    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With no declared default the framework passes null, which falls back to 1.0 here.
        float value = defaultValue != null ? (Float) defaultValue : 1.0f;
        speed = restoreValue ? getPersistedFloat(value) : value;
        // Only the non-restore path writes, so an already stored speed is never overwritten with
        // the default.
        if (!restoreValue) {
            // store the default value
            persistFloat(speed);
        }
    }

    public final float getSpeed() {
        return speed;
    }

    /**
     * The field is set before persistFloat is called, so getSpeed already returns the new value during that
     * call.
     */
    public final void setSpeed(final float speed) {
        this.speed = speed;
        persistFloat(speed);
    }
}
