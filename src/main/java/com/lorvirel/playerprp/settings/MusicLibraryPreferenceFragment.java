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
import android.support.v7.preference.x;

import com.lyrics.plugin.LyricsPlugin;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.music.RatingsManager;

public final class MusicLibraryPreferenceFragment extends x
	implements ExportMusicStatsListener, ImportMusicStatsListener {

	@Override
	public void a(String rootKey) {
		b(rootKey);
		PlayerProSettings settings = PlayerProSettings.forContext(getActivity(), true);
		// Lollipop is API 21 and KitKat is API 19.
		boolean showTriggerRefreshBroadcast = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		boolean showExternalStorage = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		// KitKat and later use the refresh dialog; older versions use the legacy listener.
		if (showExternalStorage) {
			a((CharSequence) "trigger_refresh_mediastore")
				.a(new RefreshMediastoreClickListener(this));
		} else {
			a((CharSequence) "trigger_refresh_mediastore")
					.a(new LegacyRefreshMediastoreClickListener(this));
		}

		Preference writePermission = a((CharSequence) "grant_write_permission");
		// Only Lollipop and later attach the write-permission listener. Older versions take the
		// other branch on the group holding the entry.
		if (showTriggerRefreshBroadcast) {
			writePermission.a(new WritePermissionClickListener(this));
		} else {
			((PreferenceGroup)a((CharSequence) "music_library_general"))
				.b(writePermission);
		}

		CheckBoxPreference avrcpPreference = (CheckBoxPreference) a((CharSequence) "avrcp_support");
		avrcpPreference.a(new AvrcpPreferenceListener(this));
		ComponentName currentService = RatingsManager.findRatingsService(getContext());
		ListPreference ratingsSystemPreference = (ListPreference) a((CharSequence) "ratings_system");
		String currentSystem = settings.getRatingsSystem();

		// When no ratings service is found, the list uses the partial entries and a stored
		// "isyncr" becomes "mpp".
		if (currentService == null) {
			CharSequence[] defaultEntries = ratingsSystemPreference.D().getResources().getTextArray(R.array.ratings_systems_partial);
			ratingsSystemPreference.a(defaultEntries);
			ratingsSystemPreference.m();

			if ("isyncr".equals(currentSystem)) {
				currentSystem = "mpp";
				settings.setRatingsSystem(currentSystem);
			}
		}

		// "mfiles" is always replaced with "wnp", whether or not a ratings service exists.
		if ("mfiles".equals(currentSystem)) {
			currentSystem = "wnp";
			settings.setRatingsSystem(currentSystem);
		}

		ListPreference lyricsSourcePreference = (ListPreference) a((CharSequence) "lyrics_source");
		LyricsPlugin lyricsPlugin = new LyricsPlugin(getActivity());
		// The plugin's default applies when no lyrics source is stored. The plugin is released
		// once the value is read.
		String defaultLyricsPlugin = lyricsPlugin.getDefaultPlugin();
		String currentLyricsSource = settings.getLyricsSource(defaultLyricsPlugin);
		lyricsSourcePreference.a(currentLyricsSource);
		lyricsPlugin.release();
	}

	/**
	 * Returns -1 when the package is not installed.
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
		ActionBar ab = activity.getSupportActionBar();
		ab.setTitle(R.string.music_library);
	}

	@Override
	public void b(Preference preference) {
		DialogFragment dialogFragment = null;
		String tag = null;

		String key = preference.A();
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
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), tag);
		} else {
			super.b(preference);
		}
	}

	@Override
	public void onExportMusicStats(int action) {
		ExportMusicStatsWorker fragment =
			(ExportMusicStatsWorker)
				getFragmentManager().findFragmentByTag("ExportMusicStatsWorker");

		if (fragment != null) {
			ExportMusicStatsWorker newFragment = 
				ExportMusicStatsWorker.newInstance(action);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.add(newFragment, "ExportMusicStatsWorker");
			transaction.commit();
		} else {
			ExportMusicStatsWorker newFragment =
					ExportMusicStatsWorker.newInstance(action);
			getFragmentManager().beginTransaction().add(newFragment, "ExportMusicStatsWorker").commit();
		}
	}

	@Override
	public void onImportMusicStats(int mode) {
		// The tag is "ImportRatingsWorker" and must match the one used when adding below.
		ImportMusicStatsWorker fragment =
			(ImportMusicStatsWorker)
				getFragmentManager().findFragmentByTag("ImportRatingsWorker");

		if (fragment != null) {
			ImportMusicStatsWorker newFragment =
				ImportMusicStatsWorker.newInstance(mode);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(fragment);
			transaction.add(newFragment, "ImportRatingsWorker");
			transaction.commit();
		} else {
			ImportMusicStatsWorker newFragment =
					ImportMusicStatsWorker.newInstance(mode);
			getFragmentManager().beginTransaction().add(newFragment, "ImportRatingsWorker").commit();
		}
	}
}
