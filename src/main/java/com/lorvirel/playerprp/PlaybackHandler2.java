/*
 * Runs the playback service's deferred and timed work on the handler's thread, choosing the action
 * by message code: end-of-track handling, wake-lock release, effects reload, audio-focus changes,
 * volume fades, the sleep timer, toasts, widget commands and held-button seeking. Each case reads
 * and writes shared service fields (playing, pausedByTransientLossOfFocus, sleep-timer flags,
 * seekCount) directly. Fades, sleep steps and seeking repeat by posting delayed messages through
 * service.playerHandler, and code that starts a fade first removes the opposite one. The two
 * volume fields hold the master volume these cases write to the player.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lorvirel.playerprp.equalizer.AudioEffectsManager;
import com.lorvirel.playerprp.soundpack.DspPackLoader;

final class PlaybackHandler2 extends Handler
{
	final MediaPlaybackService service;
	/**
	 * Master volume last set here, from 0 to 1; fades and the sleep timer step it and push it to
	 * the player.
	 */
	float volume = 1.0f;
	/**
	 * Ceiling for fade-up; each sleep step lowers it, so a fade-up after a focus change stops at
	 * the current sleep level.
	 */
	float targetVolume = 1.0f;

	PlaybackHandler2(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(final Message message)
	{
		switch (message.what)
		{
		// Chooses what follows the current track, in this order: a pending sleep-timer pause, then
		// repeat mode 1 replays, then the queue advances, and at the queue end playback is
		// finished.
		case 1:
			if (service.pauseAfterTrack) {
				// The sleep timer waited for the end of the track
				removeMessages(5);
				service.pause();
				service.sleepTimerActive = false;
				service.pauseAfterTrack = false;
				volume = 1.0f;
				targetVolume = 1.0f;
				service.settings.setSleepTimerActive(false);
				service.settings.flush();
				service.player.setMasterVolume(volume);
			} else if (service.repeatMode == 1) {
				service.replayCurrentTrack();
			} else if (!service.atQueueEnd)
			{
				final boolean wasPlaying = MediaPlaybackService.playing;
				// When message.obj is set it must be a Boolean; it is passed to next() unchanged.
				final boolean currentTrackOnly = message.obj != null
						? (Boolean) message.obj : false;
				
				service.next(currentTrackOnly);
				if (service.settings.isSkipUnsupportedAudio()) {
					// check the player
					int retry = 0;
					// At most three extra next() calls are made: retry goes 0, 1, 2, 3 on the
					// first three failed checks, and the fourth check breaks with retry at 4.
					while (!service.player.isInitialized()) {
						if (retry++ >= 3)
							break;
						service.next(currentTrackOnly);
					}
					// Playback is resumed only if a retry happened and music was playing before
					// this message.
					if (retry > 0 && wasPlaying) {
						// we had to retry
						service.resumePlayback(true);
					}
				}
			} 
			else 
			{
				// Read before finishPlayback() and resetPlaybackState() run; the completion
				// broadcast carries its negation.
				final boolean queueFinished = service.isQueueFinished();
				// Only a playing service is finished, so a repeated message at the queue end does
				// nothing.
				if (MediaPlaybackService.playing)
				{
					service.finishPlayback();
					service.resetPlaybackState();
	
					MediaPlaybackService.playing = false;
					service.notifyChange("com.lorvirel.playerprp.playbackcomplete", !queueFinished);
				}
			}
			break;
	
		case 2:
			service.wakeLock.release();
			break;
	
		case 3:
			// Reapplies replay gain and rebuilds the audio effects, loading the DSP pack only when
			// it is ready, then reloads: next(true) while playing, otherwise prepareNextTrack()
			// unless the queue has ended.
			service.player.applyReplayGain();
			
			final boolean load = DspPackLoader.isPackReady(service, service.settings);
			
			AudioEffectsManager.init(service.getApplicationContext(),
					service.settings, service, load);
			if (MediaPlaybackService.playing)
			{
				service.next(true);
			}
			else if (!service.atQueueEnd)
				service.prepareNextTrack();
			break;
	
		case 4:
			// When playing, any fade-down is cancelled and the volume fades back up; when stopped,
			// playback starts from volume 0.
			if (MediaPlaybackService.playing) {
				// Start to bring original volume back
				service.playerHandler.removeMessages(7);
				service.playerHandler.sendEmptyMessage(6);
			} else {
				volume = 0.0f;
				service.player.setMasterVolume(volume);
				service.play();
			}
			break;
	
		case 6: // fade up
			// Raises by 0.01 every 10 ms until targetVolume; from the 0.2 floor up to 1.0 that is
			// about 80 steps, roughly 0.8 s.
			volume += 0.01f;
			if (volume < targetVolume) {
				service.playerHandler.sendEmptyMessageDelayed(6, 10);
			} else {
				volume = targetVolume;
			}
			service.player.setMasterVolume(volume);
			break;
	
		case 7: // fade down
			// Lowers by 0.05 every 10 ms down to a 0.2 floor; from 1.0 that is 16 steps, about 160
			// ms.
			volume -= 0.05f;
			if (volume > 0.2f) {
				service.playerHandler.sendEmptyMessageDelayed(7, 10);
			} else {
				volume = 0.2f;
			}
			service.player.setMasterVolume(volume);
			break;
		
		case 10: // audio focus change
			// arg1 carries the AudioManager focus-change code.
			switch (message.arg1) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_GAIN: "
						+ "isPlaying=" + MediaPlaybackService.playing
						+ ", mPausedByTransientLossOfFocus="
						+ service.pausedByTransientLossOfFocus);
				// Restarts only playback that a transient loss paused, clearing the flag first; in
				// every other case a duck is undone by fading up.
				if (!MediaPlaybackService.playing && service.pausedByTransientLossOfFocus) {
					service.pausedByTransientLossOfFocus = false;
					volume = 0.0f;
					service.player.setMasterVolume(volume);
					service.play();
				} else {
					// Bring the volume back up
					service.playerHandler.removeMessages(7);
					service.playerHandler.sendEmptyMessage(6);
				}
				break;
	
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.i("MediaPlaybackService",
						"AudioFocus: received AUDIOFOCUS_LOSS");
				// A permanent loss pauses unless disabled in settings or ignored while casting;
				// clearing the flag stops a later gain from restarting playback.
				if (!service.settings.isAudioFocusLoss())
					break;
				if (service.sessionExtras.containsKey("com.lorvirel.playerprp.CAST_NAME") && service.settings.isAudioFocusIgnoreWhenCasting())
					break;
				service.pausedByTransientLossOfFocus = false;
				service.pause();
				break;
	
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.i("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
				if (service.sessionExtras.containsKey("com.lorvirel.playerprp.CAST_NAME") && service.settings.isAudioFocusIgnoreWhenCasting())
					break;
	
				// Pause if configured to, and always during a phone call
				final boolean phonePauses = service.settings
						.isAudioFocusLossTransient()
						|| ((TelephonyManager) service
								.getSystemService(Context.TELEPHONY_SERVICE))
										.getCallState() != TelephonyManager.CALL_STATE_IDLE;

				// The flag is set only if music was playing, so a later gain restarts just what
				// this loss stopped.
				if (phonePauses) {
					// Resume once the focus comes back
					if (MediaPlaybackService.playing)
					{
						service.pausedByTransientLossOfFocus = true;
					}
					service.pause();
				}
				break;
	
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.i("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				if (!service.settings.isAudioFocusLossTransientCanDuck())
					break;
				if (service.sessionExtras.containsKey("com.lorvirel.playerprp.CAST_NAME") && service.settings.isAudioFocusIgnoreWhenCasting())
					break;
				// Ducking fades down to 0.2 instead of pausing, after cancelling any fade-up in
				// progress.
				service.playerHandler.removeMessages(6);
				service.playerHandler.sendEmptyMessage(7);
				break;
			default:
				Log.e("MediaPlaybackService", "Unknown audio focus change code");
			}
			break;
			
		case 5: // sleep timer fade out step
			// While a focus fade is pending, the step is retried after 10 ms so the two do not
			// both change the volume.
			if (!hasMessages(6) && !hasMessages(7)) {
				// targetVolume follows each step, so a later fade-up cannot rise above the sleep
				// level.
				volume -= service.fadeStep;
				targetVolume = volume;
				if (volume > 0.0f) {
					if (service.finishTrackBeforeSleep && MediaPlaybackService.playing) {
						long timeleft = service.sleepEndTime - System.currentTimeMillis();

						// Time left in the current track
						long fadeoutEndTime = service.trackDuration <= 0 ? service.player.getDuration()
								: service.trackDuration;
						// Remaining track time: trackDuration, or the player's duration when that
						// is 0 or less, minus the current position.
						fadeoutEndTime -= service.player.getPosition();

						// let the current track finish before the fade ends
						if (timeleft < fadeoutEndTime
								&& volume > 0.01f) {
							// A timer already past its end time makes case 1 pause when the track
							// finishes.
							if (timeleft < 0) {
								service.pauseAfterTrack = true; // Need to pause at zero
													// volume.
							}

							// Divide number of steps between now and end
							// target time
							service.fadeInterval = fadeoutEndTime
									/ (int) (volume * 100.0f);
						}
						service.playerHandler.sendEmptyMessageDelayed(5, service.fadeInterval);
					} else {
						service.playerHandler.sendEmptyMessageDelayed(5, service.fadeInterval);
					}
					service.player.setMasterVolume(volume);
				} else {
					// At zero volume, either wait for the track end through pauseAfterTrack, or
					// pause now, restore full volume and store the timer as inactive.
					if (service.finishTrackBeforeSleep && MediaPlaybackService.playing) {
						service.pauseAfterTrack = true;
					} else {
						service.pause();
						service.sleepTimerActive = false;
						service.pauseAfterTrack = false;
						volume = 1.0f;
						targetVolume = 1.0f;
						service.settings.setSleepTimerActive(false);
						service.settings.flush();
						service.player.setMasterVolume(volume);
					}
				}
			} else {
				service.playerHandler.sendEmptyMessageDelayed(5, 10);
			}
			break;
	
		case 9: // start sleep timer
			service.sleepTimerActive = true;
		
			// The setting is multiplied out from minutes: 30 gives 1,800,000 ms, so with fade-out
			// each of the 100 steps of 0.01 comes every 18,000 ms.
			long shutoffMillis = service.settings.getSleepTimer() * 60 * 1000;
			service.sleepEndTime = System.currentTimeMillis() + shutoffMillis;
			if (service.settings.isSleepFadeout()) {
				// We're going to distribute the sleep timer over 100 volume
				// steps
				service.fadeInterval = shutoffMillis / 100;
				service.fadeStep = 0.01f;
			} else {
				// A single step when the timer elapses, the volume drops instantly
				service.fadeInterval = shutoffMillis;
				service.fadeStep = 1.0f;
			}
			service.finishTrackBeforeSleep = service.settings.isSleepAfterEnd();
	
			volume = 1.0f;
			targetVolume = 1.0f;
			service.player.setMasterVolume(volume);
	
			// Start playback if it is not running
			if (!MediaPlaybackService.playing) {
				service.play();
			}
	
			// The first step runs one interval after the start; without fade-out it is the single
			// step that takes the volume to 0.
			service.playerHandler.sendEmptyMessageDelayed(5, service.fadeInterval);
			break;
	
		case 8: // stop sleep timer
			// Cancels the pending fade step and restores full volume; the stored sleep-timer
			// setting is not changed here.
			removeMessages(5);
			service.sleepTimerActive = false;
			service.pauseAfterTrack = false;
			volume = 1.0f;
			targetVolume = 1.0f;
			service.player.setMasterVolume(volume);
			break;
			
		case 11:
			Toast.makeText(service, R.string.playback_failed,
					Toast.LENGTH_SHORT).show();
			break;
	
		case 12:
			// The media can't be played and we want to go to the next track.
			Toast.makeText(service, R.string.playback_failed,
					Toast.LENGTH_SHORT).show();
			service.skipFailedTrack();
			break;
	
		case 13:
			Toast.makeText(service, R.string.cast_failed,
					Toast.LENGTH_SHORT).show();
			break;
	
		case 14:
			// A null rating shows the rating-impossible text; otherwise the plural resource picks
			// the wording for that star count.
			final Integer newRating = (Integer)message.obj;
			if (newRating != null) {
				Toast.makeText(
						service,
						service.getResources().getQuantityString(R.plurals.Nstars,
								newRating,
								newRating),
						Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						service,
						service.getResources().getString(R.string.rating_impossible),
						Toast.LENGTH_SHORT)
						.show();
			}
			break;
	
		case 15:
			// message.obj must be a non-null Integer here, since it is unboxed.
			final int playlistId = (Integer)message.obj;
			final String playlistName = service.lookupPlaylist(playlistId);
			Toast.makeText(service, playlistName, Toast.LENGTH_SHORT).show();
			break;
			
		case 16:
			// message.obj must be a non-null Integer here as well.
			final int numPlays = (Integer)message.obj;
			final String playCountText = service.getListOfTrackNames(numPlays);
			Toast.makeText(service, playCountText, Toast.LENGTH_SHORT).show();
			break;
	
		case 17:
			// Commands are ignored once the service is destroyed; an unrecognised string still
			// refreshes the widgets.
			if (!service.destroyed) {
				final String toSet = (String)message.obj;
				if ("next".equals(toSet)) {
					service.handleCommand("com.lorvirel.playerprp.musicservicecommand.next");
				} else if ("partyshuffle".equals(toSet)) {
					service.handleCommand("com.lorvirel.playerprp.musicservicecommand.partyshuffle");
				} else if ("openml".equals(toSet)) {
					final Intent intent = new Intent();
					intent.setClassName(service, "com.lorvirel.playerprp.MusicBrowserActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					service.startActivity(intent);
				}

				service.updateWidgets();
			}
			break;
	
		case 18:
			if (service.destroyed) {
				break;
			}
			// Cases 18 to 21 each run one service command and then refresh the notification,
			// remote control, media session and widgets.
			service.handleCommand("com.lorvirel.playerprp.musicservicecommand.next");
			service.updateNotification();
			service.updateRemoteControl();
			service.updateMediaSession();
			service.updateWidgets();
			break;
	
		case 19:
			if (service.destroyed) {
				break;
			}

			service.handleCommand("com.lorvirel.playerprp.musicservicecommand.togglepause");
			service.updateNotification();
			service.updateRemoteControl();
			service.updateMediaSession();
			service.updateWidgets();
			break;
	
		case 20:
			if (service.destroyed) {
				break;
			}
			service.handleCommand("com.lorvirel.playerprp.musicservicecommand.play");
			service.updateNotification();
			service.updateRemoteControl();
			service.updateMediaSession();
			service.updateWidgets();
			break;
	
		case 21:
			if (service.destroyed) {
				break;
			}
			service.handleCommand("com.lorvirel.playerprp.musicservicecommand.pause");
			service.updateNotification();
			service.updateRemoteControl();
			service.updateMediaSession();
			service.updateWidgets();
			break;
	
		case 22: // seek forward
			long now = System.currentTimeMillis();
			// Repeats while the last headset click is under 1000 ms old, jumping 5 s, or 20 s once
			// seekCount reaches 10, and reposting itself every 500 ms; from 30,000 ms the first
			// jump lands at 35,000.
			if ((now - service.lastHeadsetClickTime) < 1000) { // too soon since the last
												// press
				final long jumpPosition;
				// jump the track
				if (service.seekCount < 10) {
					// first jumps are short
					jumpPosition = service.position() + 5000;
				} else {
					// later jumps are longer
					jumpPosition = service.position() + 20000;
				}
				service.seekCount++;
	
				final long seekDuration = service.trackDuration <= 0 ? service.player.getDuration()
						: service.trackDuration;
				// Reaching the track length moves to the next track instead of seeking; the
				// position broadcast still carries the computed jump.
				if (jumpPosition >= seekDuration) {
					// Seeking past the end will jump to the next track
					service.next(true);
				} else {
					service.seek(jumpPosition);
				}
	
				// the longer the button is held, the faster it skips
				service.playerHandler.removeMessages(22);
				service.playerHandler.sendEmptyMessageDelayed(22, 500);
	
				Intent i = new Intent("com.lorvirel.playerprp.poschanged");
				i.putExtra("pos", jumpPosition);
				service.sendBroadcast(i);
			} else {
				// seeking is over
				service.stopHeadsetSeek();
				service.resetSeekCount();
				service.updatePlaybackState(MediaPlaybackService.playing, service.position());
			}
			break;
	
		case 23: // seek back
			now = System.currentTimeMillis();
			// Mirrors seek forward with a falling seekCount: 5 s back until it reaches -10, then
			// 20 s; a result of 0 or less goes to the previous track.
			if ((now - service.lastHeadsetClickTime) < 1000) { // too soon since the last
												// press
				final long jumpPosition;
				// jump the track
				if (service.seekCount > -10) {
					// first jumps are short
					jumpPosition = service.position() - 5000;
				} else {
					// later jumps are longer
					jumpPosition = service.position() - 20000;
				}
				service.seekCount--;
	
				if (jumpPosition <= 0) {
					// Seeking before the beginning will jump to the previous
					// track
					service.prev();
				} else {
					service.seek(jumpPosition);
				}
	
				// the longer the button is held, the faster it skips
				service.playerHandler.removeMessages(23);
				service.playerHandler.sendEmptyMessageDelayed(23, 500);
	
				Intent i = new Intent("com.lorvirel.playerprp.poschanged");
				i.putExtra("pos", jumpPosition);
				service.sendBroadcast(i);
			} else {
				// seeking is over
				service.stopHeadsetSeek();
				service.resetSeekCount();
				service.updatePlaybackState(MediaPlaybackService.playing, service.position());
			}
			break;
	
		default:
			break;
		}
	}
}
