/*
 * Declares a dialog preference with no state or behavior of its own; each of its four constructors
 * only forwards to DialogPreference, so everything it does is inherited.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class AudioBalancePreference extends DialogPreference {

	/**
	 * No attribute set is passed, so XML attributes such as the key or title are not applied.
	 */
	public AudioBalancePreference(Context context) {
		super(context);
	}

	public AudioBalancePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AudioBalancePreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AudioBalancePreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
