/*
 * Supplies the plus widget's pieces to MediaAppWidgetConfigureBase: a new
 * PlusWidgetConfigureFragment from createFragment and the plus widget title from getTitleText,
 * while onCreate only defers to the base class.
 */
package com.lorvirel.playerprp.widget;

import android.os.Bundle;

import com.lorvirel.playerprp.R;

/**
 * Widget configuration Activity for plus widgets
 */
public class MediaAppWidgetConfigurePlus extends MediaAppWidgetConfigureBase {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public final WidgetConfigFragmentBase createFragment() {
        // A fresh fragment instance is returned on every call.
        return new PlusWidgetConfigureFragment();
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.playerproplusmusicwidget);
    }
}
