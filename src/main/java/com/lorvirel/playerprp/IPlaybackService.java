package com.lorvirel.playerprp;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the playback service.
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

	int getState() throws RemoteException;

	int getCurrentIndex() throws RemoteException;

	int getPlaylistSize() throws RemoteException;

	/**
	 * Takes and returns a long, while getPosition returns an int.
	 */
	long seekTo(long msec) throws RemoteException;

	void setVolume(float volume) throws RemoteException;

	/**
	 * The right value comes before the left, which is easy to swap by mistake.
	 */
	void setPanning(float right, float left) throws RemoteException;

	void skipTo(int index) throws RemoteException;

	void moveQueueItem(int from, int to) throws RemoteException;

	void openFile(String path) throws RemoteException;

	void openWithQueue(String path, boolean enqueued) throws RemoteException;

	void setCrossfade(boolean enable) throws RemoteException;

	void enqueueIds(long[] ids, int action) throws RemoteException;

	int getPosition() throws RemoteException;

	int findIndex(int start, int rnd) throws RemoteException;

	/**
	 * Takes a long id and returns an int, the form that skipTo and moveQueueItem accept.
	 */
	int indexOfId(long id) throws RemoteException;

	void setRate(float speed) throws RemoteException;

	void setRepeatMode(int repeatMode) throws RemoteException;

	void removeTrack(String id) throws RemoteException;

	void setMuted(boolean mute) throws RemoteException;

	/**
	 * Takes long ids, like enqueueIds, unlike removeTrack, which takes a String.
	 */
	void removeIds(long[] nums, int num) throws RemoteException;

	int getCount() throws RemoteException;

	void setPitch(float pitch) throws RemoteException;

	void setSleepTimer(int time) throws RemoteException;

	void setPlaylist(String path) throws RemoteException;

	void setScrobbling(boolean enable) throws RemoteException;

	int getBufferPercent() throws RemoteException;

	void setBalance(float balance) throws RemoteException;

	void setEqualizerPreset(int preset) throws RemoteException;

	void setNotificationVisible(boolean enable) throws RemoteException;

	boolean isLooping() throws RemoteException;

	void setBassBoost(int strength) throws RemoteException;

	void setHeadsetOnly(boolean enable) throws RemoteException;

	void next() throws RemoteException;

	void setMode(int mode) throws RemoteException;

	void setGapless(boolean enable) throws RemoteException;

	void previous() throws RemoteException;

	void setReverb(int level) throws RemoteException;

	void setLockScreen(boolean enable) throws RemoteException;

	void skipBack() throws RemoteException;

	void setVirtualizer(int level) throws RemoteException;

	void setNormalize(boolean enable) throws RemoteException;

	void halt() throws RemoteException;

	void setTimeout(int time) throws RemoteException;

	void setAutoPlay(boolean value) throws RemoteException;

	void fastForward() throws RemoteException;

	void setFadeDuration(int fadeDuration) throws RemoteException;

	void setWidgetEnabled(boolean enable) throws RemoteException;

	void restart() throws RemoteException;

	void setStartPosition(int pos) throws RemoteException;

	void setResumeOnHeadset(boolean value) throws RemoteException;

	void resume() throws RemoteException;

	void setCacheSize(int size) throws RemoteException;

	void setEqualizerEnabled(boolean enable) throws RemoteException;

	int getErrorCode() throws RemoteException;

	void setDucking(boolean value) throws RemoteException;

	long getTrackId() throws RemoteException;

	long getAlbumId() throws RemoteException;

	String getTrackTitle() throws RemoteException;

	String getArtistName() throws RemoteException;

	/**
	 * Durations and elapsed time are long, unlike the int position.
	 */
	long getDurationMs() throws RemoteException;

	String getAlbumName() throws RemoteException;

	long getArtistId() throws RemoteException;

	long[] getQueueIds() throws RemoteException;

	String getPath() throws RemoteException;

	String getAlbumArtPath() throws RemoteException;

	long getGenreId() throws RemoteException;

	long getPlaylistId() throws RemoteException;

	long getElapsedTime() throws RemoteException;

	/**
	 * Makes the list the queue and selects the track at position; -1 leaves the choice to the
	 * service (the first track, or a random one in shuffle mode). Added for MusicUtils.playAll.
	 */
	void open(long[] list, int position) throws RemoteException;

	/** Starts or resumes playback of the current queue. Added for MusicUtils.playAll. */
	void play() throws RemoteException;

	/** 0 off, 1 shuffle, 2 party shuffle, as getShuffleMode reports. Added for MusicUtils. */
	void setShuffleMode(int mode) throws RemoteException;

	/**
	 * Counts the media mounts the service has seen, so a changed value tells that cached album art
	 * may be stale. Added for MusicUtils.initAlbumArtCache.
	 */
	int getMediaMountedCount() throws RemoteException;
}
