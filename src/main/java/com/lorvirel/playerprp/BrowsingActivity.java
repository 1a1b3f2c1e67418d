package com.lorvirel.playerprp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lorvirel.playerprp.album.AlbumFragment;
import com.lorvirel.playerprp.album.AlbumGridFragment;
import com.lorvirel.playerprp.artist.ArtistGridFragment;
import com.lorvirel.playerprp.artist.ArtistListFragment;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.composer.ComposerFragment;
import com.lorvirel.playerprp.composer.ComposerGridFragment;
import com.lorvirel.playerprp.genre.GenreGridFragment;
import com.lorvirel.playerprp.genre.GenreListFragment;
import com.lorvirel.playerprp.dialogs.SoundPackDialog;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.folderbrowser.FolderListFragment;
import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayBuilder;
import com.lorvirel.playerprp.help.HelpOverlayListenerBase;
import com.lorvirel.playerprp.playlist.PlaylistFragment;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.ListItemViews;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.skin.ToolbarViews;
import com.lorvirel.playerprp.soundpack.DspPackLoader;
import com.lorvirel.playerprp.track.QueryListFragment;
import com.lorvirel.playerprp.track.TrackListFragment;
import com.lorvirel.playerprp.utils.LocaleHelper;
import com.lorvirel.playerprp.video.VideoListFragment;

/**
 * The library screen: a browser of the library in the content area, chosen in the drawer among the
 * browser tabs and the favorites, the now-playing bar below it, search in the action bar, and a
 * tutorial on the first start.
 *
 * Extras: browser (search, genre, artist, album, tracklist, playlist, folder or video) picks the
 * browser instead of the home tab, and goes to it with the intent's other extras (filter, album,
 * artist, artistname, selectedfolder) added to its arguments; showmenu false opens the browser alone,
 * without the drawer; autoshuffle "true" turns on party shuffle.
 */
