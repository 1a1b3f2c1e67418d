package com.lorvirel.playerprp;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the playback service.
 *
 * The transaction codes of MediaPlaybackServiceStub are the contract. Each method is named for
 * what its callers do with it; the earlier label of a renamed method is in brackets.
 *
 * <pre>
 * code  method                            meaning (callers)
 *  1  openFile(path, flag) [openWithQueue]  open a file or URI as the only track (MediaPlaybackActivity)
 *  2  openAsync(path)      [openFile]       open a stream without waiting; asyncopencomplete follows (StreamServiceConnection)
 *  3  open(ids, position)  [enqueueIds]     replace the queue, start at position, -1 = first or shuffled (MediaPlaybackActivity)
 *  4  getQueuePosition()   [getPlaylistSize] index of the current track (WidgetPreviewPreference, players)
 *  5  getQueueSize()       [getPosition]    number of tracks queued (WidgetPreviewPreference, MusicBrowserConnection)
 *  6  getShuffleQueueSize() [getCount]      length of the play order in shuffle mode 1 (MediaPlaybackActivity pager)
 *  7  getRemainingSleepTimeMin() [getBufferPercent] minutes left on the sleep timer, -1 none (SleepTimerDialog)
 *  8  isLooping()                           same as isPlaying (code 45)
 *  9  next()                                next track (players, lock screen; NextTask and the others)
 * 10  pause()              [previous]       pause (PlayPauseListener, VideoListFragment)
 * 11  skipBack()                            back 5 s, previous track before 0
 * 12  play()               [halt]           play (MusicShortcutsConnection, PlayPauseListener, speed and pitch listeners)
 * 13  fastForward()                         on 5 s, next track past the end
 * 14  prev()               [restart]        previous track (PrevTask, PrevClickListener, swipe listeners)
 * 15  resume()                              same as next (code 9)
 * 16  updateSleepTimer(on) [setCrossfade]   start or stop the sleep timer as stored in settings (SleepTimerConfirmListener)
 * 17  getErrorCode()                        last MediaPlayer error code, 0 for none
 * 18  duration()           [getTrackId]     track length in ms, -1 when nothing is open (players, lyrics)
 * 19  position()           [getAlbumId]     position in ms (PrevClickListener, RestartOrPrevClickListener)
 * 20  seek(ms)             [seekTo]         seek, returns the position reached (ProgressSeekListener)
 * 21  getTrackName()       [getTrackTitle]  title
 * 22  getAlbumName()       [getArtistName]  album (WidgetPreviewPreference, MetaChangedReceiver)
 * 23  getAlbumId()         [getDurationMs]  album id (WidgetPreviewPreference)
 * 24  getArtistName()      [getAlbumName]   artist (WidgetPreviewPreference, MetaChangedReceiver)
 * 25  getArtistId()                         artist id
 * 26  enqueue(ids, action) [removeIds]      add to the queue: 1 after the current track, 2 at the end
 * 27  getQueue()           [getQueueIds]    track ids of the queue (TrackIdCursor)
 * 28  moveQueueItem(from, to)               move one queue entry (TrackIdCursor)
 * 29  setQueuePosition(i)  [skipTo]         play the queue entry i (TrackListFragment)
 * 30  getPath()                             path or URI as opened, null when nothing is open
 * 31  getData()            [getAlbumArtPath] file of the current track, for its art and lyrics
 * 32  getAudioId()         [getGenreId]     media id of the current track, -1 none (pager, rating, lock screen)
 * 33  getNextAudioId()     [getPlaylistId]  media id of the track that plays next (pager)
 * 34  getPreviousAudioId() [getElapsedTime] media id of the track before (pager)
 * 35  stop()                                stop
 * 36  setRepeatMode(m)                     0 off, 1 current track, 2 all (players, RepeatToggleListener)
 * 37  getRepeatMode()                      (WidgetSkinHelper2, players)
 * 38  removeTracks(first, last) [findIndex] remove queue entries first..last, returns how many (TrackIdCursor)
 * 39  removeTrack(id)      [indexOfId]      remove every entry of a media id, returns how many (TrackIdCursor)
 * 40  setShuffleMode(m)    [setSleepTimer]  0 off, 1 shuffle, 2 party shuffle (RepeatButtonListener, RepeatToggleListener)
 * 41  getShuffleMode()                     (WidgetSkinHelper2, players)
 * 42  getAudioSessionId()
 * 43  setUseHeadset(on)    [setMuted]       headset buttons through the media session (HeadsetUseListener)
 * 44  setLockscreenAndroid(on) [setScrobbling] media session on the system lock screen (MediaSessionToggleListener)
 * 45  isPlaying()
 * 46  isShuffling()                         shuffle mode is not 0
 * 47  setAudioBuffer(size) [setEqualizerPreset] sound pack output buffer (AudioBufferListener)
 * 48  setAudioPriority(p)  [setBassBoost]   sound pack thread priority (AudioPriorityListener)
 * 49  setAutoCrossfadeTime(ms) [setMode]    crossfade at track end, -1 off (AutoCrossfadeListener)
 * 50  setManualCrossfadeTime(ms) [setReverb] crossfade on a skip (ManualCrossfadeTimeListener)
 * 51  setGapless(on)       [setNotificationVisible] (GaplessListener)
 * 52  setShakeEnabled(on)  [setHeadsetOnly] (ShakeEnabledListener)
 * 53  setPauseUpsideDownEnabled(on) [setGapless] (PauseUpsideDownListener)
 * 54  setShakeSensitivity(s) [setVirtualizer] (ShakeSensitivityFragment)
 * 55  getRating()          [getState]       stars 0..5, -1 unknown (RatingPollRunnable, RatingFetchRunnable)
 * 56  setRating(stars)     [setTimeout]     (RatingSetTask, SetRatingRunnable, RatingStarListenerA..D)
 * 57  setBalance(left, right) [setPanning]  channel levels (AudioBalanceFragment)
 * 58  setLimiter(on)       [setLockScreen]  (LimiterListener)
 * 59  setSpeed(speed)      [setVolume]      (PlaybackSpeedListener)
 * 60  setPitch(pitch)      [setRate]        (PlaybackPitchListener)
 * 61  setReplayGainActive(on) [setNormalize]
 * 62  setReplayGainMode(mode) [setFadeDuration]
 * 63  setReplayGainDefault(db) [setPitch]
 * 64  setReplayGainPreamp(db) [setBalance]
 * 65  setReplayGainClipping(on) [setAutoPlay]
 * 66  setPauseBetweenSongs(on) [setWidgetEnabled] pause after each track (PauseBetweenSongsListener)
 * 67  getShuffleQueuePosition() [getCurrentIndex] index in the shuffle play order (MediaPlaybackActivity pager)
 * 68  setEqLowEnd(on)      [setResumeOnHeadset] (AudioEqLowEndListener)
 * 69  setStartPosition(ms)                  seek the current track to ms
 * 70  setMonoOutput(on)    [setEqualizerEnabled] (MonoOutputListener)
 * 71  setResampler(name)   [removeTrack]    (ResamplerListener)
 * 72  setDitheringMethod(name) [setPlaylist] (DitheringMethodListener)
 * 73  setUse32BitFloat(on) [setDucking]     (Use32BitFloatListener)
 * 74  setAuxEffectGainLevel(level) [setCacheSize] (AuxEffectGainListener)
 * </pre>
 */
