/*
 * Activity that hosts a PlaylistFragment, either for browsing or, when started with
 * ACTION_CREATE_SHORTCUT, for picking a playlist and returning a home-screen shortcut as its
 * result. On API 16+ without write-storage permission, onCreate returns before initialize. It
 * either shows a rationale dialog, whose onAcknowledged issues the request, or requests at once.
 * onRequestPermissionsResult then calls initialize(null) or finishes. initialize binds the
 * playback service, registers a quit receiver, builds the skin, fragment and SearchView, and reads
 * settings that onStart and the menu later depend on. suppressQueryChange is cleared only while
 * the activity itself expands or collapses the search.
 */
package com.lorvirel.playerprp.playlist;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.lorvirel.playerprp.BrowseFragment;
import com.lorvirel.playerprp.ContextHolder;
import com.lorvirel.playerprp.MediaChangeListener;
import com.lorvirel.playerprp.MediaPlaybackActivity;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.dialogs.PermissionInfoCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoDialog;
import com.lorvirel.playerprp.dialogs.PlayerProUpdateDialog;
import com.lorvirel.playerprp.dialogs.SdCardDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.skin.ToolbarViews;
import com.lorvirel.playerprp.utils.LocaleHelper;

/**
 * Activity that browses playlists and can also create a playlist shortcut.
 */
