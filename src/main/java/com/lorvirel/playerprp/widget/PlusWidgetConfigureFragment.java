/*
 * Fills in the shared widget settings screen for the plus widget: the skin layout name looked up
 * in skin packages, its preference XML, and the provider that redraws it.
 */
package com.lorvirel.playerprp.widget;

import com.lorvirel.playerprp.R;

public final class PlusWidgetConfigureFragment extends WidgetConfigFragmentBase {

    @Override
    public final String getWidgetType() {
        return "appwidget_plus";
    }

    @Override
    public final void onWidgetSelected(int newWidgetId) {
        MediaAppWidgetProviderPlus.getInstance().requestUpdate(getActivity(), new int[] { newWidgetId });
    }

    @Override
    public final int getLayoutResId() {
        return R.xml.widget_home_configure_plus;
    }
}
