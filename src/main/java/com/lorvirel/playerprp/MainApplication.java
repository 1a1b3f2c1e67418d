/*
 * Applies LocaleHelper.applyLanguage to the base context, so the application context uses the
 * language it returns.
 */
package com.lorvirel.playerprp;

import android.app.Application;
import android.content.Context;

import com.lorvirel.playerprp.utils.LocaleHelper;

public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLanguage(base));
    }
}
