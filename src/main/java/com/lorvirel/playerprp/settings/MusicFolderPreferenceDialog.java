/*
 * Lets the user browse folders, toggle the music folder activation and commit both on OK. onCreate
 * picks the starting folder from saved state, then the stored setting, then
 * MusicUtils.findMusicRoot. onBindDialogView wires up the list, checkbox and loader. The listener
 * and loader-callback classes change folder, cursor and activated directly through package-private
 * fields. onDialogClosed writes the settings and clears all artwork caches only when the folder or
 * activation differs from the starting values.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;

import java.io.File;

/**
 * Fragment with a list of folders under the users music root folder.
 * The user can navigate the folder tree and select a folder.
 */
public final class MusicFolderPreferenceDialog extends PreferenceDialogFragmentCompat {
	private PlayerProSettings settings;
	private TextView folderLabel;
	ListView listView;
	FolderListAdapter adapter;
	final LoaderManager.LoaderCallbacks loaderCallbacks = new FolderLoaderCallbacks(this);

	/**
	 * Starting values, compared on close to decide whether anything must be saved. They survive
	 * recreation through the saved state.
	 */
	private boolean initialActivated;
	private String initialFolder;
	/**
	 * Folder being shown. FolderItemClickListener replaces it, and the loader callbacks read it
	 * when creating a loader.
	 */
	File folder;
	/**
	 * Last cursor delivered by the loader. The item click listener reads it to find the tapped
	 * row.
	 */
	Cursor cursor;
	boolean activated;

	public static MusicFolderPreferenceDialog newInstance(String key) {
		final MusicFolderPreferenceDialog fragment = new MusicFolderPreferenceDialog();
		final Bundle args = new Bundle(1);
		args.putString("key", key);
		fragment.setArguments(args);
		return fragment;
	}

	private void updateFolderLabel() {
		if (folderLabel != null) {
			folderLabel.setText(folder.getAbsolutePath());
		}
	}

	@Override
	protected View onCreateDialogView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.music_folder_selector, null);
	}

	/**
	 * Ignored until onBindDialogView has created the adapter, so a cursor delivered before then is
	 * neither stored nor shown.
	 */
	public void setCursor(Cursor cursor) {
		if (adapter != null) {
			this.cursor = cursor;
			adapter.swapCursor(cursor);
			updateFolderLabel();
		}
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		folderLabel = (TextView) view.findViewById(R.id.music_folder_selector_selected);
		updateFolderLabel();
		Context context = getContext();
		// The from and to arrays are empty because bindView fills the views itself. The cursor may
		// still be null here and arrives later through setCursor.
		adapter = new FolderListAdapter(context, cursor, new String[] {}, new int[] {});
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FolderItemClickListener(this));
		if (activated) {
			listView.setEnabled(true);
		} else {
			listView.setEnabled(false);
		}
		CheckBox activate = (CheckBox) view.findViewById(R.id.music_folder_activation);
		activate.setChecked(activated);
		activate.setOnCheckedChangeListener(new FolderActivationListener(this));
		// initLoader reuses an existing loader across recreation and otherwise creates one for the
		// current folder.
		getLoaderManager().initLoader(0, null, loaderCallbacks);
	}


	@Override
	public void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			String folderPath = folder.getAbsolutePath();

			// For example, toggling the checkbox off and back on with the same folder saves
			// nothing and keeps the caches.
			if (initialActivated != activated || !folderPath.equals(initialFolder)) {
				ArtworkCache.clearAll();

				settings.setMusicFolderActivation(activated);
				settings.setMusicFolder(folderPath);
				settings.flush();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		settings = PlayerProSettings.forContext(context, false);
		String folderPath = null;
		if (savedInstanceState != null) {
			folderPath = savedInstanceState.getString("currentfolder");
			initialFolder = savedInstanceState.getString("initialfolder");
			initialActivated = savedInstanceState.getBoolean("initialactivated");
			activated = savedInstanceState.getBoolean("activated");
		} else {
			initialActivated = settings.isMusicFolderActivation();
			activated = initialActivated;
		}
		// A restored folder that no longer exists on disk is dropped, so the code falls back to
		// the stored setting.
		if (folderPath != null && !folderPath.equals("")) {
			folder = new File(folderPath);
			if (!folder.exists()) {
				folder = null;
			}
		}
		if (folder == null) {
			// On this path initialFolder is taken from the settings even after recreation, so the
			// comparison on close is against the stored value.
			initialFolder = settings.getMusicFolder();
			if (initialFolder != null) {
				folder = new File(initialFolder + File.separator);
			}
			if (folder == null) {
				folder = MusicUtils.findMusicRoot(context);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// onCreate restores this path and rechecks that the folder still exists.
		outState.putString("currentfolder", folder.getPath());

		// Save the initial folder and activation status.
		outState.putString("initialfolder", initialFolder);
		outState.putBoolean("initialactivated", initialActivated);

		// The current state of the activated CheckBox.
		outState.putBoolean("activated", activated);
	}
}
