/*
 * Handles the configuration screen's Save button by finishing the configure activity. The activity
 * then returns whichever result it last set.
 */
package com.lorvirel.playerprp.widget;

import android.view.View;

final class CloseOnClickListener implements View.OnClickListener
{
    final MediaAppWidgetConfigureBase configActivity;

    CloseOnClickListener(MediaAppWidgetConfigureBase activity) 
    {
        configActivity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {             
        configActivity.finish();
    }
}
