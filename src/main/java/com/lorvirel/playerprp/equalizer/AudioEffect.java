package com.lorvirel.playerprp.equalizer;

/**
 * Common contract for the bass boost, virtualizer and volume effects. release frees native
 * resources.
 */
public interface AudioEffect {
	void setStrength(short strength);

	void setEnabled(boolean enabled);

	short getStrength();

	boolean isEnabled();

	void release();

	String getName();

	String getSettings();

	void loadSettings(String settings);
}
