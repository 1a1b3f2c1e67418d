/*
 * Caches strength and enabled state in fields and mirrors them onto a framework BassBoost only
 * while that object exists, so values set earlier are applied when it appears.
 */
package com.lorvirel.playerprp.equalizer;

import android.media.audiofx.BassBoost;
import android.util.Log;

/**
 * Wraps a BassBoost on the given session. It is created lazily on first enable and kept until
 * release.
 */
public final class BassBoostEffect2 extends BaseEffect {
	private BassBoost bassBoost;
	private final int audioSession;
	private short strength;
	private boolean enabled;

	/**
	 * When the base class can't restore the settings string, it falls back to strength 0 and
	 * disabled, which builds no native effect.
	 */
	public BassBoostEffect2(int nativeAudioSession, String settings) {
		this.audioSession = nativeAudioSession;
		if (!super.restoreFromString(settings)) {
			this.setStrength((short) 0);
			this.setEnabled(false);
		}

	}

	private void createBassBoost() {
		if (this.bassBoost == null) {
			try {
				this.bassBoost = new BassBoost(0, this.audioSession);
			} catch (Exception e) {
				Log.e("BassBoost", "Failed to create bass boost: ", e);
			}

			// Pushes the cached strength onto the new effect; this also runs after a failed
			// creation, where the null check in setStrength only keeps the value.
			this.setStrength(this.strength);
		}
	}

	@Override
	public final void setStrength(short strength) {
		// Stored first so a strength set while no native effect exists is still applied on
		// creation.
		this.strength = strength;
		if (this.bassBoost != null) {
			try {
				this.bassBoost.setStrength(this.strength);
			} catch (Exception e) {
				Log.e("BassBoost", "setStrength(..) failed: ", e);
			}
		}

	}

	@Override
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling never creates the effect; it only turns off one that already exists.
		if (this.enabled) {
			this.createBassBoost();
		}

		if (this.bassBoost != null) {
			try {
				this.bassBoost.setEnabled(this.enabled);
			} catch (Exception e) {
				Log.e("BassBoost", "setEnabled(..) failed: ", e);
			}
		}

	}

	@Override
	public final short getStrength() {
		// Returns the cached value, not one read back from the native effect.
		return this.strength;
	}

	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public final void release() {
		if (this.bassBoost != null) {
			try {
				this.bassBoost.release();
			} catch (Exception e) {
				Log.e("BassBoost", "release() failed: ", e);
			}

			// The fields keep their values, so a later setEnabled(true) builds a new effect with
			// the same strength.
			this.bassBoost = null;
		}
	}

	@Override
	public final void loadSettings(String settings) {
	}

	@Override
	public final String getName() {
		return "BassBoost";
	}
}
