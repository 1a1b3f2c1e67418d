/*
 * Contract for the equalizer backend: preamp and per-band levels, band frequencies, an enabled
 * switch, and named presets that can be chosen, saved, renamed, deleted and reset.
 * EqualizerActivity reads getBandLevels as a pair, lowest level first and highest second.
 */
package com.lorvirel.playerprp.equalizer;

public interface EqualizerEngine {
    public boolean hasPreamp();

    public short getPreampLevel();

    public short getBandCount();

    public short[] getBandLevels();

    public short getBandLevel(short band);

    public int getBandFrequency(short band);

    public void setEnabled(boolean enabled);

    public boolean isEnabled();

    public String getCurrentPresetName();

    public String getLastPresetName();

    public String getDefaultPresetName();

    public String[] getPresetNames();

    public void setCurrentPreset(String name);

    public String[] getAvailablePresets();

    public void setPreampLevel(short level);

    public void setBandLevel(short band, short level);

    public boolean isValidPresetName(String name);

    public void savePreset(String name);

    public boolean hasPreset(String name);

    public void reset();

    public void deletePreset(String name);

    public void renamePreset(String oldName, String newName);
}
