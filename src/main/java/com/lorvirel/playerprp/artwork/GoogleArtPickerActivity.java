/*
 * Activity for searching artwork by text and choosing a result from a grid. onCreate either starts
 * the first search or, after a configuration change, takes back the adapter, result and pending
 * callback from RetainedSearch. Each search shows a progress dialog and runs an AlbumArtFetchTask
 * whose SearchResultCallback leads to applyResults, which fills the adapter or shows a technical
 * error. Picking quality "m" or "l" in the menu stores the choice, recalculates the requested size
 * and searches again. returnArt sends the chosen data back to the caller as the "data" extra.
 */
package com.lorvirel.playerprp.artwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.dialogs.TechnicalErrorDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

/**
 * Lets the user search for artwork by text and pick one result. The grid adapter, the last result
 * and any in-flight search callback survive a configuration change through RetainedSearch.
 */
public class GoogleArtPickerActivity extends AppCompatActivity {

	EditText searchField;
	GridView gridView;
	ProgressDialog progressDialog;
	ArtGridAdapter adapter;

	private String searchText;
	/**
	 * Non-null only while a search is pending. applyResults clears it, and onPostResume treats a
	 * null callback with a null result as a failed search.
	 */
	SearchResultCallback searchTask;

	private boolean fullScreen;

	/** A temporary holder of the current item set */
	ItemSource result;

	private PlayerProSettings settings;
	private SkinHelper artIcons;
	private String quality;
	private int artSource;

	/**
	 * True between onSaveInstanceState and onPostResume. While it is set, error dialogs are not
	 * shown, because a fragment transaction after state is saved throws.
	 */
	boolean stateSaved;
	/**
	 * Set when the objects are handed to the next instance, so onDestroy keeps the adapter's files
	 * for it.
	 */
	private boolean retained;

	final void showTechError() {
		FragmentManager fm = getSupportFragmentManager();
		// Looking up the tag first keeps a restored or already shown error dialog from being added
		// twice.
		TechnicalErrorDialog dialog = (TechnicalErrorDialog) fm.findFragmentByTag("TechErrorFragment");
		if (dialog == null) {
			dialog = TechnicalErrorDialog.newInstance();
			dialog.setCancelable(false);
			dialog.show(fm, "TechErrorFragment");
		}
	}

	private void selectQuality(MenuItem item, String newQuality) {
		// The choice is flushed to settings right away, so it is also the default the next time
		// the picker opens.
		settings.setPickArtQuality(newQuality);
		settings.flush();
		quality = newQuality;
		updateArtSource();
		item.setChecked(true);
		// The new search reuses whatever text is in the field, not the original search text.
		startSearch(searchField.getText().toString());
	}

