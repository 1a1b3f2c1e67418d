/*
 * Plays a queue of media store ids: playList, playListLen and playPos name the entries and the
 * current one, openCurrent queries that entry's row into trackCursor and hands its file to
 * CastAwarePlayer, and prepareNextTrack gives the player the following file ahead of time. The
 * binder, start intents, media buttons and the media session all end up in the same transport
 * methods (play, pause, next, prev, seek, open, enqueue). Each state change then goes through
 * notifyChange, which broadcasts it, saves the queue to settings, and refreshes the media session,
 * notification and every widget size. Timed work goes through playerHandler messages, such as
 * track end, fades, failed opens, headset seeking and rating toasts. An idle service is stopped by
 * message 0 of delayedStopHandler, posted 60 s ahead on create, after each start command and on
 * unbind.
 */
package com.lorvirel.playerprp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lorvirel.playerprp.equalizer.AudioEffectsManager;
import com.lorvirel.playerprp.lockscreen.LockScreenController;
import com.lorvirel.playerprp.music.MusicStatsHelper;
import com.lorvirel.playerprp.music.RatingUpdate;
import com.lorvirel.playerprp.music.RatingsManager;
import com.lorvirel.playerprp.music.TrackInfo2;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.AudioEngine;
import com.lorvirel.playerprp.soundpack.DspPackLoader;
import com.lorvirel.playerprp.utils.FileUtils;
import com.lorvirel.playerprp.utils.MusicProvider;
import com.lorvirel.playerprp.widget.MediaAppWidgetProvider;
import com.lorvirel.playerprp.widget.MediaAppWidgetProviderLarge;
import com.lorvirel.playerprp.widget.MediaAppWidgetProviderMedium;
import com.lorvirel.playerprp.widget.MediaAppWidgetProviderPlus;
import com.lorvirel.playerprp.widget.MediaAppWidgetProviderSmall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of media store tracks through CastAwarePlayer, in the background, for the
 * screens, widgets, lock screen, notification and media session. Screens bind to it (onBind hands
 * out the binder, codes in IPlaybackService); widgets and notifications start it with the
 * musicservicecommand actions. State changes go out as com.lorvirel.playerprp.* broadcasts.
 */