public interface IPlaybackService extends IInterface {
	/**
	 * Every method is a binder call. RemoteException means the transaction failed, for example
	 * because the service process died, so callers must handle it.
	 */
	void stop() throws RemoteException;

	int getRepeatMode() throws RemoteException;

	int getShuffleMode() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	boolean isShuffling() throws RemoteException;

	int getRating() throws RemoteException;

	int getShuffleQueuePosition() throws RemoteException;

	int getQueuePosition() throws RemoteException;

	/**
	 * Takes and returns a long, while getQueuePosition returns an int.
	 */
	long seek(long msec) throws RemoteException;

	void setSpeed(float speed) throws RemoteException;

	/**
	 * The left value comes before the right, which is easy to swap by mistake.
	 */
	void setBalance(float left, float right) throws RemoteException;

	void setQueuePosition(int index) throws RemoteException;

	void moveQueueItem(int from, int to) throws RemoteException;

	void openAsync(String path) throws RemoteException;

	void openFile(String path, boolean enqueued) throws RemoteException;

	void updateSleepTimer(boolean enable) throws RemoteException;

	void open(long[] ids, int position) throws RemoteException;

	int getQueueSize() throws RemoteException;

	int removeTracks(int first, int last) throws RemoteException;

	/**
	 * Takes a long id and returns an int, the count of queue entries removed.
	 */
	int removeTrack(long id) throws RemoteException;