	/** Called when the search task delivers its result. */
	static void applyResults(GoogleArtPickerActivity activity, ItemSource searchResult) {
		// The callback is cleared before anything else, so onPostResume no longer treats a search
		// as running.
		activity.searchTask = null;
		// After onDestroy the adapter is null, so a late result reaching a destroyed activity is
		// ignored.
		if (activity.adapter != null) {
			activity.result = searchResult;
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			if (searchResult == null) {
				// A failed search while state is saved shows no dialog here; onPostResume shows it
				// later because both searchTask and result are null then.
				if (!activity.stateSaved) {
					activity.showTechError();
				}
			} else {
				int count;
				// The toast count uses the size of the item list when the source reports items;
				// for example an empty result gives count 0 and the zero form of the plural.
				if (activity.result.getItemCount() > 0) {
					count = activity.result.getItems().size();
				} else {
					count = 0;
				}
				Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.Narts, count, count),
						Toast.LENGTH_SHORT).show();
				if (activity.adapter != null) {
					if (activity.result.getItemCount() > 0) {
						activity.adapter.setItems(activity.result.getItems());
						// Returning after a non-empty set keeps the setItems(null) call below for
						// the empty case only.
						return;
					}
					activity.adapter.setItems(null);
				}
			}
		}
	}

	final void startSearch(String searchTerm) {
		// Each search gets a new callback bound to this activity, and the progress dialog stays up
		// until applyResults dismisses it.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
		searchTask = new SearchResultCallback(this);
		AlbumArtFetchTask task = new AlbumArtFetchTask(searchTerm, artSource, quality, searchTask);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void updateArtSource() {
		// Quality "l" asks for the large artwork size; any other value, including "m", uses the
		// default size.
		if ("l".equals(quality))
			artSource = ArtworkHelper2.getLargeArtworkSize(this);
		else
			artSource = ArtworkHelper2.getDefaultArtworkSize(this);
	}

	static void hideKeyboard(GoogleArtPickerActivity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
	}

	/** Returns the picked artwork to the caller and closes the picker. */
	static void returnArt(GoogleArtPickerActivity activity, String data) {
		// The caller reads the picked artwork from the "data" extra when the result is RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("data", data);
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is wrapped with the app's chosen language before the activity uses any
		// resources.
		Context newBase = LocaleHelper.applyLanguage(base);
		super.attachBaseContext(newBase);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Saved state wins over intent extras, so a recreated activity keeps the search text and
		// full-screen flag it started with.
		if (savedInstanceState != null) {
			searchText = savedInstanceState.getString("searchtext");
			fullScreen = savedInstanceState.getBoolean("fullscreen", false);
		} else {
			searchText = intent.getStringExtra("searchtext");
			fullScreen = intent.getBooleanExtra("fullscreen", false);
		}
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The full-screen flag is set before the theme and layout are applied by SkinHelper.
		if (fullScreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		settings = PlayerProSettings.forContext(this, false);

		artIcons = new SkinHelper(this, settings);
		artIcons.applyActivityTheme(this, R.layout.art_picker);

		ActionBar actionBar = getSupportActionBar();
		Drawable icon;
		// The action bar logo shows album, artist or songs browsing, depending on which boolean
		// extra is set, with album checked first.
		if (intent.getBooleanExtra("isalbum", false)) {
			icon = artIcons.getAlbumBrowsingIcon();
		} else if (intent.getBooleanExtra("isartist", false)) {
			icon = artIcons.getArtistBrowsingIcon();
		} else {
			icon = artIcons.getSongsBrowsingIcon();
		}
		actionBar.setLogo(icon);
		actionBar.setTitle(searchText);

		searchField = (EditText) findViewById(R.id.artpickertext);
		searchField.append(searchText);
		searchField.setOnKeyListener(new SearchKeyListener(this));
		// The keyboard stays hidden on entry so the results grid is not covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Button okButton = (Button) findViewById(R.id.artpickersubmit);
		okButton.setOnClickListener(new SearchClickListener(this));

		gridView = (GridView) findViewById(R.id.artpickergrid);

		// Quality and artSource must be set before either branch below starts a fetch, because
		// both pass them to AlbumArtFetchTask.
		quality = settings.getPickArtQuality();
		updateArtSource();

		RetainedSearch request = (RetainedSearch) getLastCustomNonConfigurationInstance();
		// A fresh start builds a new adapter and runs the first search with the text from the
		// intent or saved state.
		if (request == null) {
			adapter = new ArtGridAdapter(getApplication(), artIcons);
			adapter.setActivity(this);
			gridView.setAdapter(adapter);
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
			searchTask = new SearchResultCallback(this);
			AlbumArtFetchTask task = new AlbumArtFetchTask(searchText, artSource, quality, searchTask);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return;
		}

		final SearchResultCallback task = request.callback;
		searchTask = task;
		// A search still pending from the old instance gets a new progress dialog and is rebound
		// to this activity, so its result arrives here.
		if (task != null) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
			task.setActivity(this);
		}
		adapter = request.request;
		adapter.setActivity(this);
		gridView.setAdapter(adapter);
		result = request.result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// 82 is the quality submenu; its medium and large items are 83 and 84
		final SubMenu qualityMenu = menu.addSubMenu(Menu.NONE, 82, 0, R.string.pick_art_quality);
		qualityMenu.setIcon(artIcons.getEditIcon());
		MusicUtils.buildArtQualityMenu(qualityMenu, this, settings);
		menu.findItem(82).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed here so its window is not leaked when the activity goes
		// away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// The adapter's files are deleted only when no new instance takes over the adapter.
		if (adapter != null && !retained) {
			adapter.deleteFiles();
		}
		if (gridView != null) {
			gridView.setAdapter(null);
		}
		// The adapter and the pending callback are detached so neither holds on to or reaches this
		// destroyed activity.
		if (adapter != null) {
			adapter.setActivity(null);
		}
		if (searchTask != null) {
			searchTask.setActivity(null);
		}
		gridView = null;
		adapter = null;
		result = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// 83 and 84 are the medium and large quality items built by
			// MusicUtils.buildArtQualityMenu.
			case 83:
				selectQuality(item, "m");
				return true;

			case 84:
				selectQuality(item, "l");
				return true;

			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// State may be committed again from here on, so a failure left without a dialog is shown
		// now.
		stateSaved = false;

		if (searchTask == null && result == null) {
			showTechError();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The flag is set before returning, so the following onDestroy keeps the adapter's files.
		retained = true;
		return new RetainedSearch(adapter, result, searchTask);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		stateSaved = true;
		outState.putString("searchtext", searchText);
		outState.putBoolean("fullscreen", fullScreen);
		super.onSaveInstanceState(outState);
	}
}
