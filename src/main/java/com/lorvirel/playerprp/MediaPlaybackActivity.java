package com.lorvirel.playerprp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.DrawerTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTranformer;
import com.lorvirel.playerprp.album.AlbumArtPickerActivity;
import com.lorvirel.playerprp.artwork.AlbumArtFetchTask2;
import com.lorvirel.playerprp.artwork.ArtCropperActivity;
import com.lorvirel.playerprp.artwork.ArtPickerActivity;
import com.lorvirel.playerprp.artwork.ArtRequest;
import com.lorvirel.playerprp.artwork.ArtworkItem;
import com.lorvirel.playerprp.artwork.ArtworkLoader;
import com.lorvirel.playerprp.artwork.ArtworkMemoryCache;
import com.lorvirel.playerprp.artwork.SaveArtworkTask2;
import com.lorvirel.playerprp.dialogs.AlbumArtListener;
import com.lorvirel.playerprp.dialogs.CreatePlaylistDialog2;
import com.lorvirel.playerprp.dialogs.GrantPermissionCallback;
import com.lorvirel.playerprp.dialogs.ItemDeleteListener;
import com.lorvirel.playerprp.dialogs.LyricsSearchCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoCallback;
import com.lorvirel.playerprp.dialogs.PermissionInfoDialog;
import com.lorvirel.playerprp.dialogs.PlaylistCreateListener;
import com.lorvirel.playerprp.dialogs.ShareAttachmentCallback;
import com.lorvirel.playerprp.dialogs.ShareAttachmentType;
import com.lorvirel.playerprp.dialogs.SleepTimerDialog;
import com.lorvirel.playerprp.dialogs.SoundPackDialog;
import com.lorvirel.playerprp.dialogs.TrackSelectionCallback;
import com.lorvirel.playerprp.equalizer.EqualizerActivity;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.drawable.ReflectionDrawable;
import com.lorvirel.playerprp.help.HelpOverlay;
import com.lorvirel.playerprp.help.HelpOverlayBuilder;
import com.lorvirel.playerprp.playlist.PlaylistStore;
import com.lorvirel.playerprp.playlist.SmartPlaylist;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.settings.PlayerProSettingsActivity;
import com.lorvirel.playerprp.skin.HolderSource;
import com.lorvirel.playerprp.skin.NowPlayingIds;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.track.TrackListFragment;
import com.lorvirel.playerprp.utils.LocaleHelper;
import com.lorvirel.playerprp.widgets.SlidingUpPanelLayout;
import com.lorvirel.playerprp.widgets.ViewFlipperWrapper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MediaPlaybackActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        PermissionInfoCallback, LyricsSearchCallback, GrantPermissionCallback,
        ShareAttachmentCallback, TrackSelectionCallback,
        PlaylistCreateListener, ItemDeleteListener, AlbumArtListener,
        HolderSource, MediaChangeListener {

    private static final String TAG = "MediaPlaybackActivity";
    /**
     * Message codes for uiHandler. scheduleUpdate keeps at most one REFRESH in the queue,
     * initViews sends QUIT when binding to the service fails, and onAlbumArtChanged queues
     * POSITION_UPDATE 500 ms after an art change.
     */
    private static final int REFRESH = 1;
    private static final int QUIT = 2;
    private static final int POSITION_UPDATE = 3;
    /**
     * Menu group and item ids. Several of them also serve as request codes for
     * startActivityForResult, matched again in onActivityResult (SETTINGS, EDIT_TAGS,
     * CROP_ALBUMART), or as action codes in onTrackSelected and onAlbumArtAction.
     */
    private static final int MENU_GROUP = 1;
    private static final int LIBRARY_MENU_GROUP = 3;
    /**
     * Shares the value 3 with LIBRARY_MENU_GROUP without clashing: this one is only compared as a
     * page code in onTrackSelected, while the group id is only passed to menu.add.
     */
    private static final int PLAYLIST_SELECTED = 3;
    private static final int NEW_PLAYLIST = 4;
    private static final int PARTY_SHUFFLE = 8;
    private static final int USE_THIS_ALBUM_ART = 13;
    private static final int SETTINGS = 24;
    private static final int EDIT_TAGS = 36;
    private static final int QUIT_SERVICE = 44;
    private static final int CAST_TO = 47;
    /**
     * Used three ways: as the menu item id, as the request code when the system audio effects
     * panel is started, and as the view id that showEqualizerHelp looks up inside the toolbar.
     */
    private static final int EQUALIZER = 48;
    private static final int SLEEP_TIMER = 50;
    private static final int NOW_PLAYING_TO_PLAYLIST = 53;
    private static final int FLUSH_PLAYLIST = 54;
    private final static int ADD_TO_SONG_FAVORITES = 72;
    private static final int CROP_ALBUMART = 73;

    /**
     * Static, so its value carries over to later instances of this activity in the same process.
     * initViews reads it to decide whether the volume panel opens on its second view.
     */
    static boolean volumePanelShown;
    static final ExecutorService threadPool = Executors.newFixedThreadPool(3);
    static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the delayed rating lookup that scheduleRatingLoad submits. It is static and shared by
     * every instance, and onDestroy does not shut it down.
     */
    static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();
    private ImageButton rewindButton;
    private ImageButton playPauseButton;
    private ImageButton forwardButton;
    ImageButton repeatButton;
    ImageButton shuffleButton;
    ImageButton nowPlayingButton;
    LinearLayout controlsLayout;
    /**
     * Stays null, like controlsLayout, when the skin reports no controls background id; both are
     * still passed to the two RepeatButtonListener instances in that case.
     */
    AnimationDrawable seekAnimation;
    PopupMenu overflowMenu;
    private ImageButton menuButton;
    ImageButton volumeButton;
    private ArtworkLoader albumArtWorker;
    ImageView albumArtView;
    ViewPager viewPager;
    /**
     * Used only in the layout without a sliding panel: true while the now-playing list overlay is
     * faded out and the art is showing. onOptionsItemSelected checks it before starting the help
     * tour.
     */
    boolean nowPlayingHidden;
    private NowPlayingPagerAdapter pagerAdapter;
    TextView elapsedText;
    TextView durationText;
    private TextView artistAlbumText;
    private TextView artistText;
    private TextView albumText;
    private TextView titleText;
    /**
     * selectedAudioId and the name, id and path fields below are filled together by
     * loadCurrentSongDetails and restored from the saved state in onCreate. The art, share,
     * delete, favorites and ringtone actions all read them.
     */
    long selectedAudioId;
    String selectedPath;
    /**
     * Chooses what the playlist callbacks add: the whole queue when true, only the current track
     * when false. NOW_PLAYING_TO_PLAYLIST sets it and NEW_PLAYLIST clears it; it is saved in the
     * instance state so the choice survives recreation while the dialog is open.
     */
    private boolean saveNowPlaying;
    /**
     * Null when binding failed or initViews has not run yet; onPause, onResume and
     * onSaveInstanceState skip their service-related work in that case.
     */
    private ContextHolder serviceHolder;
    NowPlayingIds viewIds;
    AudioManager audioManager;
    /**
     * The volume seek bar runs from 0 to 10000, so stream steps are scaled by this maximum: with a
     * maximum of 15 and a current volume of 7, the bar is set to 7 * 10000 / 15 = 4666.
     */
    int maxVolume;
    /**
     * True only when the skin provides both a volume button and a volume bar, in which case
     * audioManager and maxVolume have also been set; onResume relies on this before it touches
     * them.
     */
    private boolean volumeControlsReady;
    ProgressDialog progressDialog;
    SkinHelper themeSettings;
    private int reflectionSize;
    private boolean notPaddedArt;
    private boolean paddedArt;
    /**
     * Taken from the prefer-embedded setting and passed to every ArtRequest, so the art loader
     * follows the same choice for the image view and for each pager page.
     */
    boolean showAlbumArt;
    /** The art mode setting (normal, padded, ...), which the art pages follow. */
    String playerArtMode;
    boolean hasEffectsPanel;
    boolean dspPackInstalled;
    int audioSessionId;
    /**
     * Set through setDspPromptPending; onStart and postPackUpdatePrompt show the sound pack prompt
     * only while it is true, the pack is not installed and the pack setting is on.
     */
    boolean dspPromptPending;
    /**
     * Pager state: the page to show and the number of pages. updateTrackInfo compares the new page
     * count with the old one to decide whether the adapter must be told its data changed.
     */
    int currentPageIndex;
    private int pageCount;
    private TextView trackNumText;
    SlidingUpPanelLayout slidingPanel;
    private ProgressBar progressBar;
    RatingBar ratingBar;
    HelpOverlay helpDialog;
    /**
     * Set by the help-tour menu item when it has to collapse an expanded sliding panel first;
     * clearPanelWasExpanded resets it.
     */
    boolean panelWasExpanded;
    SeekBar volumeSeekBar;
    View topPanel;
    View bottomPanel;
    /**
     * Whether the top and bottom quick-action bars are slid in. When hidden, they sit offset by
     * quickActionsHeight: the top bar above, the bottom bar below.
     */
    boolean quickActionsVisible;
    int quickActionsHeight;
    ViewFlipperWrapper volumePanel;
    /**
     * Duration of the current track in milliseconds; zero or less means it is unknown, and the
     * display then shows "--:--" and a full bar.
     */
    long trackDuration;
    /**
     * Chooses how onKeyDown treats keys from keyPositions: 0 sends them to jumpToKeyPosition, any
     * other value to seekPercentKey. initViews starts it at 1, and the slash key flips it between
     * 0 and 1.
     */
    private int dpadMode;
    /**
     * True from onPause until the next onResume; while it is set, scheduleUpdate posts nothing, so
     * the progress loop stops.
     */
    private boolean paused;
    PlayerProSettings playerSettings;
    /**
     * Remembers that the storage permission was already asked for, so onCreate does not ask again
     * after the activity is recreated.
     */
    private boolean permissionRequested;
    String trackName;
    String artistName;
    long artistId;
    String albumName;
    long albumId;
    int trackPosition;
    private int trackCount;
    /**
     * Ids and data path of the track last shown by updateTrackInfo, passed on to the art loader
     * and the now-playing list fragment.
     */
    long nowPlayingTrackId;
    long nowPlayingAlbumId;
    long nowPlayingArtistId;
    String nowPlayingArtPath;
    /**
     * The last scheduled rating lookup; scheduleRatingLoad cancels it before submitting a new one.
     */
    private Future pendingRating;
    com.e.a.b mediaRouter;
    com.google.android.gms.cast.framework.CastContext castContext;
    /**
     * Forwarded as an extra to the settings, equalizer and art activities this screen starts.
     */
    boolean fullscreen;
    boolean keepScreenOn;
    View nowPlayingPanel;
    FragmentManager fragmentManager;
    TrackListFragment playlistFragment;
    GestureDetector gestureDetector;
    int shortAnimTime;
    /**
     * dpadIndex and dpadRow are the column and row of the last key matched by jumpToKeyPosition.
     * Both start at 0, and a key outside the table sets both to -1.
     */
    private int dpadIndex;
    private int dpadRow;
    /**
     * True when the player is locked to landscape, or is in landscape at start with no lock.
     * showNowPlayingListHelp then targets the second list row instead of the first.
     */
    boolean landscapeLocked;
    private boolean needsUiRefresh;
    private BroadcastReceiver quitReceiver;
    private boolean receiverRegistered;
    /**
     * True between onSaveInstanceState and the next onResume.
     */
    boolean savingState;
    /**
     * Set by any D-pad repeat event and cleared on key up. onKeyUp uses it to tell a short press
     * (skip or restart) from the end of a scan.
     */
    private boolean scanningActive;
    private boolean hasDpad;
    /**
     * The position the current scan is measured from, captured on the first key-down event.
     * onKeyUp sets it to -1 when a scan ends.
     */
    private long scanBasePosition;
    /**
     * Counts the seeks made during a scan; scanBackward and scanForward turn it into the distance
     * from scanBasePosition.
     */
    private long scanStep;
    /**
     * Hold time, in milliseconds, at the last seek made by a scan; seeks are spaced at least 250
     * ms of hold time apart.
     */
    long lastScanTime;
    long lastProgress;
    boolean finishing;
    /**
     * Milliseconds left in the track, shown in place of the duration when the remaining-time
     * setting is on; never negative.
     */
    long remainingTime;
    /**
     * Null until the service connection is set up. Most methods here return early or do nothing
     * while it is null.
     */
    IPlaybackService playbackService;
    private final BroadcastReceiver playbackReceiver = new MediaPlaybackReceiver(this);
    private final View.OnClickListener ctrlClickListener = new ToggleViewListener(this);
    private final View.OnTouchListener albumArtTouchListener = new GestureTouchListener(this);
    private final View.OnClickListener shareListener = new ShareClickListener(this);
    private final View.OnClickListener addToPlaylistListener = new AddToPlaylistClickListener(this);
    private final View.OnClickListener secondActionListener = new SecondActionClickListener(this);
    private final View.OnClickListener actionClickListener = new ActionClickListener(this);
    /**
     * positionListener goes to the rewind button and scrubListener to the forward button, each
     * through its own RepeatButtonListener in initViews.
     */
    private final RepeatListener positionListener = new PositionChangeListener(this);
    private final RepeatListener scrubListener = new ScrubChangeListener(this);
    // Key codes laid out as three keyboard rows of ten columns
    private final int[][] keyPositions = {{45, 51, 33, 46, 48, 53, 49, 37, 43, 44},
            {29, 47, 32, 34, 35, 36, 38, 39, 40, 67},
            {54, 52, 31, 50, 30, 42, 41, 55, 56, 66}};
    private final RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBarListener(this);
    private final View.OnTouchListener ratingTouchListener = new RatingTouchListener(this);
    private final View.OnClickListener prevClickListener = new PrevClickListener(this);
    private final View.OnClickListener nextClickListener = new NextClickListener(this);
    private final View.OnTouchListener buttonTouchListener = new ButtonTouchListener(this);
    /**
     * Carries the REFRESH tick and the runnables this class posts. onPause and onDestroy clear all
     * of its callbacks and messages.
     */
    final Handler uiHandler = new PlaybackHandler(this);
    /**
     * Position a D-pad scan is showing, or -1 when no scan is showing. While it is 0 or more,
     * refreshProgress leaves the text and bar to the scan methods.
     */
    long pendingSeekPosition = -1L;
    boolean seekInProgress = false;
    /** The remaining-time setting, read when a drag of the seek bar starts. */
    boolean showRemaining;
    private final SeekBar.OnSeekBarChangeListener progressSeekListener = new ProgressSeekListener(this);
    private View.OnClickListener menuClickListener = new MenuClickListener(this);
    private final View.OnClickListener volumeToggleListener = new VolumePanelToggleListener(this);
    private final SeekBar.OnSeekBarChangeListener volumeSeekListener = new VolumeSeekListener(this);
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
    private final ViewPager.OnPageChangeListener pagerListener = new TrackSwipeListener(this);
    private PopupMenu.OnMenuItemClickListener menuItemListener = new TrackMenuItemListener(this);
    private final View.OnClickListener playClickListener = new PlayClickListener(this);
    final View.OnClickListener panelToggleListener = new PanelToggleListener(this);

    /**
     * Cycles the repeat mode 0 -> 2 -> 1 -> 0 and redraws the button. Entering mode 1 also turns
     * shuffle off and redraws that button; toggleShuffle does the reverse, so these two methods
     * never leave repeat mode 1 and shuffle on together. A RemoteException leaves the buttons as
     * they were.
     */
    static void cycleRepeat(MediaPlaybackActivity activity) {
        if (activity.playbackService != null) {
            try {
                int mode = activity.playbackService.getRepeatMode();
                if (mode == 0) {
                    activity.playbackService.setRepeatMode(2);
                } else if (mode == 2) {
                    activity.playbackService.setRepeatMode(1);
                    if (activity.playbackService.getShuffleMode() != 0) {
                        activity.playbackService.setShuffleMode(0);
                        activity.updateShuffleButton();
                    }
                } else {
                    activity.playbackService.setRepeatMode(0);
                }
                activity.updateRepeatButton();
            } catch (RemoteException ignored) {
            }
        }
    }

    static void showAlbumArtCleared(MediaPlaybackActivity activity) {
        Toast.makeText(activity, activity.getResources().getString(R.string.albumart_cleared),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays what the launch intent asks for, once playbackService is set. A data URI is turned
     * into a path or media URI and opened; a "playlist" extra is turned into a list of track ids
     * and queued. The display is then refreshed, with the art loaded on the calling thread.
     */
    static void handleIntent(MediaPlaybackActivity activity) {
        if (activity.playbackService == null) {
            return;
        }
        Intent intent = activity.getIntent();
        Uri data = intent.getData();
        long[] list = null;
        // A URI with an empty string form is skipped, as is a null one.
        if (data != null && data.toString().length() > 0) {
            String scheme = data.getScheme();
            String authority = data.getAuthority();
            String path;
            Uri uri;
            // A file URI is matched against the media store, so the track plays with its media
            // store id; when no match is found, the raw file path is opened instead.
            if ("file".equals(scheme)) {
                path = data.getPath();
                uri = activity.findMediaStoreUri(path);
                if (uri != null) {
                    path = uri.toString();
                }
            } else if ("com.metago.astro.filecontent".equals(authority)) {
                path = data.getPath();
                // For this authority the path may carry a "/file" prefix, and substring(5) drops
                // it while keeping the slash: "/file/Music/a.mp3" becomes "/Music/a.mp3".
                if (path.startsWith("/file/")) {
                    path = path.substring(5);
                }
                uri = activity.findMediaStoreUri(path);
                if (uri != null) {
                    path = uri.toString();
                }
            } else if ("downloads".equals(authority)) {
                Cursor cursor;
                try {
                    cursor = activity.getContentResolver().query(
                            Uri.parse("content://downloads/public_downloads/" + data.getLastPathSegment()),
                            new String[]{"_id", "_data"}, null, null, null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to resolve song: ", e);
                    cursor = null;
                }
                // The second query runs only when the first one threw and left the cursor null.
                if (cursor == null) {
                    try {
                        cursor = activity.getContentResolver()
                                .query(data, new String[]{"_id", "_data"}, null, null, null);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to resolve song: ", e);
                    }
                }
                if (cursor == null) {
                    path = null;
                } else {
                    if (cursor.moveToFirst()) {
                        try {
                            path = cursor.getString(1);
                        } catch (Exception e) {
                            path = null;
                        }
                    } else {
                        path = null;
                    }
                    cursor.close();
                }
            } else if ("content".equals(scheme) && !"media".equals(authority)) {
                Cursor cursor;
                try {
                    cursor = activity.getContentResolver()
                            .query(data, new String[]{"_id", "_data"}, null, null, null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to resolve song: ", e);
                    cursor = null;
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            path = cursor.getString(1);
                        } catch (Exception e) {
                            path = null;
                        }
                    } else {
                        path = null;
                    }
                    cursor.close();
                } else {
                    path = null;
                }
            } else {
                // Media-authority URIs and any other scheme keep a null path, so the URI string
                // itself is handed to the service.
                path = null;
            }
            // Falls back to the full URI string whenever no path was resolved.
            String location = path == null ? data.toString() : path;
            try {
                activity.playbackService.stop();
                activity.playbackService.openFile(location, false);
                activity.playbackService.play();
                // Replaces the intent with an empty one, so a later call finds no data and does
                // not reopen the file.
                activity.setIntent(new Intent());
            } catch (Exception e) {
                Log.d(TAG, "Couldn't start playback: " + e);
            }
        }
        // A playlist id of -6 loads the tracks of the configured music folder (or of no folder
        // when folder activation is off). Other negative ids are smart playlists found by name and
        // id, and ids of 0 or more are stored playlists, looked up again by name when the id gives
        // no tracks.
        if (intent.hasExtra("playlist")) {
            long playlistId = intent.getLongExtra("playlist", 0L);
            if (playlistId == -6L) {
                list = MusicUtils.getTrackIdsForFolder(activity,
                        activity.playerSettings.isMusicFolderActivation() ? activity.playerSettings.getMusicFolder() : null);
            } else if (playlistId < 0L) {
                String playlistName = intent.getStringExtra("playlistname");
                SmartPlaylist playlist = PlaylistStore.getInstance(activity)
                        .findPlaylist(playlistName, (int) playlistId);
                if (playlist != null) {
                    Cursor cursor = playlist.query(activity, activity.playerSettings,
                            activity.playerSettings.isMusicFolderActivation() ? activity.playerSettings.getMusicFolder() : null,
                            null);
                    list = MusicUtils.getIdsFromCursor(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                list = MusicUtils.getSongListForPlaylist(activity, playlistId, null);
                if (list.length == 0) {
                    list = MusicUtils.getSongListForPlaylistName(activity, intent.getStringExtra("playlistname"));
                }
            }
            if (list != null) {
                try {
                    // Position -1 is passed with the list, and play() starts it; errors from the
                    // service are ignored.
                    activity.playbackService.open(list, -1);
                    activity.playbackService.play();
                } catch (Exception ignored) {
                }
            }
            // Removing the extra keeps the same playlist from being queued again by a later call.
            intent.removeExtra("playlist");
        }
        // synchronous=true makes updateTrackInfo load the art directly instead of through the
        // worker thread; scheduleProgressUpdate then starts the clock loop.
        activity.updateTrackInfo(true, false);
        activity.scheduleProgressUpdate();
    }

    /**
     * Always returns true, so a caller can set the flag inside a boolean expression.
     */
    static boolean setDspPromptPending(MediaPlaybackActivity activity) {
        activity.dspPromptPending = true;
        return true;
    }

    /**
     * Posts the refresh runnable only under the same three conditions that onStart checks before
     * showing the sound pack dialog.
     */
    static void postPackUpdatePrompt(MediaPlaybackActivity activity) {
        if (activity.dspPromptPending && !activity.dspPackInstalled
                && activity.playerSettings.isUseDspPack()) {
            activity.uiHandler.post(new ActivityRefreshRunnable(activity));
        }
    }

    /**
     * Maps the swipe-effect setting to a page transformer; any value not listed gets the drawer
     * transformer, the same as "player_swipe_drawer".
     */
    private static ViewPager.PageTransformer createPageTransformer(String effect) {
        switch (effect) {
            case "player_swipe_accordion":
                return new AccordionTransformer();
            case "player_swipe_backtofront":
                return new BackgroundToForegroundTransformer();
            case "player_swipe_cubeIn":
                return new CubeInTransformer();
            case "player_swipe_cubeOut":
                return new CubeOutTransformer();
            case "player_swipe_depthpage":
                return new DepthPageTransformer();
            case "player_swipe_drawer":
                return new DrawerTransformer();
            case "player_swipe_flipHorizontal":
                return new FlipHorizontalTransformer();
            case "player_swipe_flipVertical":
                return new FlipVerticalTransformer();
            case "player_swipe_fronttoback":
                return new ForegroundToBackgroundTransformer();
            case "player_swipe_rotateDown":
                return new RotateDownTransformer();
            case "player_swipe_rotateUp":
                return new RotateUpTransformer();
            case "player_swipe_scaleinout":
                return new ScaleInOutTransformer();
            case "player_swipe_stack":
                return new StackTransformer();
            case "player_swipe_standard":
                return new DefaultTransformer();
            case "player_swipe_tablet":
                return new TabletTransformer();
            case "player_swipe_zoomIn":
                return new ZoomInTransformer();
            case "player_swipe_zoomOutSlide":
                return new ZoomOutSlideTransformer();
            case "player_swipe_zoomOut":
                return new ZoomOutTranformer();
            default:
                return new DrawerTransformer();
        }
    }

    /**
     * Scans backward while a D-pad key is held. repeatcnt 0 is the first key-down event and only
     * records the start state; positive counts come from key repeats; -1 comes from onKeyUp and
     * forces one final seek. now is the hold time in milliseconds and limits seeks to one per 250
     * ms.
     */
    private void scanBackward(int repeatcnt, long now) {
        if (playbackService == null) {
            return;
        }
        try {
            if (repeatcnt == 0) {
                scanBasePosition = playbackService.position();
                lastScanTime = 0;
                scanStep = 1;
                scanningActive = false;
            } else {
                scanningActive = true;
                long pos;
                // Steps 1 to 20 move 2.5 s each, and later steps 10 s each on top of 50 s: step 5
                // gives base - 12500 and step 25 gives base - 50000 - 50000 = base - 100000, so
                // the distance grows without a jump between step 20 and step 21.
                if (scanStep < 21) {
                    pos = scanBasePosition - 2500 * scanStep;
                } else {
                    pos = scanBasePosition - 50000 - 10000 * (scanStep - 20);
                }
                // Going below zero moves to the previous track and shifts both the base and the
                // target by its duration: base 3000 at step 3 gives -4500, and with a 200000 ms
                // previous track the target becomes 195500 and the base 203000.
                if (pos < 0) {
                    playbackService.prev();
                    trackDuration = playbackService.duration();
                    scanBasePosition += trackDuration;
                    pos += trackDuration;
                }
                // scanStep grows only when a seek is made, so the scan speed follows hold time
                // rather than the number of key repeats. Resetting lastScanTime to 0 lets the
                // first repeat after 250 ms seek at once.
                if (now - lastScanTime > 250 || repeatcnt < 0) {
                    scanStep++;
                    playbackService.seek(pos);
                    lastScanTime = now;
                }
                // While the key is held, the target is shown as if already reached; the bar runs 0
                // to 1000, so 60000 of 240000 ms shows 250.
                if (repeatcnt >= 0) {
                    pendingSeekPosition = pos;
                    if (trackDuration > 0) {
                        elapsedText.setText(MusicUtils.formatDuration(this, pendingSeekPosition / 1000));
                        if (!playerSettings.isPlayerDisplayRemaining()) {
                            durationText.setText(MusicUtils.formatDuration(this, trackDuration / 1000));
                        } else {
                            remainingTime = (trackDuration - pendingSeekPosition);
                            if (remainingTime < 0) {
                                remainingTime = 0L;
                            }
                            durationText.setText(MusicUtils.formatDuration(this, remainingTime / 1000));
                        }
                        progressBar.setProgress((int) (1000 * pendingSeekPosition / trackDuration));
                    } else {
                        elapsedText.setText(MusicUtils.formatDuration(this, 0));
                        durationText.setText("--:--");
                        progressBar.setProgress(1000);
                    }
                } else {
                    // The final call hands the display back to refreshProgress by clearing the
                    // pending position.
                    pendingSeekPosition = -1;
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Replaces any queued REFRESH with one after the given delay. Nothing is posted while paused
     * or when the delay is 0 or less; refreshProgress returns -1 when playback is not running,
     * which ends the loop until something schedules it again.
     */
    private void scheduleUpdate(long delay) {
        if (!paused && delay > 0) {
            Message msg = uiHandler.obtainMessage(REFRESH);
            uiHandler.removeMessages(REFRESH);
            uiHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * In the single-image layout the art request goes to the worker thread. In the pager layout
     * the cached bitmaps are dropped and every page is rebuilt, so no page keeps its old art.
     */
    private void updateAlbumArt(long albumId, String path) {
        if (albumArtView != null) {
            albumArtWorker.enqueue(new ArtRequest(albumId, path, showAlbumArt));
            return;
        }
        if (pagerAdapter != null) {
            ArtworkMemoryCache.clearBitmaps();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the player UI and binds the service; it runs from onCreate when the storage
     * permission is already granted, or from onRequestPermissionsResult after a grant. Views are
     * found through the skin's id table, and many of them are optional, so each lookup a skin may
     * leave out is null-checked before use.
     */
    private void initViews(Bundle savedInstanceState) {
        serviceHolder = MusicUtils.bindToService(this, serviceConnection);
        if (serviceHolder == null) {
            // Binding failed; the QUIT message is queued, and serviceHolder stays null, which
            // makes onResume return early.
            uiHandler.sendEmptyMessage(QUIT);
        }

        themeSettings = new SkinHelper(this, playerSettings);
        Resources resources = getResources();
        viewIds = themeSettings.setupPlayer(this);

        ActionBar app = getSupportActionBar();
        app.setLogo(themeSettings.getNowPlayingIcon());
        app.setTitle(getString(R.string.nowplaying_title));
        playerArtMode = playerSettings.getPlayerArt();
        showAlbumArt = playerSettings.isPreferEmbedded();

        elapsedText = (TextView) findViewById(viewIds.currentTimeId);
        durationText = (TextView) findViewById(viewIds.totalTimeId);
        artistAlbumText = (TextView) findViewById(viewIds.artistAlbumId);
        artistText = (TextView) findViewById(viewIds.artistId);
        albumText = (TextView) findViewById(viewIds.albumId);
        titleText = (TextView) findViewById(viewIds.titleId);
        trackNumText = (TextView) findViewById(viewIds.trackNumId);
        titleText.setSelected(true);
        if (artistAlbumText != null) {
            artistAlbumText.setSelected(true);
        }

        // An id of 0 means the skin has no controls background; controlsLayout and seekAnimation
        // then stay null.
        if (viewIds.controlsBackgroundId != 0) {
            controlsLayout = (LinearLayout) findViewById(viewIds.controlsBackgroundId);
            seekAnimation = themeSettings.getControlBgAnimation();
        }
        playPauseButton = (ImageButton) findViewById(viewIds.pauseId);
        // Giving the play button focus first lets isDpadNavigable accept D-pad keys from the
        // start.
        playPauseButton.requestFocus();
        playPauseButton.setOnClickListener(secondActionListener);

        rewindButton = (ImageButton) findViewById(viewIds.prevId);
        rewindButton.setOnClickListener(prevClickListener);
        rewindButton.setFocusable(true);
        rewindButton.setLongClickable(true);
        // The listener handles long press, touch and key events on the rewind button and reports
        // repeats to positionListener; the forward button below gets its own listener wired the
        // same way, reporting to scrubListener.
        RepeatButtonListener handler =
                new RepeatButtonListener(rewindButton, controlsLayout, seekAnimation);
        handler.setRepeatListener(positionListener);
        rewindButton.setOnLongClickListener(handler);
        rewindButton.setOnTouchListener(handler);
        rewindButton.setOnKeyListener(handler);
        forwardButton = (ImageButton) findViewById(viewIds.nextId);
        forwardButton.setOnClickListener(nextClickListener);
        forwardButton.setFocusable(true);
        forwardButton.setLongClickable(true);
        handler = new RepeatButtonListener(forwardButton, controlsLayout, seekAnimation);
        handler.setRepeatListener(scrubListener);
        forwardButton.setOnLongClickListener(handler);
        forwardButton.setOnTouchListener(handler);
        forwardButton.setOnKeyListener(handler);
        // Starts in percent-seek mode, so the top row of keyPositions jumps to fixed points in the
        // track until the slash key switches modes.
        dpadMode = 1;
        hasDpad = (resources.getConfiguration().navigation ==
                Configuration.NAVIGATION_DPAD);

        menuButton = (ImageButton) findViewById(viewIds.overflowId);
        overflowMenu = new PopupMenu(this, menuButton);
        overflowMenu.setOnMenuItemClickListener(menuItemListener);
        menuButton.setOnClickListener(menuClickListener);

        shuffleButton = (ImageButton) findViewById(viewIds.shuffleId);
        shuffleButton.setOnTouchListener(buttonTouchListener);
        repeatButton = (ImageButton) findViewById(viewIds.repeatId);
        repeatButton.setOnTouchListener(buttonTouchListener);

        ratingBar = (RatingBar) findViewById(viewIds.ratingBarId);
        if (ratingBar != null) {
            ratingBar.setOnTouchListener(ratingTouchListener);
            ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
        }

        nowPlayingButton = (ImageButton) findViewById(viewIds.playlistId);
        slidingPanel = (SlidingUpPanelLayout) findViewById(viewIds.slidingPanelId);
        // Without a sliding panel, the now-playing list is an overlay in the same layout: it
        // starts fully transparent and the button toggles between it and the art.
        if (slidingPanel == null) {
            nowPlayingPanel = findViewById(viewIds.playlistContentId);

            nowPlayingButton.getDrawable().setAlpha(255);
            nowPlayingButton.setOnClickListener(panelToggleListener);
            nowPlayingHidden = true;
            nowPlayingPanel.setAlpha(0f);
        } else {
            // With a sliding panel, the button's two drawable layers crossfade as the panel
            // slides: layer 0 starts opaque and layer 1 transparent.
            final LayerDrawable crossfadeDrawable = (LayerDrawable) nowPlayingButton.getDrawable();
            final Drawable crossfadeFront = crossfadeDrawable.getDrawable(0);
            crossfadeFront.setAlpha(255);
            final Drawable crossfadeBack = crossfadeDrawable.getDrawable(1);
            crossfadeBack.setAlpha(0);
            slidingPanel.setPanelSlideListener(new CrossfadeListener(this, crossfadeFront, crossfadeBack));
        }

        quickActionsHeight = resources.getDimensionPixelSize(R.dimen.audioplayer_qactions_height);
        quickActionsVisible = playerSettings.isPlayerQuickActions();
        topPanel = findViewById(viewIds.auxControlsId);
        // Hidden quick actions start moved off by their full height, the top bar upward here and
        // the bottom bar downward below; showQuickActions and hideQuickActions animate between
        // these offsets and 0.
        if (!quickActionsVisible) {
            topPanel.setTranslationY(-quickActionsHeight);
        }
        volumeButton = (ImageButton) findViewById(viewIds.volumeControlId);
        volumeSeekBar = (SeekBar) findViewById(viewIds.volumeBarId);
        if (volumeButton != null && volumeSeekBar != null) {
            volumeControlsReady = true;
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // A fine 0..10000 range lets the bar move smoothly even when the stream has few volume
            // steps.
            volumeSeekBar.setMax(10000);
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10000 / maxVolume);
            volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
            volumeSeekBar.setOnTouchListener(new VolumeDragTouchListener(this));
            volumePanel = ViewFlipperWrapper.wrap(findViewById(viewIds.ratingsFlipperId));
            if (volumePanel != null) {
                volumeButton.setOnClickListener(volumeToggleListener);
                // When the static volumePanelShown flag is set, the volume panel starts on its
                // second view with the button selected.
                if (volumePanelShown) {
                    volumeButton.setSelected(true);
                    volumePanel.showNext();
                }
            }
        }

        bottomPanel = findViewById(viewIds.shortcutsId);
        if (!quickActionsVisible) {
            bottomPanel.setTranslationY(quickActionsHeight);
        }
        // Each shortcut's label is taken from the skin's id when it has one, otherwise from the
        // second child of the shortcut, which must then be a ViewGroup with a TextView at index 1.
        View quickAction = bottomPanel.findViewById(viewIds.viewLyricsId);
        quickAction.setOnClickListener(playClickListener);
        TextView subtitle = viewIds.viewLyricsTextId != 0
                ? (TextView) bottomPanel.findViewById(viewIds.viewLyricsTextId)
                : (TextView) ((ViewGroup) quickAction).getChildAt(1);
        subtitle.setText(getString(R.string.shortcut_lyrics));

        quickAction = bottomPanel.findViewById(viewIds.shareId);
        quickAction.setOnClickListener(shareListener);
        subtitle = viewIds.shareTextId != 0
                ? (TextView) bottomPanel.findViewById(viewIds.shareTextId)
                : (TextView) ((ViewGroup) quickAction).getChildAt(1);
        subtitle.setText(getString(R.string.shortcut_share));

        quickAction = bottomPanel.findViewById(viewIds.addToId);
        quickAction.setOnClickListener(addToPlaylistListener);
        subtitle = viewIds.addToTextId != 0
                ? (TextView) bottomPanel.findViewById(viewIds.addToTextId)
                : (TextView) ((ViewGroup) quickAction).getChildAt(1);
        subtitle.setText(getString(R.string.shortcut_addto));

        ImageButton close = (ImageButton) findViewById(viewIds.closeId);
        if (close != null) {
            close.setOnClickListener(ctrlClickListener);
        }

        shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime);

        // The gesture setting picks which tap style on the art acts as a command; any value other
        // than double tap or long press gets PlaybackGestureListener.
        String gesture = playerSettings.getPlayerGesture();
        GestureDetector.SimpleOnGestureListener detectorListener;
        if ("player_gesture_doubletap".equals(gesture)) {
            detectorListener = new DoubleTapListener(this);
        } else if ("player_gesture_longpress".equals(gesture)) {
            detectorListener = new LongPressListener(this);
        } else {
            detectorListener = new PlaybackGestureListener(this);
        }
        gestureDetector = new GestureDetector(this, detectorListener);

        // The skin provides either a single ImageView, served by a background ArtworkLoader thread
        // that reports to uiHandler, or a ViewPager with one page per queue entry. Only one of
        // albumArtView and viewPager is set, and later code branches on which one.
        View artView = findViewById(viewIds.albumArtId);
        if (artView instanceof ImageView) {
            albumArtView = (ImageView) artView;
            albumArtView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Software layer type for the art view, which shows the ReflectionDrawable built in
            // setAlbumArtBitmap.
            ViewCompat.setLayerType(albumArtView, View.LAYER_TYPE_SOFTWARE, null);
            albumArtView.setOnTouchListener(albumArtTouchListener);
            reflectionSize = themeSettings.getReflectionSize();
            notPaddedArt = themeSettings.isNotPaddedArt();
            paddedArt = themeSettings.isPaddedArt();
            albumArtWorker = new ArtworkLoader(getApplicationContext(), themeSettings, "album art worker", uiHandler);
            albumArtWorker.start();
        } else if (artView instanceof ViewPager) {
            viewPager = (ViewPager) artView;
            pagerAdapter = new NowPlayingPagerAdapter(this, fragmentManager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageTransformer(true, createPageTransformer(playerSettings.getPlayerSwipeEffect()));
            viewPager.addOnPageChangeListener(pagerListener);
            viewPager.setOnTouchListener(albumArtTouchListener);
        }

        ImageButton equalizerButton = (ImageButton) findViewById(viewIds.eqId);
        if (equalizerButton != null) {
            equalizerButton.setOnClickListener(actionClickListener);
        }

        progressBar = (ProgressBar) findViewById(viewIds.seekBarId);
        if (progressBar instanceof SeekBar) {
            ((SeekBar) progressBar).setOnSeekBarChangeListener(progressSeekListener);
        }
        // Progress is kept in thousandths of the track, so 90 s of a 180 s track shows 500.
        progressBar.setMax(1000);

        // Lock settings force the orientation; with no lock, landscapeLocked only records the
        // orientation at start.
        String landscapeLock = playerSettings.getLockOrientation();
        if ("lock_portrait".equals(landscapeLock)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            landscapeLocked = false;
        } else if ("lock_landscape".equals(landscapeLock)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscapeLocked = true;
        } else {
            landscapeLocked = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        quitReceiver = new FinishReceiver2(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvirel.playerprp.quit");
        registerReceiver(quitReceiver, filter);

        try {
            // The cast context is created only when the availability check returns 0; an exception
            // here is logged and leaves castContext null, which hides the cast menu item and skips
            // the casting check in openEqualizer.
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
                castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to init Google Play Services: ", e);
        }
        mediaRouter = new com.e.a.b(this);

        // Restores whether the now-playing list was showing: the sliding layout expands it through
        // a posted runnable, and the overlay layout shows the list and hides the art right away,
        // which is the state onSaveInstanceState tests for.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("shownowplaying", false)) {
                if (slidingPanel != null) {
                    uiHandler.post(new ControllerRefreshRunnable(this));
                } else {
                    View view = viewPager != null ? viewPager : albumArtView;
                    nowPlayingPanel.setAlpha(1.0f);
                    view.setAlpha(0f);
                    view.setVisibility(View.GONE);
                    nowPlayingHidden = false;
                    nowPlayingButton.setSelected(true);
                }
            }
            // Restores the list fragment saved under "mContent", so onResume does not create a
            // second one.
            playlistFragment = (TrackListFragment) fragmentManager.getFragment(savedInstanceState, "mContent");
        }
    }

    /**
     * Static entry points that forward to private instance methods.
     */
    static void rewindRepeat(MediaPlaybackActivity activity, int repeatCount, long delta) {
        activity.scanBackward(repeatCount, delta);
    }

    static void refreshAlbumArt(MediaPlaybackActivity activity, long albumId, String path) {
        activity.updateAlbumArt(albumId, path);
    }

    static void showAlbumArtBitmap(MediaPlaybackActivity activity, ArtworkItem artworkItem) {
        activity.setAlbumArtBitmap(artworkItem);
    }

    static void refreshTrackInfo(MediaPlaybackActivity activity, boolean refresh) {
        activity.updateTrackInfo(false, refresh);
    }

    /**
     * A null item leaves the view as it is. An item without a bitmap clears the image and makes
     * the view INVISIBLE, which keeps its layout space; otherwise the bitmap is wrapped in a
     * ReflectionDrawable using the skin's reflection and padding settings.
     */
    private void setAlbumArtBitmap(ArtworkItem artworkItem) {
        if (artworkItem != null) {
            Bitmap artwork = artworkItem.bitmap;
            if (artwork != null) {
                ReflectionDrawable artworkDrawable = new ReflectionDrawable(getResources(), artwork, reflectionSize, notPaddedArt, paddedArt);
                artworkDrawable.setDither(true);
                albumArtView.setImageDrawable(artworkDrawable);
                albumArtView.setVisibility(View.VISIBLE);
            } else {
                albumArtView.setImageBitmap(null);
                albumArtView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Copies the service's current track into the views. synchronous loads the art on the calling
     * thread instead of through the worker, and refresh forces the pager adapter to rebuild even
     * when the page count is unchanged. A null path or a RemoteException ends the activity.
     */
    private void updateTrackInfo(boolean synchronous, boolean refresh) {
        if (playbackService == null) {
            return;
        }
        try {
            ArtRequest artRequest;
            String path = playbackService.getPath();
            if (path == null) {
                Log.e(TAG, "Track is null");
                finish();
                return;
            }

            nowPlayingTrackId = playbackService.getAudioId();

            // An audio id of -1 means the service has no media store id for the track: the path is
            // used as the title, artist and album show as unknown, and the pager shrinks to a
            // single page.
            if (nowPlayingTrackId == -1) {
                if (trackNumText != null) {
                    trackNumText.setText(themeSettings.formatFraction(1, 1));
                }
                titleText.setText(path);

                if (artistText != null) {
                    artistText.setText(getString(R.string.unknown_artist_name));
                }

                if (albumText != null) {
                    albumText.setText(getString(R.string.unknown_album_name));
                }

                if (artistAlbumText != null) {
                    artistAlbumText.setText(getString(R.string.unknown_artist_name)
                            + getString(R.string.artistalbumseparator)
                            + getString(R.string.unknown_album_name));
                }

                if (albumArtView != null) {
                    // An art request with ids -1 and no path, so the loader has no track to look
                    // up.
                    artRequest = new ArtRequest(-1L, -1L, null, null, showAlbumArt);
                    albumArtWorker.enqueue(artRequest);
                } else if (viewPager != null) {
                    if (pageCount != 1 || refresh) {
                        pageCount = 1;
                        pagerAdapter.setPageCount(1);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    currentPageIndex = 0;
                    viewPager.setCurrentItem(0);
                }
            } else {
                String artistName = playbackService.getArtistName();
                nowPlayingArtistId = playbackService.getArtistId();
                // MediaStore marks missing tags with UNKNOWN_STRING, which is swapped for the
                // localized unknown label here.
                if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
                    artistName = getString(R.string.unknown_artist_name);
                }
                if (artistText != null) {
                    artistText.setText(artistName);
                }

                String albumName = playbackService.getAlbumName();
                nowPlayingAlbumId = playbackService.getAlbumId();
                if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
                    albumName = getString(R.string.unknown_album_name);
                }
                if (albumText != null) {
                    albumText.setText(albumName);
                }
                if (artistAlbumText != null) {
                    artistAlbumText.setText(artistName
                            + getString(R.string.artistalbumseparator)
                            + albumName);
                }

                String trackName = playbackService.getTrackName();
                if (trackName == null) {
                    // use the filename
                    int dotposition = path.lastIndexOf(File.separator);
                    // Keeps the part after the last separator: "/storage/Music/song.mp3" gives
                    // "song.mp3", and a path with no separator is used whole.
                    if (dotposition != -1) {
                        trackName = path.substring(dotposition + 1);
                    } else {
                        trackName = path;
                    }
                }
                titleText.setText(trackName);
                trackPosition = playbackService.getQueuePosition();
                trackCount = playbackService.getQueueSize();
                if (trackNumText != null) {
                    // A queue position of -1 is shown as track 1, so the label never reads 0 of n.
                    int currentPosition = trackPosition >= 0
                            ? (trackPosition + 1) : 1;
                    trackNumText.setText(
                            themeSettings.formatFraction(currentPosition, trackCount));
                }
                nowPlayingArtPath = playbackService.getData();
                if (albumArtView != null) {
                    if (synchronous) {
                        artRequest = new ArtRequest(nowPlayingAlbumId, nowPlayingArtistId, artistName, nowPlayingArtPath, showAlbumArt);
                        setAlbumArtBitmap(ArtworkLoader.loadArtwork(this, themeSettings, artRequest));
                    } else {
                        artRequest = new ArtRequest(nowPlayingAlbumId, nowPlayingArtistId, artistName, nowPlayingArtPath, showAlbumArt);
                        albumArtWorker.enqueue(artRequest);
                    }
                } else if (viewPager != null) {
                    int oldPageCount = pageCount;
                    // With shuffle mode 1 the pages follow the shuffle queue's position and size;
                    // any other mode follows the plain queue.
                    if (playbackService.getShuffleMode() == 1) {
                        currentPageIndex = playbackService.getShuffleQueuePosition();
                        pageCount = playbackService.getShuffleQueueSize();
                    } else {
                        currentPageIndex = trackPosition;
                        pageCount = trackCount;
                    }

                    // Rebuilding the adapter only on a size change or a forced refresh avoids
                    // reloading every page on each metadata update.
                    if (pageCount != oldPageCount || refresh) {
                        pagerAdapter.setPageCount(pageCount);
                        pagerAdapter.notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(currentPageIndex);
                }

                // The rating is looked up only for tracks with a data path.
                if (nowPlayingArtPath != null) {
                    scheduleRatingLoad();
                }

                // Keeps the now-playing list's highlighted row in step with the track shown here.
                if (playlistFragment != null) {
                    playlistFragment
                            .playTracks(trackPosition, nowPlayingTrackId, nowPlayingAlbumId, nowPlayingArtistId, nowPlayingArtPath);
                }
            }

            trackDuration = playbackService.duration();
            if (trackDuration > 0) {
                durationText.setText(MusicUtils.formatDuration(this, trackDuration / 1000));
            } else {
                durationText.setText("--:--");
            }
            // The help tour asked for in onCreate starts after the first pass that reaches this
            // point.
            if (needsUiRefresh) {
                updateUi();
                needsUiRefresh = false;
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Unexpected error caught: ", ex);
            finish();
        }
    }

    static void showAlbumArtFailure(MediaPlaybackActivity activity) {
        Toast.makeText(activity, activity.getResources().getString(R.string.albumart_failure),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Always returns null, so a caller can clear the field inside an expression.
     */
    static ProgressDialog clearProgressDialog(MediaPlaybackActivity activity) {
        activity.progressDialog = null;
        return null;
    }

    /**
     * Help tour step for the rating bar. Skins without one go straight to the volume step, and
     * showVolumeHelp and showShortcutsHelp skip ahead in the same way when their target is
     * missing.
     */
    static void showRatingHelp(MediaPlaybackActivity activity) {
        if (activity.ratingBar == null) {
            activity.showVolumeHelp();
            return;
        }
        String title = activity.getString(R.string.help_rating_title);
        String content = activity.getString(R.string.help_rating_content);
        activity.helpDialog = HelpOverlay.show(activity,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(activity.ratingBar), title, content)
                        .outerCircleColor(activity.themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(activity.themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(activity.themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(activity.themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new HelpStepOneListener(activity));
    }

    static void showNowPlayingButtonHelp(MediaPlaybackActivity activity) {
        String title = activity.getString(R.string.help_plist_title);
        String content = activity.getString(R.string.help_plist_content);
        activity.helpDialog = HelpOverlay.show(activity,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(activity.nowPlayingButton), title, content)
                        .outerCircleColor(activity.themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(activity.themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(activity.themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(activity.themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new ControlHelpListener(activity));
    }

    /**
     * Points the help overlay at a list row: the second row when landscapeLocked and more than one
     * row exists, otherwise the first row, and the whole list when it has no rows.
     */
    static void showNowPlayingListHelp(MediaPlaybackActivity activity) {
        ListView listView = activity.playlistFragment.getListView();
        View listTarget = listView;
        View child;
        if (activity.landscapeLocked && listView.getChildCount() > 1) {
            child = listView.getChildAt(1);
        } else if (listView.getChildCount() > 0) {
            child = listView.getChildAt(0);
        } else {
            child = null;
        }
        activity.helpDialog = HelpOverlay.show(activity,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(child != null ? child : listTarget),
                                activity.getString(R.string.help_now_playing_title),
                                activity.getString(R.string.help_now_playing_content))
                        .outerCircleColor(activity.themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(activity.themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(activity.themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(activity.themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new PlayHelpStepListener(activity));
    }

    /**
     * The target is the toolbar's action view with id EQUALIZER, the id given to the equalizer
     * menu item in onCreateOptionsMenu.
     */
    static void showEqualizerHelp(MediaPlaybackActivity activity) {
        activity.helpDialog = HelpOverlay.show(activity,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(((Toolbar) activity.findViewById(R.id.pptoolbar)).findViewById(EQUALIZER)),
                                activity.getString(R.string.help_equalizer_title),
                                activity.getString(R.string.help_equalizer_content))
                        .outerCircleColor(activity.themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(activity.themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(activity.themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(activity.themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new HelpFinishListener(activity));
    }

    static boolean clearPanelWasExpanded(MediaPlaybackActivity activity) {
        activity.panelWasExpanded = false;
        return false;
    }

    /**
     * Slides both quick-action bars to their resting place and saves the choice, so initViews
     * shows them on the next start.
     */
    static void showQuickActions(MediaPlaybackActivity activity) {
        activity.topPanel.animate().setDuration(activity.shortAnimTime).translationY(0.0F).setListener(null);
        activity.bottomPanel.animate().setDuration(activity.shortAnimTime).translationY(0.0F).setListener(null);
        activity.playerSettings.setPlayerQuickActions(true);
        activity.quickActionsVisible = true;
    }

    /**
     * Finds the media store URI for a file path. An exact match on the DATA column returns its id
     * when exactly one row matches; more than one exact match returns null. With no exact match,
     * every row whose path ends in "/" plus the same file name is checked, and the first whose
     * file length equals that of the given path is returned.
     */
    private Uri findMediaStoreUri(String path) {
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA
            };
            String filter = MediaStore.Audio.Media.DATA + "=?";
            String[] filterParam = new String[]{path};
            cursor = getContentResolver().query(uri, projection, filter, filterParam, null);
            if (cursor == null || cursor.getCount() == 0) {
                int pos = path.lastIndexOf(File.separator);
                if (pos != -1) {
                    // "/storage/x/Music/a.mp3" is searched as "%/a.mp3", so the same file under a
                    // different mount point can still be found.
                    filterParam[0] = "%/" + path.substring(pos + 1);
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                            MediaStore.Audio.Media.DATA + " LIKE ?", filterParam, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            final String current = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            if (current != null) {
                                File currentFile = new File(current);
                                File orgFile = new File(path);
                                if (currentFile.length() == orgFile.length()) {
                                    // Column 0 of the projection is _ID, so the URI ends in the
                                    // track's media store id; the finally block closes the cursor
                                    // even on this early return.
                                    return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(cursor.getLong(0))).build();
                                }
                            }
                        }
                    }
                }
                return null;
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(cursor.getLong(0))).build();
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Mirrors scanBackward in the forward direction, with the same step sizes, throttle and final
     * call from onKeyUp. The duration is read again on every step, because a scan can run into the
     * next track.
     */
    private void scanForward(final int repcnt, final long now) {
        if (playbackService == null) {
            return;
        }
        try {
            if (repcnt == 0) {
                scanBasePosition = playbackService.position();
                lastScanTime = 0;
                scanStep = 1;
                scanningActive = false;
            } else {
                long pos;
                scanningActive = true;
                if (scanStep < 21) {
                    pos = scanBasePosition + 2500 * scanStep;
                } else {
                    pos = scanBasePosition + 50000 + 10000 * (scanStep - 20);
                }

                trackDuration = playbackService.duration();
                // The scan moves to the next track once the target is within 1250 ms of the end.
                // Both values are shifted back by the old track's duration: base 170000 at step 4
                // on a 180000 ms track gives 180000, so the next track starts at 0 with the base
                // at -10000.
                if (pos >= trackDuration - 1250) {
                    playbackService.next();
                    scanBasePosition -= trackDuration;
                    pos -= trackDuration;
                }

                if (now - lastScanTime > 250 || repcnt < 0) {
                    scanStep++;
                    playbackService.seek(pos);
                    lastScanTime = now;
                }

                if (repcnt >= 0) {
                    pendingSeekPosition = pos;
                    if (trackDuration > 0) {
                        elapsedText.setText(MusicUtils.formatDuration(this, pendingSeekPosition / 1000));
                        if (!playerSettings.isPlayerDisplayRemaining()) {
                            durationText.setText(MusicUtils.formatDuration(this, trackDuration / 1000));
                        } else {
                            remainingTime = (trackDuration - pendingSeekPosition);
                            if (remainingTime < 0) {
                                remainingTime = 0L;
                            }
                            durationText.setText(MusicUtils.formatDuration(this, remainingTime / 1000));
                        }
                        progressBar.setProgress((int) (1000 * pendingSeekPosition / trackDuration));
                    } else {
                        elapsedText.setText(MusicUtils.formatDuration(this, 0));
                        durationText.setText("--:--");
                        progressBar.setProgress(1000);
                    }
                } else {
                    pendingSeekPosition = -1;
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * After a successful art change: refreshes the art on screen, queues POSITION_UPDATE after 500
     * ms, tells other local listeners the album id through a local broadcast, and shows a success
     * toast.
     */
    private void onAlbumArtChanged(long albumId, String path) {
        updateAlbumArt(albumId, path);
        uiHandler.removeMessages(POSITION_UPDATE);
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(POSITION_UPDATE), 500);
        Intent intent = new Intent();
        intent.setAction("com.lorvirel.playerprp.albumartupdate");
        intent.putExtra("albumid", albumId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        showAlbumArtSuccess();
    }

    static void refreshNow(MediaPlaybackActivity activity) {
        activity.scheduleUpdate(1L);
    }

    static void forwardRepeat(MediaPlaybackActivity activity, int repeatCount, long delta) {
        activity.scanForward(repeatCount, delta);
    }

    static void albumArtChanged(MediaPlaybackActivity activity, long albumId, String path) {
        activity.onAlbumArtChanged(albumId, path);
    }

    // Nudges the position relative to the previously pressed key in the three-row key layout
    private boolean jumpToKeyPosition(int keyCode) {
        if (playbackService == null) {
            return false;
        }

        // Searches the 3 x 10 key table; each matched key is compared with the previous one. On
        // the top row, moving right gives +1 and left -1; on the bottom row the signs are
        // reversed. Moving to a higher row gives +1 in the left half (columns 0-4) and -1 in the
        // right half, moving lower gives the opposite, and the same key or other cases give 0.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 3; row++) {
                if (keyPositions[row][col] == keyCode) {
                    int direction;
                    if (col == dpadIndex && row == dpadRow) {
                        direction = 0;
                    } else if (row == 0 && dpadRow == 0 && col > dpadIndex) {
                        direction = 1;
                    } else if (row == 0 && dpadRow == 0 && col < dpadIndex) {
                        direction = -1;
                    } else if (row == 2 && dpadRow == 2 && col > dpadIndex) {
                        direction = -1;
                    } else if (row == 2 && dpadRow == 2 && col < dpadIndex) {
                        direction = 1;
                    } else if (row < dpadRow && col <= 4) {
                        direction = 1;
                    } else if (row < dpadRow && col >= 5) {
                        direction = -1;
                    } else if (row > dpadRow && col <= 4) {
                        direction = -1;
                    } else if (row > dpadRow && col >= 5) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }

                    // The key is remembered even when its direction is 0. After a key outside the
                    // table the row is -1, so the next matched key counts as moving lower: -1 in
                    // the left half, +1 in the right.
                    dpadIndex = col;
                    dpadRow = row;
                    try {
                        // Each matched key moves the position by direction * 5 in the service's
                        // millisecond units.
                        playbackService.seek(playbackService.position() + direction * 5);
                    } catch (RemoteException ignored) {
                    }

                    // Returning true after the refresh stops onKeyDown from handling the key any
                    // further.
                    refreshProgress();
                    return true;
                }
            }
        }

        dpadIndex = -1;
        dpadRow = -1;
        return false;
    }

    /**
     * Jumps to a tenth of the track chosen by the key's column on the top row of keyPositions:
     * column 3 seeks to 30 %, so 72000 ms of a 240000 ms track. Keys on the other rows are not
     * matched.
     */
    private boolean seekPercentKey(int keyCode) {
        if (playbackService == null) {
            return false;
        }

        for (int i = 0; i < 10; i++) {
            if (keyPositions[0][i] == keyCode) {
                int per = i * 100 / 10;
                try {
                    playbackService.seek(playbackService.duration() * per / 100L);
                } catch (RemoteException ignored) {
                }
                refreshProgress();
                return true;
            }
        }
        return false;
    }

    static void refreshLater(MediaPlaybackActivity activity) {
        activity.scheduleUpdate(1000L);
    }

    static void hideQuickActions(MediaPlaybackActivity activity) {
        activity.topPanel.animate().setDuration(activity.shortAnimTime).translationY(-activity.quickActionsHeight).setListener(null);
        activity.bottomPanel.animate().setDuration(activity.shortAnimTime).translationY(activity.quickActionsHeight).setListener(null);
        activity.playerSettings.setPlayerQuickActions(false);
        activity.quickActionsVisible = false;
    }

    /**
     * Copies the current track's ids, names and path into the selected-song fields. Returns false
     * when there is no service, the audio id is -1 or a service call fails; the id may already
     * have been stored by then.
     */
    final boolean loadCurrentSongDetails() {
        if (playbackService != null) {
            try {
                selectedAudioId = playbackService.getAudioId();
                if (selectedAudioId == -1) {
                    return false;
                }
                artistName = playbackService.getArtistName();
                artistId = playbackService.getArtistId();
                trackName = playbackService.getTrackName();
                albumName = playbackService.getAlbumName();
                albumId = playbackService.getAlbumId();
                selectedPath = playbackService.getData();
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Failed to get current song details: ", e);
                return false;
            }
        }
        return false;
    }

    /**
     * Opens audio effects. While the cast state is 4 only a toast is shown. With the sound pack
     * installed, or without a system effects panel, the app's own EqualizerActivity opens;
     * otherwise the system panel is started for this audio session with music content type, and a
     * toast appears when no activity resolves.
     */
    final void openEqualizer() {
        if (castContext != null && castContext.getCastState() == 4) {
            Toast.makeText(this, getString(R.string.audio_effects_casting_unavailable),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (dspPackInstalled || !hasEffectsPanel) {
            Intent intent = new Intent();
            intent.putExtra("fullscreen", fullscreen);
            intent.setClass(MediaPlaybackActivity.this, EqualizerActivity.class);
            startActivity(intent);
        } else {
            final Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            final PackageManager pm = getPackageManager();
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri == null) {
                Toast.makeText(this, getString(R.string.audio_effects_panel_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
                startActivityForResult(intent, EQUALIZER);
            }
        }
    }

    /**
     * Removes any earlier dialog with the same tag in the same transaction, so only one update
     * dialog is shown.
     */
    final void showPackUpdateDialog() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("PPODSPPackUpdateFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        SoundPackDialog dialog = SoundPackDialog.newInstance();
        dialog.show(ft, "PPODSPPackUpdateFragment");
    }

    private void showAlbumArtSuccess() {
        int successCount = 1;
        // The plural resource is given a count of 1 for a single album.
        String message = getResources().getQuantityString(R.plurals.albumart_success, successCount, successCount);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * D-pad left and right control scanning only on devices with a D-pad and while one of the
     * three transport buttons has focus; otherwise they fall through to normal focus movement.
     */
    private boolean isDpadNavigable() {
        return hasDpad && (rewindButton.isFocused() ||
                forwardButton.isFocused() || playPauseButton.isFocused());
    }

    /**
     * Toggles play and pause and then restarts the progress loop. After a pause, refreshProgress
     * returns -1, so the loop stops after this one refresh.
     */
    final void playOrPause() {
        try {
            if (playbackService != null) {
                if (playbackService.isPlaying()) {
                    playbackService.pause();
                } else {
                    playbackService.play();
                }
                scheduleProgressUpdate();
                updatePlayButton();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Turns shuffle from 0 to 1, or from 1 or 2 to 0. Turning it on also moves repeat mode 1 to 2,
     * the counterpart of cycleRepeat turning shuffle off. Other values are only logged, though the
     * button is still redrawn.
     */
    final void toggleShuffle() {
        if (playbackService == null) {
            return;
        }
        try {
            int shuffle = playbackService.getShuffleMode();
            if (shuffle == 0) {
                playbackService.setShuffleMode(1);
                if (playbackService.getRepeatMode() == 1) {
                    playbackService.setRepeatMode(2);
                    updateRepeatButton();
                }
            } else if (shuffle == 1 || shuffle == 2) {
                playbackService.setShuffleMode(0);
            } else {
                Log.e(TAG, "Invalid shuffle mode: " + shuffle);
            }
            updateShuffleButton();
        } catch (RemoteException ignored) {
        }
    }

    final void updateRepeatButton() {
        if (playbackService == null) {
            return;
        }
        try {
            themeSettings.setRepeatButtonImage(repeatButton, playbackService.getRepeatMode());
        } catch (RemoteException ignored) {
        }
    }

    final void updateShuffleButton() {
        if (playbackService == null) {
            return;
        }
        try {
            themeSettings.setShuffleIcon(shuffleButton, playbackService.getShuffleMode());
        } catch (RemoteException ignored) {
        }
    }

    /**
     * The play button and the progress bar share a selected state that follows isPlaying, which
     * lets the skin style both for playing and paused.
     */
    final void updatePlayButton() {
        if (playbackService == null) {
            return;
        }
        try {
            if (playbackService.isPlaying()) {
                playPauseButton.setSelected(true);
                if (progressBar != null) {
                    progressBar.setSelected(true);
                }
            } else {
                playPauseButton.setSelected(false);
                if (progressBar != null) {
                    progressBar.setSelected(false);
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    final void scheduleProgressUpdate() {
        scheduleUpdate(refreshProgress());
    }

    /**
     * Updates the clock and bar and returns the delay to the next tick, which lands on the next
     * whole second: position 12340 gives 660 ms, and 12980 would give 20, raised to the 50 ms
     * minimum. It returns -1 when playback is not running, and 500 when there is no service or a
     * call fails.
     */
    final long refreshProgress() {
        if (playbackService == null) {
            return 500;
        }

        try {
            // A pending scan position takes the place of the service's position when the delay is
            // worked out.
            long pos = pendingSeekPosition >= 0 ? pendingSeekPosition
                    : playbackService.position();
            long remaining = 1000 - (pos % 1000);
            if (remaining < 50) {
                remaining = 50;
            }

            if (pos >= 0 && trackDuration > 0) {
                // During a scan the scan methods draw the display, so it is not overwritten here.
                if (pendingSeekPosition < 0) {
                    elapsedText.setText(MusicUtils.formatDuration(this, pos / 1000));
                    if (!playerSettings.isPlayerDisplayRemaining()) {
                        durationText.setText(MusicUtils.formatDuration(this, trackDuration / 1000));
                    } else {
                        remainingTime = (trackDuration - pos);
                        if (remainingTime < 0) {
                            remainingTime = 0L;
                        }
                        durationText.setText(MusicUtils.formatDuration(this, remainingTime / 1000));
                    }
                    progressBar.setProgress((int) (1000 * pos / trackDuration));
                }

                if (!playbackService.isPlaying()) {
                    remaining = -1;
                }
            } else if (trackDuration <= 0) {
                if (pos <= 0) {
                    elapsedText.setText(MusicUtils.formatDuration(this, 0));
                    durationText.setText("--:--");
                } else {
                    elapsedText.setText(MusicUtils.formatDuration(this, pos / 1000));
                    durationText.setText("--:--");
                }
                progressBar.setProgress(1000);
            }
            return remaining;
        } catch (RemoteException ignored) {
            return 500;
        }
    }

    /**
     * Schedules the rating lookup 100 ms ahead, after cancelling the previous lookup with
     * interruption, so during fast track changes only the last request usually runs. The service
     * reference is captured first, so the task keeps the one it was given even if the field
     * changes.
     */
    private void scheduleRatingLoad() {
        IPlaybackService localService = playbackService;
        if (localService == null) {
            return;
        }

        try {
            if (pendingRating != null) {
                pendingRating.cancel(true);
            }
            pendingRating = scheduler.schedule(
                    new RatingPollRunnable(this, localService), 100, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "Failed to submit GET rating request: ", e);
        }
    }

    /** Starts the help tour. */
    final void updateUi() {
        // Posted rather than run at once, so the tour starts after the current event.
        uiHandler.post(new HelpOverlayRunnable(this));
    }

    /**
     * Help tour step for the volume button; without one it moves on to the shortcuts step.
     */
    final void showVolumeHelp() {
        if (volumeButton == null) {
            showShortcutsHelp();
            return;
        }
        String title = getString(R.string.help_volume_title);
        String body = getString(R.string.help_volume_content);
        helpDialog = HelpOverlay.show(this,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(volumeButton), title, body)
                        .outerCircleColor(themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new HelpStepTwoListener(this));
    }

    /**
     * Help tour step for the bottom shortcuts bar; without one it moves on to the context menu
     * step.
     */
    final void showShortcutsHelp() {
        if (bottomPanel == null) {
            showContextHelp();
            return;
        }
        String title = getString(R.string.help_shortcuts_title);
        String body = getString(R.string.help_shortcuts_content);
        helpDialog = HelpOverlay.show(this,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(bottomPanel), title, body)
                        .outerCircleColor(themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new HelpStepThreeListener(this));
    }

    /**
     * Only the pager layout is refreshed here, with the adapter rebuilt.
     */
    static void refreshPager(MediaPlaybackActivity activity) {
        if (activity.viewPager != null) {
            activity.updateTrackInfo(false, true);
        }
    }

    /**
     * Help tour step that points at the overflow menu button.
     */
    final void showContextHelp() {
        String title = getString(R.string.help_context_title);
        String body = getString(R.string.help_context_content);
        helpDialog = HelpOverlay.show(this,
                HelpOverlayBuilder
                        .forBounds(MusicUtils.getScreenRect(menuButton), title, body)
                        .outerCircleColor(themeSettings.getHelpOuterCircleColor())
                        .applyOuterCircleColor()
                        .targetCircleColor(themeSettings.getHelpTargetCircleColor())
                        .applyTargetCircleColor()
                        .titleTextColor(themeSettings.getHelpTitleColor())
                        .applyTitleTextColor()
                        .descriptionTextColor(themeSettings.getHelpDescriptionColor())
                        .applyDescriptionTextColor()
                        .textTypeface(Typeface.SANS_SERIF)
                        .drawShadow()
                        .cancelable()
                        .tintTarget()
                        .transparentTarget(true)
                        .targetRadius(60),
                new HelpDismissListener(this));
    }

    /**
     * Handles the track menu's choices. PLAYLIST_SELECTED adds the current track to the chosen
     * playlist. NEW_PLAYLIST opens the create dialog with saveNowPlaying cleared, so
     * onNewPlaylistCreated adds only the current track. ADD_TO_SONG_FAVORITES stores the current
     * song under list -4 and broadcasts the change, doing nothing if loadCurrentSongDetails fails.
     */
    @Override
    public final void onTrackSelected(int page, String playlistName, long playlistId) {
        switch (page) {
            case PLAYLIST_SELECTED:
                MusicUtils.addToPlaylist(this, new long[]{MusicUtils.getCurrentTrackId()},
                        playlistName, playlistId);
                break;
            case NEW_PLAYLIST:
                saveNowPlaying = false;
                CreatePlaylistDialog2 dialog = CreatePlaylistDialog2.newInstance();
                fragmentManager.beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
                break;
            case ADD_TO_SONG_FAVORITES:
                if (loadCurrentSongDetails()) {
                    ArtworkCache.getInstance(this).addEntry(-4, trackName,
                            selectedAudioId, selectedPath, albumId, artistId);
                    sendBroadcast(new Intent("com.lorvirel.playerprp.favoriteschanged"));
                    int numFavorites = 1;
                    String message = getResources().getQuantityString(R.plurals.Nsongstofavorites, numFavorites, numFavorites);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public final void onItem(BrowseFragment fragment, String name) {
    }

    @Override
    public final void onDuration(String tag, long duration) {
    }

    @Override
    public final void onItemRenamed(String tag, String newName, long id) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app's language choice to the base context before anything else uses it.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    /**
     * Called when the permission explanation dialog is acknowledged; it makes the request with
     * code 0, which onRequestPermissionsResult handles.
     */
    @Override
    public final void onAcknowledged() {
        permissionRequested = true;
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }

    /**
     * Runs an album-art action for the selected song; every branch reads the selected-song fields,
     * so they must describe the track the user picked. Actions 32, 34, 35 and CROP_ALBUMART start
     * activities whose success is handled in onActivityResult, action 33 lets the user choose an
     * image there, action 14 posts message 5 with the album id and file, and USE_THIS_ALBUM_ART
     * runs a fetch task.
     */
    @Override
    public final void onAlbumArtAction(int action) {
        switch (action) {
            case USE_THIS_ALBUM_ART: {
                AlbumArtFetchTask2 asyncTask = new AlbumArtFetchTask2(this,
                        this.selectedPath, this.trackName, this.albumName, this.artistName, this.albumId,
                        new ConditionalPlayCallback(this, this.albumId, this.selectedPath));
                asyncTask.execute();
                break;
            }
            case 14: {
                Bundle bundle = new Bundle();
                bundle.putLong("albumid", albumId);
                bundle.putString("file", selectedPath);
                Message message1 = uiHandler.obtainMessage(5);
                message1.obj = bundle;
                uiHandler.sendMessage(message1);
                break;
            }
            case 33: {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_art_app)), 33);
                break;
            }
            case 32: {
                Bundle bundle = new Bundle();
                bundle.putString("album", albumName);
                bundle.putLong("albumid", albumId);
                bundle.putString("artist", artistName);
                bundle.putString("file", selectedPath);
                bundle.putString("track", trackName);
                bundle.putBoolean("fullscreen", fullscreen);
                Intent intent = new Intent();
                intent.setClass(this, AlbumArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 32);
                break;
            }
            case 34: {
                Bundle bundle = new Bundle();
                bundle.putString("album", albumName);
                bundle.putLong("albumid", albumId);
                bundle.putString("file", selectedPath);
                // The two ArtPickerActivity actions differ only in the source value and request
                // code they pass.
                bundle.putInt("source", 15421);
                bundle.putBoolean("fullscreen", fullscreen);
                Intent intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 34);
                break;
            }
            case 35: {
                Bundle bundle = new Bundle();
                bundle.putString("album", albumName);
                bundle.putLong("albumid", albumId);
                bundle.putString("file", selectedPath);
                bundle.putInt("source", 25421);
                bundle.putBoolean("fullscreen", fullscreen);
                Intent intent = new Intent();
                intent.setClass(this, ArtPickerActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 35);
                break;
            }
            case CROP_ALBUMART: {
                Bundle bundle = new Bundle();
                bundle.putString("trackpath", selectedPath);
                bundle.putString("album", albumName);
                bundle.putString("artist", artistName);
                bundle.putLong("albumid", albumId);
                bundle.putBoolean("fullscreen", fullscreen);
                Intent intent = new Intent();
                intent.setClass(this, ArtCropperActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, CROP_ALBUMART);
                break;
            }
        }
    }

    @Override
    public final void onItemRemoved(String tag, long id) {
    }

    /**
     * An item added to the queue changes the page count, so the track info and pager are
     * refreshed.
     */
    @Override
    public final void onItemAdded(String tag, long id) {
        updateTrackInfo(false, true);
    }

    /**
     * Builds a share worker for the chosen attachment from the selected-song fields: the artist,
     * the album with its art path, the audio file by id, or plain text for NONE.
     */
    @Override
    public final void onAttachmentChosen(int shareType) {
        ShareFragment fragment;
        // shareType is the ShareAttachmentType constant of the chosen attachment.
        switch (shareType) {
            case ShareAttachmentType.ARTIST:
                fragment = ShareFragment.newArtistInstance(trackName, artistId, artistName);
                break;
            case ShareAttachmentType.ALBUM:
                fragment = ShareFragment.newAlbumInstance(selectedPath, trackName, albumId, albumName, artistName);
                break;
            case ShareAttachmentType.AUDIO:
                fragment = ShareFragment.newSongByIdInstance(selectedAudioId, trackName, artistName);
                break;
            case ShareAttachmentType.NONE:
                fragment = ShareFragment.newSongInstance(trackName, artistName);
                break;
            default:
                fragment = null;
                break;
        }

        // An earlier share worker is removed in the same transaction that adds the new one, so at
        // most one stays attached under the tag.
        ShareFragment previous = (ShareFragment) fragmentManager.findFragmentByTag("ShareWorker");
        if (previous != null) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.remove(previous);
            t.add(fragment, "ShareWorker");
            t.commit();
        } else {
            fragmentManager
                    .beginTransaction()
                    .add(fragment, "ShareWorker")
                    .commit();
        }
    }

    /**
     * Starts a delete worker for the selected audio id only, replacing any earlier worker that is
     * still attached.
     */
    @Override
    public final void onDeleteConfirmed() {
        DeleteItemsFragment fragment;
        DeleteItemsFragment frag;
        frag = (DeleteItemsFragment) fragmentManager.findFragmentByTag("DeleteItemsWorker");
        if (frag != null) {
            fragment = DeleteItemsFragment.newInstance(new long[]{selectedAudioId});
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.remove(frag);
            t.add(fragment, "DeleteItemsWorker");
            t.commit();
        } else {
            fragment = DeleteItemsFragment.newInstance(new long[]{selectedAudioId});
            fragmentManager
                    .beginTransaction()
                    .add(fragment, "DeleteItemsWorker")
                    .commit();
        }
    }

    /**
     * saveNowPlaying decides the content of the new playlist: the whole current queue when set
     * (nothing when the queue is null), otherwise only the current track.
     */
    @Override
    public final void onNewPlaylistCreated(final long id) {
        if (saveNowPlaying) {
            long[] list = MusicUtils.getQueue();
            if (list != null) {
                MusicUtils.addToPlaylist(this, list, id);
            }
        } else {
            MusicUtils.addToPlaylist(this, new long[]{MusicUtils.getCurrentTrackId()}, id);
        }
    }

    @Override
    public final void onItemChanged(String tag, long id) {
    }

    /**
     * Runs the lyrics search for the selected song's title, artist and album.
     */
    @Override
    public final void onLyricsSearchDone() {
        MusicUtils.searchLyrics(
                this, playerSettings, mediaRouter, trackName, artistName, albumName, true);
    }

    /**
     * Same rule as onNewPlaylistCreated, for a playlist that already exists.
     */
    @Override
    public final void onExistingPlaylistChosen(final String name, final long id) {
        if (saveNowPlaying) {
            long[] list = MusicUtils.getQueue();
            if (list != null) {
                MusicUtils.addToPlaylist(this, list, id);
            }
        } else {
            MusicUtils.addToPlaylist(this, new long[]{MusicUtils.getCurrentTrackId()}, id);
        }
    }

    @Override
    public final SkinHelper getHolder() {
        return themeSettings;
    }

    @Override
    public final void onDone() {
        // Tells other screens that the favorites list changed.
        sendBroadcast(new Intent("com.lorvirel.playerprp.favoriteschanged"));
    }

    @Override
    public final void onPermissionGranted() {
        // Opens the system screen for the write-settings permission with request code 2;
        // onActivityResult then sets the ringtone if the permission was granted.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS), 2);
    }

    /**
     * Handles results by request code: settings reload the preferences, tag edits show their
     * result, code 2 sets the selected song as ringtone once settings can be written (Android M
     * and later), code 33 saves the picked image as album art, and the art picker and cropper
     * codes refresh the art when they report success.
     */
    @Override
    protected void onActivityResult(int code, int resultCode, Intent intent) {
        super.onActivityResult(code, resultCode, intent);
        switch (code) {
            case SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    MusicUtils.reloadSettings(this);
                }
                return;
            case EDIT_TAGS: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                MusicUtils.showEditResult(this, intent, false);
                return;
            }
            case 2: {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.System.canWrite(this)) {
                    return;
                }
                MusicUtils.setRingtone(this, selectedAudioId);
                return;
            }
            case 33: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The dialog is modal and cannot be cancelled while the art is saved. onDestroy
                // dismisses it if it is still open.
                this.progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art), true, false);

                SaveArtworkTask2 task2 = new SaveArtworkTask2(this, this.selectedPath, this.albumName, this.albumId, intent.getData(),
                        new DialogResultCallback(this, this.albumId, this.selectedPath));
                task2.execute();
                return;
            }
            case 32:
            case 34:
            case 35:
            case CROP_ALBUMART: {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // Picker activities report through a "success" extra; RESULT_OK alone does not
                // change the art.
                if (intent.getBooleanExtra("success", false)) {
                    onAlbumArtChanged(albumId, selectedPath);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Back first closes an open help overlay, then collapses an expanded sliding panel, and only
     * then leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (helpDialog != null) {
            helpDialog.dismiss(false);
            helpDialog = null;
            return;
        }

        if (slidingPanel != null && slidingPanel.isPanelExpanded()) {
            slidingPanel.collapsePanel();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Restores the selected-song fields and flags, applies the window settings, and decides when
     * initViews runs. Without the storage permission the views are set up only after a grant, in
     * onRequestPermissionsResult; if the permission was already requested, nothing is set up,
     * serviceHolder and themeSettings stay null, and onResume and onStart return early.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            selectedAudioId = bundle.getLong("selectedaudioid");
            albumId = bundle.getLong("selectedalbumid");
            albumName = bundle.getString("selectedalbumname");
            artistId = bundle.getLong("selectedartistid");
            artistName = bundle.getString("selectedartistname");
            trackName = bundle.getString("selectedtrackname");
            selectedPath = bundle.getString("selectedpath");
            permissionRequested = bundle.getBoolean("permissionrequested");
            saveNowPlaying = bundle.getBoolean("savenowplaying");
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        playerSettings = PlayerProSettings.forContext(getApplicationContext(), true);
        if (playerSettings.isPlayerFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        }
        if (playerSettings.isPlayerKeepScreenOn()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        }
        // On the first start of the player, updateTrackInfo starts the help tour (updateUi) once
        // after its first complete pass.
        needsUiRefresh = playerSettings.isFirstPlayerAccessV3();
        fragmentManager = getSupportFragmentManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                if (!permissionRequested) {
                    // When a rationale should be shown, an explanation dialog that cannot be
                    // cancelled is shown first, and its acknowledgement makes the request; any
                    // earlier copy of the dialog is removed so only one shows.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        Fragment prev = fragmentManager.findFragmentByTag("PermissionDeniedFragment");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        PermissionInfoDialog dialog = PermissionInfoDialog.newInstance();
                        dialog.setCancelable(false);
                        dialog.show(ft, "PermissionDeniedFragment");
                    } else {
                        permissionRequested = true;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                }
            } else {
                // Permission has already been granted
                initViews(bundle);
            }
        } else {
            initViews(bundle);
        }
    }

    /**
     * Builds the action bar menu. The cast button is added only when castContext exists, and "save
     * now playing" only when there is a current track; the order values keep cast and equalizer
     * first, then the library items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        int noCurrentTrack = (MusicUtils.getCurrentTrackId() == -1) ? 1 : 0;
        if (castContext != null) {
            MenuItem mediaRouteMenuItem = menu.add(MENU_GROUP, CAST_TO, 101,
                    R.string.cast_to);
            mediaRouteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MusicUtils.PPOMediaRouteActionProvider mediaRouteActionProvider =
                    new MusicUtils.PPOMediaRouteActionProvider(this);
            mediaRouteActionProvider.setRemoteIndicator(themeSettings.getCastIcon());
            mediaRouteActionProvider.setDialogFactory(new NowPlayingDialogFactory());
            MenuItemCompat.setActionProvider(mediaRouteMenuItem, mediaRouteActionProvider);
            com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(this, menu, CAST_TO);
        }

        MenuItem equalizer = menu.add(MENU_GROUP, EQUALIZER, 102,
                R.string.effectspanel).setIcon(themeSettings.getEqIcon());
        equalizer.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem item = menu.add(LIBRARY_MENU_GROUP, SETTINGS, 303, R.string.settings);
        item.setIcon(themeSettings.getPreferencesMenuIcon());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (noCurrentTrack == 0) {
            item = menu.add(LIBRARY_MENU_GROUP, NOW_PLAYING_TO_PLAYLIST, 304,
                    R.string.save_now_playing);
            item.setIcon(themeSettings.getSaveMenuIcon());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        item = menu.add(LIBRARY_MENU_GROUP, FLUSH_PLAYLIST, 305,
                R.string.clear_now_playing);
        item.setIcon(themeSettings.getClearPlaylistIcon());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(LIBRARY_MENU_GROUP, PARTY_SHUFFLE, 306, R.string.party_shuffle);
        item.setIcon(themeSettings.getPartyShuffleMenuIcon());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        item = menu.add(LIBRARY_MENU_GROUP, SLEEP_TIMER, 307, R.string.sleep_timer_title);
        item.setIcon(themeSettings.getSleepTimerMenuIcon());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        item = menu.add(LIBRARY_MENU_GROUP, QUIT_SERVICE, 308, R.string.quit);
        item.setIcon(themeSettings.getQuitMenuIcon());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    /**
     * Dismisses the art-saving dialog, unbinds the service, stops the art worker thread, drops
     * pending handler work and unregisters the quit receiver. QUIT_SERVICE clears quitReceiver
     * after unregistering it, so it is not unregistered twice here.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mediaRouter != null) {
            mediaRouter.e();
        }
        MusicUtils.unbindFromService(serviceHolder);

        if (albumArtWorker != null) {
            albumArtWorker.stop();
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (quitReceiver != null) {
            unregisterReceiver(quitReceiver);
        }
        super.onDestroy();
    }

    /**
     * Key-table keys are handled first, by jumpToKeyPosition or seekPercentKey according to
     * dpadMode, and are consumed when matched. Then come the mode toggle, D-pad scanning (hold
     * time is event time minus down time), play and pause, and shuffle. Media buttons are sent to
     * the service as ACTION_MEDIA_BUTTON intents.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repetitions = event.getRepeatCount();
        if (dpadMode == 0) {
            if (jumpToKeyPosition(keyCode)) {
                return true;
            }
        } else if (seekPercentKey(keyCode)) {
            return true;
        }

        boolean handled = false;
        Log.i(TAG, "onKeyDown in MediaPlaybackActivity: keyCode=" + keyCode
                + " - event=" + event.toString());
        switch (keyCode) {
            case KeyEvent.KEYCODE_SLASH:
                dpadMode = 1 - dpadMode;
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isDpadNavigable()) {
                    handled = true;
                    if (!rewindButton.hasFocus()) {
                        rewindButton.requestFocus();
                    }
                    // repetitions is 0 on the first key-down event, which only records the scan's
                    // start position.
                    scanBackward(repetitions, event.getEventTime() - event.getDownTime());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isDpadNavigable()) {
                    handled = true;
                    if (!forwardButton.hasFocus()) {
                        forwardButton.requestFocus();
                    }
                    scanForward(repetitions, event.getEventTime() - event.getDownTime());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                handled = true;
                playOrPause();
                break;
            case KeyEvent.KEYCODE_SPACE:
                handled = true;
                playOrPause();
                break;
            case KeyEvent.KEYCODE_S:
                handled = true;
                toggleShuffle();
                break;
        }
        if (handled) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                Intent i = new Intent(MediaPlaybackActivity.this, MediaPlaybackService.class);
                i.setAction(Intent.ACTION_MEDIA_BUTTON);
                i.putExtra(Intent.EXTRA_KEY_EVENT, event);
                startService(i);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * On D-pad release, a press with no repeats restarts or skips: left goes to the previous track
     * within the first second and otherwise seeks to 0, so base 800 goes back and base 5000
     * restarts; right always skips to the next track. After a held press, one final seek is forced
     * with a count of -1 and the base is set to -1.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyUp in MediaPlaybackActivity: keyCode=" + keyCode
                + " - event=" + event.toString());
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isDpadNavigable()) {
                        if (playbackService != null) {
                            if (!scanningActive && scanBasePosition >= 0) {
                                playPauseButton.requestFocus();
                                if (scanBasePosition < 1000) {
                                    playbackService.prev();
                                } else {
                                    playbackService.seek(0);
                                }
                            } else {
                                scanBackward(-1, event.getEventTime() - event.getDownTime());
                                playPauseButton.requestFocus();
                                scanBasePosition = -1;
                            }
                        }
                        // Clearing these hands the clock back to refreshProgress.
                        scanningActive = false;
                        pendingSeekPosition = -1;
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isDpadNavigable()) {
                        if (playbackService != null) {
                            if (!scanningActive && scanBasePosition >= 0) {
                                playPauseButton.requestFocus();
                                playbackService.next();
                            } else {
                                scanForward(-1, event.getEventTime() - event.getDownTime());
                                playPauseButton.requestFocus();
                                scanBasePosition = -1;
                            }
                        }
                        scanningActive = false;
                        pendingSeekPosition = -1;
                        return true;
                    }
                    break;
            }
        } catch (RemoteException ex) {
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                Intent i = new Intent(MediaPlaybackActivity.this, MediaPlaybackService.class);
                i.setAction(Intent.ACTION_MEDIA_BUTTON);
                i.putExtra(Intent.EXTRA_KEY_EVENT, event);
                startService(i);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The intent is only stored; handleIntent reads it through getIntent.
        setIntent(intent);
    }

    /**
     * Handles the menu. Home opens the library browser and closes the player. Items 9 and 49
     * shuffle or play the current queue. QUIT_SERVICE stops the service and finishes, and the
     * help-tour item 76 prepares the layout before starting the tour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                intent = new Intent();
                intent.setClass(this, MusicBrowserActivity.class);
                intent.putExtra("library", true);
                startActivity(intent);
                finish();
                return true;
            case PARTY_SHUFFLE:
                MusicUtils.toggleShuffle();
                updateShuffleButton();
                return true;
            case 9:
            case 49: {
                long[] list = MusicUtils.getQueue();
                if (itemId == 49) {
                    MusicUtils.playAll(this, list, -1);
                } else {
                    MusicUtils.shuffleAll(this, list);
                }
                return true;
            }
            case SETTINGS:
                intent = new Intent();
                intent.putExtra("fullscreen", fullscreen);
                intent.setClass(this, PlayerProSettingsActivity.class);
                startActivityForResult(intent, SETTINGS);
                return true;
            case QUIT_SERVICE:
                // quitReceiver is cleared after unregistering, so onDestroy skips it.
                unregisterReceiver(quitReceiver);
                quitReceiver = null;
                MusicUtils.quitService(this);
                finish();
                return true;
            case 37:
                onSearchRequested();
                return true;
            case NOW_PLAYING_TO_PLAYLIST:
                saveNowPlaying = true;
                CreatePlaylistDialog2 dialog = CreatePlaylistDialog2.newInstance();
                fragmentManager.beginTransaction().add(dialog, "CreatePlaylistFragment").commit();
                return true;
            case FLUSH_PLAYLIST:
                MusicUtils.clearQueue();
                return true;
            case EQUALIZER:
                openEqualizer();
                return true;
            case SLEEP_TIMER:
                SleepTimerDialog fragment = SleepTimerDialog.newInstance();
                fragment.show(fragmentManager, "SleepTimerFragment");
                return true;
            case 76: {
                // The help tour, over the player: an expanded sliding panel is collapsed first and
                // panelWasExpanded recorded, so the tour starts once it has collapsed. In the other
                // layout, a visible list is toggled back to the art.
                if (slidingPanel != null) {
                    if (slidingPanel.isPanelExpanded()) {
                        panelWasExpanded = true;
                        slidingPanel.collapsePanel();
                        return true;
                    }
                } else if (!nowPlayingHidden) {
                    panelToggleListener.onClick(nowPlayingButton);
                }
                updateUi();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops live updates: paused blocks scheduleUpdate and the playback receiver is unregistered
     * when registered. All handler work is then dropped, including a pending now-playing list
     * creation and help runnables.
     */
    @Override
    public void onPause() {
        if (serviceHolder != null) {
            paused = true;
            if (receiverRegistered) {
                unregisterReceiver(playbackReceiver);
                receiverRegistered = false;
            }
        }
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false without a service keeps the menu from being shown.
        if (playbackService == null) {
            return false;
        }
        MusicUtils.updatePartyShuffleMenu(menu, themeSettings);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request code 0 is the storage request made in onCreate and onAcknowledged. A grant sets up
     * the views with no saved state, so a restored list or panel state is not applied on this
     * path; a denial closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Read access permission to external storage" +
                            " has been granted");
                    initViews(null);
                } else {
                    Log.e(TAG, "Read access permission to external storage" +
                            " has been denied!");
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Restarts live updates when bound: it registers for the six playback broadcasts, records the
     * player as the last screen, refreshes the track, play button and volume bar, and queues a
     * REFRESH 1 ms later to restart the clock loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        savingState = false;
        if (serviceHolder == null) {
            return;
        }
        paused = false;
        if (!mediaRouter.a()) {
            mediaRouter.d();
        }
        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvirel.playerprp.playstatechanged");
        f.addAction("com.lorvirel.playerprp.metachanged");
        f.addAction("com.lorvirel.playerprp.playbackcomplete");
        f.addAction("com.lorvirel.playerprp.queuechanged");
        f.addAction("com.lorvirel.playerprp.shufflequeuechanged");
        f.addAction("com.lorvirel.playerprp.poschanged");
        registerReceiver(playbackReceiver, new IntentFilter(f));
        receiverRegistered = true;
        playerSettings.setStartupScreenLast("startup_screen_last_player");
        updateTrackInfo(false, false);
        updatePlayButton();
        if (volumeControlsReady) {
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    * 10000 / maxVolume);
        }
        scheduleUpdate(1); // triggers a refresh

        // With no restored list fragment, the now-playing list is created after 200 ms.
        if (playlistFragment == null) {
            uiHandler.postDelayed(new NowPlayingFragmentRunnable(this), 200);
        }
    }

    /**
     * Saves the selected-song fields and flags that onCreate reads back. When bound, it also saves
     * whether the now-playing list is showing (an expanded panel, or art hidden with GONE in the
     * overlay layout, which the restore path in initViews sets) and the list fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        boolean isNowPlayingVisible;
        savingState = true;
        outState.putLong("selectedaudioid", selectedAudioId);
        outState.putLong("selectedalbumid", albumId);
        outState.putString("selectedalbumname", albumName);
        outState.putLong("selectedartistid", artistId);
        outState.putString("selectedartistname", artistName);
        outState.putString("selectedtrackname", trackName);
        outState.putString("selectedpath", selectedPath);
        outState.putBoolean("permissionrequested", permissionRequested);
        outState.putBoolean("savenowplaying", saveNowPlaying);

        if (serviceHolder != null) {
            if (slidingPanel != null) {
                isNowPlayingVisible = slidingPanel.isPanelExpanded();
            } else {
                View view = viewPager != null ? viewPager : albumArtView;
                isNowPlayingVisible = view.getVisibility() == View.GONE;
            }
            outState.putBoolean("shownowplaying", isNowPlayingVisible);
            if (playlistFragment != null) {
                fragmentManager.putFragment(outState, "mContent", playlistFragment);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null themeSettings means initViews has not run, for example while the permission is
        // pending, so the prompt is not shown yet.
        if (themeSettings == null) {
            return;
        }
        if (this.dspPromptPending &&
                !this.dspPackInstalled &&
                this.playerSettings.isUseDspPack()) {
            this.showPackUpdateDialog();
        }
    }
}