public class MediaPlaybackService extends MediaBrowserServiceCompat {
	/**
	 * Prefix of every start-command action: handleCommand compares the action with CMD plus a
	 * verb, actions that begin with CMD + "appwidget" go to updateWidgets instead, and command()
	 * builds the notification buttons from the same prefix.
	 */
	static final String CMD = "com.lorvirel.playerprp.musicservicecommand.";
	/** Columns of trackCursor; CastAwarePlayer reads 1 artist, 2 album, 3 title, 5 mime, 6 album id. */
	static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION};

	/** True while playback runs (or is meant to run between tracks). */
	public static boolean playing;
	/** True while the service exists. */
	public static boolean running;

	/**
	 * Read in onCreate for the flags copied below; binder setters later change those copies
	 * directly without going back to settings.
	 */
	PlayerProSettings settings;
	CastAwarePlayer player;
	/** Handles playback messages: track end (1), wake lock (2), fades, focus (10), sleep, headset seek. */
	PlaybackHandler2 playerHandler;
	/**
	 * Only ever given message 0, posted 60 s ahead; onStartCommand, onBind and onRebind clear it,
	 * so the service can only idle out once nothing has started or bound it for a minute.
	 */
	DelayedStopHandler delayedStopHandler;
	/**
	 * next() sends it message 1 with the finished path as a String when a track ended by itself,
	 * and message 2 with a one-element String array when the user skipped.
	 */
	ServiceMessageHandler statsHandler;
	/** Reads and writes ratings where the ratings setting keeps them: the stats, the file tags, or the ratings app. */
	RatingsManager ratingsManager;
	/**
	 * Partial lock, not reference counted (see onCreate), so the single release in onDestroy drops
	 * it however many timed acquires ran before.
	 */
	PowerManager.WakeLock wakeLock;
	MediaSessionCompat mediaSession;
	/** Session extras; the cast session listener adds CAST_NAME and CAST_VIDEO. */
	final Bundle sessionExtras = new Bundle();
	/**
	 * Stays null when Play services are missing or their setup threw, which is why onDestroy
	 * checks it before removing the listener.
	 */
	com.google.android.gms.cast.framework.SessionManager castSessionManager;
	private CastSessionListener castSessionListener;
	MusicProvider musicProvider;
	/**
	 * One row of TRACK_COLUMNS for the current entry, already moved to its first row; null when
	 * nothing is open, the id is gone from the store, or a path outside the store was opened.
	 */
	Cursor trackCursor;
	final PlaybackMonitor playbackMonitor = new PlaybackMonitor();
	private AudioManager audioManager;
	private AudioFocusListener focusListener;
	private MediaStateReceiver mediaStateReceiver;
	private PhoneStateReceiver2 headsetReceiver;
	private BluetoothStateReceiver2 bluetoothReceiver;
	ShakeListener shakeListener;
	private final ServiceStub binder = new ServiceStub();

	/**
	 * Only the first playListLen slots count: removeTracks shortens the live part in place, so
	 * slots past playListLen can still hold old ids.
	 */
	long[] playList = new long[0];
	int playListLen;
	/**
	 * Index of the current entry, or -1 with no current entry.
	 */
	int playPos = -1;
	/**
	 * Set by prepareNextTrack; a natural track end in next(false) uses this index, so the entry
	 * played matches the file the player was handed for a gapless start, even in random order.
	 */
	int nextPlayPos = -1;
	/** Queue positions played before the current one in shuffle mode 1, oldest first. */
	final ArrayList<Integer> history = new ArrayList<>();
	private final Random random = new Random();
	/**
	 * 0 off, 1 random order over the queue using history, 2 party shuffle, which tops the queue up
	 * with random library tracks.
	 */
	int shuffleMode;
	/**
	 * 0 off, 1 repeat the current track, 2 repeat the whole queue; getNextPosition gives the exact
	 * effect of each.
	 */
	int repeatMode;
	/**
	 * File path or URI handed to the player; null when nothing is open. With an empty queue it
	 * alone identifies a file or stream opened by openFile or openAsync.
	 */
	String openedPath;
	/** Length of the open track in ms; 0 while unknown. */
	long trackDuration;
	int errorCode;
	/** Entries skipped as failed since a track last opened. */
	int failedSkips;
	/**
	 * Set by prepareNextTrack when nothing follows the current entry; skipFailedTrack then stops
	 * instead of trying the next one.
	 */
	boolean atQueueEnd;
	boolean destroyed;
	/**
	 * True between a binder client's bind or rebind and its unbind.
	 */
	boolean serviceInUse;
	/**
	 * The latest start id; onUnbind passes it to stopSelf, which stops the service only if no
	 * newer start arrived since.
	 */
	int startId = -1;
	int mediaMountCount;
	/**
	 * Storage volume the queue belongs to; it is saved with the queue, and reloadQueue ignores a
	 * queue saved for another volume.
	 */
	int volumeId;
	/**
	 * Command paths that pause on the user's behalf clear this, and onUnbind keeps the service
	 * alive while it is set.
	 */
	boolean pausedByTransientLossOfFocus;
	boolean pauseAfterTrack;
	boolean finishTrackBeforeSleep;
	boolean sleepTimerActive;
	/**
	 * Wall-clock end of the sleep timer in ms, read by getRemainingSleepTimeMin.
	 */
	long sleepEndTime;
	long fadeInterval;
	float fadeStep;
	/**
	 * Reset to 0 when a held fast-forward or rewind key is released.
	 */
	int seekCount;
	/**
	 * Time of the last play-pause or headset click, and also of each fast-forward or rewind press;
	 * the double-press check measures 300 ms from it.
	 */
	long lastHeadsetClickTime;
	/**
	 * When set, prepareNextTrack hands the player no next file, and a track that ends by itself
	 * leaves playback paused on the following entry.
	 */
	boolean pauseBetweenSongs;
	/**
	 * With lockscreenAndroid below, decides whether the media session is active at all (see
	 * updateMediaSession).
	 */
	private boolean useHeadset;
	private boolean lockscreenAndroid;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static, so other components can see whether a service instance exists without binding to
		// it.
		running = true;
		settings = PlayerProSettings.forContext(this);
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Without this, each timed acquire would need its own release and the single release in
		// onDestroy would not free the lock.
		wakeLock.setReferenceCounted(false);
		playerHandler = new PlaybackHandler2(this);
		delayedStopHandler = new DelayedStopHandler(this);
		statsHandler = new ServiceMessageHandler(this);
		ratingsManager = new RatingsManager(this, settings);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		focusListener = new AudioFocusListener(this);
		// Must be known before reloadQueue runs below, because the saved queue is only restored
		// for this volume.
		volumeId = FileUtils.getVolumeId(this);
		// Copies kept in fields because they are read on every track change and session update;
		// setPauseBetweenSongs, setUseHeadset and setLockscreenAndroid on the binder change them
		// later.
		pauseBetweenSongs = settings.isPauseBetweenSongs();
		useHeadset = settings.isUseHeadset();
		lockscreenAndroid = settings.isLockscreenAndroid();
		// The music lock screen watches the screen while this service lives (its setting starts
		// and stops it too).
		if (settings.isLockscreenPlayerPro()) {
			LockScreenController.getInstance(this).start();
		}

		// The sound pack engine plays only when the pack is installed and chosen.
		boolean useSoundPack = settings.isUseDspPack() && DspPackLoader.isPackReady(this, settings);
		// Created before reloadQueue, because restoring the queue opens the current track on this
		// player.
		player = new CastAwarePlayer(this, useSoundPack);

		mediaSession = new MediaSessionCompat(this, "MediaPlaybackService");
		mediaSession.setCallback(new MediaSessionCallback(this));
		// The session takes media buttons and transport controls, and its callback routes them
		// into the same methods as the binder.
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
				| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		// The session holds this same Bundle object, which the cast listener fills in later.
		mediaSession.setExtras(sessionExtras);
		// Hands the session token to the browser service base class so browser clients can connect
		// to this session.
		setSessionToken(mediaSession.getSessionToken());
		musicProvider = new MusicProvider(this, settings);
		// Cast sessions move playback to the receiver and back (only where Play services answer).
		try {
			// A result of 0 is ConnectionResult.SUCCESS; any other result leaves
			// castSessionManager null and casting off.
			if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
				castSessionManager = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).getSessionManager();
				castSessionListener = new CastSessionListener(this);
				castSessionManager.addSessionManagerListener(castSessionListener,
						com.google.android.gms.cast.framework.CastSession.class);
			}
		} catch (Exception e) {
			// Any failure here only disables casting; the rest of onCreate still runs.
			android.util.Log.e("MediaPlaybackService", "Failed to init Google Play Services: ", e);
		}

		mediaStateReceiver = new MediaStateReceiver(this);
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		f.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// The eject and mount broadcasts carry file: URIs, and a filter with no data scheme does
		// not match intents that carry data.
		f.addDataScheme("file");
		registerReceiver(mediaStateReceiver, f);
		// Registered again with a second filter because the tag editor's broadcast carries no
		// file: data and would not match the first filter.
		registerReceiver(mediaStateReceiver,
				new IntentFilter("com.lorvirel.playerprp.tageditor.actionmediatagmodified"));
		headsetReceiver = new PhoneStateReceiver2(this);
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		bluetoothReceiver = new BluetoothStateReceiver2(this);
		registerReceiver(bluetoothReceiver,
				new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED));
		// Art fetched, picked or cleared: the widgets redraw the playing album's.
		IntentFilter art = new IntentFilter("com.lorvirel.playerprp.albumartupdate");
		art.addAction("com.lorvirel.playerprp.albumartclear");
		// Local broadcasts need their own registration with LocalBroadcastManager; onDestroy
		// removes it separately from the global one.
		LocalBroadcastManager.getInstance(this).registerReceiver(mediaStateReceiver, art);
		shakeListener = new ShakeListener(this);
		// Applies the current shake and upside-down settings right away.
		shakeListener.update();

		// Runs before updateMediaSession so the first session metadata already describe the
		// restored track.
		reloadQueue();
		updateMediaSession();
		// The audio effects join the player's session (message 3 sets up engine and effects).
		playerHandler.sendEmptyMessage(3);
		// If nothing binds or sends a command within a minute, message 0 runs.
		delayedStopHandler.sendEmptyMessageDelayed(0, 60000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.startId = startId;
		// Any pending idle stop is cancelled while a command is handled and re-armed below once it
		// is done.
		delayedStopHandler.removeCallbacksAndMessages(null);
		// START_STICKY lets the system restart the service with a null intent, so only the timer
		// is re-armed then.
		if (intent != null) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
				handleMediaButton(intent);
			} else if (action != null && action.startsWith(CMD + "appwidget")) {
				// Widget providers send their widget ids with these actions; without ids
				// updateWidgets does nothing.
				updateWidgets(action, intent.getIntArrayExtra("appWidgetIds"));
			} else if (action != null) {
				handleCommand(action);
			}
		}
		delayedStopHandler.sendEmptyMessageDelayed(0, 60000);
		// Asks the system to recreate the service after it is killed, which is why a null intent
		// is expected above.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Media browser clients bind with SERVICE_INTERFACE and get the base class's binder; they
		// do not set serviceInUse or cancel the idle stop.
		if (SERVICE_INTERFACE.equals(intent.getAction())) {
			return super.onBind(intent);
		}
		delayedStopHandler.removeCallbacksAndMessages(null);
		serviceInUse = true;
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		delayedStopHandler.removeCallbacksAndMessages(null);
		serviceInUse = true;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Saving with history here keeps the queue if the service is stopped while no client is
		// bound.
		serviceInUse = false;
		saveQueue(true);
		// Playing, or waiting to resume after a short focus loss, keeps the service running with
		// no stop timer.
		if (playing || pausedByTransientLossOfFocus) {
			return true;
		}
		// Something is queued or a track end is pending: give a client a minute to come back.
		if (playListLen > 0 || playerHandler.hasMessages(1)) {
			delayedStopHandler.sendEmptyMessageDelayed(0, 60000);
			return true;
		}
		cleanUpBeforeStop();
		stopSelf(startId);
		// Returning true makes the system call onRebind, not onBind, when a client binds again.
		return true;
	}

	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		// musicProvider answers for every id below this root.
		return new BrowserRoot("__ROOT__", null);
	}

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
		if (musicProvider.isLoaded(parentId)) {
			result.sendResult(musicProvider.getChildren(parentId));
		} else {
			// detach lets the result be sent later from ChildrenLoadCallback; returning without
			// either sendResult or detach is not allowed by MediaBrowserServiceCompat.
			result.detach();
			musicProvider.loadChildren(parentId, new ChildrenLoadCallback(this, result, parentId));
		}
	}

	@Override
	public void onDestroy() {
		// Set first so code that runs during teardown can see the service is going.
		destroyed = true;
		// Saved before player.release, because saveQueue reads the position from a player that is
		// still initialized.
		saveQueue(true);
		player.release();
		AudioEffectsManager.releaseAll(getApplicationContext());
		playing = false;
		running = false;
		if (settings.isLockscreenPlayerPro()) {
			LockScreenController.getInstance(this).stop();
		}
		audioManager.abandonAudioFocus(focusListener);
		unregisterReceiver(mediaStateReceiver);
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(bluetoothReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mediaStateReceiver);
		shakeListener.stop();
		if (castSessionManager != null) {
			castSessionManager.removeSessionManagerListener(castSessionListener,
					com.google.android.gms.cast.framework.CastSession.class);
		}
		mediaSession.release();
		// Queued messages are dropped so none of them runs against the released player or session.
		playerHandler.removeCallbacksAndMessages(null);
		delayedStopHandler.removeCallbacksAndMessages(null);
		playbackMonitor.stop();
		closeCursor();
		// Drops the lock whatever number of timed acquires ran, since it is not reference counted.
		wakeLock.release();
		ratingsManager.unbind();
		super.onDestroy();
	}

	/** Runs before the idle service stops itself. */
	void cleanUpBeforeStop() {
		saveQueue(true);
		// true also removes the notification, unlike the stopForeground(false) calls used while
		// paused.
		stopForeground(true);
	}

	// ---- commands, media buttons ----

	void handleCommand(String action) {
		if ((CMD + "next").equals(action)) {
			next(true);
		} else if ((CMD + "previous").equals(action)) {
			prev();
		} else if ((CMD + "togglepause").equals(action)) {
			if (playing) {
				pause();
				// Clearing the flag keeps a later regain of audio focus from resuming a pause the
				// user asked for.
				pausedByTransientLossOfFocus = false;
			} else {
				play();
			}
		} else if ((CMD + "pause").equals(action)) {
			pause();
			pausedByTransientLossOfFocus = false;
		} else if ((CMD + "play").equals(action)) {
			play();
		} else if ((CMD + "stop").equals(action)) {
			pause();
			pausedByTransientLossOfFocus = false;
			// Stop is a pause plus a rewind to 0; the track and queue stay open, unlike stop().
			seek(0);
		} else if ((CMD + "repeat").equals(action)) {
			cycleRepeat();
		} else if ((CMD + "shuffle").equals(action)) {
			toggleShuffle();
		} else if ((CMD + "partyshuffle").equals(action)) {
			// Party shuffle toggles against off: from mode 1 it goes to 2, and from 2 back to 0.
			setShuffleMode(shuffleMode == 2 ? 0 : 2);
		} else if (action.startsWith(CMD + "setrating")) {
			// The star count is the last character of the action, e.g. an action ending in
			// "setrating4" gives 4.
			setRating(action.charAt(action.length() - 1) - '0');
		}
	}

	/**
	 * Headset and media keys. A second headset click within 300 ms skips to the next track when
	 * double press is on; holding fast-forward or rewind seeks in steps (messages 22 and 23).
	 */
	boolean handleMediaButton(Intent intent) {
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return false;
		}
		int code = event.getKeyCode();
		long now = System.currentTimeMillis();
		// Every key release is consumed; only releasing fast-forward or rewind ends the stepped
		// seek.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || code == KeyEvent.KEYCODE_MEDIA_REWIND) {
				stopHeadsetSeek();
				resetSeekCount();
			}
			return true;
		}
		if (code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || code == KeyEvent.KEYCODE_MEDIA_REWIND) {
			// Recorded here too, so a play-pause click within 300 ms after a seek key counts as a
			// double press.
			lastHeadsetClickTime = now;
			int what = code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 22 : 23;
			// Holding the key repeats its down events; only one seek message of each kind is ever
			// queued, and the handler keeps it going.
			if (!playerHandler.hasMessages(what)) {
				playerHandler.sendEmptyMessage(what);
			}
			return true;
		}
		// Held keys other than the seek keys act once, on their first down event.
		if (event.getRepeatCount() > 0) {
			return true;
		}
		switch (code) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			// Example with double press on: a click at t=1000 posts message 19 for 1300; a second
			// click at t=1200 is 200 ms later, so 19 is dropped and the track skips. With double
			// press off, 19 is posted with no delay.
			if (settings.isHeadsetUseDbPress() && now - lastHeadsetClickTime < 300) {
				playerHandler.removeMessages(19);
				next(true);
			} else {
				playerHandler.sendEmptyMessageDelayed(19, settings.isHeadsetUseDbPress() ? 300 : 0);
			}
			// Each click moves the window, so a third click at t=1400 is again within 300 ms of
			// t=1200 and skips once more.
			lastHeadsetClickTime = now;
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			play();
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
			pause();
			pausedByTransientLossOfFocus = false;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			next(true);
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			prev();
			break;
		default:
			// Other keys return false so the caller can treat them as not handled.
			return false;
		}
		return true;
	}

	void stopHeadsetSeek() {
		playerHandler.removeMessages(22);
		playerHandler.removeMessages(23);
	}

	void resetSeekCount() {
		seekCount = 0;
	}

	// ---- queue ----

	/** Replaces the queue; position -1 starts at the first track, or a random one in shuffle mode 1. */
	void open(long[] list, int position) {
		// A null list keeps the old queue; an empty list gives an empty queue with no current
		// entry.
		if (list == null) {
			return;
		}
		// Cloned so later writes to the caller's array cannot change the queue.
		playList = list.clone();
		playListLen = list.length;
		history.clear();
		if (position < 0) {
			position = shuffleMode == 1 && playListLen > 0 ? random.nextInt(playListLen) : 0;
		}
		// A position past the end falls back to the last entry, e.g. position 9 in a list of 5
		// gives playPos 4.
		playPos = playListLen == 0 ? -1 : Math.min(position, playListLen - 1);
		if (shuffleMode == 2) {
			// Party shuffle tops the new queue up before the current entry opens.
			doAutoShuffleAdd();
		}
		notifyChange("com.lorvirel.playerprp.queuechanged");
		openCurrent(true);
	}

	/** Opens one file or URI as the whole queue; the flag is not used by any caller. */
	void openFile(String path) {
		// A path the media store knows becomes a one-entry queue, so the track's details come from
		// its row.
		long id = idForPath(path);
		if (id >= 0) {
			open(new long[] {id}, 0);
			return;
		}
		// Otherwise the path plays outside the queue: the queue empties, playPos is -1, and the
		// title falls back to the file name.
		stop(false);
		playList = new long[0];
		playListLen = 0;
		playPos = -1;
		openedPath = path;
		player.setDataSource(path, 0, null);
		// The store has no length for such a path, so it comes from the player once the source has
		// loaded, or stays 0.
		trackDuration = player.isInitialized() ? player.getDuration() : 0;
		notifyChange("com.lorvirel.playerprp.metachanged");
	}

	void openAsync(String path) {
		// Same empty-queue setup as openFile, but the player loads the source in the background,
		// so no duration is read here.
		stop(false);
		playList = new long[0];
		playListLen = 0;
		playPos = -1;
		openedPath = path;
		player.setDataSourceAsync(path);
		notifyChange("com.lorvirel.playerprp.metachanged");
	}

	/** action 1 puts the tracks after the current one, any other at the end. */
	void enqueue(long[] list, int action) {
		if (list == null || list.length == 0) {
			return;
		}
		// Example: 5 entries, playPos 2, action 1, two ids: at is 3, the new array has 7 slots,
		// entries 0 to 2 stay, the ids take 3 and 4, and old entries 3 and 4 move to 5 and 6.
		int at = action == 1 && playPos >= 0 ? playPos + 1 : playListLen;
		long[] q = new long[playListLen + list.length];
		// Only the live part of playList is copied, so any stale slots past playListLen are
		// dropped here.
		System.arraycopy(playList, 0, q, 0, at);
		System.arraycopy(list, 0, q, at, list.length);
		System.arraycopy(playList, at, q, at + list.length, playListLen - at);
		playList = q;
		playListLen = q.length;
		notifyChange("com.lorvirel.playerprp.queuechanged");
		// With no current entry the queue starts at its first one; openCurrent runs without
		// sending metachanged.
		if (playPos < 0) {
			playPos = 0;
			openCurrent(false);
		} else {
			// The inserted ids may now follow the current entry, so the next file is chosen again.
			prepareNextTrack();
		}
	}

	void moveQueueItem(int from, int to) {
		// Out-of-range indexes and no-op moves change nothing and send no broadcast.
		if (from < 0 || from >= playListLen || to < 0 || to >= playListLen || from == to) {
			return;
		}
		long id = playList[from];
		if (from < to) {
			// Example: moving index 1 to 3 in a b c d e shifts c and d down one, giving a c d d e,
			// and the line after puts b at 3: a c d b e.
			System.arraycopy(playList, from + 1, playList, from, to - from);
		} else {
			System.arraycopy(playList, to, playList, to + 1, from - to);
		}
		playList[to] = id;
		// playPos follows its entry: in the example a playPos of 2 (c) has from below it and to at
		// or above it, so it becomes 1, where c now is.
		if (playPos == from) {
			playPos = to;
		} else if (from < playPos && to >= playPos) {
			playPos--;
		} else if (from > playPos && to <= playPos) {
			playPos++;
		}
		// History holds queue indexes, which no longer point to the same entries after the move.
		history.clear();
		notifyChange("com.lorvirel.playerprp.queuechanged");
		prepareNextTrack();
	}

	/** Removes queue entries first..last; returns how many went. */
	int removeTracks(int first, int last) {
		// The range is clamped to the live queue; an empty or inverted range removes nothing and
		// returns 0.
		if (first < 0) {
			first = 0;
		}
		if (last >= playListLen) {
			last = playListLen - 1;
		}
		if (first > last) {
			return 0;
		}
		// Checked before the shift, while playPos still names the entry it did.
		boolean currentGone = playPos >= first && playPos <= last;
		int count = last - first + 1;
		System.arraycopy(playList, last + 1, playList, first, playListLen - last - 1);
		playListLen -= count;
		// Example: 6 entries, removing 1 to 2 with playPos 4 gives count 2 and playPos 2, the same
		// track.
		if (playPos > last) {
			playPos -= count;
		}
		history.clear();
		notifyChange("com.lorvirel.playerprp.queuechanged");
		if (currentGone) {
			if (playListLen == 0) {
				stop(true);
				playPos = -1;
				closeCursor();
				notifyChange("com.lorvirel.playerprp.metachanged");
			} else {
				// The entry that slid into the removed range becomes current; if the range ran to
				// the end, playback goes back to the first entry.
				playPos = first < playListLen ? first : 0;
				// The playing state is read before stop(false), and playback restarts on the new
				// entry only if it was running.
				boolean wasPlaying = playing;
				stop(false);
				openCurrent(false);
				if (wasPlaying) {
					play();
				}
			}
		} else {
			prepareNextTrack();
		}
		return count;
	}

	/** Removes every entry of a media id; returns how many went. */
	int removeTrack(long id) {
		int removed = 0;
		// Walks backwards so each removal shifts only entries already visited.
		for (int i = playListLen - 1; i >= 0; i--) {
			if (playList[i] == id) {
				removed += removeTracks(i, i);
			}
		}
		return removed;
	}

	long[] getQueue() {
		// Only the live part is returned, as a new array.
		long[] q = new long[playListLen];
		System.arraycopy(playList, 0, q, 0, playListLen);
		return q;
	}

	/** Plays the queue entry at index. */
	void setQueuePosition(int index) {
		if (index < 0 || index >= playListLen) {
			return;
		}
		stop(false);
		// In shuffle mode 1 the entry left is put on the history so prev() can return to it.
		if (shuffleMode == 1 && playPos >= 0) {
			history.add(playPos);
		}
		playPos = index;
		openCurrent(true);
		// Plays the chosen entry even when playback was paused.
		play();
		if (shuffleMode == 2) {
			doAutoShuffleAdd();
		}
	}

	/** A media session "add" of one media id: it goes to the end of the queue. */
	void handleQueueItem(long id) {
		enqueue(new long[] {id}, 2);
	}

	/** Queue position after the current one, or -1 at the end (repeat off, not forced). */
	private int getNextPosition(boolean force) {
		if (playListLen <= 0) {
			return -1;
		}
		// Repeat-current replays the same entry unless the user skipped (force).
		if (repeatMode == 1 && !force) {
			return playPos;
		}
		if (shuffleMode == 1) {
			ArrayList<Integer> left = new ArrayList<>();
			for (int i = 0; i < playListLen; i++) {
				// Shuffle mode 1 draws from entries that are neither current nor already played in
				// this round.
				if (i != playPos && !history.contains(i)) {
					left.add(i);
				}
			}
			if (left.isEmpty()) {
				// Round done: with repeat off and no skip the queue ends. Otherwise the history is
				// cleared and a new round starts from every entry but the current one, or the only
				// one in a one-entry queue. This clearing also happens when the call only prepares
				// the next track.
				if (repeatMode != 2 && !force) {
					return -1;
				}
				history.clear();
				for (int i = 0; i < playListLen; i++) {
					if (i != playPos || playListLen == 1) {
						left.add(i);
					}
				}
			}
			return left.get(random.nextInt(left.size()));
		}
		if (playPos >= playListLen - 1) {
			// Linear order: after the last entry repeat-all or a skip wraps to 0, else the queue
			// ends.
			return repeatMode == 2 || force ? 0 : -1;
		}
		return playPos + 1;
	}

	/** Picks the track that follows and hands its file to the player for a gapless start. */
	void prepareNextTrack() {
		// With no current entry nothing follows.
		nextPlayPos = playPos < 0 ? -1 : getNextPosition(false);
		atQueueEnd = nextPlayPos < 0;
		// Handing the player null stops it from running straight into another file, at the queue
		// end or when pausing between songs; nextPlayPos is still kept for next(false).
		player.setNextDataSource(nextPlayPos >= 0 && !pauseBetweenSongs ? pathForId(playList[nextPlayPos]) : null);
	}

	/** Opens playList[playPos]; a file that fails to open is skipped when autoSkip is set. */
	private void openCurrent(boolean notify) {
		// The old row is closed first, so trackCursor is null if the entry can't be opened.
		closeCursor();
		if (playPos < 0 || playPos >= playListLen) {
			return;
		}
		trackCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				TRACK_COLUMNS, MediaStore.Audio.Media._ID + "=?",
				new String[] {String.valueOf(playList[playPos])}, null);
		// An id no longer in the store gives an empty cursor, closed here so the getters return
		// null.
		if (trackCursor != null && !trackCursor.moveToFirst()) {
			closeCursor();
		}
		// Column 4 is DATA, the file path.
		openedPath = trackCursor == null ? null : trackCursor.getString(4);
		if (openedPath != null) {
			// Column 8 is DURATION; the player also gets the cursor, from which it reads the
			// columns named at TRACK_COLUMNS.
			trackDuration = trackCursor.getLong(8);
			player.setDataSource(openedPath, trackDuration, trackCursor);
			// A zero or missing store length is replaced by what the loaded player reports.
			if (player.isInitialized() && trackDuration <= 0) {
				trackDuration = player.getDuration();
			}
		}
		if (openedPath == null || !player.isInitialized()) {
			// Nothing of an earlier track stays loaded; the handler shows the failure and moves on.
			stop(false);
			// Message 12 reports the failure and moves on through skipFailedTrack.
			playerHandler.sendEmptyMessage(12);
		} else {
			// A skip still pending for an earlier failure is done.
			failedSkips = 0;
			// A successful open cancels any message 12 still waiting from an earlier failure.
			playerHandler.removeMessages(12);
		}
		if (notify) {
			notifyChange("com.lorvirel.playerprp.metachanged");
		}
		// Run on success and failure alike, so nextPlayPos always matches the current playPos.
		prepareNextTrack();
	}

	private void closeCursor() {
		if (trackCursor != null) {
			trackCursor.close();
			trackCursor = null;
		}
	}

	private String pathForId(long id) {
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + "=?",
				new String[] {String.valueOf(id)}, null);
		// Null when the query fails or the id has no row, which gives the player no next file.
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private long idForPath(String path) {
		// The player hands on a viewed file as its media store entry's content URI.
		String entry = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/";
		// Example: a path of EXTERNAL_CONTENT_URI plus "/42" is entry 42 without a query.
		if (path.startsWith(entry) && TextUtils.isDigitsOnly(path.substring(entry.length()))) {
			return Long.parseLong(path.substring(entry.length()));
		}
		// Any other path must match a DATA value exactly; no match or a failed query gives -1.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
				new String[] {path}, null);
		if (c == null) {
			return -1;
		}
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Party shuffle: keeps ten random library tracks ahead and at most ten played behind. */
	private void doAutoShuffleAdd() {
		// Every call reads all music ids of the store, which are then drawn from at random.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "=1",
				null, null);
		if (c == null) {
			return;
		}
		long[] all = new long[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			all[i] = c.getLong(0);
		}
		c.close();
		if (all.length == 0) {
			return;
		}
		// Example: playPos 14 removes entries 0 to 3, leaving ten before the current one;
		// removeTracks moves playPos to 10.
		if (playPos > 10) {
			removeTracks(0, playPos - 11);
		}
		// Example: 15 entries with playPos 10 gives 10 - 5 = 5 new ids, making 20 entries, so
		// positions 10 to 19 run from the current entry. With an empty queue and playPos -1 it
		// adds 9.
		int toAdd = 10 - (playListLen - (playPos < 0 ? -1 : playPos));
		long[] add = new long[Math.max(toAdd, 0)];
		for (int i = 0; i < add.length; i++) {
			// Ids are drawn with replacement, so the same track can be queued more than once.
			add[i] = all[random.nextInt(all.length)];
		}
		// enqueue sends queuechanged and prepares the next file; with an empty queue it also opens
		// the first new entry.
		enqueue(add, 2);
	}

	// ---- transport ----

	void play() {
		play(true);
	}

	/** Starts playback; fadeIn brings the volume up from where the handler left it. */
	void play(boolean fadeIn) {
		// Neither a queue nor an opened path: nothing to play.
		if (playListLen <= 0 && openedPath == null) {
			return;
		}
		// Focus is requested on every play, also when already playing.
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// The player can lose its source, as after stop(true) on eject, while playPos still names
		// an entry; that entry is opened again here.
		if (!player.isInitialized() && playPos >= 0) {
			openCurrent(true);
		}
		if (!player.isInitialized()) {
			return;
		}
		player.start();
		// Any pending message 7 is dropped before playback starts.
		playerHandler.removeMessages(7);
		if (fadeIn) {
			// Message 6 raises the volume from the handler's current level; without fading, the
			// handler's level and the player are set straight to full.
			playerHandler.sendEmptyMessage(6);
		} else {
			playerHandler.volume = 1.0f;
			player.setMasterVolume(1.0f);
		}
		// playstatechanged goes out only when the state actually changes.
		if (!playing) {
			playing = true;
			notifyChange("com.lorvirel.playerprp.playstatechanged");
		}
	}

	void resumePlayback(boolean fadeIn) {
		play(fadeIn);
	}

	void pause() {
		pause(false);
	}

	/** Pauses; save also stores the queue and position right away. */
	void pause(boolean save) {
		// A fade-in still running would otherwise keep raising the volume after the pause.
		playerHandler.removeMessages(6);
		if (playing) {
			player.pause();
			playing = false;
			notifyChange("com.lorvirel.playerprp.playstatechanged");
		}
		if (save) {
			// false keeps the stored shuffle history as it is.
			saveQueue(false);
		}
	}

	void stop() {
		stop(true);
	}

	private void stop(boolean goIdle) {
		// A player with no loaded source is not stopped again.
		if (player.isInitialized()) {
			player.stop(goIdle);
		}
		// stop(false) only stops the player between tracks, keeping the cursor, path, playing
		// flag, focus and notification so the caller can open the next entry and read what was
		// playing.
		if (goIdle) {
			closeCursor();
			openedPath = null;
			boolean was = playing;
			playing = false;
			audioManager.abandonAudioFocus(focusListener);
			// false keeps the notification showing while the service leaves the foreground.
			stopForeground(false);
			if (was) {
				notifyChange("com.lorvirel.playerprp.playstatechanged");
			}
		}
	}

	/** Next track; force (a user skip) wraps past the end and leaves repeat-current. */
	void next(boolean force) {
		// A natural end with a prepared entry uses nextPlayPos; a skip or a missing preparation
		// computes it now.
		int pos = force || nextPlayPos < 0 ? getNextPosition(force) : nextPlayPos;
		// The queue has run out: playPos stays on the last entry and playback is marked stopped.
		if (pos < 0) {
			finishPlayback();
			playing = false;
			notifyChange("com.lorvirel.playerprp.playstatechanged");
			return;
		}
		String finished = openedPath;
		if (finished != null) {
			// The finished track's path goes to the stats handler before playPos changes.
			statsHandler.obtainMessage(force ? 2 : 1, force ? new String[] {finished} : finished).sendToTarget();
		}
		// In shuffle mode 1 the entry left goes on the history for prev() and for the round of
		// getNextPosition.
		if (shuffleMode == 1 && playPos >= 0) {
			history.add(playPos);
		}
		boolean wasPlaying = playing;
		stop(false);
		playPos = pos;
		openCurrent(true);
		if (shuffleMode == 2) {
			doAutoShuffleAdd();
		}
		// Playback goes on without a fade, unless pause-between-songs is on and the track ended by
		// itself; then the new entry is left paused.
		if (wasPlaying && !(pauseBetweenSongs && !force)) {
			play(false);
		} else if (wasPlaying) {
			playing = false;
			notifyChange("com.lorvirel.playerprp.playstatechanged");
		}
	}

	void prev() {
		// With an empty queue prev does nothing.
		if (playListLen <= 0) {
			return;
		}
		// Shuffle mode 1 steps back through the history first; an empty history falls back to the
		// previous index.
		if (shuffleMode == 1 && !history.isEmpty()) {
			playPos = history.remove(history.size() - 1);
		} else {
			// Example: playPos 0 in a queue of 5 wraps to 4. The current entry is not put on the
			// history.
			playPos = playPos > 0 ? playPos - 1 : playListLen - 1;
		}
		boolean wasPlaying = playing;
		stop(false);
		openCurrent(true);
		// Like next(), playback continues without a fade only if it was running.
		if (wasPlaying) {
			play(false);
		}
	}

	void replayCurrentTrack() {
		seek(0);
		play(false);
	}

	/**
	 * The track could not be played: move on, or stop when it was the last or no entry of the
	 * queue opens. A stream (no queue) that fails ends with playbackcomplete, which its starter
	 * waits for.
	 */
	void skipFailedTrack() {
		// No queue: a file or stream opened outside the queue failed, so its starter gets
		// playbackcomplete with failed set.
		if (playListLen == 0) {
			stop(true);
			notifyChange("com.lorvirel.playerprp.playbackcomplete", true);
		} else if (atQueueEnd || ++failedSkips >= playListLen) {
			stop(true);
		} else {
			next(true);
		}
	}

	/** The last track has ended with repeat off. */
	void finishPlayback() {
		// Focus and foreground are given up, and the notification is redrawn as stopped; playPos
		// stays on the last entry.
		audioManager.abandonAudioFocus(focusListener);
		stopForeground(false);
		updateNotification();
	}

	/** After the queue has played out, the next play starts from its first track. */
	void resetPlaybackState() {
		history.clear();
		// Opening entry 0 again rewinds it too; if it is already current, a seek to 0 is enough.
		if (playListLen > 0 && playPos != 0) {
			playPos = 0;
			openCurrent(true);
		} else {
			seek(0);
		}
		saveQueue(false);
	}

	boolean isQueueFinished() {
		// Example in shuffle mode 1: 4 entries with 3 in the history means every entry has played.
		return shuffleMode == 1 ? history.size() + 1 >= playListLen : playPos >= playListLen - 1;
	}

	long seek(long pos) {
		if (!player.isInitialized()) {
			return -1;
		}
		long length = duration();
		// Example: -100 becomes 0; with a length of 200000, 250000 becomes 200000; with an unknown
		// length only the lower bound applies.
		if (pos < 0) {
			pos = 0;
		} else if (length > 0 && pos > length) {
			pos = length;
		}
		long reached = player.seek(pos);
		// The position the player actually reached goes to the session, not the one asked for.
		updatePlaybackState(playing, reached);
		return reached;
	}

	long position() {
		return player.isInitialized() ? player.getPosition() : -1;
	}

	long duration() {
		if (!player.isInitialized()) {
			return -1;
		}
		// The store's length is preferred; the player's is used while trackDuration is 0.
		return trackDuration > 0 ? trackDuration : player.getDuration();
	}

	// ---- modes ----

	public int getShuffleMode() {
		return shuffleMode;
	}

	void setShuffleMode(int mode) {
		// Choosing the same mode again is ignored, except on an empty queue, where party shuffle
		// still fills it: 9 random tracks are added and the first opens.
		if (mode == shuffleMode && playListLen > 0) {
			return;
		}
		shuffleMode = mode;
		// A mode change starts a new shuffle round.
		history.clear();
		if (shuffleMode == 2) {
			doAutoShuffleAdd();
		} else {
			prepareNextTrack();
		}
		saveQueue(false);
		notifyChange("com.lorvirel.playerprp.shufflechanged");
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(int mode) {
		repeatMode = mode;
		// The entry that follows depends on the repeat mode, so it is chosen again.
		prepareNextTrack();
		saveQueue(false);
		notifyChange("com.lorvirel.playerprp.repeatchanged");
	}

	/** Shuffle on (moving repeat-current to repeat-all) or off. */
	void toggleShuffle() {
		if (shuffleMode == 0) {
			// Shuffle order can't go with repeat-current, so repeat moves to repeat-all; each
			// setter sends its own broadcast.
			setShuffleMode(1);
			if (repeatMode == 1) {
				setRepeatMode(2);
			}
		} else {
			// Party shuffle (2) is also turned off here.
			setShuffleMode(0);
		}
	}

	/** Repeat off, all, current; repeat-current turns shuffle off. */
	void cycleRepeat() {
		// Cycles 0 to 2 to 1 and back to 0.
		if (repeatMode == 0) {
			setRepeatMode(2);
		} else if (repeatMode == 2) {
			setRepeatMode(1);
			if (shuffleMode != 0) {
				setShuffleMode(0);
			}
		} else {
			setRepeatMode(0);
		}
	}

	// ---- track info ----

	public long getAudioId() {
		// -1 with no current entry, including a file opened outside the queue.
		return playPos >= 0 && playPos < playListLen ? playList[playPos] : -1;
	}

	public String getTrackName() {
		// Column indexes follow TRACK_COLUMNS: 3 title, 1 artist, 2 album, 6 album id, 7 artist
		// id; each getter gives null or -1 without a row.
		return trackCursor == null ? null : trackCursor.getString(3);
	}

	public String getArtistName() {
		return trackCursor == null ? null : trackCursor.getString(1);
	}

	public String getAlbumName() {
		return trackCursor == null ? null : trackCursor.getString(2);
	}

	public long getAlbumId() {
		return trackCursor == null ? -1 : trackCursor.getLong(6);
	}

	public long getArtistId() {
		return trackCursor == null ? -1 : trackCursor.getLong(7);
	}

	public String getPath() {
		return openedPath;
	}

	/** File of the current track as the media store has it. */
	public String getData() {
		// A file opened outside the queue has no row, so its opened path is used.
		return trackCursor == null ? openedPath : trackCursor.getString(4);
	}

	/** The title a widget shows when the track has none: the file name of the path. */
	public String getFallbackTitle() {
		if (openedPath == null) {
			return null;
		}
		// Example: "/music/song.mp3" gives "song.mp3"; a path without a slash is returned whole,
		// since lastIndexOf gives -1.
		return openedPath.substring(openedPath.lastIndexOf('/') + 1);
	}

	public int getQueuePosition() {
		return playPos;
	}

	public int getQueueSize() {
		return playListLen;
	}

	String getPlaylistName() {
		// Decided by the queue stored in settings, not the one in memory.
		return settings.getQueue().isEmpty() ? null : getString(R.string.nowplaying_title);
	}

	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	public AudioEngine getAudioEngine() {
		return player.getSoundPackPlayer();
	}

	public void onReverbCreated() {
		player.applyEqualizer();
	}

	public void onReverbReleased() {
		player.releaseEqualizer();
	}

	void onCastSessionStarted() {
		// The position is saved before playback moves to the receiver, so the cast can start from
		// it.
		player.savePosition();
		if (!player.startCast()) {
			// When the cast can't start, message 13 handles it.
			playerHandler.sendEmptyMessage(13);
		}
	}

	void onCastSessionEnded() {
		// The receiver's position is saved so local playback can go on from it.
		player.savePosition();
		player.stopCast();
	}

	/** Stars 0..5 read from the file's tag, -1 when nothing is open or the file can't be read. */
	public int getRating() {
		String data = getData();
		// The track's title, artist, album and file go to the ratings manager, which reads the
		// rating wherever the settings keep ratings.
		return data == null ? -1 : ratingsManager.getRating(new TrackInfo2(getTrackName(), getArtistName(), getAlbumName(), data));
	}

	void setRating(int stars) {
		String data = getData();
		if (data == null) {
			// With nothing open, message 14 gets null in place of a star count.
			playerHandler.obtainMessage(14, null).sendToTarget();
			return;
		}
		ratingsManager.setRating(new RatingUpdate(getTrackName(), getArtistName(), getAlbumName(), data, stars));
		// Message 14 carries the new star count.
		playerHandler.obtainMessage(14, stars).sendToTarget();
		notifyChange("com.lorvirel.playerprp.ratingchanged");
	}

	/** Name of a media store playlist, for the toast of message 15. */
	String lookupPlaylist(int id) {
		Cursor c = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
				new String[] {String.valueOf(id)}, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Titles of the next count queue entries, one a line, for the toast of message 16. */
	String getListOfTrackNames(int count) {
		StringBuilder names = new StringBuilder();
		// Example: playPos 2 and count 3 list entries 3, 4 and 5, stopping earlier at the queue
		// end; the list does not wrap, and ids with no row are left out.
		for (int i = playPos + 1; i < playListLen && i <= playPos + count; i++) {
			Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media._ID + "=?",
					new String[] {String.valueOf(playList[i])}, null);
			if (c != null) {
				if (c.moveToFirst()) {
					names.append(names.length() == 0 ? "" : "\n").append(c.getString(0));
				}
				c.close();
			}
		}
		return names.toString();
	}

	// ---- sleep timer ----

	/** Starts (message 9) or stops (message 8) the timer that settings hold. */
	void updateSleepTimer(boolean enable) {
		// Message 9 starts and message 8 stops the timer; only stopping writes the setting here.
		playerHandler.sendEmptyMessage(enable ? 9 : 8);
		if (!enable) {
			settings.setSleepTimerActive(false);
			settings.flush();
		}
	}

	int getRemainingSleepTimeMin() {
		if (!sleepTimerActive) {
			return -1;
		}
		long left = sleepEndTime - System.currentTimeMillis();
		// Rounds up to whole minutes: 61000 ms left gives 2, 1 ms gives 1, an elapsed timer 0, and
		// -1 when no timer runs.
		return left <= 0 ? 0 : (int) ((left + 59999) / 60000);
	}

	// ---- storage ----

	/** Media eject: the files may be gone, so the open track is closed. */
	void handleEject() {
		// The queue stays in memory with playPos unchanged; the next play() opens the entry again.
		stop(true);
		notifyChange("com.lorvirel.playerprp.queuechanged");
		notifyChange("com.lorvirel.playerprp.metachanged");
	}

	/** Media mounted again: the queue is read back from settings. */
	void rescanLibrary() {
		// The queue, modes, position and seek point stored for this volume are read back from
		// settings.
		reloadQueue();
		notifyChange("com.lorvirel.playerprp.queuechanged");
		notifyChange("com.lorvirel.playerprp.metachanged");
	}

	/** An album's art changed (albumartclear, with no album id, is every album's). */
	void onAlbumArtChanged(long albumId) {
		// A negative id, as sent for albumartclear, matches every album; nothing is sent when no
		// row is open.
		if (trackCursor != null && (albumId < 0 || albumId == getAlbumId())) {
			notifyChange("com.lorvirel.playerprp.albumartchanged");
		}
	}

	/** The tag editor changed a file: the current track's details are read again. */
	void onTagsModified(String path) {
		if (path != null && path.equals(openedPath) && playPos >= 0) {
			closeCursor();
			// Only the row is read again; the player keeps playing the source it already has.
			trackCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					TRACK_COLUMNS, MediaStore.Audio.Media._ID + "=?",
					new String[] {String.valueOf(playList[playPos])}, null);
			if (trackCursor != null && !trackCursor.moveToFirst()) {
				closeCursor();
			}
			notifyChange("com.lorvirel.playerprp.metachanged");
		}
	}

	/** Stores the queue, modes and position in settings; full also stores the shuffle history. */
	void saveQueue(boolean full) {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < playListLen; i++) {
			// Example: ids 12, 7 and 40 are stored as "12,7,40".
			q.append(i == 0 ? "" : ",").append(playList[i]);
		}
		settings.setQueue(q.toString());
		settings.setCardId(volumeId);
		settings.setCurPos(playPos);
		settings.setRepeatMode(repeatMode);
		settings.setShuffleMode(shuffleMode);
		// Without a loaded source the previously stored seek position is kept.
		if (player.isInitialized()) {
			settings.setSeekPos(position());
		}
		if (full) {
			// History is stored only on a full save, such as on queuechanged, unbind and destroy.
			settings.setHistory(TextUtils.join(",", history));
		}
		// Written out at once, so the stored queue is not lost if the process dies.
		settings.flush();
	}

	/** Reads back what saveQueue stored, if it was stored for the storage mounted now. */
	void reloadQueue() {
		String q = settings.getQueue();
		// Nothing is restored when no queue was saved or when it was saved for a different volume.
		if (q.isEmpty() || settings.getCardId(volumeId) != volumeId) {
			return;
		}
		String[] ids = q.split(",");
		long[] list = new long[ids.length];
		for (int i = 0; i < ids.length; i++) {
			list[i] = Long.parseLong(ids[i]);
		}
		repeatMode = settings.getRepeatMode();
		shuffleMode = settings.getShuffleMode();
		playList = list;
		playListLen = list.length;
		// The saved position is clamped into the restored queue.
		playPos = Math.max(0, Math.min(settings.getCurPos(), playListLen - 1));
		history.clear();
		for (String h : settings.getHistory().split(",")) {
			// An empty stored history splits into one empty string, which is skipped; indexes past
			// the queue are dropped.
			if (!h.isEmpty() && Integer.parseInt(h) < playListLen) {
				history.add(Integer.parseInt(h));
			}
		}
		// Opened without notify, so nothing is broadcast while the service is still starting.
		openCurrent(false);
		long seekPos = settings.getSeekPos();
		// The saved point is used only when it lies strictly inside the track.
		if (player.isInitialized() && seekPos > 0 && seekPos < duration()) {
			player.seek(seekPos);
		}
	}

	// ---- what the screens see ----

	/** Sends the change to screens, widgets, notification and media session. */
	void notifyChange(String what) {
		Intent i = new Intent(what);
		// Receivers get the id, artist, album, track and playing state with each change.
		i.putExtra("id", getAudioId());
		i.putExtra("artist", getArtistName());
		i.putExtra("album", getAlbumName());
		i.putExtra("track", getTrackName());
		i.putExtra("playing", playing);
		sendBroadcast(i);
		// Bluetooth track info: the same news in the public form Bluetooth stacks and scrobblers read.
		if (settings.isAvrcpSupport() && ("com.lorvirel.playerprp.metachanged".equals(what)
				|| "com.lorvirel.playerprp.playstatechanged".equals(what))) {
			// Only metachanged and playstatechanged are mirrored, under the com.android.music
			// prefix with the same extras.
			sendBroadcast(new Intent(i).setAction(what.replace("com.lorvirel.playerprp.", "com.android.music.")));
		}
		if ("com.lorvirel.playerprp.queuechanged".equals(what)) {
			// A queue change saves the shuffle history too; a track change saves everything else.
			saveQueue(true);
		} else if ("com.lorvirel.playerprp.metachanged".equals(what)) {
			saveQueue(false);
		}
		updateMediaSession();
		updateNotification();
		// Each of the five widget sizes is told of every change.
		for (String action : new String[] {"appwidgetupdate", "appwidgetlargeupdate",
				"appwidgetmediumupdate", "appwidgetplusupdate", "appwidgetsmallupdate"}) {
			widgetBroadcast(action, what);
		}
	}

	/** playbackcomplete and asyncopencomplete; failed tells a stream that could not play. */
	void notifyChange(String what, boolean failed) {
		Intent i = new Intent(what);
		// The failed extra goes only on this intent; the general update follows as a
		// playstatechanged.
		i.putExtra("failed", failed);
		sendBroadcast(i);
		notifyChange("com.lorvirel.playerprp.playstatechanged");
	}

	private void widgetBroadcast(String widget, String what) {
		if ("appwidgetupdate".equals(widget)) {
			MediaAppWidgetProvider.getInstance().handleBroadcast(this, what);
		} else if ("appwidgetlargeupdate".equals(widget)) {
			MediaAppWidgetProviderLarge.getInstance().handleBroadcast(this, what);
		} else if ("appwidgetmediumupdate".equals(widget)) {
			MediaAppWidgetProviderMedium.getInstance().handleBroadcast(this, what);
		} else if ("appwidgetplusupdate".equals(widget)) {
			MediaAppWidgetProviderPlus.getInstance().handleBroadcast(this, what);
		} else {
			MediaAppWidgetProviderSmall.getInstance().handleBroadcast(this, what);
		}
	}

	/** Redraws every widget of the sizes that exist. */
	void updateWidgets() {
		notifyChange("com.lorvirel.playerprp.metachanged");
	}

	/** A widget provider asks for its widgets (ids) to be drawn. */
	private void updateWidgets(String action, int[] ids) {
		if (ids == null) {
			return;
		}
		if (action.equals(CMD + "appwidgetupdate")) {
			// Only the widgets whose ids came with the request are drawn.
			MediaAppWidgetProvider.updateWidgets(this, ids);
		} else if (action.equals(CMD + "appwidgetlargeupdate")) {
			MediaAppWidgetProviderLarge.updateWidgets(this, ids);
		} else if (action.equals(CMD + "appwidgetmediumupdate")) {
			MediaAppWidgetProviderMedium.updateWidgets(this, ids);
		} else if (action.equals(CMD + "appwidgetplusupdate")) {
			MediaAppWidgetProviderPlus.updateWidgets(this, ids);
		} else if (action.equals(CMD + "appwidgetsmallupdate")) {
			MediaAppWidgetProviderSmall.updateWidgets(this, ids);
		}
	}

	void updatePlaybackState(boolean isPlaying, long pos) {
		// Both branches report the state at rate 1.0 along with the same fixed set of actions.
		mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
				.setState(isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, pos, 1.0f)
				.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
						| PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
						| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SEEK_TO
						| PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_SET_RATING)
				.build());
	}

	/** Track details and state to the media session, which is active when headset or lock screen use it. */
	void updateMediaSession() {
		// Active only when headset or Android lock screen control is on and a track is playing or
		// selected.
		mediaSession.setActive((useHeadset || lockscreenAndroid) && (playing || playPos >= 0));
		mediaSession.setMetadata(new MediaMetadataCompat.Builder()
				.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(getAudioId()))
				.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getTrackName() != null ? getTrackName() : getFallbackTitle())
				.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getArtistName())
				.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getAlbumName())
				.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration())
				.build());
		updatePlaybackState(playing, position());
	}

	void updateRemoteControl() {
		updateMediaSession();
	}

	/** The ongoing notification: track, and previous, play or pause, next. */
	void updateNotification() {
		// Nothing open: the notification is removed.
		if (playPos < 0 && openedPath == null) {
			stopForeground(true);
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist only from API 26; creating the same channel again leaves it as it is.
			nm.createNotificationChannel(new NotificationChannel("playback",
					getString(R.string.nowplaying_title), NotificationManager.IMPORTANCE_LOW));
		}
		Intent view = new Intent("com.lorvirel.playerprp.PLAYBACK_VIEWER").setPackage(getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String title = getTrackName();
		// The small icon shows play while playing and pause while paused; the middle button shows
		// the opposite action.
		Notification n = new NotificationCompat.Builder(this, "playback")
				.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
				.setContentTitle(title != null ? title : getFallbackTitle())
				.setContentText(getArtistName())
				.setContentIntent(PendingIntent.getActivity(this, 0, view, PendingIntent.FLAG_IMMUTABLE))
				.addAction(android.R.drawable.ic_media_previous, getString(R.string.prev), command("previous"))
				.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
						getString(playing ? R.string.pause : R.string.play), command("togglepause"))
				.addAction(android.R.drawable.ic_media_next, getString(R.string.next), command("next"))
				.setOngoing(playing)
				.build();
		if (playing) {
			// Foreground only while playing; paused, the notification is posted as an ordinary one
			// that is not ongoing.
			startForeground(1, n);
		} else {
			stopForeground(false);
			nm.notify(1, n);
		}
	}

	private PendingIntent command(String cmd) {
		Intent i = new Intent(CMD + cmd).setClass(this, MediaPlaybackService.class);
		// Each button gets its own request code, taken from the command's hash.
		return PendingIntent.getService(this, cmd.hashCode(), i, PendingIntent.FLAG_IMMUTABLE);
	}

	/** While started (on play, when settings ask for it), tells screens the position every second. */
	final class PlaybackMonitor implements Runnable {
		/**
		 * Created with the service, so its looper is that of the thread that built the service.
		 */
		private final Handler handler = new Handler();

		void start() {
			// A pending tick is removed first, so calling start twice still gives one broadcast a
			// second.
			handler.removeCallbacks(this);
			handler.post(this);
		}

		void stop() {
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			Intent i = new Intent("com.lorvirel.playerprp.poschanged");
			i.putExtra("pos", position());
			sendBroadcast(i);
			// Reposts itself every second until stop() removes it.
			handler.postDelayed(this, 1000);
		}
	}

	/**
	 * Replay gain changes reach the engine once the settings screen has stored them, so they run
	 * after the binder call that announces them.
	 */
	private final Runnable applyReplayGain = new Runnable() {
		@Override
		public void run() {
			// The gain values come from the engine's own reading of settings, not from the binder
			// call's arguments.
			player.applyReplayGain();
		}
	};

	/** The binder; method names and meanings are listed in IPlaybackService. */
	final class ServiceStub extends MediaPlaybackServiceStub {
		@Override public void openFile(String path, boolean enqueued) { MediaPlaybackService.this.openFile(path); }
		@Override public void openAsync(String path) { MediaPlaybackService.this.openAsync(path); }
		@Override public void open(long[] ids, int position) { MediaPlaybackService.this.open(ids, position); }
		@Override public int getQueuePosition() { return playPos; }
		@Override public int getQueueSize() { return playListLen; }
		@Override public int getShuffleQueueSize() { return playListLen; }
		@Override public int getRemainingSleepTimeMin() { return MediaPlaybackService.this.getRemainingSleepTimeMin(); }
		@Override public boolean isLooping() { return playing; }
		@Override public void next() { MediaPlaybackService.this.next(true); }
		/**
		 * A user pause also clears the focus-loss flag, so regaining focus does not resume it.
		 */
		@Override public void pause() { MediaPlaybackService.this.pause(); pausedByTransientLossOfFocus = false; }
		/**
		 * Example: at 3000 ms the previous track starts; at 12000 ms playback seeks to 7000.
		 */
		@Override public void skipBack() { long p = position() - 5000; if (p <= 0) prev(); else seek(p); }
		@Override public void play() { MediaPlaybackService.this.play(); }
		/**
		 * Example: with a length of 180000, a position of 178000 moves to the next track instead
		 * of seeking.
		 */
		@Override public void fastForward() { long p = position() + 5000; if (p >= duration()) MediaPlaybackService.this.next(true); else seek(p); }
		@Override public void prev() { MediaPlaybackService.this.prev(); }
		@Override public void resume() { MediaPlaybackService.this.next(true); }
		@Override public void updateSleepTimer(boolean enable) { MediaPlaybackService.this.updateSleepTimer(enable); }
		@Override public int getErrorCode() { return errorCode; }
		@Override public long duration() { return MediaPlaybackService.this.duration(); }
		@Override public long position() { return MediaPlaybackService.this.position(); }
		@Override public long seek(long msec) { return MediaPlaybackService.this.seek(msec); }
		@Override public String getTrackName() { return MediaPlaybackService.this.getTrackName(); }
		@Override public String getAlbumName() { return MediaPlaybackService.this.getAlbumName(); }
		@Override public long getAlbumId() { return MediaPlaybackService.this.getAlbumId(); }
		@Override public String getArtistName() { return MediaPlaybackService.this.getArtistName(); }
		@Override public long getArtistId() { return MediaPlaybackService.this.getArtistId(); }
		@Override public void enqueue(long[] ids, int action) { MediaPlaybackService.this.enqueue(ids, action); }
		@Override public long[] getQueue() { return MediaPlaybackService.this.getQueue(); }
		@Override public void moveQueueItem(int from, int to) { MediaPlaybackService.this.moveQueueItem(from, to); }
		@Override public void setQueuePosition(int index) { MediaPlaybackService.this.setQueuePosition(index); }
		@Override public String getPath() { return openedPath; }
		@Override public String getData() { return MediaPlaybackService.this.getData(); }
		@Override public long getAudioId() { return MediaPlaybackService.this.getAudioId(); }
		@Override public long getNextAudioId() { return nextPlayPos >= 0 && nextPlayPos < playListLen ? playList[nextPlayPos] : -1; }
		@Override public long getPreviousAudioId() {
			// In shuffle mode 1 the previous entry is the last one in the history, else the index
			// before the current one; both give -1 when there is none.
			int p = shuffleMode == 1 ? (history.isEmpty() ? -1 : history.get(history.size() - 1)) : playPos - 1;
			return p >= 0 && p < playListLen ? playList[p] : -1;
		}
		@Override public void stop() { MediaPlaybackService.this.stop(); }
		@Override public void setShuffleMode(int mode) { MediaPlaybackService.this.setShuffleMode(mode); }
		@Override public int getShuffleMode() { return shuffleMode; }
		@Override public int removeTracks(int first, int last) { return MediaPlaybackService.this.removeTracks(first, last); }
		@Override public int removeTrack(long id) { return MediaPlaybackService.this.removeTrack(id); }
		@Override public void setRepeatMode(int mode) { MediaPlaybackService.this.setRepeatMode(mode); }
		@Override public int getRepeatMode() { return repeatMode; }
		@Override public int getAudioSessionId() { return MediaPlaybackService.this.getAudioSessionId(); }
		/**
		 * The new value takes effect through updateMediaSession, which turns the session on or
		 * off.
		 */
		@Override public void setUseHeadset(boolean enable) { useHeadset = enable; updateMediaSession(); }
		@Override public void setLockscreenAndroid(boolean enable) { lockscreenAndroid = enable; updateMediaSession(); }
		@Override public boolean isPlaying() { return playing; }
		@Override public boolean isShuffling() { return shuffleMode != 0; }
		@Override public void setAudioBuffer(int size) { player.setSoundPackMode(size); }
		@Override public void setAudioPriority(int priority) { player.setSoundPackChannels(priority); }
		@Override public void setAutoCrossfadeTime(int time) { player.setSoundPackFadeOut(time); }
		@Override public void setManualCrossfadeTime(int time) { player.setSoundPackFadeIn(time); }
		@Override public void setGapless(boolean enable) { player.setGapless(enable); }
		/**
		 * update() applies the new flag at once; the sensitivity setter below only stores its
		 * value.
		 */
		@Override public void setShakeEnabled(boolean enable) { shakeListener.shakeEnabled = enable; shakeListener.update(); }
		@Override public void setPauseUpsideDownEnabled(boolean enable) { shakeListener.pauseUpsideDown = enable; shakeListener.update(); }
		@Override public void setShakeSensitivity(int level) { shakeListener.sensitivity = level; }
		@Override public int getRating() { return MediaPlaybackService.this.getRating(); }
		@Override public void setRating(int rating) { MediaPlaybackService.this.setRating(rating); }
		@Override public void setBalance(float left, float right) { player.setVolume(left, right); }
		@Override public void setLimiter(boolean enable) { player.setSoundPackLimiterEnabled(enable); }
		@Override public void setSpeed(float speed) { player.setPlaybackSpeed(speed); }
		@Override public void setPitch(float pitch) { player.setPlaybackPitch(pitch); }
		/**
		 * Each replay gain setter posts the same runnable, so the engine reads settings after this
		 * call has returned.
		 */
		@Override public void setReplayGainActive(boolean enable) { playerHandler.post(applyReplayGain); }
		@Override public void setReplayGainMode(int mode) { playerHandler.post(applyReplayGain); }
		@Override public void setReplayGainDefault(float db) { playerHandler.post(applyReplayGain); }
		@Override public void setReplayGainPreamp(float db) { playerHandler.post(applyReplayGain); }
		@Override public void setReplayGainClipping(boolean value) { playerHandler.post(applyReplayGain); }
		/**
		 * The next file is chosen again so the player does or does not get a next source.
		 */
		@Override public void setPauseBetweenSongs(boolean enable) { pauseBetweenSongs = enable; prepareNextTrack(); }
		/**
		 * In shuffle mode 1 the position is how many entries have played in this round.
		 */
		@Override public int getShuffleQueuePosition() { return shuffleMode == 1 ? history.size() : playPos; }
		@Override public void setEqLowEnd(boolean value) { player.setSoundPackLowEndEqualizer(value); }
		@Override public void setStartPosition(int pos) { seek(pos); }
		@Override public void setMonoOutput(boolean enable) { player.setSoundPackMono(enable); }
		@Override public void setResampler(String name) { player.setSoundPackSource(name); }
		@Override public void setDitheringMethod(String name) { player.setSoundPackPath(name); }
		@Override public void setUse32BitFloat(boolean value) { player.setSoundPackOption(value); }
		@Override public void setAuxEffectGainLevel(int level) { player.setEqualizerPreset(level); }
	}
}