public class BrowsingActivity extends AppCompatActivity implements HolderSource, MusicPlaybackListener,
		PlaybackCallback, MediaActionListener, StatusListener, MediaChangeListener {

	/** The drawer row of the browser shown, for the parts that only know the class. */
	static int currentContentId;

	PlayerProSettings settings;
	SkinHelper iconProvider;
	FragmentManager fragmentManager;
	Handler handler;
	private ContextHolder serviceToken;
	private final PlaybackStateReceiver playbackStateReceiver = new PlaybackStateReceiver(this);
	private final BrowsingSyncReceiver syncReceiver = new BrowsingSyncReceiver(this);
	private final FinishReceiver finishReceiver = new FinishReceiver(this);

	/** The favorites (the drawer's favorite rows and their art). */
	com.lorvirel.playerprp.favorites.ArtworkCache tabDataSource;

	// The drawer
	SlidingMenu slidingMenu;
	ActionBarDrawerToggle drawerHelper;
	SlidingMenuAdapterBridge listAdapter;
	ListView listView;
	View editSlidingButton;
	/** False when opened with showmenu false: no drawer, and the now-playing bar goes back. */
	boolean slidingMenuEnabled;
	/** Edit mode of the drawer. */
	boolean drawerEditMode;
	/** A browser was opened from another one: Home goes back instead of opening the drawer. */
	boolean backStacked;

	// The content
	BrowseFragment currentFragment;
	int contentId;
	int favoriteId = -1;

	// Playback state, as the service connection and the state receiver read it
	/** Position of the playing track in the queue. */
	int queuePosition = -1;
	/** Id of the playing track, -1 for none. */
	long audioId = -1;
	/** Album id of the playing track. */
	long albumId = -1;
	/** Artist id of the playing track. */
	long artistId = -1;
	/** Album name of the playing track. */
	String albumName;
	/** Artist name of the playing track. */
	String artistName;
	/** Name of the playing track. */
	String trackName;
	/** Path of the playing track. */
	String trackPath;
	/** Nothing is playing. */
	boolean noCurrentTrack = true;
	/** Effects go to the system's panel. */
	boolean hasSystemEqualizer;
	/** The sound pack is installed and in use. */
	boolean skipEqualizerPanel;
	int audioSessionId;
	boolean isPaused;

	// The now-playing bar
	View nowPlayingBar;
	View nowPlayingTouchArea;
	View playPauseButton;
	ImageView nowPlayingArtwork;
	private ImageView nowPlayingBackground;
	private ImageView nowPlayingPreviousBackground;
	TextView nowPlayingTitleView;
	TextView nowPlayingArtistView;
	Bitmap defaultArtwork;
	int thumbSize;
	int nowPlayingHeight;
	/** -1 while the bar is out of sight, so that toggleBottomBar slides it in. */
	int nowPlayingBarState = -1;
	boolean nowPlayingVisible;
	/** The bar has been shown once: from then on it slides rather than just hides. */
	boolean nowPlayingHideable;
	/** A tutorial step shows the bar: playback changes leave it as it is. */
	boolean nowPlayingBarLocked;
	long shortAnimDuration;
	long mediumAnimDuration;

	// The action bar
	MenuItem searchMenuItem;
	MenuItem nowPlayingMenuItem;
	MenuItem castMenuItem;
	/** Null where Play services are missing: no cast item then. */
	CastContext castContext;
	private final CastStateListener castStateListener = new CastStateListener(this);
	SearchView searchView;
	String searchQuery;
	/** Typing in the search field filters the browser; off while the field is filled in by code. */
	boolean applySearchQuery = true;

	/** The help overlay showing, if any. */
	HelpOverlay currentTutorial;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The drawer keeps its counts, order and home row in the settings as they change.
		settings = PlayerProSettings.forContext(this, true);
		iconProvider = new SkinHelper(this, settings);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		slidingMenuEnabled = intent.getBooleanExtra("showmenu", true);
		fragmentManager = getSupportFragmentManager();
		handler = new BrowsingMessageHandler(this);
		tabDataSource = com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(this);
		shortAnimDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mediumAnimDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

		ToolbarViews views = slidingMenuEnabled ? iconProvider.setupBrowsingActivity(this)
				: iconProvider.setupSimpleBrowsingActivity(this);
		nowPlayingBar = views.rootView;
		nowPlayingArtwork = views.artView;
		nowPlayingTitleView = views.titleView;
		nowPlayingArtistView = views.subtitleView;
		playPauseButton = views.menuButton;
		nowPlayingTouchArea = views.controlsView;
		nowPlayingBackground = views.albumArtView;
		nowPlayingPreviousBackground = views.overflowView;
		nowPlayingHeight = getResources().getDimensionPixelSize(R.dimen.browse_nowplaying_height);
		thumbSize = nowPlayingHeight;
		defaultArtwork = iconProvider.getAlbumUnknownNowPlayingArt();
		nowPlayingBar.setVisibility(View.GONE);
		// Made here, before the menu, since the browsers report their titles and hints to it as
		// soon as they load.
		searchView = new BrowsingSearchView(this, getSupportActionBar().getThemedContext());
		searchView.setOnQueryTextListener(new BrowsingQueryListener(this));
		if (nowPlayingTouchArea != null) {
			nowPlayingTouchArea.setOnTouchListener(new BrowsingTouchListener(this));
			playPauseButton.setOnClickListener(new BrowsingPlayPauseClickListener(this));
		}

		setUpDrawer();
		fragmentManager.addOnBackStackChangedListener(new BackStackChangeListener(this));

		if (savedInstanceState != null) {
			contentId = savedInstanceState.getInt("contentid");
			favoriteId = savedInstanceState.getInt("favoriteid", -1);
			backStacked = savedInstanceState.getBoolean("backstacked");
			Fragment shown = fragmentManager.findFragmentById(R.id.browsing_content);
			if (shown instanceof BrowseFragment) {
				currentFragment = (BrowseFragment) shown;
			}
		} else {
			String browser = intent.getStringExtra("browser");
			contentId = browser != null ? tabOf(browser) : settings.getHomeTab();
			favoriteId = browser != null ? -1 : settings.getHomeFavorite();
			showContent();
		}
		currentContentId = contentId;

		IntentFilter playbackFilter = new IntentFilter();
		playbackFilter.addAction("com.lorvirel.playerprp.metachanged");
		playbackFilter.addAction("com.lorvirel.playerprp.playstatechanged");
		registerReceiver(playbackStateReceiver, playbackFilter);
		registerReceiver(syncReceiver, new IntentFilter("com.lorvirel.playerprp.favoriteschanged"));
		registerReceiver(finishReceiver, new IntentFilter("com.lorvirel.playerprp.quit"));
		serviceToken = MusicUtils.bindToService(this, new BrowsingServiceConnection(this));
		try {
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
				castContext = CastContext.getSharedInstance(this);
			}
		} catch (Exception e) {
			Log.e("BrowsingActivity", "Failed to init Google Play Services: ", e);
		}

		if (slidingMenuEnabled && settings.isFirstAccess()) {
			handler.postDelayed(new BrowsingHelpTipRunnable(this), mediumAnimDuration);
		}
	}

	/**
	 * The drawer: its list of favorites and browser tabs, its edit button and, unless the browser
	 * shows alone, its toggle. The list is kept up to date either way.
	 */
	private void setUpDrawer() {
		ListItemViews menu = iconProvider.getSlidingMenu();
		if (slidingMenuEnabled) {
			slidingMenu = new SlidingMenu(this);
			slidingMenu.attachToActivity(this);
			slidingMenu.setMenu(menu.container);
			slidingMenu.setOnOpenedListener(new BrowsingDrawerOpenListener(this));
			slidingMenu.setOnClosedListener(new BrowsingDrawerCloseListener(this));
			slidingMenu.setOnSlideListener(new BrowsingDrawerSlideListener(this));
			drawerHelper = new ActionBarDrawerToggle(this, slidingMenu, R.string.browse_drawer_open,
					R.string.browse_drawer_close);
		}

		SlidingMenuAdapter adapter = new SlidingMenuAdapter(this, settings, tabDataSource, iconProvider,
				settings.getHomeFavorite(), settings.getHomeTab());
		listAdapter = new SlidingMenuAdapterBridge(adapter, this, new DismissAdapter(adapter));
		listView = menu.list;
		menu.list.setAdapter(listAdapter);
		listAdapter.setListView(menu.list);
		menu.list.setOnItemClickListener(new BrowsingItemClickListener(this));
		editSlidingButton = menu.button;
		editSlidingButton.setOnClickListener(new BrowsingSelectModeToggleListener(this));
	}

	/** The drawer's tab for a browser extra. */
	private static int tabOf(String browser) {
		switch (browser) {
			case "search": return R.id.searchtab;
			case "genre": return R.id.genretab;
			case "artist": return R.id.artisttab;
			case "tracklist": return R.id.songtab;
			case "playlist": return R.id.playlisttab;
			case "folder": return R.id.foldertab;
			case "video": return R.id.videotab;
			default: return R.id.albumtab;
		}
	}

	/** Puts the browser of contentId and favoriteId into the content area, if it has one. */
	private void showContent() {
		currentFragment = browserFor(this, contentId, favoriteId);
		if (currentFragment != null && getIntent().getExtras() != null) {
			// The browser's own arguments (a favorite's id) stay; the intent's are added to them.
			Bundle args = ((Fragment) currentFragment).getArguments();
			if (args == null) {
				args = new Bundle();
			}
			args.putAll(getIntent().getExtras());
			((Fragment) currentFragment).setArguments(args);
		}
		if (currentFragment != null) {
			fragmentManager.beginTransaction().replace(R.id.browsing_content, (Fragment) currentFragment)
					.commit();
			// A browser shows its rows once the drawer has closed; the screen starts with it closed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (currentFragment != null) {
						currentFragment.refresh();
					}
				}
			});
		}
	}

	/**
	 * The browser of a drawer row: a browser tab (contentId, its R.id.*tab), or the favorite
	 * favoriteId when that is not -1. Null for a row whose browser is not in the program yet.
	 */
	static BrowseFragment browserFor(BrowsingActivity activity, int contentId, int favoriteId) {
		// The album, artist, composer and genre tabs show a list or a grid, as their layout setting
		// says.
		if (favoriteId != -1) {
			// A favorite's tracks, except a video's.
			FavoriteItem favorite =
					com.lorvirel.playerprp.favorites.ArtworkCache.getInstance(activity).findEntryById(favoriteId);
			return favorite != null && favorite.getType() != FavoriteItem.TYPE_VIDEO
					? TrackListFragment.newFavoriteInstance(favoriteId) : null;
		}
		if (favoriteId == -1) {
			PlayerProSettings settings = activity.settings;
			switch (contentId) {
				case R.id.albumtab:
					return "albumlist".equals(settings.getAlbumLayout()) ? AlbumFragment.newInstance()
							: AlbumGridFragment.newAllInstance();
				case R.id.artisttab:
					return "artistgrid".equals(settings.getArtistLayout()) ? ArtistGridFragment.newEmptyInstance()
							: ArtistListFragment.newAllArtists();
				case R.id.composertab:
					return "composerlist".equals(settings.getComposerLayout()) ? ComposerFragment.newInstance()
							: ComposerGridFragment.newInstance();
				case R.id.genretab:
					return "genregrid".equals(settings.getGenreLayout()) ? GenreGridFragment.newInstance()
							: GenreListFragment.newInstance();
				case R.id.songtab:
					return TrackListFragment.newInstance(null, null, null, null, 0, null, null, null, true);
				case R.id.foldertab:
					return FolderListFragment.newInstance(null);
				case R.id.searchtab:
					return QueryListFragment.newInstance(null, false);
				case R.id.playlisttab:
					return PlaylistFragment.newInstance(false);
				case R.id.videotab:
					return VideoListFragment.newInstance();
			}
		}
		return null;
	}

	/** Opens the player screen. */
	static Intent playerIntent(Context context) {
		return new Intent(context, MediaPlaybackActivity.class);
	}

	public static int getCurrentContentId() {
		return currentContentId;
	}

	@Override
	public final SkinHelper getHolder() {
		return iconProvider;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerHelper != null) {
			drawerHelper.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerHelper != null) {
			drawerHelper.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		if (castContext != null) {
			castContext.addCastStateListener(castStateListener);
		}
		updateNowPlayingBar();
	}

	@Override
	protected void onPause() {
		isPaused = true;
		if (castContext != null) {
			castContext.removeCastStateListener(castStateListener);
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("contentid", contentId);
		outState.putInt("favoriteid", favoriteId);
		outState.putBoolean("backstacked", backStacked);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(playbackStateReceiver);
		unregisterReceiver(syncReceiver);
		unregisterReceiver(finishReceiver);
		MusicUtils.unbindFromService(serviceToken);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	// The action bar

	/**
	 * The menu is made again (playback or cast state changed). Clearing the old one closes the
	 * search field, which must not clear the typed search: onCreateOptionsMenu opens it again.
	 */
	@Override
	public void supportInvalidateOptionsMenu() {
		applySearchQuery = false;
		super.supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		applySearchQuery = true;
		getMenuInflater().inflate(R.menu.browse_options, menu);
		searchMenuItem = menu.findItem(R.id.browse_search);
		searchMenuItem.setIcon(iconProvider.getSearchMenuIcon());
		if (currentFragment != null) {
			searchView.setQueryHint(getString(currentFragment.getTitleResId()));
		}
		MenuItemCompat.setActionView(searchMenuItem, searchView);
		nowPlayingMenuItem = menu.findItem(R.id.browse_nowplaying);
		nowPlayingMenuItem.setIcon(iconProvider.getNowPlayingIcon());
		if (castContext != null) {
			castMenuItem = menu.add(Menu.NONE, R.id.browse_cast, Menu.NONE, R.string.cast_to);
			castMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			MusicUtils.PPOMediaRouteActionProvider provider = new MusicUtils.PPOMediaRouteActionProvider(this);
			provider.setRemoteIndicator(iconProvider.getCastIcon());
			provider.setDialogFactory(new NowPlayingDialogFactory());
			MenuItemCompat.setActionProvider(castMenuItem, provider);
			CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.browse_cast);
		}
		if (!TextUtils.isEmpty(searchQuery)) {
			handler.post(new RefreshSearchRunnable(this));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The player is a tap away in the bar, or there is nothing to show in it.
		nowPlayingMenuItem.setVisible(!noCurrentTrack && !nowPlayingVisible);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (backStacked || !slidingMenuEnabled) {
				onBackPressed();
				return true;
			}
			return drawerHelper.onOptionsItemSelected(item);
		} else if (id == R.id.browse_nowplaying) {
			startActivity(playerIntent(this));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Puts the query kept for this browser into the search field, opening it. */
	final void publishQuery() {
		if (searchMenuItem == null) {
			return;
		}
		applySearchQuery = false;
		searchMenuItem.expandActionView();
		searchView.setQuery(searchQuery, false);
		applySearchQuery = true;
	}

	/** Closes the search field, leaving the browser's filter as it is. */
	final void collapseSearch() {
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			applySearchQuery = false;
			searchMenuItem.collapseActionView();
			applySearchQuery = true;
		}
	}

	/** The title, subtitle and search hint of the browser shown, with its filter. */
	final void updateTitle() {
		if (currentFragment != null) {
			handler.post(new UpdateTitleRunnable(this, currentFragment, searchQuery));
		}
	}

	/** The action bar's icon: the drawer toggle, or the way back from an opened browser. */
	final void updateActionBarLogo() {
		if (drawerHelper != null) {
			drawerHelper.setDrawerIndicatorEnabled(true);
			drawerHelper.onDrawerSlide(slidingMenu, backStacked ? 1f : 0f);
		}
	}

	/** Sends the drawer indicator's fade (36214 to the arrow, 36215 back) count steps long. */
	final void fadeDrawerIndicator(int what, int count) {
		handler.sendMessage(handler.obtainMessage(what, count));
	}

	/** The next step of the indicator's fade, a frame later. */
	static void postFadeStep(BrowsingActivity activity, int what, int count) {
		activity.handler.sendMessageDelayed(activity.handler.obtainMessage(what, count), 16);
	}

	/** A row was chosen in the drawer: its browser replaces the whole back stack. */
	static void leaveBackStack(BrowsingActivity activity) {
		if (activity.backStacked) {
			activity.backStacked = false;
			activity.fadeDrawerIndicator(36215, 10);
		}
	}

	// The browsers' callbacks

	/** A browser has loaded or filtered its list: its title and query go to the action bar. */
	@Override
	public final void onItem(BrowseFragment fragment, String query) {
		handler.post(new UpdateTitleRunnable(this, fragment, query));
	}

	/** A playlist has changed: its favorite's art is drawn again. */
	@Override
	public final void onDuration(String name, long id) {
		handler.post(new QueueNameRunnable(this, name, id));
	}

	/** The favorites have changed. */
	@Override
	public final void onDone() {
		listAdapter.refresh();
	}

	/** An album's art has changed: its favorite and the now-playing bar draw it again. */
	@Override
	public final void seekTo(long albumId) {
		handler.post(new PlayFirstIdRunnable(this, albumId));
		handler.post(new ClearArtworkRunnable(this));
	}

	/**
	 * Opens the tracks of an album (of the given artist and genre filters) from an album browser,
	 * on top of it: Back returns to it.
	 */
	@Override
	public final void updateTrack(String action, long album, String artist, String artistName,
			String genre, String genreName) {
		if (isPlayAction(action)) {
			playByAction(action, MusicUtils.getTrackIdsForAlbum(this, album, genre, artist, musicFolder()));
			return;
		}
		Bundle args = new Bundle();
		args.putString("album", String.valueOf(album));
		args.putString("artist", artist);
		args.putString("artistname", artistName);
		args.putString("genre", genre);
		args.putString("genrename", genreName);
		browseOnTop(browserFor(this, R.id.songtab, -1), args);
	}

	/** An artist's art has changed: its favorite draws it again. */
	@Override
	public final void updatePosition(long artistId) {
		handler.post(new PlaySecondIdRunnable(this, artistId));
	}

	/** A tap in an artist browser (of a genre, when genre is set): its albums, tracks, or play. */
	@Override
	public final void updateTrack(String action, long artistId, String artistName, String genre,
			String genreName, boolean remote) {
		if (isPlayAction(action)) {
			playByAction(action, genre == null ? MusicUtils.getTrackIdsForArtist(this, artistId, musicFolder())
					: MusicUtils.getTrackIdsForArtistInGenre(this, artistId, Long.parseLong(genre), musicFolder()));
			return;
		}
		if ("browse_albums".equals(action)) {
			browseOnTop(AlbumFragment.createForArtistAndGenre(String.valueOf(artistId), artistName, genre,
					genreName), null);
			return;
		}
		Bundle args = new Bundle();
		args.putString("artist", String.valueOf(artistId));
		args.putString("artistname", artistName);
		args.putString("genre", genre);
		args.putString("genrename", genreName);
		browseOnTop(browserFor(this, R.id.songtab, -1), args);
	}

	/** A genre's art has changed: its favorite draws it again. */
	@Override
	public final void removeTrack(long genreId) {
		handler.post(new PlayFourthIdRunnable(this, genreId));
	}

	/** A tap in a genre browser: its artists, albums, tracks, or play. */
	@Override
	public final void playTrack(String action, long genreId, String genreName, boolean remote) {
		if (isPlayAction(action)) {
			playByAction(action, MusicUtils.getTrackIdsForGenre(this, genreId, musicFolder()));
			return;
		}
		String genre = String.valueOf(genreId);
		if ("browse_artists".equals(action)) {
			browseOnTop(ArtistListFragment.newGenreInstance(genre, genreName), null);
		} else if ("browse_albums".equals(action)) {
			browseOnTop(AlbumFragment.createForArtistAndGenre(null, null, genre, genreName), null);
		} else {
			Bundle args = new Bundle();
			args.putString("genre", genre);
			args.putString("genrename", genreName);
			browseOnTop(browserFor(this, R.id.songtab, -1), args);
		}
	}

	/** A composer's art has changed: its favorite draws it again. */
	@Override
	public final void onStatus(String composer) {
		handler.post(new PlayByAlbumNameRunnable(this, composer));
	}

	/** A tap in a composer browser: its tracks, or play. */
	@Override
	public final void onStatusDetail(String action, String composer) {
		if (isPlayAction(action)) {
			playByAction(action, MusicUtils.getTrackIdsForComposer(this, composer, musicFolder()));
			return;
		}
		Bundle args = new Bundle();
		args.putString("composername", composer);
		browseOnTop(browserFor(this, R.id.songtab, -1), args);
	}

	/** The music folder the library is narrowed to, or null. */
	private String musicFolder() {
		return settings.isMusicFolderActivation() ? settings.getMusicFolder() : null;
	}

	/** The browsers' click actions that play instead of opening a browser. */
	private static boolean isPlayAction(String action) {
		return "play".equals(action) || "enqueue".equals(action) || "play_next".equals(action);
	}

	/** A browser's tap with a play click action plays or queues the tapped item's tracks. */
	private void playByAction(String action, long[] ids) {
		if ("play".equals(action)) {
			MusicUtils.playAll(this, ids, 0);
		} else {
			MusicUtils.enqueue(this, ids, "enqueue".equals(action) ? 2 : 1);
		}
	}

	/** Opens a browser, given args unless null, on top of the current one: Back returns to it. */
	private void browseOnTop(BrowseFragment tracks, Bundle args) {
		if (tracks == null) {
			return;
		}
		if (args != null) {
			((Fragment) tracks).setArguments(args);
		}
		collapseSearch();
		currentFragment = tracks;
		currentFragment.playTracks(queuePosition, audioId, albumId, artistId,
				artistName);
		if (!backStacked) {
			backStacked = true;
			fadeDrawerIndicator(36214, 10);
		}
		fragmentManager.beginTransaction().replace(R.id.browsing_content, (Fragment) tracks)
				.addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		// No drawer closes over it: its content shows at once.
		currentFragment.refresh();
	}

	/** A playlist or the queue has changed (tracks added, removed or moved): its art is drawn again. */
	@Override
	public final void onItemAdded(String name, long id) {
		handler.post(new QueueNameRunnableAlt(this, name, id));
	}

	@Override
	public final void onItemChanged(String name, long id) {
		handler.post(new QueueNameRunnableSecond(this, name, id));
	}

	@Override
	public final void onItemRenamed(String name, String newName, long id) {
		handler.post(new PlayByNameAndIdRunnable(this, name, newName, id));
	}

	/** A playlist picked in a browser: its tracks open on top of it. */
	@Override
	public final void onItemRemoved(String name, long id) {
		Bundle args = new Bundle();
		args.putLong("playlist", id);
		args.putString("playlistname", name);
		browseOnTop(browserFor(this, R.id.songtab, -1), args);
	}

	// Playback

	/** Play/pause state, artist and the menu after the service connected or the state changed. */
	final void updateUI() {
		if (drawerHelper != null) {
			drawerHelper.syncState();
		}
		updateTitle();
	}

	/** After the service connected: offers the sound pack's update when it needs one. */
	final void completeServiceSetup() {
		if (settings.isUseDspPack() && DspPackLoader.getPackState(this, settings) >= 3) {
			handler.sendEmptyMessageDelayed(36217, mediumAnimDuration);
		}
	}

	final void showPackUpdateFragment() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag("PPODSPPackUpdateFragment");
		if (prev != null) {
			ft.remove(prev);
		}
		SoundPackDialog.newInstance().show(ft, "PPODSPPackUpdateFragment");
	}

	/**
	 * Shows the playing track in the bar: title, artist, art (crossfaded behind the bar) and the
	 * play/pause state. False when nothing is playing.
	 */
	final boolean updateNowPlayingBar() {
		if (audioId == -1 || nowPlayingTitleView == null || nowPlayingBarLocked) {
			return audioId != -1;
		}
		nowPlayingTitleView.setText(trackName);
		nowPlayingArtistView.setText(artistName);
		Bitmap art = ArtworkCache.getAlbumHolder(this, albumId, thumbSize, thumbSize).bitmap;
		if (art == null) {
			art = defaultArtwork;
		}
		nowPlayingArtwork.setImageBitmap(art);
		nowPlayingPreviousBackground.setImageDrawable(nowPlayingBackground.getDrawable());
		nowPlayingPreviousBackground.setAlpha(nowPlayingBackground.getAlpha());
		nowPlayingPreviousBackground.setVisibility(View.VISIBLE);
		nowPlayingBackground.setImageBitmap(art);
		nowPlayingBackground.setAlpha(0f);
		handler.post(new CrossFadeRunnable(this, nowPlayingBackground, nowPlayingPreviousBackground));
		boolean playing = false;
		try {
			playing = MusicUtils.service != null && MusicUtils.service.isPlaying();
		} catch (RemoteException e) {
			Log.e("BrowsingActivity", "Failed to read the play state: ", e);
		}
		// Selected shows the play button: a tap plays.
		playPauseButton.setSelected(!playing);
		return true;
	}

	/** Slides the bar in or out, as nowPlayingVisible says. */
	final void toggleBottomBar() {
		nowPlayingBarState = nowPlayingVisible ? -1 : 0;
		nowPlayingBar.setVisibility(View.VISIBLE);
		handler.post(new ToggleBottomBarRunnable(this));
	}

	// The tutorial, on the first start

	private HelpOverlayBuilder tip(Rect bounds, int title, int content) {
		return HelpOverlayBuilder.forBounds(bounds, getString(title), getString(content))
				.outerCircleColor(iconProvider.getHelpOuterCircleColor()).applyOuterCircleColor()
				.targetCircleColor(iconProvider.getHelpTargetCircleColor()).applyTargetCircleColor()
				.titleTextColor(iconProvider.getHelpTitleColor()).applyTitleTextColor()
				.descriptionTextColor(iconProvider.getHelpDescriptionColor()).applyDescriptionTextColor()
				.textTypeface(Typeface.SANS_SERIF).drawShadow().cancelable().transparentTarget(true);
	}

	private void showTip(View view, int title, int content, HelpOverlayListenerBase listener) {
		currentTutorial = HelpOverlay.show(this, tip(MusicUtils.getScreenRect(view), title, content),
				listener);
	}

	private void showStep(View view, int title, int content,
			com.lorvirel.playerprp.tutorial.HelpOverlayListenerBase listener) {
		currentTutorial = com.lorvirel.playerprp.tutorial.HelpOverlay.show(this,
				tip(MusicUtils.getScreenRect(view), title, content), listener);
	}

	/** After the drawer toggle's tip: the search field's. */
	static void showSearchTip(BrowsingActivity activity) {
		View search = activity.findViewById(R.id.browse_search);
		if (search == null) {
			showNowPlayingTip(activity);
			return;
		}
		activity.showTip(search, R.string.browse_help_search_title, R.string.browse_help_search_content,
				new BrowsingLoadDoneListener(activity));
	}

	/**
	 * The now-playing bar's tip. With nothing playing, the bar shows an example while the tip
	 * lasts.
	 */
	static void showNowPlayingTip(BrowsingActivity activity) {
		if (activity.nowPlayingBar.getVisibility() != View.VISIBLE) {
			activity.nowPlayingBarLocked = true;
			activity.nowPlayingTitleView.setText(R.string.browse_help_example_title);
			activity.nowPlayingArtistView.setText(R.string.browse_help_example_artist);
			activity.nowPlayingArtwork.setImageBitmap(activity.defaultArtwork);
			activity.nowPlayingBar.setVisibility(View.VISIBLE);
			activity.nowPlayingBar.post(new Runnable() {
				@Override
				public void run() {
					activity.showTip(activity.nowPlayingBar, R.string.browse_help_nowplaying_title,
							R.string.browse_help_nowplaying_content, new BrowsingToggleDoneListener(activity, true));
				}
			});
		} else {
			activity.showStep(activity.nowPlayingBar, R.string.browse_help_nowplaying_title,
					R.string.browse_help_nowplaying_content, new ClearSelectionListener(activity));
		}
	}

	/** After the now-playing bar's tip, with a track playing: the play/pause button's. */
	final void showPlayPauseTip() {
		showTip(playPauseButton, R.string.browse_help_playpause_title, R.string.browse_help_playpause_content,
				new BrowsingRefreshDoneListener(this));
	}

	/** After the play/pause button's tip: the bar opens the player. */
	static void showPlayerTip(BrowsingActivity activity) {
		activity.showTip(activity.nowPlayingArtwork, R.string.browse_help_player_title,
				R.string.browse_help_player_content, new BrowsingCloseDoneListener(activity));
	}

	/** The drawer's tip, at the left edge; a tap opens the drawer. */
	final void showSlidingTutorial() {
		nowPlayingBarLocked = false;
		Rect edge = new Rect(0, 0, thumbSize, thumbSize);
		edge.offset(0, getWindow().getDecorView().getHeight() / 2);
		currentTutorial = com.lorvirel.playerprp.tutorial.HelpOverlay.show(this,
				tip(edge, R.string.browse_help_sliding_title, R.string.browse_help_sliding_content),
				new BrowsingUpdateListener(this));
	}

	/** The drawer opened while a tip was showing: the drawer's own tips follow. */
	static void continueTutorialInDrawer(BrowsingActivity activity) {
		activity.currentTutorial = null;
		activity.handler.postDelayed(new ScrollToPositionRunnable(activity), activity.shortAnimDuration);
	}

	/** The favorites header row, when the drawer's list shows it. */
	final View getFavoritesView() {
		return visibleRow(listAdapter.getFavoritesPosition());
	}

	final View getBrowsersView() {
		return visibleRow(listAdapter.getBrowsersPosition());
	}

	private View visibleRow(int position) {
		int first = listView.getFirstVisiblePosition();
		if (position < first || position > listView.getLastVisiblePosition()) {
			return null;
		}
		return listView.getChildAt(position - first);
	}

	final void showFavoritesTutorial() {
		showStep(getFavoritesView(), R.string.browse_help_favorites_title,
				R.string.browse_help_favorites_content, new ScrollToIndexListener(this));
	}

	final void showBrowsersTutorial() {
		showTip(getBrowsersView(), R.string.browse_help_browsers_title, R.string.browse_help_browsers_content,
				new BrowsingViewDoneListener(this, editSlidingButton));
	}

	/** The last tip: the drawer's edit button. */
	static void showEditTip(BrowsingActivity activity, View view) {
		activity.showStep(view, R.string.browse_help_edit_title, R.string.browse_help_edit_content,
				new ClearHolderListener(activity));
	}
}