public class PlaylistBrowserActivity extends AppCompatActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionInfoCallback, HolderSource,
		MediaChangeListener {
	/**
	 * Registered in initialize. The quit menu item unregisters it and sets it to null so onDestroy
	 * does not unregister it a second time.
	 */
	private BroadcastReceiver quitReceiver;

	private final ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

	private ContextHolder serviceToken;
	private FragmentManager fragmentManager;
	private MenuItem searchItem;
	private SearchView searchView;
	private SkinHelper browserHelper;
	String searchQuery;
	private boolean showUpdateDialog;
	private boolean showSdCardDialog;
	BrowseFragment contentFragment;
	boolean suppressQueryChange;
	private boolean shortcutMode;
	boolean browseMode;
	private boolean permissionRequested;
	/**
	 * Defaults to 0 when read from the intent and -1 when read from saved state.
	 */
	long playlistId;
	PlaylistStore shortcutHelper;
	PlayerProSettings settings;
	String playlistName;
	String sortOrder;

	@Override
	public final SkinHelper getHolder() {
		return browserHelper;
	}

	@Override
	public final void onItem(BrowseFragment contentFragment, String query) {
		// The fragment's titles supply the action bar title in entry 0 and the subtitle in entry
		// 1.
		String[] titles = contentFragment.getTitles();
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(titles[0]);
		actionBar.setSubtitle(titles[1]);
		searchView.setQueryHint(getString(contentFragment.getTitleResId()));
		// Example: a query "rock" arriving while search is collapsed expands it and fills in
		// "rock". An empty query while search is expanded collapses it and resets searchQuery to
		// null.
		if (!TextUtils.equals(searchQuery, query)) {
			searchQuery = query;
			if (searchItem != null) {
				if (!searchItem.isActionViewExpanded() && !TextUtils.isEmpty(searchQuery)) {
					expandSearch();
				} else if (searchItem.isActionViewExpanded() && TextUtils.isEmpty(searchQuery)) {
					suppressQueryChange = false;
					searchItem.collapseActionView();
					searchQuery = null;
					suppressQueryChange = true;
				}
			}
		}
	}

	@Override
	public final void onDuration(String path, long duration) {
		// NOP
	}

	@Override
	public final void onItemRenamed(String oldPath, String newPath, long id) {
		// NOP
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
	}

	@Override
	public final void onAcknowledged() {
		permissionRequested = true;
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
	}

	@Override
	public final void onItemRemoved(String path, long id) {
		// In shortcut mode this callback acts as the playlist pick. The id and path become extras
		// of an intent opening MediaPlaybackActivity, and the path is also used as the shortcut
		// label.
		if (shortcutMode) {
			Intent shortcut = new Intent(this, MediaPlaybackActivity.class);
			shortcut.putExtra("playlist", id);
			shortcut.putExtra("playlistname", path);
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, path);
			Parcelable iconResource = Intent.ShortcutIconResource
					.fromContext(PlaylistBrowserActivity.this, R.mipmap.ic_launcher);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Log.e("PlaylistBrowserActivity", "onPlaylistClick: but no shortcut creation");
		}
	}

	@Override
	public final void onItemAdded(String path, long id) {
		// NOP
	}

	@Override
	public final void onItemChanged(String path, long id) {
		// NOP
	}

	@Override
	public final void onDone() {
		// NOP
	}

	@Override
	public void onBackPressed() {
		if (!contentFragment.isLoading()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		Intent intent = getIntent();
		// Saved state takes precedence over the launching intent.
		if (state != null) {
			playlistId = state.getLong("playlistid", -1);
			playlistName = state.getString("playlistname");
			permissionRequested = state.getBoolean("permissionrequested");
		} else {
			// The playlist id may arrive as a long or as a string; "42" is parsed to 42. A missing
			// or unparsable string throws, the exception is swallowed, and the id stays 0.
			playlistId = intent.getLongExtra("playlist", 0);
			if (playlistId == 0) {
				try {
					String longplid = intent.getStringExtra("playlist");
					playlistId = Long.valueOf(longplid);
				} catch (Exception ignored) {
				}
			}
			playlistName = intent.getStringExtra("playlistname");
		}

		if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			shortcutMode = true;
		} else {
			browseMode = true;
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);

		fragmentManager = getSupportFragmentManager();

		// Below API 16 no runtime check is made and initialization proceeds directly.
		if (Build.VERSION.SDK_INT >= 16) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// permissionRequested, restored from saved state, stops the prompt from repeating,
				// for example after a rotation while the system dialog is showing.
				if (!permissionRequested) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						FragmentTransaction ft = fragmentManager.beginTransaction();
						// Removing any earlier dialog with the same tag keeps only one rationale
						// dialog on screen.
						Fragment prev = fragmentManager.findFragmentByTag("PermissionDeniedFragment");
						if (prev != null) {
							ft.remove(prev);
						}
						PermissionInfoDialog pid = PermissionInfoDialog.newInstance();
						// Non-cancelable, so the user can leave it only by acknowledging, which
						// leads to onAcknowledged.
						pid.setCancelable(false);
						pid.show(ft, "PermissionDeniedFragment");
					} else {
						permissionRequested = true;
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								0);
					}
				}
				// Skips initialize. It runs later from onRequestPermissionsResult once the
				// permission is granted.
				return;
			}
		}

		initialize(state);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu ids 37 (search) and 44 (quit) are matched in onOptionsItemSelected. This method
		// uses browserHelper and searchView, which initialize creates.
		searchItem = menu.add(1, 37, 101, R.string.search_menu).setIcon(browserHelper.getSearchMenuIcon());
		searchItem.setActionView(searchView);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.add(3, 44, 308, R.string.quit).setIcon(browserHelper.getQuitMenuIcon()).setShowAsAction(1);
		return true;
	}

	@Override
	public void onDestroy() {
		MusicUtils.unbindFromService(serviceToken);
		if (quitReceiver != null) {
			unregisterReceiver(quitReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 44:
				// Nulling after unregistering prevents onDestroy from unregistering the same
				// receiver again.
				unregisterReceiver(quitReceiver);
				quitReceiver = null;
				MusicUtils.quitService(this);
				finish();
				return true;
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When a query is kept but the search view is collapsed, RefreshRunnable2 is posted so it
		// runs after the current menu pass completes.
		if (!searchItem.isActionViewExpanded() && !TextUtils.isEmpty(searchQuery)) {
			new Handler().post(new RefreshRunnable2(this));
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Request code 0 is the one used by both permission requests in this class.
		if (requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i("PlaylistBrowserActivity", "Read access permission to external storage has been granted");
				// Passing null means no saved fragment is looked up, so a new PlaylistFragment is
				// created.
				initialize(null);
			} else {
				Log.e("PlaylistBrowserActivity", "Read access permission to external storage has been denied!");
				finish();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putLong("playlistid", playlistId);
		state.putString("playlistname", playlistName);
		state.putBoolean("permissionrequested", permissionRequested);
		// Storing the fragment reference lets initialize reuse the same instance after recreation
		// instead of adding a second one.
		if (contentFragment != null) {
			fragmentManager.putFragment(state, "mContent", (Fragment) contentFragment);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Dialogs are shown only after initialize has set the flags. Each flag is cleared before
		// showing, so each dialog appears once per setting of its flag.
		if (browserHelper != null) {
			if (showUpdateDialog) {
				showUpdateDialog = false;
				PlayerProUpdateDialog.newInstance().show(fragmentManager, "PPOUpdateFragment");
			} else if (showSdCardDialog) {
				showSdCardDialog = false;
				SdCardDialog.newInstance().show(fragmentManager, "PPOSDCardFragment");
			}
		}
	}

	/**
	 * The flag is false only while the search is expanded and its text set programmatically, then
	 * restored to true.
	 */
	final void expandSearch() {
		suppressQueryChange = false;
		searchItem.expandActionView();
		searchView.setQuery(searchQuery, false);
		suppressQueryChange = true;
	}

	private void initialize(Bundle state) {
		serviceToken = MusicUtils.bindToService(this, serviceConnection);
		quitReceiver = new FinishReceiver(this);

		IntentFilter f = new IntentFilter();
		f.addAction("com.lorvirel.playerprp.quit");
		registerReceiver(quitReceiver, f);

		settings = PlayerProSettings.forContext(this, true);

		browserHelper = new SkinHelper(this, settings);

		ToolbarViews views = browserHelper.setupSimpleBrowsingActivity(this);

		// A fragment restored from saved state is refreshed and reused. A new one is created only
		// if none was restored.
		if (state != null) {
			BrowseFragment mContent = (BrowseFragment) fragmentManager.getFragment(state, "mContent");
			if (mContent != null) {
				contentFragment = mContent;
				contentFragment.refresh();
			}
		}

		if (contentFragment == null) {
			contentFragment = PlaylistFragment.newInstance(shortcutMode);
			contentFragment.refresh();
			fragmentManager.beginTransaction().replace(R.id.browsing_content, (Fragment) contentFragment).commit();
		}

		getSupportActionBar().setLogo(browserHelper.getPlaylistBrowsingIcon());
		new MediaScanTask(this).execute();
		new SmartPlaylistTask(this).execute();

		shortcutHelper = PlaylistStore.getInstance(this);

		// sortOrder holds the configured music folder only when music-folder activation is on;
		// otherwise it keeps its previous value.
		if (settings.isMusicFolderActivation()) {
			sortOrder = settings.getMusicFolder();
		}

		String lockorientation = settings.getLockOrientation();
		if ("lock_portrait".equals(lockorientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("lock_landscape".equals(lockorientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// These flags are consumed in onStart, which runs after onCreate, so the dialogs can
		// appear on the first start.
		showUpdateDialog = settings.migrateToCurrentVersion();
		showSdCardDialog = settings.isSdcardWarning();

		searchView = new SearchView(this);
		browserHelper.applySearchViewIcons(searchView);
		searchView.setGravity(GravityCompat.END);
		searchView.setIconifiedByDefault(true);
		searchView.setSubmitButtonEnabled(false);
		searchView.setQueryHint(getString(contentFragment.getTitleResId()));
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		// Set true once setup is done; only expandSearch and onItem clear it, briefly.
		suppressQueryChange = true;
		if (views.rootView != null) {
			views.rootView.setVisibility(View.GONE);
		}
	}
}