	void setPitch(float pitch) throws RemoteException;

	void setShuffleMode(int shuffleMode) throws RemoteException;

	void setResampler(String name) throws RemoteException;

	void setUseHeadset(boolean enable) throws RemoteException;

	/**
	 * Takes long ids, like open, unlike setResampler, which takes a String.
	 */
	void enqueue(long[] ids, int action) throws RemoteException;

	int getShuffleQueueSize() throws RemoteException;

	void setReplayGainDefault(float db) throws RemoteException;

	void setRepeatMode(int repeatMode) throws RemoteException;

	void setDitheringMethod(String name) throws RemoteException;

	void setLockscreenAndroid(boolean enable) throws RemoteException;

	int getRemainingSleepTimeMin() throws RemoteException;

	void setReplayGainPreamp(float db) throws RemoteException;

	void setAudioBuffer(int size) throws RemoteException;

	void setGapless(boolean enable) throws RemoteException;

	boolean isLooping() throws RemoteException;

	void setAudioPriority(int priority) throws RemoteException;

	void setShakeEnabled(boolean enable) throws RemoteException;

	void next() throws RemoteException;

	void setAutoCrossfadeTime(int time) throws RemoteException;

	void setPauseUpsideDownEnabled(boolean enable) throws RemoteException;

	void pause() throws RemoteException;

	void setManualCrossfadeTime(int time) throws RemoteException;

	void setLimiter(boolean enable) throws RemoteException;

	void skipBack() throws RemoteException;

	void setShakeSensitivity(int level) throws RemoteException;

	void setReplayGainActive(boolean enable) throws RemoteException;

	void play() throws RemoteException;

	void setRating(int rating) throws RemoteException;

	void setReplayGainClipping(boolean value) throws RemoteException;

	void fastForward() throws RemoteException;

	void setReplayGainMode(int mode) throws RemoteException;

	void setPauseBetweenSongs(boolean enable) throws RemoteException;

	void prev() throws RemoteException;

	void setStartPosition(int pos) throws RemoteException;

	void setEqLowEnd(boolean value) throws RemoteException;

	void resume() throws RemoteException;

	void setAuxEffectGainLevel(int level) throws RemoteException;

	void setMonoOutput(boolean enable) throws RemoteException;

	int getErrorCode() throws RemoteException;

	void setUse32BitFloat(boolean value) throws RemoteException;

	long duration() throws RemoteException;

	long position() throws RemoteException;

	String getTrackName() throws RemoteException;

	String getAlbumName() throws RemoteException;

	/**
	 * Durations and elapsed time are long, unlike the int queue position.
	 */
	long getAlbumId() throws RemoteException;

	String getArtistName() throws RemoteException;

	long getArtistId() throws RemoteException;

	long[] getQueue() throws RemoteException;

	String getPath() throws RemoteException;

	String getData() throws RemoteException;

	long getAudioId() throws RemoteException;

	long getNextAudioId() throws RemoteException;

	long getPreviousAudioId() throws RemoteException;
}
