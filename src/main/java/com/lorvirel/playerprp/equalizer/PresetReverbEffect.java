/*
 * Manages one auxiliary PresetReverb on the global output mix and connects MediaPlayer instances
 * to it. The native reverb exists only while a non-zero preset is in use: supportsStrength builds
 * it on demand, sets the preset and tells the service about creation or release, and release drops
 * it. attach, detach and attachWithStrength touch a player only while the reverb exists, using the
 * effect id captured at creation. getKey and the constructor carry the reverb state as a
 * PresetReverb.Settings string.
 */
package com.lorvirel.playerprp.equalizer;

import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.os.Build;
import android.util.Log;

import com.lorvirel.playerprp.MediaPlaybackService;
import com.lorvirel.playerprp.R;

public final class PresetReverbEffect implements AudioEffectSession {
	private String[] presets;
	private PresetReverb reverb;
	private MediaPlaybackService service;
	private int effectId;

	public PresetReverbEffect(MediaPlaybackService context, String settings) {
		this.service = context;
		// getName indexes this resource array by the current preset number.
		this.presets = context.getResources().getStringArray(R.array.reverb_presets_list);
		// A key ending in 0 stands for preset 0, so no reverb is built; if the stored properties
		// can't be applied, the new reverb is released again.
		if (settings != null && !settings.endsWith("0")) {
			this.createReverb();
			if (!this.applyProperties(settings)) {
				this.release();
			}

		}
	}

	private void createReverb() {
		if (this.reverb == null) {
			// The reverb is never created on these Samsung models
			final String model = Build.MODEL;
			if (model.startsWith("SM-G950") || model.startsWith("SM-G955")
					|| model.startsWith("SM-G930") || model.startsWith("SM-G935")
					|| model.startsWith("SM-A510") || model.startsWith("SM-A520")
					|| model.startsWith("SM-N920")
					|| model.startsWith("SM-C900")) {
				// Leaves reverb null, so supportsStrength returns false for any non-zero preset on
				// these models.
				return;
			}
			try {
				// Priority 1 on session 0: an auxiliary effect sits on the output mix and players
				// attach to it by id.
				this.reverb = new PresetReverb(1, 0);
			} catch (Exception e) {
				Log.e("PresetReverb", "Failed to create PresetReverb: ", e);
				return;
			}

			try {
				this.reverb.setEnabled(true);
			} catch (Exception e) {
				Log.e("PresetReverb", "setEnabled(..) failed: ", e);
				this.release();
				return;
			}

			try {
				// attach needs this id; if it can't be read, the reverb is released and this
				// object does nothing further.
				this.effectId = this.reverb.getId();
			} catch (Exception e) {
				Log.e("PresetReverb", "getId(..) failed: ", e);
				this.release();
			}

		}
	}

	/**
	 * Returns false when there is no reverb or the string is rejected, letting the constructor
	 * drop the half-built effect.
	 */
	private boolean applyProperties(String properties) {
		if (this.reverb != null) {
			try {
				PresetReverb.Settings reverbSettings = new PresetReverb.Settings(properties);
				this.reverb.setProperties(reverbSettings);
				return true;
			} catch (Exception e) {
				Log.e("PresetReverb", "setProperties(..) failed: ", e);
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public final boolean supportsStrength(short preset) {
		// Tracks whether this call built the reverb, which decides both the failure cleanup and
		// the created notification.
		boolean created = false;
		if (this.reverb == null) {
			// Preset 0 with nothing built needs no work and counts as success.
			if (preset == 0) {
				return true;
			}
			this.createReverb();
			created = true;
		}

		if (this.reverb != null) {
			if (preset == 0) {
				// Preset 0 with a live reverb: the service is told first, then the native effect
				// is freed.
				this.service.onReverbReleased();
				this.release();
				return true;
			}

			try {
				this.reverb.setPreset(preset);
			} catch (Exception e) {
				Log.e("PresetReverb", "setPreset(..) failed: ", e);
				// Only a reverb built by this call is dropped; one that was already working keeps
				// its old preset.
				if (created) {
					this.release();
				}
				return false;
			}

			if (created) {
				this.service.onReverbCreated();
			}

			return true;
		} else {
			// Reached when creation failed, for example on an excluded model.
			return false;
		}
	}

	@Override
	public final String[] getOptions() {
		return this.presets;
	}

	@Override
	public final String getName() {
		// With no reverb or a failed read the index is 0, so the first array entry is returned.
		short preset = this.getPresetIndex();
		return this.presets[preset];
	}

	private short getPresetIndex() {
		if (this.reverb != null) {
			try {
				return this.reverb.getPreset();
			} catch (Exception e) {
				Log.e("PresetReverb", "getPreset(..) failed: ", e);
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public final String getKey() {
		if (this.reverb != null) {
			try {
				return this.reverb.getProperties().toString();
			} catch (Exception e) {
				Log.e("PresetReverb", "getProperties() failed: ", e);
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public final void attachWithStrength(MediaPlayer player, short strength) {
		if (this.reverb != null) {
			// Maps the 0..1000 level to a linear send gain over a 72 dB range
			double decibel = (strength - 1000);
			// For example, strength 500 gives (500-1000)*72/20/1000 = -1.8, so 10^-1.8 is about
			// 0.016 (-36 dB); 1000 gives 1.0 and 0 gives about 0.00025 (-72 dB).
			decibel = decibel * 72.0 / 20.0 / 1000.0;
			float ratio = (float) Math.pow(10.0, decibel);
			if (ratio < 0.0F) {
				ratio = 0.0F;
			} else if (ratio > 1.0F) {
				ratio = 1.0F;
			}

			try {
				player.setAuxEffectSendLevel(ratio);
			} catch (Exception e) {
				Log.e("PresetReverb", "Failed to call setAuxEffectSendLevel: ", e);
			}

		}
	}

	@Override
	public final void attach(MediaPlayer player) {
		if (this.reverb != null) {
			try {
				player.attachAuxEffect(this.effectId);
			} catch (Exception e) {
				Log.e("PresetReverb", "Failed to call attachAuxEffect: ", e);
			}

		}
	}

	@Override
	public final void detach(MediaPlayer player) {
		if (this.reverb != null) {
			try {
				// Id 0 detaches any auxiliary effect from the player.
				player.attachAuxEffect(0);
			} catch (Exception e) {
				Log.e("PresetReverb", "Failed to call attachAuxEffect: ", e);
			}

		}
	}

	@Override
	public final void release() {
		if (this.reverb != null) {
			try {
				this.reverb.release();
			} catch (Exception e) {
				Log.e("PresetReverb", "release() failed: ", e);
			}

			// effectId is left as is, but attach and detach check reverb first, so it is not used
			// after release.
			this.reverb = null;
		}
	}
}
