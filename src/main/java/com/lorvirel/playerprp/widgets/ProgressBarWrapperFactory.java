/*
 * Picks a ProgressBarWrapper for a view. A SeekBar is wrapped directly; any other view is handled
 * by the reflective wrapper.
 */
package com.lorvirel.playerprp.widgets;

import android.view.View;
import android.widget.SeekBar;

public final class ProgressBarWrapperFactory {
    public static ProgressBarWrapper create(View view) {
        // A null view yields a null wrapper, not an exception.
        if (view == null) {
            return null;
        }

        ProgressBarWrapper wrapper;
        if (view instanceof SeekBar) {
            wrapper = new DirectSeekBarWrapper((SeekBar) view);
        } else {
            wrapper = new ReflectiveSeekBarWrapper(view);
        }
        return wrapper;
    }
}
