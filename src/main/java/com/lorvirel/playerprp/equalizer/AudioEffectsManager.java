/*
 * Holds one process-wide set of audio effects in static fields and rebuilds it for each playback
 * session. init first tears down the previous set through releaseAll. It then takes one of three
 * paths: hand the session to the system effect panel by broadcast and build nothing, build
 * framework effects on the service's audio session, or build DSP effects on the service's
 * sound-pack engine. Callers reach the effects through the getters, and saveSettings writes their
 * state back to PlayerProSettings. Every public method is synchronized on the class, so init,
 * release and the getters never interleave.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.soundpack.AudioEngine;

public final class AudioEffectsManager {
	/**
	 * Non-null only after an init on the sound-pack path found an engine; the two effect-name
	 * queries use it as their gate.
	 */
	private static AudioEngine soundPack;
	private static EqualizerEngine equalizer;
	private static AudioEffectSession reverb;
	private static AudioEffect virtualizer;
	private static AudioEffect bassBoost;
	private static int audioSession;
	/**
	 * Chooses which preference key the equalizer preset is written to and cleared from.
	 */
	private static boolean usesSoundPack;
	/**
	 * Set from the system-effects preference during init; while true, releaseAll sends the
	 * matching close broadcast.
	 */
	private static boolean sessionOpen;

	public static synchronized void loadBassBoostSettings(String settings,
			PlayerProSettings prefs) {
		// The current bass boost state is persisted and flushed before the new string is applied,
		// so prefs hold the previous values; with no bass boost only the flush happens.
		saveBassBoost(prefs);
		prefs.flush();
		if (bassBoost != null) {
			bassBoost.loadSettings(settings);
		}

	}

	public static synchronized void loadVirtualizerSettings(String settings,
			PlayerProSettings prefs) {
		saveVirtualizer(prefs);
		prefs.flush();
		if (virtualizer != null) {
			virtualizer.loadSettings(settings);
		}

	}

	public static synchronized boolean isSoundPack() {
		return usesSoundPack;
	}

	private static void saveVirtualizer(PlayerProSettings prefs) {
		if (virtualizer != null) {
			prefs.setAeVirtualizer(virtualizer.getSettings());
		}
	}

	private static void saveBassBoost(PlayerProSettings prefs) {
		if (bassBoost != null) {
			prefs.setAeBassBoost(bassBoost.getSettings());
		}
	}

	public static synchronized void init(Context context,
			PlayerProSettings settings, MediaPlaybackService service,
			boolean hasSoundPack) {
		// Releasing first means a failed step below leaves that effect null rather than a stale
		// one from the previous session.
		releaseAll(context);
		usesSoundPack = hasSoundPack;
		audioSession = service.getAudioSessionId();
		sessionOpen = settings.isUseSystemSoundEffects();
		PresetReverbEffect reverbEffect;
		BassBoostEffect2 bassBoostEffect;
		if (!usesSoundPack) {
			if (sessionOpen) {
				// Hand the session over to the system's audio effect control panel
				Intent intent = new Intent(
						"android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
				intent.putExtra("android.media.extra.AUDIO_SESSION",
						audioSession);
				intent.putExtra("android.media.extra.PACKAGE_NAME",
						context.getPackageName());
				context.sendBroadcast(intent);
				// Returning here leaves every effect null, so the getters give null while the
				// system panel has the session.
				return;
			}

			// Each effect is built in its own try, so one failing native effect doesn't stop the
			// others.
			try {
				equalizer = new PresetEqualizer(audioSession,
						settings.getAeEqualizer());
			} catch (Exception e) {
				Log.e("AudioEffects", "Failed to initialize native eq: ", e);
			}

			reverbEffect = null;

			try {
				reverbEffect = new PresetReverbEffect(service,
						settings.getAeReverb());
				reverb = reverbEffect;
			} catch (Exception e) {
				Log.e("AudioEffects", "Failed to initialize native reverb: ",
						e);
				if (reverbEffect != null) {
					reverbEffect.release();
				}
			}

			bassBoostEffect = null;

			try {
				bassBoostEffect = new BassBoostEffect2(audioSession,
						settings.getAeBassBoost());
				// Strengths below 10 count as off: a stored 5 stays disabled, while 10 or more
				// enables it, which is also when BassBoostEffect2 first creates its native object.
				if (bassBoostEffect.getStrength() < 10) {
					bassBoostEffect.setEnabled(false);
				} else {
					bassBoostEffect.setEnabled(true);
				}

				bassBoost = bassBoostEffect;
			} catch (Exception e) {
				Log.e("AudioEffects", "Failed to init bass boost: ", e);
				if (bassBoostEffect != null) {
					bassBoostEffect.release();
				}
			}

			VirtualizerEffect virtualizerEffect = null;

			try {
				virtualizerEffect = new VirtualizerEffect(audioSession,
						settings.getAeVirtualizer());
				// Same below-10 threshold as the bass boost above.
				if (virtualizerEffect.getStrength() < 10) {
					virtualizerEffect.setEnabled(false);
				} else {
					virtualizerEffect.setEnabled(true);
				}

				virtualizer = virtualizerEffect;
			} catch (Exception e) {
				Log.e("AudioEffects", "Failed to init virtualizer: ", e);
				if (virtualizerEffect != null) {
					virtualizerEffect.release();
				}
			}

		} else {
			AudioEngine soundEngine = service.getAudioEngine();
			if (soundEngine != null) {
				try {
					DspEqualizer dspEqualizer = new DspEqualizer(soundEngine,
							settings.getAeSpEqualizer());
					// When a pending migration is reported, the presets are upgraded and the
					// resulting preset name is saved and flushed before the equalizer is
					// published.
					if (settings.consumeDspEqMigration()) {
						dspEqualizer.upgradePresets();
						settings.setAeSpEqualizer(dspEqualizer.getLastPresetName());
						settings.flush();
					}

					equalizer = dspEqualizer;
				} catch (Exception e) {
					Log.e("AudioEffects", "Failed to initialize DSP eq: ", e);
				}

				try {
					bassBoost = new BassBoostEffect(soundEngine,
							settings.getEffectBb(), settings.getAeBassBoost());
				} catch (Exception e) {
					Log.e("AudioEffects", "Failed to initialize DSP BB: ", e);
				}

				try {
					virtualizer = new DspVirtualizer(soundEngine,
							settings.getEffectVirtualizer(), settings.getAeVirtualizer());
				} catch (Exception e) {
					Log.e("AudioEffects", "Failed to initialize DSP SW: ", e);
				}

				// Assigned even when some DSP effects failed, so the name queries work whenever an
				// engine was present.
				soundPack = soundEngine;
			} else {
				Log.e("AudioEffects",
						"Called init of sound effects with NULL sound pack service (sound pack service failed?)!");
			}

		}
	}

	public static synchronized EqualizerEngine getEqualizer() {
		return equalizer;
	}

	public static synchronized boolean isSessionOpen() {
		return sessionOpen;
	}

	public static synchronized AudioEffectSession getReverb() {
		return reverb;
	}

	public static synchronized void saveSettings(PlayerProSettings prefs) {
		// The same preset name goes to a different key depending on which path built the
		// equalizer.
		if (equalizer != null) {
			if (!usesSoundPack) {
				prefs.setAeEqualizer(equalizer.getLastPresetName());
			} else {
				prefs.setAeSpEqualizer(equalizer.getLastPresetName());
			}
		}

		if (reverb != null) {
			prefs.setAeReverb(reverb.getKey());
		}

		saveBassBoost(prefs);
		saveVirtualizer(prefs);
		prefs.flush();
	}

	public static synchronized void releaseAll(Context context) {
		if (equalizer != null) {
			// The equalizer is reset rather than released; the other effects free their native
			// objects.
			equalizer.reset();
			equalizer = null;
		}

		if (reverb != null) {
			reverb.release();
			reverb = null;
		}

		if (virtualizer != null) {
			virtualizer.release();
			virtualizer = null;
		}

		if (bassBoost != null) {
			bassBoost.release();
			bassBoost = null;
		}

		// Mirrors the open broadcast sent by init, using the same session id and package name.
		if (sessionOpen) {
			Intent intent = new Intent(
					"android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
			intent.putExtra("android.media.extra.AUDIO_SESSION", audioSession);
			intent.putExtra("android.media.extra.PACKAGE_NAME",
					context.getPackageName());
			context.sendBroadcast(intent);
			sessionOpen = false;
		}

		// Clearing this makes getBassBoostEffects and getVirtualizerEffects return null until the
		// next init on the sound-pack path.
		soundPack = null;
	}

	public static synchronized String[] getBassBoostEffects() {
		if (soundPack != null) {
			try {
				// The names come from a static engine query; soundPack only decides whether to
				// ask, and null means no engine or a failed query.
				return AudioEngine.getBassBoostNames();
			} catch (Exception e) {
				Log.e("AudioEffects", "Failed to query BB effects: ", e);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Clears the stored preset key for the active path and flushes it before passing null to the
	 * equalizer; with no equalizer nothing is touched.
	 */
	public static synchronized void clearEqualizer(PlayerProSettings prefs) {
		if (equalizer != null) {
			if (!usesSoundPack) {
				prefs.setAeEqualizer((String) null);
			} else {
				prefs.setAeSpEqualizer((String) null);
			}

			prefs.flush();
			equalizer.hasPreset((String) null);
		}

	}

	public static synchronized AudioEffect getVirtualizer() {
		return virtualizer;
	}

	public static synchronized String[] getVirtualizerEffects() {
		if (soundPack != null) {
			try {
				return AudioEngine.getVirtualizerNames();
			} catch (Exception e) {
				Log.e("AudioEffects", "Failed to query SW effects: ", e);
				return null;
			}
		} else {
			return null;
		}
	}

	public static synchronized AudioEffect getBassBoost() {
		return bassBoost;
	}
}
