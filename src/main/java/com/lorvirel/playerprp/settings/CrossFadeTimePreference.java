/*
 * Holds an integer cross-fade duration in a field and in the preference store. onGetDefaultValue
 * reads the XML default, and onSetInitialValue either restores the stored value or stores that
 * default. setDuration keeps the field and the store in step, while getDuration reads the field
 * only.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class CrossFadeTimePreference extends DialogPreference {

	private int duration;

	public CrossFadeTimePreference(Context context) {
		super(context);
	}

	public CrossFadeTimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrossFadeTimePreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CrossFadeTimePreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		// Falls back to 0 when no default is declared.
		return a.getInt(index, 0);
	}

	@Override
	protected final void onSetInitialValue(boolean restoreValue,
			Object defaultValue) {
		// A null default, meaning none was declared, becomes 0.
		int value = defaultValue != null ? (Integer) defaultValue : 0;
        duration = restoreValue ? getPersistedInt(value) : value;
        // Storing the default on first use means later starts restore it instead of reapplying the
        // XML value.
        if (!restoreValue) {
            // store the default value
            persistInt(duration);
		}
	}

	public final int getDuration() {
		return duration;
	}

	/**
	 * The field changes before persistInt, so getDuration is current during that call.
	 */
	public final void setDuration(final int duration) {
		// No notifyChanged is called here, so a row that is already bound is not refreshed by this
		// call.
		this.duration = duration;
        persistInt(duration);
	}
}
