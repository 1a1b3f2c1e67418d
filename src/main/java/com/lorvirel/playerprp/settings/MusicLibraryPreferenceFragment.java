/*
 * Builds the music library settings screen from XML and adjusts it to the device. The media store
 * refresh action picks its listener by SDK level, and the write permission entry is removed before
 * Lollipop. The ratings system choices are narrowed when no ratings service is found, and the
 * lyrics source is set from the plugin's default. The fragment also routes its custom preference
 * dialogs to their own fragments. As export and import listener, it replaces any existing worker
 * fragment with a new one for the chosen format or mode.
 */
package com.lorvirel.playerprp.settings;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lyrics.plugin.LyricsPlugin;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.music.RatingsManager;

/**
 * Implements the export and import listeners, and sets itself as target fragment of the dialogs it
 * shows.
 */
public final class MusicLibraryPreferenceFragment extends PreferenceFragmentCompat
	implements ExportMusicStatsListener, ImportMusicStatsListener {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.playerpro_settings, rootKey);
		PlayerProSettings settings = PlayerProSettings.forContext(getActivity(), true);
		boolean showTriggerRefreshBroadcast = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		boolean showExternalStorage = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		if (showExternalStorage) {
			findPreference("trigger_refresh_mediastore")
				.setOnPreferenceClickListener(new RefreshMediastoreClickListener(this));
		} else {
			findPreference("trigger_refresh_mediastore")
					.setOnPreferenceClickListener(new LegacyRefreshMediastoreClickListener(this));
		}

		Preference writePermission = findPreference("grant_write_permission");
		if (showTriggerRefreshBroadcast) {
			writePermission.setOnPreferenceClickListener(new WritePermissionClickListener(this));
		} else {
			((PreferenceGroup)findPreference("music_library_general"))
				.removePreference(writePermission);
		}

		CheckBoxPreference avrcpPreference = (CheckBoxPreference) findPreference("avrcp_support");
		avrcpPreference.setOnPreferenceChangeListener(new AvrcpPreferenceListener(this));
		ComponentName currentService = RatingsManager.findRatingsService(getContext());
		ListPreference ratingsSystemPreference = (ListPreference) findPreference("ratings_system");
		String currentSystem = settings.getRatingsSystem();

		// With no ratings service, the list is cut to the partial set, and a stored isyncr choice
		// is replaced by mpp and saved.
		if (currentService == null) {
			CharSequence[] defaultEntries = ratingsSystemPreference.getContext().getResources().getTextArray(R.array.ratings_systems_partial);
			ratingsSystemPreference.setEntries(defaultEntries);
			ratingsSystemPreference.setEntryValues(R.array.ratings_systems_partial_values);

			if ("isyncr".equals(currentSystem)) {
				currentSystem = "mpp";
				settings.setRatingsSystem(currentSystem);
			}
		}

		// A stored mfiles value is moved to wnp whether or not a service was found.
		if ("mfiles".equals(currentSystem)) {
			currentSystem = "wnp";
			settings.setRatingsSystem(currentSystem);
		}

		ListPreference lyricsSourcePreference = (ListPreference) findPreference("lyrics_source");
		LyricsPlugin lyricsPlugin = new LyricsPlugin(getActivity());
		String defaultLyricsPlugin = lyricsPlugin.getDefaultPlugin();
		// Passes whether the plugin's default is musixmatch. The plugin is released once that
		// default has been read.
		String currentLyricsSource = settings.getLyricsSource("musixmatch".equals(defaultLyricsPlugin));
		lyricsSourcePreference.setValue(currentLyricsSource);
		lyricsPlugin.release();
	}

	/**
	 * Returns -1 when the package is not found, so callers can test whether it is installed with a
	 * negative check.
	 */
	public final int getPackageVersionCode(String packageName) {
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppCompatActivity activity = (AppCompatActivity)getActivity();
		// Assumes the host is an AppCompatActivity that has a support action bar.
		ActionBar ab = activity.getSupportActionBar();
		ab.setTitle(R.string.music_library);
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		DialogFragment dialogFragment = null;
		String tag = null;

		String key = preference.getKey();
		// MusicFolderPreference is matched by type and the stats dialogs by key. Anything else
		// goes to the default handling.
		if (preference instanceof MusicFolderPreference) {
			dialogFragment = MusicFolderPreferenceDialog.newInstance(key);
			tag = "MusicFolderPreference";
		} else if ("musicstats_import".equals(key)) {
			dialogFragment = ImportMusicStatsFragment.newInstance(key);
			tag = "ImportMusicStatsPreference";
		} else if ("musicstats_export".equals(key)) {
			dialogFragment = ExportMusicStatsFragment.newInstance(key);
			tag = "ExportMusicStatsPreference";
		}

		if (dialogFragment != null) {
			// Setting this fragment as target lets the shown dialog reach it afterwards.
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), tag);
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public void onExportFormatSelected(int action) {
		MusicStatsExportFragment fragment =
			(MusicStatsExportFragment)
				getFragmentManager().findFragmentByTag("ExportMusicStatsWorker");

		// An existing worker is removed and a new one added in one transaction, so only one
		// fragment holds the tag.
		if (fragment != null) {
			MusicStatsExportFragment newFragment = 
				MusicStatsExportFragment.newInstance(action);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.add(newFragment, "ExportMusicStatsWorker");
			transaction.commit();
		} else {
			MusicStatsExportFragment newFragment =
					MusicStatsExportFragment.newInstance(action);
			getFragmentManager().beginTransaction().add(newFragment, "ExportMusicStatsWorker").commit();
		}
	}

	@Override
	public void onImportMethodSelected(int mode) {
		MusicStatsImportFragment fragment =
			(MusicStatsImportFragment)
				getFragmentManager().findFragmentByTag("ImportRatingsWorker");

		// Same replace-or-add pattern as export, under the import worker tag.
		if (fragment != null) {
			MusicStatsImportFragment newFragment =
				MusicStatsImportFragment.newInstance(mode);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.add(newFragment, "ImportRatingsWorker");
			transaction.commit();
		} else {
			MusicStatsImportFragment newFragment =
					MusicStatsImportFragment.newInstance(mode);
			getFragmentManager().beginTransaction().add(newFragment, "ImportRatingsWorker").commit();
		}
	}
}
