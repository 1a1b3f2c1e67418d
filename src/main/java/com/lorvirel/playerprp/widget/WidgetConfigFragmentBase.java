/*
 * onCreatePreferences must run first: it reads the widget id, opens the settings and builds the
 * preview, which every later method relies on. It loads the stored choices into the preferences
 * and makes this fragment their change listener. Each change is written to the settings under the
 * widget id, then the preview and the real widget are redrawn from the settings. The playback
 * service can arrive through setService before or after the preferences exist.
 */
package com.lorvirel.playerprp.widget;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.util.Log;

import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.settings.WidgetAlphaFragment;
import com.lorvirel.playerprp.settings.WidgetBackgroundAlphaPreference;
import com.lorvirel.playerprp.settings.WidgetPreviewPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one home-screen widget as it is placed (its id comes in the "appwidgetid"
 * argument): skin, background, art and taps, from the preferences of getLayoutResId(), under a
 * live preview of the widget. Each choice is stored under the widget's id and the widget is redrawn
 * (onWidgetSelected). The skins offered are the built-in ones and the installed skin packages that
 * have this widget's layout (getWidgetType()).
 */
public abstract class WidgetConfigFragmentBase extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener {

    /**
     * Key for every settings read and write here; taken from the arguments in onCreatePreferences.
     */
    private int appWidgetId;
    private PlayerProSettings settings;
    /**
     * Null until onCreatePreferences builds the preferences, which is why setService checks it.
     */
    private WidgetPreviewPreference preview;
    /**
     * Kept so a service set before the preferences exist still reaches the preview in
     * onCreatePreferences.
     */
    private IPlaybackService service;
    /** Each skin package's widget version, stored with the skin so the widget can tell it changed. */
    private final Map<String, Integer> skinVersions = new HashMap<>();

    /** The name of this widget's layout in a skin package: appwidget, appwidget_small, ... */
    public abstract String getWidgetType();

    /** Redraws the widget with the choices made so far. */
    public abstract void onWidgetSelected(int appWidgetId);

    /** The preferences of this widget's configure screen. */
    public abstract int getLayoutResId();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // getArguments() must not be null; Bundle.getInt returns 0 when the key is missing.
        appWidgetId = getArguments().getInt("appwidgetid");
        settings = PlayerProSettings.forContext(getActivity(), true);
        addPreferencesFromResource(getLayoutResId());
        // The XML of getLayoutResId() must hold a WidgetPreviewPreference keyed appwidget_preview,
        // or the cast fails or showPreview meets null.
        preview = (WidgetPreviewPreference) findPreference("appwidget_preview");
        preview.setMusicService(service);

        // The entries are listed before the stored value is set, so the value can match one of the
        // entries just added.
        ListPreference skin = (ListPreference) findPreference("appwidget_skin");
        listSkins(skin);
        skin.setValue(settings.getAppWidgetSkin(appWidgetId));
        ((WidgetBackgroundAlphaPreference) findPreference("appwidget_bg_alpha"))
                .setAlpha(settings.getAppWidgetBgAlpha(appWidgetId));
        // setChecked skips keys this widget's XML lacks, so a layout may leave out any of these
        // checkboxes.
        setChecked("appwidget_noart", settings.isAppWidgetNoArt(appWidgetId));
        setChecked("appwidget_noratings", settings.isAppWidgetNoRatings(appWidgetId));
        setChecked("appwidget_shuffle_repeat", settings.isAppWidgetShuffleRepeat(appWidgetId));
        setChecked("appwidget_tapart", settings.isAppWidgetTapArt(appWidgetId));
        setChecked("appwidget_taptitle", settings.isAppWidgetTapTitle(appWidgetId));
        setChecked("appwidget_prefer_artist_art", settings.isAppWidgetPreferArtistArt(appWidgetId));

