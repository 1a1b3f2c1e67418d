/*
 * Supplies the classic widget's pieces to MediaAppWidgetConfigureBase: a new
 * ClassicWidgetConfigureFragment from createFragment and the classic widget title from
 * getTitleText, while onCreate only defers to the base class.
 */
package com.lorvirel.playerprp.widget;

import android.os.Bundle;

import com.lorvirel.playerprp.R;

/**
 * Widget configuration Activity for classic widgets
 */
public class MediaAppWidgetConfigure extends MediaAppWidgetConfigureBase {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public final WidgetConfigFragmentBase createFragment() {
        // A fresh fragment instance is returned on every call.
        return new ClassicWidgetConfigureFragment();
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.playerproclassicmusicwidget);
    }
}
