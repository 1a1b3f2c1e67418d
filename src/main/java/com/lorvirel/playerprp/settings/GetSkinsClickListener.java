/*
 * Handles a click on the skins preference by opening the store app's skin search through the
 * owning fragment, and shows a short failure toast if no installed app can handle that link.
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

final class GetSkinsClickListener implements Preference.OnPreferenceClickListener {

	final LookAndFeelFragment fragment;
	final Activity activity;
	final Resources resources;

	GetSkinsClickListener(LookAndFeelFragment fragment,
			Activity activity, Resources resources) {
		this.fragment = fragment;
		this.activity = activity;
		this.resources = resources;
	}

	@Override
	public final boolean onPreferenceClick(Preference pref) {
		// Display Google Play
		Intent getSkinsIntent = new Intent();
		getSkinsIntent.setAction(Intent.ACTION_VIEW);
		// The market scheme is only opened by a store app that registers for it; without one,
		// startActivity throws ActivityNotFoundException, which is caught below.
		getSkinsIntent.setData(Uri.parse("market://search?q=PlayerPro%20Skin"));
		try {
			fragment.startActivity(getSkinsIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity,
					resources.getString(R.string.google_ps_failure), Toast.LENGTH_SHORT).show();
		}
		// Returning false reports the click as not handled, so the preference's own default click
		// handling still runs.
		return false;
	}

}
