/*
 * Holds an integer reverb preset in a field and in the preference store. onGetDefaultValue reads
 * the XML default, and onSetInitialValue restores the stored preset or stores the default.
 * setPreset changes the field before persisting, while getPreset reads the field only.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class ReverbEffectPreference extends DialogPreference {

    private int preset;

    public ReverbEffectPreference(Context context) {
        super(context);
    }

    public ReverbEffectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReverbEffectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReverbEffectPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // 775 is returned when the XML default is not declared.
        return a.getInt(index, 775);
    }

    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // If no default was declared, defaultValue is null and the same 775 is used, so both
        // default paths agree.
        int value = defaultValue != null ? (Integer) defaultValue : 775;
        preset = restoreValue ? getPersistedInt(value) : value;
        // The default is written only on a fresh start, so a stored preset is never replaced by
        // it.
        if (!restoreValue) {
            // store the default value
            persistInt(preset);
        }
    }

    public final int getPreset() {
        return preset;
    }

    /**
     * The field changes before persistInt, so getPreset is current during that call.
     */
    public final void setPreset(final int preset) {
        this.preset = preset;
        persistInt(preset);
    }
}
