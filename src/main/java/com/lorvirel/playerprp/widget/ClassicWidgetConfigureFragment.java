/*
 * Hosts the settings for the classic home-screen player widget. It names its widget type, supplies
 * its preference layout, and asks the widget provider to redraw a widget once it is selected.
 */
package com.lorvirel.playerprp.widget;

import com.lorvirel.playerprp.R;

public final class ClassicWidgetConfigureFragment extends WidgetConfigFragmentBase {

    @Override
    public final String getWidgetType() {
        return "appwidget";
    }

    @Override
    public final void onWidgetSelected(int newWidgetId) {
        // The new id is wrapped in a one-element array, so only that widget is redrawn.
        MediaAppWidgetProvider.getInstance().requestUpdate(
                getActivity(), new int[] { newWidgetId });
    }
    
    @Override
    public final int getLayoutResId() {
        return R.xml.widget_home_configure_classic;
    }

}
