/*
 * Builds the skin choice lists off the UI thread and gives them to two list preferences when done.
 * loadSkins runs in doInBackground: it starts with the built-in names and values, then adds
 * installed packages that start with either skin prefix and declare a version above 2.
 * onPostExecute then sets the skin list to these entries and the night skin list to its own
 * entries followed by the same skins.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.preference.ListPreference;
import android.util.Log;

import com.lorvirel.playerprp.R;

import java.util.ArrayList;
import java.util.List;

final class SkinListLoadTask extends AsyncTask {

	private final LookAndFeelFragment fragment;
	/**
	 * skinNames and skinValues are parallel lists, filled only in the background and read only in
	 * onPostExecute.
	 */
	private final List skinNames;
	private final List skinValues;
	private final Resources resources;
	private final Activity activity;
	private final ListPreference skinPreference;
	private final ListPreference nightSkinPreference;

	SkinListLoadTask(
			LookAndFeelFragment fragment,
			Resources resources,
			Activity activity,
			ListPreference skinPreference,
			ListPreference nightSkinPreference) {
		super();
		skinNames = new ArrayList();
		skinValues = new ArrayList();
		this.fragment = fragment;
		this.resources = resources;
		this.activity = activity;
		this.skinPreference = skinPreference;
		this.nightSkinPreference = nightSkinPreference;
	}

	private final Void loadSkins() {
		// Get built-in skins
		CharSequence[] skinListArray = resources.getTextArray(R.array.skins);
		for (int i = 0; i < skinListArray.length; ++i) {
			// Names and values come from separate arrays, so they stay aligned only if the skins
			// and skins_values arrays have the same length.
			skinNames.add(skinListArray[i]);
		}

		// Get values for built-in skins
		CharSequence[] skinValues = resources.getTextArray(R.array.skins_values);
		for (int i = 0; i < skinValues.length; ++i) {
			this.skinValues.add(skinValues[i]);
		}

		// Get the list of user installed skins
		PackageManager packageManager = activity.getPackageManager();
		List packages = packageManager.getInstalledApplications(0);
		for (int i = 0; i < packages.size(); ++i) {
			// The cancel check runs once per package, so onDestroy in LookAndFeelFragment can stop
			// a long scan early.
			if (isCancelled()) {
				return null;
			}
			ApplicationInfo pkg = (ApplicationInfo) packages.get(i);
			if (pkg.packageName.startsWith("com.lorvirel.playerprp.skins")
					|| pkg.packageName.startsWith("com.lorvirel.playerprp.pposkins")) {
				try {
					Resources skinRes = packageManager.getResourcesForApplication(pkg.packageName);
					int versionId = skinRes.getIdentifier("skin_version_code", "integer", pkg.packageName);
					// A package without a skin_version_code resource gets 0 from getIdentifier, so
					// its version is 0 and it is skipped.
					int version = versionId != 0 ? skinRes.getInteger(versionId) : 0;
					// For example, version 2 or lower is skipped, version 3 is listed with " (v3)"
					// appended, and version 4 or higher is listed without a suffix.
					if (version > 2) {
						String suffix = "";
						if (version <= 3) {
							suffix = " (v3)";
						}
						// If getString throws, neither the name nor the value is added, so the two
						// lists stay aligned.
						skinNames.add(skinRes.getString(pkg.labelRes) + suffix);
						this.skinValues.add(pkg.packageName);
					}
				} catch (Exception e) {
					// Any exception is logged for that package only, and the scan goes on with the
					// next one.
					Log.e("LookFeelFragment", "Failed to get skin name: ", e);
				}
			}
		}
		return null;
	}

	protected final Object doInBackground(Object[] params) {
		return this.loadSkins();
	}

	protected final void onPostExecute(Object param) {
		super.onPostExecute(param);
		// Set displayed values
		CharSequence[] displayArray = new CharSequence[this.skinNames.size()];
		this.skinNames.toArray(displayArray);
		skinPreference.setEntries(displayArray);
		CharSequence[] nightDisplayArray = resources.getTextArray(R.array.night_skins);
		// For example, 2 night-only entries and 5 skins give 7 entries, with the skins at indexes
		// 2 to 6.
		CharSequence[] nightDisplayArrayWithSkins = new CharSequence[nightDisplayArray.length + displayArray.length];
		System.arraycopy(nightDisplayArray, 0,
				nightDisplayArrayWithSkins, 0, nightDisplayArray.length);
		System.arraycopy(displayArray, 0,
				nightDisplayArrayWithSkins, nightDisplayArray.length, displayArray.length);
		nightSkinPreference.setEntries(nightDisplayArrayWithSkins);

		// Set underlying values
		CharSequence[] valueArray = new CharSequence[this.skinValues.size()];
		this.skinValues.toArray(valueArray);
		skinPreference.setEntryValues(valueArray);
		// Values are combined in the same order as the entries, so entry i in the night list
		// matches value i as long as each source pair is parallel.
		CharSequence[] nightValueArray = resources.getTextArray(R.array.night_skins_values);
		CharSequence[] nightValueArrayWithSkins = new CharSequence[nightValueArray.length + valueArray.length];
		System.arraycopy(nightValueArray, 0,
				nightValueArrayWithSkins, 0, nightValueArray.length);
		System.arraycopy(valueArray, 0,
				nightValueArrayWithSkins, nightValueArray.length, valueArray.length);
		nightSkinPreference.setEntryValues(nightValueArrayWithSkins);
	}

}
