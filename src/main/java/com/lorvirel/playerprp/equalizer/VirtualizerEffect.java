/*
 * Holds a framework Virtualizer on one audio session behind cached strength and enabled fields,
 * building the native object only when enabled and applying the cached strength to it at that
 * point.
 */
package com.lorvirel.playerprp.equalizer;

import android.media.audiofx.Virtualizer;
import android.util.Log;

public final class VirtualizerEffect extends BaseEffect {
	private Virtualizer virtualizer;
	private final int audioSession;
	private short strength;
	private boolean enabled;

	public VirtualizerEffect(int nativeAudioSession, String settings) {
		this.audioSession = nativeAudioSession;
		// With unrestorable settings it falls back to strength 0 and disabled, so no native
		// virtualizer is built.
		if (!super.restoreFromString(settings)) {
			this.setStrength((short) 0);
			this.setEnabled(false);
		}

	}

	private void createVirtualizer() {

		if (this.virtualizer == null) {
			try {
				this.virtualizer = new Virtualizer(0, this.audioSession);
			} catch (Exception e) {
				Log.e("Virtualizer", "Failed to create virtualizer: ", e);
				// A failed creation returns before reapplying strength; the cached value stays for
				// the next attempt.
				return;
			}
			this.setStrength(this.strength);
		}
	}

	@Override
	public final void setStrength(short strength) {
		// Stored first so it is applied when the virtualizer is later created.
		this.strength = strength;
		if (this.virtualizer != null) {
			try {
				this.virtualizer.setStrength(this.strength);
			} catch (Exception e) {
				Log.e("Virtualizer", "setStrength(..) failed: ", e);
			}
		}
	}

	/**
	 * Disabling keeps an existing virtualizer and only turns it off; release frees it.
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (this.enabled) {
			// Only enabling builds the native object; a later failure here leaves the field null
			// and the enabled flag still true.
			this.createVirtualizer();
		}
		if (this.virtualizer != null) {
			try {
				this.virtualizer.setEnabled(enabled);
			} catch (Exception e) {
				Log.e("Virtualizer", "setEnabled(..) failed: ", e);
			}
		}
	}

	@Override
	public final short getStrength() {
		// Cached value, not read back from the native effect.
		return this.strength;
	}

	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public final void release() {
		if (this.virtualizer != null) {
			try {
				this.virtualizer.release();
			} catch (Exception e) {
				Log.e("Virtualizer", "release() failed: ", e);
			}

			// Fields keep their values, so enabling again rebuilds with the same strength.
			this.virtualizer = null;
		}
	}

	@Override
	public final void loadSettings(String settings) {
	}

	@Override
	public final String getName() {
		return "Virtualizer";
	}
}