        // Only the screen's direct children get the listener; a preference nested inside a
        // category would change without being stored here.
        PreferenceScreen screen = getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            screen.getPreference(i).setOnPreferenceChangeListener(this);
        }
        // The preview is drawn from the stored settings, the same source onPreferenceChange later
        // refreshes it from.
        showPreview();
    }

    private void setChecked(String key, boolean checked) {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
        if (preference != null) {
            preference.setChecked(checked);
        }
    }

    /** The built-in skins, then each installed skin package that has this widget's layout. */
    private void listSkins(ListPreference skin) {
        Resources res = getResources();
        List<CharSequence> names = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        // Names and values are paired by index, so both resource arrays must have the same length
        // and order, and each skin package is appended to both.
        for (CharSequence name : res.getTextArray(R.array.appwidget_skins)) {
            names.add(name);
        }
        for (CharSequence value : res.getTextArray(R.array.appwidget_skins_values)) {
            values.add(value);
        }
        PackageManager pm = getActivity().getPackageManager();
        // Only packages whose names start with one of the two skin prefixes are considered.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (!app.packageName.startsWith("com.lorvirel.playerprp.skins")
                    && !app.packageName.startsWith("com.lorvirel.playerprp.pposkins")) {
                continue;
            }
            try {
                Resources skinRes = pm.getResourcesForApplication(app.packageName);
                // getIdentifier returns 0 when the package has no layout by this name, so a skin
                // without this widget size is not offered.
                if (skinRes.getIdentifier(getWidgetType(), "layout", app.packageName) == 0) {
                    continue;
                }
                int versionId = skinRes.getIdentifier("appwidget_version_code", "integer", app.packageName);
                // A skin without an appwidget_version_code integer is recorded as version 0.
                skinVersions.put(app.packageName, versionId != 0 ? skinRes.getInteger(versionId) : 0);
                names.add(pm.getApplicationLabel(app));
                values.add(app.packageName);
            } catch (Exception e) {
                Log.e("WidgetConfigFragment", "Failed to read skin: ", e);
            }
        }
        skin.setEntries(names.toArray(new CharSequence[0]));
        skin.setEntryValues(values.toArray(new CharSequence[0]));
    }

    /** The playback service, for the preview's track and controls; null once it has gone. */
    public void setService(IPlaybackService service) {
        // When called before onCreatePreferences, only the field is set and the preview picks it
        // up later; afterwards the preview gets it at once.
        this.service = service;
        if (preview != null) {
            preview.setMusicService(service);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        String key = preference.getKey();
        if ("appwidget_skin".equals(key)) {
            // Built-in skin values are never put in skinVersions, so they get null here and store
            // version 0; a skin package whose appwidget_version_code is 3 stores 3.
            Integer version = skinVersions.get(value);
            settings.setAppWidgetSkin((String) value, appWidgetId);
            settings.setAppWidgetSkinVersion(version != null ? version : 0, appWidgetId);
        } else if ("appwidget_bg_alpha".equals(key)) {
            // The alpha preference's value comes as an Integer and the checkboxes' as Boolean; a
            // wrong type here throws ClassCastException.
            settings.setAppWidgetBgAlpha((Integer) value, appWidgetId);
        } else if ("appwidget_noart".equals(key)) {
            settings.setAppWidgetNoArt((Boolean) value, appWidgetId);
        } else if ("appwidget_noratings".equals(key)) {
            settings.setAppWidgetNoRatings((Boolean) value, appWidgetId);
        } else if ("appwidget_shuffle_repeat".equals(key)) {
            settings.setAppWidgetShuffleRepeat((Boolean) value, appWidgetId);
        } else if ("appwidget_tapart".equals(key)) {
            settings.setAppWidgetTapArt((Boolean) value, appWidgetId);
        } else if ("appwidget_taptitle".equals(key)) {
            settings.setAppWidgetTapTitle((Boolean) value, appWidgetId);
        } else if ("appwidget_prefer_artist_art".equals(key)) {
            settings.setAppWidgetPreferArtistArt((Boolean) value, appWidgetId);
        }
        // The settings are written first because the preview and the widget redraw both read them;
        // an unknown key stores nothing but still redraws.
        showPreview();
        onWidgetSelected(appWidgetId);
        // Returning true lets the preference keep the new value.
        return true;
    }

    /** The preview as the widget will look with the stored choices. */
    private void showPreview() {
        preview.setSkinName(settings.getAppWidgetSkin(appWidgetId));
        // The skin colour is read from the settings though no preference on this screen writes it.
        preview.setSkinColor(settings.getAppWidgetSkinColor(appWidgetId));
        preview.setShowShuffleRepeat(settings.isAppWidgetShuffleRepeat(appWidgetId));
        preview.setNoArt(settings.isAppWidgetNoArt(appWidgetId));
        preview.setNoRatings(settings.isAppWidgetNoRatings(appWidgetId));
        preview.setTapArt(settings.isAppWidgetTapArt(appWidgetId));
        preview.setTapTitle(settings.isAppWidgetTapTitle(appWidgetId));
        preview.setBackgroundAlpha(settings.getAppWidgetBgAlpha(appWidgetId));
        preview.setPreferArtistArt(settings.isAppWidgetPreferArtistArt(appWidgetId));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof WidgetBackgroundAlphaPreference) {
            // The alpha preference gets its own dialog fragment; the target fragment lets the
            // dialog reach this fragment.
            DialogFragment f = WidgetAlphaFragment.newInstance(preference.getKey());
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), "WidgetBackgroundAlphaPreference");
        } else {
            // Every other preference opens its dialog the usual way.
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
