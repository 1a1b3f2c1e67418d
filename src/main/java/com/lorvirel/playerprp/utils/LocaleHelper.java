/*
 * Returns a context whose resources use the language stored in the "ppo_language" preference. When
 * the preference is absent or holds the default marker, the system locale is used. A value such as
 * "pt-BR" is split at the first '-' into language "pt" and country "BR", and the chosen locale
 * also becomes the JVM default. On API 24 and later a new configuration context is returned; on
 * older versions the given context's resources are updated in place and that same context is
 * returned.
 */
package com.lorvirel.playerprp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class LocaleHelper {

    public static Context applyLanguage(Context context) {
        // A null context or missing preferences leave the context unchanged.
        if (context == null) {
            return context;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs == null) {
            return context;
        }

        String lang = prefs.getString("ppo_language", "ppo_language_default");
        Locale locale;

        if (Build.VERSION.SDK_INT >= 24) {
            Configuration configuration;
            if ("ppo_language_default".equals(lang)) {
                // get(0) takes the system's first preferred locale.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                String country = "";
                // Only the first '-' splits the value, so "zh-Hant-TW" gives language "zh" and
                // country "Hant-TW".
                int idx = lang.indexOf('-');
                if (idx != -1) {
                    country = lang.substring(idx + 1);
                    lang = lang.substring(0, idx);
                }
                locale = new Locale(lang, country);
            }
            Locale.setDefault(locale);
            configuration = context.getResources().getConfiguration();
            configuration.setLocale(locale);
            // Setting the layout direction from the locale makes right-to-left languages mirror
            // the layout.
            configuration.setLayoutDirection(locale);
            return context.createConfigurationContext(configuration);
        } else {
            Resources resources;
            Configuration configuration;
            if ("ppo_language_default".equals(lang)) {
                locale = Resources.getSystem().getConfiguration().locale;
            } else {
                String country = "";
                int idx = lang.indexOf('-');
                if (idx != -1) {
                    country = lang.substring(idx + 1);
                    lang = lang.substring(0, idx);
                }
                locale = new Locale(lang, country);
            }
            Locale.setDefault(locale);
            resources = context.getResources();
            configuration = resources.getConfiguration();
            configuration.locale = locale;
            // setLayoutDirection exists only from API 17, so earlier versions keep the previous
            // direction.
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLayoutDirection(locale);
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return context;
        }
    }

}
