/*
 * Presents the music stream volume as an effect on a 0..1000 strength scale, converting both ways
 * through AudioManager; enable and release do nothing and it always reports enabled.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeEffect extends BaseEffect {
	private AudioManager audioManager;
	private int maxVolume;

	public VolumeEffect(Context context) {
		this.audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		this.maxVolume = this.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public final void setStrength(short strength) {
		// Integer scaling truncates: with 15 steps, strength 500 gives 500*15/1000 = 7.
		int volume = strength * this.maxVolume / 1000;
		// Flags 0 means no volume UI is shown for the change.
		this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	@Override
	public final void setEnabled(boolean enabled) {
	}

	@Override
	public final short getStrength() {
		int currentVolume = this.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The reverse mapping doesn't round-trip exactly: step 7 of 15 reads back as 7000/15 =
		// 466, not 500.
		return (short) (currentVolume * 1000 / this.maxVolume);
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final void release() {
	}

	@Override
	public final void loadSettings(String settings) {
	}

	@Override
	public final String getName() {
		return "Volume";
	}
}
