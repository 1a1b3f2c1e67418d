/*
 * Declares a dialog preference type whose four constructors simply delegate to DialogPreference;
 * it adds no fields or overrides.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class MusicStatsPreference extends DialogPreference {

	/**
	 * Built without attributes, the preference gets no key or title from XML.
	 */
	public MusicStatsPreference(Context context) {
		super(context);
	}

	public MusicStatsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicStatsPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MusicStatsPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
