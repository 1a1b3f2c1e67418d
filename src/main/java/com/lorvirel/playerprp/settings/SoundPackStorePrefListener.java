/*
 * Opens the sound pack's store listing with a market: view intent when its preference is clicked.
 * A short failure toast is shown when no installed app can handle that intent.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.lorvirel.playerprp.R;

final class SoundPackStorePrefListener implements Preference.OnPreferenceClickListener {
	final SoundSettingsFragment fragment;
	final Activity activity;
	final Resources resources;

	SoundPackStorePrefListener(SoundSettingsFragment fragment, Activity activity,
			Resources resources) {
		this.fragment = fragment;
		this.activity = activity;
		this.resources = resources;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.lorvirel.playerprp.soundpack"));
		try {
			// Starting the intent throws ActivityNotFoundException when no app handles market:
			// URIs. That case is caught and reported with a toast, so the screen does not crash.
			fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, resources.getString(R.string.google_ps_failure),
					Toast.LENGTH_SHORT).show();
		}
		// Returning false leaves the click unconsumed for the preference's default handling.
		return false;
	}
}
