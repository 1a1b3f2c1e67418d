/*
 * Builds the look-and-feel settings screen from XML and fits it to the device. It rewrites
 * language names for the default locale and starts a background task that fills the two skin
 * lists. It also wires listeners for the night skin times, the night skin choice and the store
 * search. On older API levels it removes or trims the status bar options. The task is kept in a
 * field so onDestroy can cancel it.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LookAndFeelFragment extends PreferenceFragmentCompat {

	/**
	 * Holds the running skin loader so onDestroy can cancel it; it is set to null once cancelled.
	 */
	private AsyncTask skinLoadTask;

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.playerpro_settings, rootKey);

		// This is true from API 16; below that, both large-notification preferences are removed
		// further down.
		boolean deviceHasSlider = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		// This is true from API 24; below that, the large layout list keeps only its entries at
		// indexes 2 to 4.
		boolean isAndroid7 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

		// Get the list of available languages
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		PlayerProSettings settings = PlayerProSettings.forContext(activity, false);
		ListPreference lang = (ListPreference) findPreference("ppo_language");
		// These are parallel arrays: index 0 is kept as written, and every later name is replaced
		// by a display name built from its value.
		CharSequence[] origNames = resources.getTextArray(R.array.languages);
		CharSequence[] origValues = resources.getTextArray(R.array.languages_values);
		List langsList = new ArrayList();
		// The first name is copied unchanged and the loop starts at 1, so the new entries array
		// stays the same length as the entry values.
		langsList.add(origNames[0]);
		Locale def = Locale.getDefault();
		for (int i = 1; i < origValues.length; ++i) {
			String code = origValues[i].toString();
			String language = code;
			String country = "";
			// For example, "pt-BR" splits into language "pt" and country "BR", while "de" has no
			// hyphen and gives language "de" with an empty country.
			int separator = code.indexOf('-');
			if (separator != -1) {
				language = code.substring(0, separator);
				country = code.substring(separator + 1);
			}
			// Displayed in the language of the default locale
			String name = (new Locale(language, country)).getDisplayName(def);
			langsList.add(name);
		}
		CharSequence[] langsArray = new CharSequence[langsList.size()];
		langsList.toArray(langsArray);
		// Only the visible entries are replaced; the entry values stay as loaded from XML.
		lang.setEntries(langsArray);

		// Get the list of available skins
		final ListPreference skin = (ListPreference) findPreference("prefskin");
		final ListPreference nightskin = (ListPreference) findPreference("prefnightskin");
		// The task fills skin and nightskin only when it finishes on the UI thread, so their
		// entries are set after this method returns.
		skinLoadTask = new SkinListLoadTask(this, resources, activity, skin, nightskin).execute();

		// Night time skin start
		final Preference nightskinStart = findPreference("nighttime_skin_start");
		nightskinStart.setOnPreferenceClickListener(new NightTimeSkinStartClickListener(this));
		// Night time skin end
		final Preference nightskinEnd = findPreference("nighttime_skin_end");
		nightskinEnd.setOnPreferenceClickListener(new NightTimeSkinEndClickListener(this));
		// Enable / disable nightly skin switch 
		if (!"none".equals(settings.getNightSkin())) {
			// A null stored night skin is not equal to "none", so it also enables both time
			// pickers; NightSkinChangeListener keeps this state in step with later changes.
			nightskinStart.setEnabled(true);
			nightskinEnd.setEnabled(true);
		} else {
			nightskinStart.setEnabled(false);
			nightskinEnd.setEnabled(false);
		}
		// Listen to night skin changes to enable / disable nightly skin switch
		nightskin.setOnPreferenceChangeListener(new NightSkinChangeListener(this, nightskinStart, nightskinEnd));

		// Get more skins from Google Play
		Preference getSkins = findPreference("get_other_skins");
		getSkins.setOnPreferenceClickListener(new GetSkinsClickListener(this, activity, resources));

		// Keep the "visible ratings" checkbox only on "special" devices
		if (!MusicUtils.isSpecialDevice(activity)) {
			// Non-special devices lose the visible ratings checkbox from its category.
			PreferenceGroup prefsCategory = (PreferenceGroup) findPreference("look_and_feel_player");
			CheckBoxPreference visratings = (CheckBoxPreference) findPreference("player_visible_ratings");
			prefsCategory.removePreference(visratings);
		}

		// Statusbar
		PreferenceGroup statusbarCat = (PreferenceGroup) findPreference("statusbar");
		ListPreference statusbarLargeLayout = (ListPreference) findPreference("statusbar_large_notif_layout");
		if (!deviceHasSlider) {
			// Remove statusbar entries for older versions
			statusbarCat.removePreference(findPreference("statusbar_large_notif"));
			statusbarCat.removePreference(statusbarLargeLayout);
		}

		// Statusbar text color
		ListPreference statusbarTextColor = (ListPreference) findPreference("statusbar_text_color");
		// This syncs the list's selection with the text colour stored in PlayerProSettings.
		statusbarTextColor.setValue(settings.getStatusbarTextColor());

		// Statusbar large notification layout
		String sbLayout = settings.getStatusbarLargeNotifLayout();
		// Entries and values are trimmed together so they stay parallel; the list needs at least
		// five items, or the indexing throws ArrayIndexOutOfBoundsException.
		if (!isAndroid7) {
			// Remove the styles not supported before Android 7
			CharSequence[] allEntries = statusbarLargeLayout.getEntries();
			CharSequence[] displayEntries =
					new CharSequence[]{allEntries[2], allEntries[3], allEntries[4]};
			CharSequence[] allValues = statusbarLargeLayout.getEntryValues();
			CharSequence[] displayValues =
					new CharSequence[]{allValues[2], allValues[3], allValues[4]};
			statusbarLargeLayout.setEntries(displayEntries);
			statusbarLargeLayout.setEntryValues(displayValues);
		}
		// sbLayout is read before trimming and applied afterwards, so it is set against the
		// shortened list on API levels below 24.
		statusbarLargeLayout.setValue(sbLayout);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set the title
		AppCompatActivity parent = (AppCompatActivity)getActivity();
		// The cast requires the host activity to be an AppCompatActivity.
		parent.getSupportActionBar().setTitle(R.string.look_and_feel);
	}

	@Override
	public final void onDestroy() {
		// cancel(false) does not interrupt the task, but loadSkins checks isCancelled() once per
		// package and stops early, and AsyncTask skips onPostExecute for a cancelled task.
		if (skinLoadTask != null) {
			skinLoadTask.cancel(false);
			skinLoadTask = null;
		}
		super.onDestroy();
	}

}
