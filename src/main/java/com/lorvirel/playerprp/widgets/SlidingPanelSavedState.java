/*
 * Saves and restores the sliding panel's state across view state saving. The parent state is
 * written first and the state's enum name after it. The parcel constructor reads in the same
 * order.
 */
package com.lorvirel.playerprp.widgets;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * A Parcelable representing SlidingPanel panel state (expanded, collapsed or
 * anchored)
 */
final class SlidingPanelSavedState extends View.BaseSavedState {
    SlidingPanelSavedState(Parcelable superState) {
        super(superState);
    }

    private SlidingPanelSavedState(Parcel in) {
        super(in);
        try {
            // An unrecognised name falls back to COLLAPSED instead of failing the restore.
            state = Enum.valueOf(SlidingPanelState.class, in.readString());
        } catch (IllegalArgumentException e) {
            state = SlidingPanelState.COLLAPSED;
        }
    }

    SlidingPanelSavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // state must be set before saving, because its name is written as a string.
        dest.writeString(state.toString());
    }

    SlidingPanelState state;

    public static final Parcelable.Creator CREATOR = new SlidingPanelSavedStateCreator();
}
