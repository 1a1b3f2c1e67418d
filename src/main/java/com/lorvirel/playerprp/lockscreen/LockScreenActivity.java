/*
 * Shows a music player over the lock screen and drives a playback service through binder calls,
 * each of which can throw RemoteException. onCreate reads the settings once, then sets window
 * flags, the layout, the background, the album art size, the listeners, the clock and the exit
 * mode. onStart binds the service and registers for playback broadcasts, and onStop undoes both
 * and drops every queued handler message. Track changes are read from the service in
 * updateTrackInfo, which queues art requests to loader threads that are handed uiHandler. The
 * flags firstRun, paused, unlockPending and finishRequested are shared across the lifecycle and
 * focus callbacks, and they decide when the activity posts a message to LockScreenService and
 * finishes.
 */
package com.lorvirel.playerprp.lockscreen;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtistEntry;
import com.lorvirel.playerprp.artwork.ArtworkLoaderThread;
import com.lorvirel.playerprp.ContextHolder;
import com.lorvirel.playerprp.IPlaybackService;
import com.lorvirel.playerprp.RepeatButtonListener;
import com.lorvirel.playerprp.RepeatListener;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.widgets.SlidingTab;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenActivity extends AppCompatActivity {
    /**
     * Stays true until the first window focus. Until then onPause, onStop and
     * onConfigurationChanged do not treat pauses, focus loss or keyboard changes as the user
     * leaving.
     */
    private boolean firstRun = true;
    /**
     * Set by dismissAndFinish, by the back key and by onStop, and cleared in onStart. While it is
     * true, losing focus does not mark an unlock as pending.
     */
    boolean finishRequested = false;
    /**
     * True from onPause until onResume. onStop and onWindowFocusChanged read it to tell an
     * ordinary pause from losing focus while visible.
     */
    private boolean paused = false;
    /**
     * Marks that focus went away while paused, for example with the screen still on. While set,
     * dismissAndFinish does not launch DismissActivity, and the next focus gain clears it and sets
     * resumeFromCall.
     */
    boolean unlockPending = false;
    /**
     * Set when focus is lost while not paused, and cleared on the next focus gain.
     */
    private boolean focusLost = false;
    /**
     * Set when a hardware keyboard is exposed after the first focus, and cleared in the next
     * onPause.
     */
    boolean configChangePending = false;
    /**
     * Starts from settings.isSlideGuard() at the end of onCreate.
     */
    boolean callActive = false;
    /**
     * Set when focus returns while an unlock was pending, and cleared in the next onPause.
     */
    boolean resumeFromCall = false;

    /**
     * Keeps DismissActivity from being started more than once by this instance.
     */
    private boolean dismissStarted = false;

    // Album art
    private com.lorvirel.playerprp.artwork.ArtworkLoader albumArtWorker;
    /**
     * Created only when the background setting is "artist". It stays null otherwise, so each use
     * checks it first.
     */
    ArtworkLoaderThread artistArtWorker;
    /**
     * Taken from isPreferEmbedded() and passed along in every ArtRequest.
     */
    private boolean showAlbumArt;
    /**
     * Square edge in pixels worked out in onCreate from the display size minus layout padding, and
     * sent with every art request.
     */
    private int artSize;
    /**
     * Its null state is the last ArtRequest argument in updateTrackInfo. onDestroy recycles it.
     */
    Bitmap currentArt;
    /**
     * Recycled and cleared in onDestroy.
     */
    Bitmap placeholderArt;
    boolean artLoaded;

    /**
     * Null until the service connection supplies it, and set back to null in onStop. Every method
     * that calls it checks for null first.
     */
    IPlaybackService playbackService;
    /**
     * Token returned by MusicUtils.bindToService and handed back to unbindFromService in onStop.
     * Null means binding failed.
     */
    private ContextHolder serviceBinding;

    ImageView albumArtView;
    TextView titleView;
    TextView artistView;
    TextView albumView;
    private TextView trackNumberView;
    private ImageButton previousButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    /**
     * The exit slider. The left side is labelled unlock, and the right side carries the sound hint
     * and the on/off state from updateSoundHint and updateTabState.
     */
    private SlidingTab slidingTab;
    RatingBar ratingBar;
    private TextView dateView;
    private TextView timeView;
    /**
     * When false, updateClock does nothing, so no minute tick is ever scheduled.
     */
    private boolean showClock;
    private TextView timeSuffixView;

    // Clock settings
    private static final int MSG_UPDATE_CLOCK = 3;

    /* UI handler messages */
    private static final int MSG_SERVICE_START_FAILED = 1;
    /**
     * Removed again in onStop so a late rating result is not handled after the service is unbound.
     */
    private static final int MSG_RATING_FETCHED = 2;

    // Sound state
    boolean vibrateOn;
    /**
     * Like vibrateOn, only ever set to true, and only inside updateSoundHint.
     */
    private boolean silentOn;
    /**
     * Music mode only: true when the music stream volume reads 0. If it is still set in onDestroy,
     * the music stream is unmuted there.
     */
    boolean soundOff;
    /**
     * True when the lock screen audio mode setting is "music". It picks the branch in
     * updateSoundHint.
     */
    boolean musicMode;
    /**
     * True when the ringer mode itself is vibrate or silent, and false in normal mode.
     * updateTabState uses it to gate silentOn and vibrateOn.
     */
    boolean ringerVibrateState;
    /**
     * Last music stream volume read by updateSoundHint.
     */
    private int streamVolume;
    /**
     * Fetched in onCreate only when volume key override or the slider exit is on, so it can be
     * null otherwise.
     */
    AudioManager audioManager;

    // Key event handling
    private boolean volumeKeysEnabled;
    /**
     * Lets dispatchKeyEvent take over the volume keys for track skipping.
     */
    private boolean volumeKeyControl;
    /**
     * Read from the reversed override setting. When false, a tap skips tracks and a hold changes
     * volume; when true, the two are swapped and the hold threshold is 600 ms instead of 400 ms.
     */
    private boolean hardKeyboardMode;
    /**
     * -1 means no volume key is down. Otherwise it holds the time of the first down event or of
     * the last hold step.
     */
    private long keyPressTime;
    /**
     * Set once a hold passes 400 ms, so the key release does not also skip a track.
     */
    private boolean volumeKeyRepeat;
    /**
     * The reversed-mode partner of volumeKeyRepeat. Once set, release does not change the volume.
     */
    private boolean trackKeyRepeat;
    /**
     * The reversed-mode press time. -1 means no key is down.
     */
    private long trackKeyPressTime;
    /**
     * The screen-off timeout saved before onCreate shortens it. -1 means onDestroy has nothing to
     * restore.
     */
    private int savedScreenTimeout;

    /**
     * These listeners are built during construction and are handed this activity. They are
     * attached to their views in onCreate.
     */
    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingChangeListener(this);
    private SlidingTab.OnTriggerListener slidingTabListener = new SlidingTabListener(this);
    private View.OnClickListener previousClickListener = new PrevClickListener(this);
    private View.OnClickListener nextClickListener = new NextClickListener(this);
    /**
     * Repeat callback for holding the previous button, attached through a RepeatButtonListener in
     * onCreate.
     */
    private RepeatListener previousLongPressListener = new ActivityProgressListener(this);
    /**
     * Repeat callback for holding the next button, attached the same way as the previous one.
     */
    private RepeatListener nextLongPressListener = new ProgressListener(this);
    private View.OnClickListener shuffleClickListener = new ShowMenuClickListener(this);
    private View.OnClickListener repeatClickListener = new RepeatClickListener(this);
    private View.OnClickListener playPauseClickListener = new PlayPauseClickListener(this);
    /**
     * A single touch listener shared by the artist, title and album views.
     */
    private View.OnTouchListener titleTouchListener = new SelectionToggleTouchListener(this);

    // Seek position
    long trackPosition = 0;
    /**
     * The scan offset at which the last seek was sent. Seeks are only sent once the offset has
     * grown by more than 250 ms past it.
     */
    long lastSeekPosition;
    /**
     * Duration of the track being scanned, read from the service.
     */
    long trackDuration;

    // Handle screen gestures
    private GestureDetector gestureDetector;
    /**
     * While true, dispatchTouchEvent stops feeding the gesture detector and only records down
     * times.
     */
    boolean touchGestureActive;
    private long lastTouchDownTime;

    /**
     * Single-thread scheduler for rating fetches. It is created in onCreate and shut down in
     * onDestroy.
     */
    ScheduledExecutorService scheduler;
    /**
     * The pending rating fetch. It is cancelled when a newer one is scheduled, so only the latest
     * track's fetch runs.
     */
    private Future ratingFuture;

    /**
     * Builds the layout through applyLockscreenLayout, formats the track counter, and is passed to
     * the album art loader.
     */
    private com.lorvirel.playerprp.skin.SkinHelper wallpaperLoader;
    /**
     * Holds the view ids and icon resource ids for the applied layout. Every findViewById and
     * button icon in this class comes from it.
     */
    private com.lorvirel.playerprp.skin.AppWidgetIds lockScreenTheme;
    private PlayerProSettings settings;

    // Wallpaper
    View backgroundView;
    /**
     * The system wallpaper. It is used as the background when no retained bitmap exists.
     */
    Drawable wallpaperDrawable;
    /**
     * Carried to the next instance across a configuration change by
     * onRetainCustomNonConfigurationInstance. onDestroy recycles it only when it is not being
     * retained.
     */
    Bitmap savedBackground;
    /**
     * Recycled and cleared in onDestroy, together with bitmapTwo.
     */
    Bitmap bitmapOne;
    Bitmap bitmapTwo;
    /**
     * Set when the instance is retained across a configuration change. onDestroy then keeps
     * savedBackground alive and leaves the controller's keep-alive flag on.
     */
    boolean retainingInstance;
    /**
     * Read from the greyscale background setting and passed to each GravityDrawable background.
     */
    boolean blurBackground;

    /*
     * Seeks backwards while the previous button is held, moving to the
     * previous track when the start is passed.
     */
    void scanBackward(int repeatCount, long delta) {
        // Without a bound service the hold is ignored and no state changes.
        if (playbackService != null) {
            try {
                // The first repeat callback of a hold only records the current position as the
                // base for the scan and resets the seek throttle.
                if (repeatCount == 0) {
                    trackPosition = playbackService.position();
                    lastSeekPosition = 0;
                    return;
                }
                long seekOffset;
                // The offset grows with hold time and stays continuous at 5 s. For example, delta
                // 3000 gives 30000, delta 5000 gives 50000 from either branch, and delta 8000
                // gives 3000*40+50000 = 170000 ms.
                if (delta < 5000) {
                    // 10x speed for the first 5 seconds
                    seekOffset = delta * 10;
                } else {
                    // 40x speed after that
                    seekOffset = (delta - 5000) * 40 + 50000;
                }
                // The offset is always measured from the position where the hold began, not from
                // the last seek.
                long newPosition = trackPosition - seekOffset;
                // When the scan goes past the start, the base moves into the previous track. For
                // example, base 20000 with offset 30000 gives -10000; after prev() with duration
                // 180000 the seek target is 170000 and the base becomes 200000.
                if (newPosition < 0) {
                    // Move to the previous track
                    playbackService.prev();
                    trackDuration = playbackService.duration();
                    trackPosition += trackDuration;
                    newPosition += trackDuration;
                }
                // Throttles seeks to offset steps over 250 ms. A negative repeatCount sends the
                // seek regardless.
                if (seekOffset - lastSeekPosition > 250 || repeatCount < 0) {
                    playbackService.seek(newPosition);
                    lastSeekPosition = seekOffset;
                }
            } catch (final RemoteException ex) {
                // A failed binder call only logs, and the scan state stays as it was.
                Log.e("LockScreenActivity", "Failed to scanBackward(): ", ex);
            }
        }
    }

    /**
     * Posts message 1 to LockScreenService, the same message onPause and onStop post before
     * finishing.
     */
    public static void stopLockScreenService() {
        LockScreenService.postMessage(1);
    }

    /*
     * A call is ringing: the lock screen steps out of its way. The service
     * launches it again when the call ends with the screen off.
     */
    void onCallPending() {
        finish();
    }

    /*
     * Seeks forwards while the next button is held, moving to the next
     * track when the end is passed.
     */
    void scanForward(int repeatCount, long delta) {
        // Without a bound service the hold is ignored.
        if (playbackService != null) {
            try {
                // The first callback of a hold records the starting position and resets the
                // throttle without seeking.
                if (repeatCount == 0) {
                    trackPosition = playbackService.position();
                    lastSeekPosition = 0;
                    return;
                }
                long seekOffset;
                // Same speed curve as scanBackward: 10x for the first 5000 ms of hold, then 40x
                // from an offset of 50000.
                if (delta < 5000) {
                    // 10x speed for the first 5 seconds
                    seekOffset = delta * 10;
                } else {
                    // 40x speed after that
                    seekOffset = (delta - 5000) * 40 + 50000;
                }
                long newPosition = trackPosition + seekOffset;
                // The duration is read again on every step, so the end check follows the track
                // currently playing.
                trackDuration = playbackService.duration();
                // Going past the end moves to the next track and takes the old duration off both
                // values. For example, base 170000 plus offset 20000 with duration 180000 gives
                // 190000, so the seek goes to 10000 in the next track.
                if (newPosition >= trackDuration) {
                    // Move to the next track
                    playbackService.next();
                    trackPosition -= trackDuration;
                    newPosition -= trackDuration;
                }
                // Same throttle as scanBackward: only offset steps over 250 ms seek, unless
                // repeatCount is negative.
                if (seekOffset - lastSeekPosition > 250 || repeatCount < 0) {
                    playbackService.seek(newPosition);
                    lastSeekPosition = seekOffset;
                }
            } catch (final RemoteException ex) {
                // Binder failures are logged and the hold carries on.
                Log.e("LockScreenActivity", "Failed to scanForward(): ", ex);
            }
        }
    }

    /*
     * Sets the sound hint on the slider based on audio mode
     *
     * Uses current ringer state (silent/vibrate/sound) when in ringer
     * mode or the volume level > 0 when in music mode.
     */
    final void updateSoundHint() {
        // In music mode the hint only reflects whether the music stream is at volume 0.
        if (musicMode) {
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            soundOff = streamVolume > 0 ? false : true;

            slidingTab.setRightHintText(getString(soundOff ? R.string.lockscreen_sound_off_label
                    : R.string.lockscreen_sound_on_label));

        } else {
            // In ringer mode the hint and flags come from the ringer mode, and in normal mode also
            // from the ringer vibrate setting.
            int ringerState = audioManager.getRingerMode();

            if (ringerState == AudioManager.RINGER_MODE_VIBRATE) {
                vibrateOn = true;
                ringerVibrateState = true;
                slidingTab.setRightHintText(getString(R.string.lockscreen_vibrate_on_label));
            } else if (ringerState == AudioManager.RINGER_MODE_SILENT) {
                silentOn = true;
                ringerVibrateState = true;
                slidingTab.setRightHintText(getString(R.string.lockscreen_silent_on_label));
            } else if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON) {
                vibrateOn = true;
                ringerVibrateState = false;
                slidingTab.setRightHintText(getString(R.string.lockscreen_vibrate_off_label));
            } else {
                // In normal mode without vibrate, silentOn is set with ringerVibrateState false,
                // which also leaves the tab off.
                silentOn = true;
                ringerVibrateState = false;
                slidingTab.setRightHintText(getString(R.string.lockscreen_silent_off_label));
            }
        }
    }

    /*
     * Update the state of the right tab based on sound mode
     */
    final void updateTabState() {
        // && binds before ||. For example, ringer vibrate mode gives (false||true)&&true = on,
        // normal mode with vibrate gives (false||true)&&false||false = off, and music at volume 0
        // is on through soundOff alone.
        boolean turnOn = (silentOn || vibrateOn) && ringerVibrateState || soundOff;
        slidingTab.setRightTabState(turnOn);
    }

    /*
     * Starts the keyguard dismiss activity when enabled, then finishes
     */
    final void dismissAndFinish() {
        // DismissActivity is only launched when keyguard and auto-unlock are both enabled, no
        // unlock is pending, and it has not been launched already.
        if (!unlockPending && settings.isLockscreenEnableKeyguard()
                && settings.isLockscreenAutoUnlock() && !dismissStarted) {
            Context context = getApplicationContext();
            // Called before the dismiss activity starts, using the application context.
            WakeLockManager.acquireScreenLock(context);
            Intent newIntent = new Intent(context, DismissActivity.class);
            // NEW_TASK is required to start an activity from the application context, and
            // NO_HISTORY keeps DismissActivity off the back stack.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(newIntent);
            dismissStarted = true;
        }

        // Marked even when no dismiss activity was started, so a later onStop sees the finish as
        // requested.
        finishRequested = true;
        finish();
    }

    /*
     * Update repeat button icon with the current repeat state
     */
    final void updateRepeatButton() {
        // Without a service the icon is left as it is.
        if (playbackService == null) {
            return;
        }

        try {
            // Mode 2 is the one cycleRepeat sets after 0, and mode 1 the one it sets after 2. Any
            // other value shows the plain repeat icon.
            int mode = playbackService.getRepeatMode();
            if (mode == 2) {
                repeatButton.setImageResource(lockScreenTheme.repeatPressedIcon);
            } else if (mode == 1) {
                repeatButton.setImageResource(lockScreenTheme.repeatCurrentIcon);
            } else {
                repeatButton.setImageResource(lockScreenTheme.repeatIcon);
            }
        } catch (final RemoteException ex) {
            Log.e("LockScreenActivity", "Failed to setRepeatButtonImage(): ", ex);
        }
    }

    /*
     * Update shuffle button icon with the current shuffle state
     */
    final void updateShuffleButton() {
        if (playbackService == null) {
            return;
        }

        try {
            // Only mode 0 shows the plain icon. Modes 1, 2 and any other value show the pressed
            // icon.
            if (playbackService.getShuffleMode() == 0) {
                shuffleButton.setImageResource(lockScreenTheme.shuffleIcon);
            } else {
                shuffleButton.setImageResource(lockScreenTheme.shufflePressedIcon);
            }
        } catch (final RemoteException ex) {
            Log.e("LockScreenActivity", "Failed to setShuffleButtonImage(): ", ex);
        }
    }

    /*
     * Toggle between playing and paused
     */
    void doPauseResume() {
        // Playing pauses and anything else starts playback. The icon is then refreshed from the
        // service's new state.
        try {
            if (playbackService != null) {
                if (playbackService.isPlaying()) {
                    playbackService.pause();
                } else {
                    playbackService.play();
                }
                updatePauseButton();
            }
        } catch (final RemoteException ex) {
            Log.e("LockScreenActivity", "Failed to doPauseResume(): ", ex);
        }
    }

    /*
     * Update pause button icon with the current pause state
     */
    final void updatePauseButton() {
        try {
            // With no service, or if isPlaying fails, the play icon is shown.
            if (playbackService != null && playbackService.isPlaying()) {
                playPauseButton.setImageResource(lockScreenTheme.pauseLargeIcon);
            } else {
                playPauseButton.setImageResource(lockScreenTheme.playLargeIcon);
            }
        } catch (final RemoteException ex) {
            Log.e("LockScreenActivity", "Failed to setPauseButtonImage(): ", ex);
        }
    }

    /**
     * Schedules a request for the current track's rating
     */
    private void scheduleRatingRefresh() {
        if (playbackService != null) {
            try {
                // Cancelling with interrupt stops a fetch for the previous track from delivering a
                // stale rating.
                if (ratingFuture != null) {
                    ratingFuture.cancel(true);
                }
                // The 100 ms delay means quick successive track changes cancel each other's fetch
                // before it runs. After onDestroy's shutdownNow this throws
                // RejectedExecutionException, which is caught below.
                ratingFuture = scheduler.schedule(
                        new RatingFetchRunnable(this, playbackService), 100, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException ex) {
                Log.e("LockScreenActivity", "Failed to submit GET rating request: ", ex);
            }
        }
    }

    /*
     * Update the title, artist, album, track number and album art
     */
    final void updateTrackInfo() {

        // Until the service is connected nothing is shown or fetched.
        if (playbackService == null) {
            return;
        }

        try {
            String path = playbackService.getPath();

            // A null path from the service means there is no track, so the lock screen closes.
            if (path == null) {
                Log.e("MediaPlaybackActivity", "Track is null");
                finish();
                return;
            }
            // When getAudioId() returns -1, only the path is shown as the title and the counter
            // reads 1/1. The art request carries -1 ids and no names.
            if (playbackService.getAudioId() == -1) {
                // No track id: show the path as the title
                if (trackNumberView != null) {
                    // The counter is formatted through wallpaperLoader.formatFraction here,
                    // whereas the normal path below joins the numbers with "/".
                    trackNumberView.setText(wallpaperLoader.formatFraction(1, 1));
                }
                titleView.setText(path);

                // The last argument is false here, unlike the normal path, which passes whether
                // currentArt is still null.
                albumArtWorker.enqueue(new com.lorvirel.playerprp.artwork.ArtRequest(-1, -1, null, null, showAlbumArt, artSize,
                        false));
                return;
            }

            String artistName = playbackService.getArtistName();
            String displayArtistName = MusicUtils.getArtistDisplayName(this, artistName);
            artistView.setText(displayArtistName);

            String albumName = playbackService.getAlbumName();
            long albumId = playbackService.getAlbumId();
            // The service's "<unknown>" album name is shown as the localized unknown label, and
            // its id becomes -1 so no album art is looked up by id.
            if ("<unknown>".equals(albumName)) {
                albumName = getString(R.string.unknown_album_name);
                albumId = -1;
            }
            albumView.setText(albumName);

            String trackName = playbackService.getTrackName();
            // Without a track name, the last path segment is used, for example
            // "/sdcard/Music/a.mp3" gives "a.mp3". A path with no separator is used whole.
            if (trackName == null) {
                trackName = path;
                int idx = path.lastIndexOf(File.separator);
                if (idx != -1) {
                    trackName = path.substring(idx + 1);
                }
            }
            titleView.setText(trackName);

            // After each update only the title view is marked selected.
            titleView.setSelected(true);
            albumView.setSelected(false);
            artistView.setSelected(false);

            if (trackNumberView != null) {
                int queuePosition = playbackService.getQueuePosition();
                // The queue position is zero-based. For example, position 4 of 12 shows "5/12",
                // and a negative position shows 1.
                int trackNumber = queuePosition >= 0 ? queuePosition + 1 : 1;
                int queueSize = playbackService.getQueueSize();
                trackNumberView.setText(trackNumber + "/" + queueSize);
            }
            String albumArtPath = playbackService.getData();
            long artistId = playbackService.getArtistId();
            // The album art request also carries the artist id and name, and the last argument
            // tells the loader whether no art is shown yet.
            albumArtWorker.enqueue(new com.lorvirel.playerprp.artwork.ArtRequest(albumId, artistId,
                    artistName, albumArtPath, showAlbumArt, artSize, currentArt == null));
            // Artist art is only queued when the artist background is enabled.
            if (artistArtWorker != null) {
                artistArtWorker.enqueue(new ArtistEntry(artistId, artistName));
            }

            // The rating is only fetched when the service reports a data path for the track.
            if (albumArtPath != null) {
                scheduleRatingRefresh();
            }

        } catch (final RemoteException ex) {
            // Any binder failure while reading track info is treated as a lost service and closes
            // the lock screen.
            dismissAndFinish();
        }
    }

    /*
     * Turn shuffle on or off; shuffling turns off repeat-current
     */
    void toggleShuffle() {
        if (playbackService != null) {
            try {
                int shuffle = playbackService.getShuffleMode();
                // Turning shuffle on while repeat is in mode 1 moves repeat to mode 2, keeping the
                // two from being combined.
                if (shuffle == 0) {
                    playbackService.setShuffleMode(1);
                    if (playbackService.getRepeatMode() == 1) {
                        playbackService.setRepeatMode(2);
                        updateRepeatButton();
                    }
                } else if (shuffle == 1 || shuffle == 2) {
                    playbackService.setShuffleMode(0);
                } else {
                    // An unknown mode is only logged, and the button is still refreshed from the
                    // service below.
                    Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffle);
                }
                updateShuffleButton();
            } catch (final RemoteException ex) {
                Log.e("LockScreenActivity", "Failed to toggleShuffle(): ", ex);
            }
        }
    }

    /*
     * Cycle repeat through none, all and current; repeat-current turns off shuffle
     */
    void cycleRepeat() {
        if (playbackService != null) {
            try {
                int mode = playbackService.getRepeatMode();
                // The cycle is 0 to 2 to 1 and back to 0. Entering mode 1 also turns shuffle off
                // and refreshes its button.
                if (mode == 0) {
                    playbackService.setRepeatMode(2);
                } else if (mode == 2) {
                    playbackService.setRepeatMode(1);
                    if (playbackService.getShuffleMode() != 0) {
                        playbackService.setShuffleMode(0);
                        updateShuffleButton();
                    }
                } else {
                    playbackService.setRepeatMode(0);
                }
                updateRepeatButton();
            } catch (final RemoteException ex) {
                Log.e("LockScreenActivity", "Failed to cycleRepeat(): ", ex);
            }
        }
    }

    /**
     * Updates the clock on the screen and schedules a message to update the
     * clock again on the next minute.
     */
    public final void updateClock() {
        // If the clock is hidden or its views are missing from the layout, no next-minute message
        // is scheduled either.
        if (showClock && timeView != null && dateView != null) {
            final GregorianCalendar cal = new GregorianCalendar();
            final Date date = cal.getTime();

            final String newTime = DateFormat.getTimeFormat(getApplicationContext()).format(date);
            String timeStr = newTime;
            String timeSuffix = "";
            // Split AM and PM to use different font sizes
            final int space = newTime.indexOf(" ");
            if (space != -1) {
                timeSuffix = newTime.substring(space);
                timeStr = newTime.substring(0, space);
            }
            timeView.setText(timeStr);
            timeSuffixView.setText(timeSuffix);

            final String DATE_FORMAT = "EEE, MMM d";
            // The pattern gives the short weekday name, the short month name and the day of the
            // month, in the locale in use.
            final String newDate = DateFormat.format(DATE_FORMAT, date).toString();
            dateView.setText(newDate);

            // Set up a handler to update the clock when the next minute starts.
            final int seconds = cal.get(Calendar.SECOND);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_UPDATE_CLOCK),
                    (60 - seconds) * 1000);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.applyLanguage before the activity
        // attaches it, so resources are looked up through the returned context.
        super.attachBaseContext(com.lorvirel.playerprp.utils.LocaleHelper.applyLanguage(base));
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Down events, including the repeated downs sent while a key is held, advance the hold
        // timers. Up events settle the tap.
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        int keyCode = event.getKeyCode();

        // Volume keys are only taken over when the override setting is on. Otherwise they fall
        // through to the pass-through list below.
        if (volumeKeyControl) {
            // Default mapping: a tap skips a track on release. Holding raises or lowers the volume
            // about every 400 ms, and a hold suppresses the skip on release.
            if (!hardKeyboardMode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        if (playbackService == null) {
                            // Without a service the key is reported as unhandled and is not passed
                            // to super.
                            return false;
                        }
                        if (up) {
                            if (!volumeKeyRepeat) {
                                try {
                                    playbackService.next();
                                } catch (final RemoteException ex) {
                                }
                            }
                            volumeKeyRepeat = false;
                            keyPressTime = -1;
                        } else {
                            long time = System.currentTimeMillis();
                            // For example, the first down at t=0 records 0. A repeated down at
                            // t=450 exceeds 400, so the volume is raised, the time moves to 450
                            // and the release will not skip.
                            if (keyPressTime == -1) {
                                keyPressTime = time;
                            } else if (time - keyPressTime > 400) {
                                volumeKeyRepeat = true;
                                keyPressTime = time;
                                // Held: raise the volume
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        if (playbackService == null) {
                            return false;
                        }
                        if (up) {
                            if (!volumeKeyRepeat) {
                                try {
                                    playbackService.prev();
                                } catch (final RemoteException ex) {
                                }
                            }
                            volumeKeyRepeat = false;
                            keyPressTime = -1;
                        } else {
                            long time = System.currentTimeMillis();
                            if (keyPressTime == -1) {
                                keyPressTime = time;
                            } else if (time - keyPressTime > 400) {
                                volumeKeyRepeat = true;
                                keyPressTime = time;
                                // Held: lower the volume
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            }
                        }
                        return true;
                    }
                }
            } else {
                // Reversed mapping: a tap changes the volume on release, and a hold skips a track
                // about every 600 ms.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        if (playbackService == null) {
                            return false;
                        }
                        if (up) {
                            if (!trackKeyRepeat) {
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                            }
                            trackKeyRepeat = false;
                            trackKeyPressTime = -1;
                        } else {
                            long time = System.currentTimeMillis();
                            // The same timing as the default mapping, but with a 600 ms threshold.
                            // For example, a down at 0 and a repeat at 650 skip a track once and
                            // suppress the volume change on release.
                            if (trackKeyPressTime == -1) {
                                trackKeyPressTime = time;
                            } else if (time - trackKeyPressTime > 600) {
                                trackKeyRepeat = true;
                                trackKeyPressTime = time;
                                // Held: skip to the next track
                                try {
                                    playbackService.next();
                                } catch (final RemoteException ex) {
                                }
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        if (playbackService == null) {
                            return false;
                        }
                        if (up) {
                            if (!trackKeyRepeat) {
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                            }
                            trackKeyRepeat = false;
                            trackKeyPressTime = -1;
                        } else {
                            long time = System.currentTimeMillis();
                            if (trackKeyPressTime == -1) {
                                trackKeyPressTime = time;
                            } else if (time - trackKeyPressTime > 600) {
                                trackKeyRepeat = true;
                                trackKeyPressTime = time;
                                // Held: skip to the previous track
                                try {
                                    playbackService.prev();
                                } catch (final RemoteException ex) {
                                }
                            }
                        }
                        return true;
                    }
                }
            }
        }

        // Media, d-pad and volume keys that reach this point go through normal dispatch.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_UNKNOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return super.dispatchKeyEvent(event);
        }

        // Back only acts when there is no on-screen exit control, which onCreate marks with
        // volumeKeysEnabled.
        boolean eventHandled = false;
        if (volumeKeysEnabled) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    eventHandled = true;
                    break;
            }
        }

        // Without an on-screen exit control, back moves the task to the background
        if (eventHandled && !finishRequested) {
            // Setting the flag first means repeated back presses move the task only once until
            // onStart clears it.
            finishRequested = true;
            moveTaskToBack(true);
        }
        // Every key not passed on above is consumed, including back when it is not handled.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feed the gesture detector unless a gesture is active or the
        // event has the same down time as the last recorded one.
        if (gestureDetector != null) {
            // An event whose down time matches the last recorded one skips the detector.
            if (!touchGestureActive && ev.getDownTime() != lastTouchDownTime) {
                gestureDetector.onTouchEvent(ev);
            } else {
                lastTouchDownTime = ev.getDownTime();
            }
        }
        // The views get every event whether or not the detector saw it.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only keyboard exposure after the first focus is recorded. Hiding the keyboard changes
        // nothing.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            if (!firstRun) {
                // The hardware keyboard was exposed
                configChangePending = true;
            }
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // Nothing to do when the keyboard is hidden
        }
    }

    /*
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Context context = getApplicationContext();
        // All of onCreate's choices come from these settings, read once. A change to the settings
        // needs a new instance to take effect.
        settings = PlayerProSettings.forContext(context);

        // Keyguard flags
        if (settings.isLockscreenEnableKeyguard()) {
            // With the keyguard setting on, the window only shows over the lock screen. Otherwise
            // it also asks the system to dismiss a non-secure keyguard.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Any exception, for example Settings.SettingNotFoundException from getInt, leaves
        // savedScreenTimeout at -1, so onDestroy restores nothing.
        if (settings.isLockscreenMinimalTimeout()) {
            try {
                savedScreenTimeout = Settings.System.getInt(this.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT);
                Settings.System.putInt(this.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 5 * 1000);
            } catch (final Exception ex) {
                Log.e("LockScreenActivity", "Error: ", ex);
                savedScreenTimeout = -1;
            }
        } else {
            savedScreenTimeout = -1;
        }

        // Window features can only be requested before content is set, so this stays ahead of the
        // layout step below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Use a 32-bit window format
        getWindow().setFormat(PixelFormat.RGBA_8888);
        if (settings.isLockscreenFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        wallpaperLoader = new com.lorvirel.playerprp.skin.SkinHelper(this, settings);

        // Use either portrait or landscape layout depending on orientation.
        // Also get a flag for whether there is an album art widget or not.
        int orientation = getResources().getConfiguration().orientation;
        String orientationSettings = settings.getLockOrientation();
        boolean hasAlbumArt = settings.isLockscreenWidgetPlus();
        int layoutOrientation;
        // A locked orientation setting both fixes the screen orientation and picks the matching
        // layout. Otherwise the current orientation picks the layout.
        if ("lock_portrait".equals(orientationSettings)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layoutOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if ("lock_landscape".equals(orientationSettings)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layoutOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            layoutOrientation = orientation;
        }
        // Every view id and icon used from here on comes from the returned theme.
        lockScreenTheme = wallpaperLoader.applyLockscreenLayout(this, layoutOrientation);
        musicMode = "music".equals(settings.getLockscreenAudioMode());
        volumeKeyControl = settings.isLockscreenOverrideVolumeControls();
        // The key timers start in the "no key down" state of -1.
        if (volumeKeyControl) {
            hardKeyboardMode = settings.isLockscreenOverrideVolumeControlsReverse();
            volumeKeyRepeat = false;
            trackKeyRepeat = false;
            keyPressTime = -1;
            trackKeyPressTime = -1;

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // Set the background
        backgroundView = findViewById(lockScreenTheme.lockscreenId);
        blurBackground = settings.isLockscreenBgGreyscale();
        // If fetching the wallpaper fails, the error is only logged and wallpaperDrawable stays
        // null.
        try {
            final WallpaperManager wpm = WallpaperManager.getInstance(context);
            if (backgroundView != null && wpm != null) {
                wallpaperDrawable = wpm.getDrawable();
            }
        } catch (final Exception ex) {
            Log.e("LockScreenActivity", "Failed to set background: ", ex);
        }

        // See if there is an old bitmap available
        savedBackground = (Bitmap) getLastCustomNonConfigurationInstance();
        if (savedBackground != null) {
            backgroundView
                    .setBackgroundDrawable(new com.lorvirel.playerprp.drawable.GravityDrawable(new BitmapDrawable(
                            getResources(), savedBackground), blurBackground));
        } else if (wallpaperDrawable != null) {
            backgroundView.setBackgroundDrawable(new com.lorvirel.playerprp.drawable.GravityDrawable(wallpaperDrawable,
                    blurBackground));
        }

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Work out the album art size from the display size and the layout padding
        artSize = -1;
        // This branch uses the actual configuration orientation, not the locked layout
        // orientation.
        if (hasAlbumArt || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int padding = getResources().getDimensionPixelSize(
                    R.dimen.appwidget_album_art_plus_lockscreen_padding);
            int pictureSize = -1;
            // The square edge follows the display's short side for the orientation. For example, a
            // portrait width of 1080 with padding 80 gives artSize 1000, and the wrapper is sized
            // to 1000 x 1000.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                pictureSize = windowManager.getDefaultDisplay().getWidth();
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pictureSize = windowManager.getDefaultDisplay().getHeight();
            }
            artSize = pictureSize - padding;

            LinearLayout lilo = (LinearLayout) findViewById(lockScreenTheme.albumArtWrapperId);
            if (lilo != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(artSize, artSize);
                lilo.setLayoutParams(params);
            }
        } else {
            // Otherwise the art fits both axes. For example, 1080 x 1920 with paddings 100 and 800
            // gives min(980, 1120) = 980.
            final Display display = windowManager.getDefaultDisplay();
            int dWidth = 0;
            int dHeight = 0;
            dWidth = display.getWidth();
            dHeight = display.getHeight();

            Resources resources = getResources();
            artSize = Math.min(dWidth - resources
                            .getDimensionPixelSize(R.dimen.appwidget_album_art_large_lockscreen_padding_X),
                    dHeight - resources
                            .getDimensionPixelSize(R.dimen.appwidget_album_art_large_lockscreen_padding_Y));
        }

        // Get album art loader
        albumArtWorker = new com.lorvirel.playerprp.artwork.ArtworkLoader(context, wallpaperLoader, "album art worker", uiHandler);
        albumArtWorker.start();

        showAlbumArt = settings.isPreferEmbedded();

        // Should we enable the artist art background
        if ("artist".equals(settings.getLockscreenBg())) {
            // The artist worker is built here, and the runnable posted on the background view runs
            // on the UI thread after onCreate returns.
            artistArtWorker = new ArtworkLoaderThread(context, "artist art worker", uiHandler);
            backgroundView.post(new DelayedTaskRunnable(this));
        }

        // Set up the album art view
        albumArtView = (ImageView) findViewById(lockScreenTheme.albumArtId);

        // Long-press album art handler
        final Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // The long-click listener on the album art gets the system vibrator.
        albumArtView.setOnLongClickListener(new LongClickFadeListener(this, vibrator));

        // Touch listeners for artist, track name, and album name
        artistView = (TextView) findViewById(lockScreenTheme.artistId);
        artistView.setOnTouchListener(titleTouchListener);
        titleView = (TextView) findViewById(lockScreenTheme.titleId);
        titleView.setOnTouchListener(titleTouchListener);
        albumView = (TextView) findViewById(lockScreenTheme.albumId);
        albumView.setOnTouchListener(titleTouchListener);

        // Pause, shuffle and repeat buttons
        playPauseButton = (ImageButton) findViewById(lockScreenTheme.pauseId);
        playPauseButton.setOnClickListener(playPauseClickListener);
        shuffleButton = (ImageButton) findViewById(lockScreenTheme.shuffleId);
        shuffleButton.setOnClickListener(shuffleClickListener);
        repeatButton = (ImageButton) findViewById(lockScreenTheme.repeatId);
        repeatButton.setOnClickListener(repeatClickListener);
        trackNumberView = (TextView) findViewById(lockScreenTheme.trackNumId);

        // Previous and next buttons repeat while held
        previousButton = (ImageButton) findViewById(lockScreenTheme.prevId);
        // A tap runs the click listener, while the RepeatButtonListener covers long press, touch
        // and key events to drive the hold scan.
        previousButton.setOnClickListener(previousClickListener);
        previousButton.setFocusable(true);
        previousButton.setLongClickable(true);

        RepeatButtonListener previousRepeater = new RepeatButtonListener(previousButton);
        previousRepeater.setRepeatListener(previousLongPressListener);
        previousButton.setOnLongClickListener(previousRepeater);
        previousButton.setOnTouchListener(previousRepeater);
        previousButton.setOnKeyListener(previousRepeater);

        nextButton = (ImageButton) findViewById(lockScreenTheme.nextId);
        nextButton.setOnClickListener(nextClickListener);
        nextButton.setFocusable(true);
        nextButton.setLongClickable(true);

        // The next button is wired the same way as previous, with its own repeater feeding
        // nextLongPressListener.
        RepeatButtonListener nextRepeater = new RepeatButtonListener(nextButton);
        nextRepeater.setRepeatListener(nextLongPressListener);
        nextButton.setOnLongClickListener(nextRepeater);
        nextButton.setOnTouchListener(nextRepeater);
        nextButton.setOnKeyListener(nextRepeater);

        // Rating bar
        ratingBar = (RatingBar) findViewById(lockScreenTheme.ratingId);
        ratingBar.setOnRatingBarChangeListener(ratingChangeListener);

        // Created before onStart, which calls updateTrackInfo, so scheduleRatingRefresh has a
        // scheduler to use.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        View albumArtLayoutFrame = findViewById(lockScreenTheme.albumArtContainerId);
        if (albumArtLayoutFrame != null) {
            Drawable drawable = albumArtLayoutFrame.getBackground();
            if (drawable != null) {
                // The frame background's alpha comes from the transparency setting.
                // Drawable.setAlpha takes 0 to 255.
                drawable.setAlpha(settings.getLockscreenWidgetBgTransparency());
            }
        }

        // Hiding the transport buttons also removes the frame's bottom padding, leaving the other
        // sides as they are.
        if (settings.isLockscreenHidePlayerControls()) {
            // Hide the control buttons
            previousButton.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            if (albumArtLayoutFrame != null) {
                albumArtLayoutFrame.setPadding(
                        albumArtLayoutFrame.getPaddingLeft(),
                        albumArtLayoutFrame.getPaddingTop(),
                        albumArtLayoutFrame.getPaddingRight(),
                        0);
            }
        }
        if (settings.isLockscreenHideRatings()) {
            // Hide the ratings bar
            ratingBar.setVisibility(View.GONE);
        }
        if (settings.isLockscreenHideShuffleRepeat()) {
            // Hide the shuffle/repeat bar
            shuffleButton.setVisibility(View.GONE);
            repeatButton.setVisibility(View.GONE);
        }

        timeView = (TextView) findViewById(lockScreenTheme.dateTimeId);
        timeSuffixView = (TextView) findViewById(lockScreenTheme.ampmId);
        dateView = (TextView) findViewById(lockScreenTheme.dateId);
        showClock = settings.isLockscreenShowClock();
        // Views missing from the layout are skipped one by one.
        if (!showClock) {
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
            if (timeSuffixView != null) {
                timeSuffixView.setVisibility(View.GONE);
            }
            if (dateView != null) {
                dateView.setVisibility(View.GONE);
            }
        }
        // Starts the minute tick when the clock is shown.
        updateClock();

        // Select the on-screen exit control: slider, button, or none
        // (use the back key instead)
        slidingTab = (SlidingTab) findViewById(lockScreenTheme.exitTabId);
        final String exitMode = settings.getLockscreenExitMode();
        // The exit mode is matched case-insensitively. The slider needs audioManager for its sound
        // hint even when the volume override is off.
        if ("slider".equalsIgnoreCase(exitMode)) {
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }

            // Set up the sliding tab for exit (left) and sound toggling (right)
            slidingTab.setLeftHintText(getString(R.string.lockscreen_unlock_label));
            updateSoundHint();
            updateTabState();
            slidingTab.setOnTriggerListener(slidingTabListener);
        } else if ("button".equalsIgnoreCase(exitMode)) {
            Button next = (Button) findViewById(lockScreenTheme.exitButtonId);
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(new ServiceRetryClickListener(this));
            next.setText(getString(R.string.lockscreen_exit_label));
            slidingTab.setVisibility(View.GONE);
        } else {
            slidingTab.setVisibility(View.GONE);
            volumeKeysEnabled = true;
        }

        // Swipe gesture detector
        if (settings.isLockscreenEnableSwipe()) {
            // Pixel sizes from dimension resources, handed to the swipe listener.
            final int swipeYMax = getResources().getDimensionPixelSize(R.dimen.swipe_music_y_max);
            final int swipeXMin = getResources().getDimensionPixelSize(R.dimen.swipe_music_x_min);
            gestureDetector = new GestureDetector(this,
                    new SwipeGestureListener(this, swipeYMax,
                            swipeXMin));
        }

        // Set to false in onDestroy() unless the instance is being retained.
        LockScreenController.getInstance(this).setKeepAlive(true);

        // These three receivers stay registered for the whole instance and are removed in
        // onDestroy, unlike the playback receiver, which follows onStart and onStop.
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, screenOnFilter);
        IntentFilter callStartFilter = new IntentFilter("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_START");
        registerReceiver(callStartReceiver, callStartFilter);
        IntentFilter callPendingFilter = new IntentFilter("com.lorvirel.playerprp.lockscreen.lifecycle.CALL_PENDING");
        registerReceiver(callPendingReceiver, callPendingFilter);
        // Read after the receivers are registered.
        callActive = settings.isSlideGuard();
    }

    /*
     * Called when the Activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs the three registrations made in onCreate.
        unregisterReceiver(screenOnReceiver);
        unregisterReceiver(callStartReceiver);
        unregisterReceiver(callPendingReceiver);
        // Stops the album art loader, and the artist loader when one was created.
        albumArtWorker.stop();
        if (artistArtWorker != null) {
            artistArtWorker.stop();
        }

        // Interrupts any running fetch and drops pending ones. Later schedule calls then throw
        // RejectedExecutionException, which scheduleRatingRefresh catches.
        scheduler.shutdownNow();

        // During a retained configuration change the controller keeps the keep-alive flag set in
        // onCreate for the next instance.
        if (!retainingInstance) {
            LockScreenController.getInstance(this).setKeepAlive(false);
        }

        // A retained background now belongs to the next instance and must stay valid.
        if (savedBackground != null && !retainingInstance) {
            savedBackground.recycle();
            savedBackground = null;
        }

        // The remaining bitmaps belong to this instance only and are recycled regardless of
        // retention.
        if (bitmapTwo != null) {
            bitmapTwo.recycle();
            bitmapTwo = null;
        }

        if (bitmapOne != null) {
            bitmapOne.recycle();
            bitmapOne = null;
        }

        if (placeholderArt != null) {
            placeholderArt.recycle();
            placeholderArt = null;
        }

        if (currentArt != null) {
            currentArt.recycle();
            currentArt = null;
        }

        // Clean up resources
        if (soundOff) {
            // Unmute the music stream
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        // Restores the timeout only if onCreate managed to shorten it.
        if (savedScreenTimeout != -1) {
            Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    savedScreenTimeout);
        }
    }

    /*
     * Called when the Activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Recorded before the focus check so that onStop and onWindowFocusChanged see the pause.
        paused = true;
        // Once the first focus has happened, a pause without window focus posts message 1 and
        // finishes. Before that, pauses are ignored.
        if (!firstRun && !hasWindowFocus()) {
            LockScreenService.postMessage(1);
            finish();
            return;
        }
        // Clears the keyboard flag set by onConfigurationChanged.
        if (configChangePending) {
            configChangePending = false;
        }
        // Clears the flag set when focus returned after a pending unlock.
        if (resumeFromCall) {
            resumeFromCall = false;
        }
    }

    /*
     * Called when the Activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Playback broadcasts are only received between onStart and onStop, so the screen is
        // refreshed here. Each call returns early or shows defaults while playbackService is null.
        updateTrackInfo();
        updateClock();
        updatePauseButton();
    }

    /*
     * Called so that data can be retained after a configuration change (i.e.
     * rotation, keyboard showing...). The activity will be recreated
     * immediately after this.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Tells onDestroy that the background bitmap now belongs to the new instance.
        retainingInstance = true;
        return savedBackground;
    }

    /*
     * Called when the Activity is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // If binding fails, the service start error dialog is posted.
        serviceBinding = MusicUtils.bindToService(this, serviceConnection);
        // A failed bind posts MSG_SERVICE_START_FAILED to uiHandler.
        if (serviceBinding == null) {
            uiHandler.sendEmptyMessage(MSG_SERVICE_START_FAILED);
        }

        // The play-state, meta and playback-complete actions all go to one receiver.
        IntentFilter f = new IntentFilter();
        f.addAction("com.lorvirel.playerprp.playstatechanged");
        f.addAction("com.lorvirel.playerprp.metachanged");
        f.addAction("com.lorvirel.playerprp.playbackcomplete");
        // The receiver is registered with a copy of the filter.
        registerReceiver(playStateReceiver, new IntentFilter(f));

        // Refreshes the display with whatever service reference is present at this point.
        updateTrackInfo();
        // A new start clears an earlier finish request so the activity is not closed at the next
        // onStop.
        if (finishRequested) {
            finishRequested = false;
        }
    }

    /*
     * Called when the Activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs the registration made in onStart.
        unregisterReceiver(playStateReceiver);
        MusicUtils.unbindFromService(serviceBinding);
        // Cleared right after unbinding so every method's null check stops further binder calls.
        playbackService = null;
        // Drops every pending message, including the clock tick, which onResume schedules again.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeMessages(MSG_RATING_FETCHED);
        uiHandler.removeMessages(521452);
        uiHandler.removeMessages(456788);
        // Stopping while paused but still focused marks an unlock as pending. Stopping while
        // paused and unfocused after the first focus turns into a finish.
        if (paused) {
            if (hasWindowFocus()) {
                unlockPending = true;
            } else if (!firstRun) {
                finishRequested = true;
            }
        }
        // A requested finish also posts message 1 to the service and goes through
        // dismissAndFinish.
        if (finishRequested) {
            LockScreenService.postMessage(1);
            dismissAndFinish();
        }
    }

    /*
     * Called when the Activity gains/loses focus.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Only the first focus posts message 0 to the service. Later gains clear whichever pending
        // state was set.
        if (hasFocus) {
            if (firstRun) {
                firstRun = false;

                LockScreenService.postMessage(0);
            } else if (unlockPending) {
                unlockPending = false;
                resumeFromCall = true;
            } else if (focusLost) {
                focusLost = false;
            }
        } else if (!finishRequested && paused) {
            if (!unlockPending) {
                boolean screenOn;
                // Build.VERSION.SDK is a string. PowerManager.isScreenOn only exists from API 7,
                // so older versions use the value stored in settings.
                int sdk = Integer.parseInt(Build.VERSION.SDK);
                if (sdk < 7) {
                    screenOn = settings.isScreenOn();
                } else {
                    PowerManager pm = (PowerManager) getApplicationContext()
                            .getSystemService(Context.POWER_SERVICE);
                    screenOn = pm.isScreenOn();
                }
                if (screenOn) {
                    unlockPending = true;
                }
            }
        } else if (!paused) {
            focusLost = true;
        }
    }

    /*
     * Connection to the playback service
     */
    private ServiceConnection serviceConnection = new MusicServiceConnection(this);
    /**
     * Registered for ACTION_SCREEN_ON in onCreate.
     */
    private BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);
    /**
     * Registered in onCreate for the CALL_START action.
     */
    BroadcastReceiver callStartReceiver = new CallStartReceiver(this);
    /**
     * Registered in onCreate for the CALL_PENDING action.
     */
    private BroadcastReceiver callPendingReceiver = new CallPendingReceiver(this);

    /*
     * Handle events from the media service
     */
    private BroadcastReceiver playStateReceiver = new PlaybackStateReceiver(this);

    /**
     * Handles UI messages such as clock and track info updates
     */
    final Handler uiHandler = new LockScreenHandler(this);
}
