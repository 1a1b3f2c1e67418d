/*
 * Wraps a platform Equalizer bound to one audio session and keeps an ordered list of named
 * presets: entry 0 is the manual one, then the device's own presets, then built-in curves when the
 * device has five bands, then presets the user saves. Device presets are applied through usePreset
 * and custom curves band by band, while currentIndex tracks the active entry. getLastPresetName
 * writes the enable flag, current index and each preset's text form joined by ';', and hasPreset
 * parses that back, falling back to loadPresets on a mismatch or a parse error. On one flagged
 * model, disabling flattens the bands and blocks writes instead of turning the effect off.
 */
package com.lorvirel.playerprp.equalizer;

import android.media.audiofx.Equalizer;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Equalizer engine over the platform Equalizer effect. loadPresets puts the "Manual" entry at
 * index 0, and setBandLevel and getPresetNames rely on that slot. currentIndex is the active
 * entry; -1 means none has been applied yet.
 */
public final class PresetEqualizer implements EqualizerEngine {
    /**
     * Set in the constructor, which throws if it stays null, so every later method can call it.
     */
    private Equalizer equalizer;

    /**
     * Read once from the effect; it sizes the manual curve and restored curves must match it.
     */
    private short bandCount;

    /**
     * List of EqPreset; names stay unique because lookups and saves go by name.
     */
    private List presets;

    /**
     * Position in presets of the active entry; applyPreset and getBandLevel rely on it being a
     * valid index.
     */
    private short currentIndex;

    /**
     * savedState may be null, in which case the default list is built; an effect that cannot be
     * created raises UnsupportedOperationException.
     */
    public PresetEqualizer(int audioSession, String savedState) {
        try {
            // Priority 0 on the given audio session.
            this.equalizer = new Equalizer(0, audioSession);
        } catch (Exception e2) {
            Log.e(TAG, "Failed to create equalizer: ", e2);
        }

        if (this.equalizer == null) {
            throw new UnsupportedOperationException("Equalizer not supported on current platform");
        }

        // Must run after the effect exists, since it asks the effect.
        this.bandCount = getBandCount();
        presets = new ArrayList();
        // -1 differs from every index, so the first applyPreset always applies its entry.
        currentIndex = -1;

        hasPreset(savedState);
    }

    /**
     * Any edit makes the manual entry active. Leaving another entry first copies the effect's live
     * levels of the other bands into the manual curve, so only the edited band changes: on a
     * device preset reading {300,0,0,0,0}, setBandLevel(2, 500) stores {300,0,500,0,0} and sets
     * currentIndex to 0.
     */
    @Override
    public final void setBandLevel(short band, short level) {
        if (currentIndex != 0) {
            EqPreset dummy = (EqPreset) presets.get(0);
            short[] newBandLevels = new short[bandCount];
            for (short ii = 0; ii < bandCount; ii++) {
                if (ii != band) {
                    // Reads the live level from the effect; a failed read gives -1.
                    newBandLevels[ii] = readBandLevel(ii);
                } else {
                    newBandLevels[ii] = level;
                }
            }
            dummy.bandLevels = newBandLevels;
            applyBandLevel(band, level);
            currentIndex = 0;
        } else {
            // Already on the manual entry, so only the one slot is updated.
            EqPreset manualPreset = (EqPreset) presets.get(0);
            manualPreset.bandLevels[band] = level;
            applyBandLevel(band, level);
        }
    }

    /**
     * The platform effect used here has no preamp, so the preamp methods report none and ignore
     * writes.
     */
    @Override
    public final boolean hasPreamp() {
        return false;
    }

    @Override
    public final short getPreampLevel() {
        return -1;
    }

    @Override
    public final void setPreampLevel(short level) {
        // No preamp
    }

    /**
     * Device presets store no levels, so their value comes from the effect; custom curves return
     * the stored level.
     */
    @Override
    public final short getBandLevel(short band) {
        EqPreset preset = (EqPreset) presets.get(currentIndex);
        if (preset.presetIndex != -1) {
            return readBandLevel(band);
        } else {
            return preset.bandLevels[band];
        }
    }

    /**
     * Returns the centre frequency, or -1 on failure. A value below a band-specific threshold is
     * taken as Hz and multiplied by 1000: band 0 reporting 60 becomes 60000, while band 2
     * reporting 910000 stays as it is. Bands past 4 are never scaled.
     */
    @Override
    public final int getBandFrequency(short band) {
        int freq;
        try {
            freq = equalizer.getCenterFreq(band);
        } catch (Exception e) {
            Log.e(TAG, "getCenterFreq(..) failed: ", e);
            return -1;
        }
        if (band == 0 && freq < 1000) {
            freq *= 1000; // Scale values that look like Hz up to milliHertz
        } else if (band == 1 && freq < 10000) {
            freq *= 1000;
        } else if (band == 2 && freq < 100000) {
            freq *= 1000;
        } else if (band == 3 && freq < 1000000) {
            freq *= 1000;
        } else if (band == 4 && freq < 10000000) {
            freq *= 1000;
        }
        return freq;
    }

    /**
     * Normally passes straight to the effect. On the flagged model the effect is kept on: enabling
     * lets writes through and reapplies the active entry, and disabling writes 0 to every band and
     * then blocks writes.
     */
    @Override
    public final void setEnabled(boolean enable) {
        if (!isBuggySamsung) {
            try {
                equalizer.setEnabled(enable);
            } catch (Exception e) {
                Log.e(TAG, "setEnabled(..) failed: ", e);
            }
        } else {
            if (enable) {
                // Allow band and preset commands again and reapply the current preset
                suppressed = true;
                short last = currentIndex;
                // applyPreset skips an index equal to currentIndex, so -1 forces the entry to be
                // written again.
                currentIndex = -1;
                applyPreset(last);
            } else {
                // Flatten all bands instead of disabling
                for (short ii = 0; ii < bandCount; ii++) {
                    // Runs before suppressed is set to false, because applyBandLevel would drop
                    // these writes after that.
                    applyBandLevel(ii, (short) 0);
                }
                suppressed = false;
            }
            try {
                equalizer.setEnabled(true); // This model always stays enabled
            } catch (Exception e) {
                Log.e(TAG, "setEnabled(..) failed: ", e);
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        try {
            return equalizer.getEnabled();
        } catch (Exception e) {
            Log.e(TAG, "getEnabled(..) failed: ", e);
            return false;
        }
    }

    /**
     * Includes the manual entry at index 0.
     */
    @Override
    public final String[] getAvailablePresets() {
        String[] availablePresets = new String[presets.size()];
        for (int ii = 0; ii < presets.size(); ii++) {
            availablePresets[ii] = ((EqPreset) presets.get(ii)).name;
        }
        return availablePresets;
    }

    /**
     * Throws IllegalArgumentException for an unknown name; choosing the already active entry
     * writes nothing.
     */
    @Override
    public final void setCurrentPreset(String presetName) {
        int index = this.indexOfPreset(presetName);
        if (index < 0) {
            throw new IllegalArgumentException("Preset unknown: " + presetName);
        }
        applyPreset((short) index);
    }

    /**
     * Leaves out entry 0, the manual one; the list must hold at least one entry or the array size
     * is negative.
     */
    @Override
    public final String[] getPresetNames() {
        String[] presetNames = new String[presets.size() - 1];
        for (int ii = 1; ii < presets.size(); ii++) {
            presetNames[ii - 1] = ((EqPreset) presets.get(ii)).name;
        }
        return presetNames;
    }

    @Override
    public final String getCurrentPresetName() {
        return ((EqPreset) presets.get(currentIndex)).name;
    }

    /**
     * Stores a copy of the active entry's levels and device index under the new name. Because
     * equals compares names, a same-named entry is replaced in place, otherwise the preset is
     * appended; either way it becomes the active entry. Saving from a device preset keeps its
     * index and null levels.
     */
    @Override
    public final void savePreset(String name) {
        EqPreset currentPreset = (EqPreset) presets.get(currentIndex);
        EqPreset newPreset = new EqPreset(name, copyLevels(currentPreset.bandLevels), currentPreset.presetIndex,
                false);
        int index = presets.indexOf(newPreset);
        if (index == -1) {
            presets.add(newPreset);
            index = presets.size() - 1;
        } else {
            presets.set(index, newPreset);
        }
        currentIndex = (short) index;
    }

    /**
     * Same name is a no-op and the manual entry is refused. A free new name replaces the entry in
     * place, so every position, and currentIndex, stays valid.
     */
    @Override
    public final void renamePreset(String oldName, String newName) {
        int index = indexOfPreset(oldName);
        if (index < 0) {
            throw new IllegalArgumentException("Preset unknown: " + oldName);
        }
        EqPreset origPreset = (EqPreset) presets.get(index);
        if (origPreset.name.equals(newName)) {
            return;
        }
        if (origPreset.manual) {
            throw new IllegalArgumentException("Manual preset cannot be renamed");
        }
        EqPreset newPreset = new EqPreset(newName, copyLevels(origPreset.bandLevels), origPreset.presetIndex, false);
        int newIndex = presets.indexOf(newPreset);
        if (newIndex == -1) {
            presets.set(index, newPreset);
        } else {
            // Captured before the list changes so its position can be found again by name.
            EqPreset active = (EqPreset) presets.get(currentIndex);
            presets.set(newIndex, newPreset);
            // remove(Object) matches by name, so it drops the old-named slot, not the renamed
            // preset.
            presets.remove(origPreset);
            int activeIndex = presets.indexOf(active);
            // If the active entry was the renamed one, its old name is gone and the renamed
            // preset's position is used instead.
            currentIndex = (short) (activeIndex == -1 ? presets.indexOf(newPreset) : activeIndex);
            // The current slot may now hold the renamed preset's levels, so they are applied
            // directly, as in deletePreset.
            applyLevels((EqPreset) presets.get(currentIndex));
        }
    }

    /**
     * Removes a non-manual entry and keeps currentIndex on a valid slot: deleting a slot before it
     * shifts it down by one, and deleting the last slot while it is active clamps to the new last
     * one. With five entries and current 4, deleting 4 leaves current 3; deleting the active slot
     * 2 makes the next entry active at 2. The active slot's levels are then written straight away,
     * since that slot may now hold a different preset.
     */
    @Override
    public final void deletePreset(String name) {
        int index = indexOfPreset(name);
        if (index < 0) {
            throw new IllegalArgumentException("Preset unknown: " + name);
        }
        EqPreset preset = (EqPreset) presets.get(index);
        if (preset.manual) {
            throw new IllegalArgumentException("Manual preset cannot be modified");
        }
        presets.remove(index);
        if (index < currentIndex) {
            --currentIndex;
        }
        if (currentIndex > presets.size() - 1) {
            currentIndex = (short) (presets.size() - 1);
        }
        applyLevels((EqPreset) presets.get(currentIndex));
    }

    @Override
    public final boolean isValidPresetName(String name) {
        // "Manual" is reserved for the entry at index 0; ',' and ';' separate the saved fields.
        return name != null && name.length() > 0 && !"Manual".equals(name)
                && name.indexOf(',') == -1 && name.indexOf(';') == -1;
    }

    /**
     * Releases the platform effect; each wrapper below logs a failing effect call instead of
     * passing the exception on.
     */
    @Override
    public final void reset() {
        try {
            equalizer.release();
        } catch (Exception e) {
            Log.e(TAG, "release() failed: ", e);
        }
    }

    /**
     * Restores the list from the form written by getLastPresetName:
     * "enabled;currentIndex;preset;preset...", e.g. "true;2;Manual,0,-1,true,0,0,0,0,0;Pop,0,3". A
     * custom curve whose level count differs from bandCount drops the whole restore and loads the
     * defaults. Returns true only when everything was restored; a null string or a parse error
     * also ends in the defaults.
     */
    @Override
    public final boolean hasPreset(String savedState) {
        if (savedState != null) {
            try {
                // Cleared first so restored entries replace the list instead of adding to it.
                presets.clear();

                int start = 0;
                int end = savedState.indexOf(";");

                boolean enable = Boolean.parseBoolean(savedState.substring(start, end));

                start = end + 1;
                end = savedState.indexOf(';', start);

                short lastIndex = Short.parseShort(savedState.substring(start, end));

                start = end + 1;
                end = savedState.indexOf(';', start);
                while (end != -1) {
                    EqPreset preset = EqPreset.fromString(savedState.substring(start, end));
                    if (preset.bandLevels == null || preset.bandLevels.length == bandCount) {
                        presets.add(preset);
                    } else {
                        loadPresets();
                        return false;
                    }

                    start = end + 1;
                    end = savedState.indexOf(';', start);
                }
                // The last preset has no ';' after it, so it is parsed from the remainder.
                EqPreset preset = EqPreset.fromString(savedState.substring(start));
                if (preset.bandLevels == null || preset.bandLevels.length == bandCount) {
                    presets.add(preset);
                } else {
                    loadPresets();
                    return false;
                }

                // Skipped when lastIndex already equals currentIndex; at construction currentIndex
                // is -1, so the saved entry is applied.
                applyPreset(lastIndex);
                // Runs after the entry is applied, so on the flagged model enabling reapplies it
                // and disabling flattens it.
                setEnabled(enable);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Faield to restore eq properties: ", e);
            }
        }

        loadPresets();
        return false;
    }

    /**
     * Serialises the engine's state in the form hasPreset reads; the final deleteCharAt removes
     * the trailing ';' and needs a non-empty list.
     */
    @Override
    public final String getLastPresetName() {
        StringBuilder sb = new StringBuilder();
        sb.append(isEnabled());
        sb.append(";");
        sb.append(currentIndex);
        sb.append(";");
        for (int ii = 0; ii < presets.size(); ii++) {
            sb.append(((EqPreset) presets.get(ii)).toString());
            sb.append(";");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The platform returns the band level range as [min, max] in millibels, or null here on
     * failure; loadPresets takes [1] as the maximum.
     */
    @Override
    public final short[] getBandLevels() {
        try {
            return equalizer.getBandLevelRange();
        } catch (Exception e) {
            Log.e(TAG, "getBandLevelRange() failed: ", e);
            return null;
        }
    }

    /**
     * Tries "Custom", then "Custom 1", "Custom 2" and so on; if "Custom" and "Custom 1" exist it
     * returns "Custom 2".
     */
    @Override
    public final String getDefaultPresetName() {
        List<String> existing = Arrays.asList(getAvailablePresets());
        String newName = "Custom";
        int i = 1;
        while (existing.contains(newName)) {
            newName = "Custom " + (i++);
        }
        return newName;
    }

    /**
     * -1 on failure.
     */
    @Override
    public final short getBandCount() {
        try {
            return equalizer.getNumberOfBands();
        } catch (Exception e) {
            Log.e(TAG, "getNumberOfBands() failed: ", e);
            return -1;
        }
    }

    /**
     * Writes nothing when the index is already active.
     */
    private void applyPreset(short index) {
        if (index != currentIndex) {
            applyLevels((EqPreset) presets.get(index));
            currentIndex = index;
        }
    }

    /**
     * Only writes levels to the effect and leaves currentIndex alone.
     */
    private void applyLevels(EqPreset preset) {
        if (preset.presetIndex != -1) {
            useDevicePreset(preset.presetIndex);
        } else {
            for (short band = 0; band < preset.bandLevels.length; band++) {
                applyBandLevel(band, preset.bandLevels[band]);
            }
        }
    }

    /**
     * Matched by manufacturer and model; changes how setEnabled, applyBandLevel and useDevicePreset
     * behave.
     */
    private static final boolean isBuggySamsung = "samsung".equals(Build.MANUFACTURER)
            && "SM-N910P".equals(Build.MODEL);

    /**
     * Used only on the flagged model: true lets band and preset writes through, false blocks them.
     * It starts false, so writes are blocked until setEnabled(true).
     */
    private boolean suppressed;

    /**
     * Gives a saved or renamed preset its own array, so later edits to the source curve don't
     * change it; null stays null for device presets.
     */
    private static short[] copyLevels(short[] bandLevels) {
        if (bandLevels == null) {
            return null;
        }
        short[] copy = new short[bandLevels.length];
        System.arraycopy(bandLevels, 0, copy, 0, bandLevels.length);
        return copy;
    }

    /**
     * On the flagged model, writes are dropped while suppressed is false.
     */
    private void applyBandLevel(short band, short level) {
        if (isBuggySamsung && !suppressed) {
            return; // On this model, changes are skipped while disabled
        }
        try {
            equalizer.setBandLevel(band, level);
        } catch (Exception e) {
            Log.e(TAG, "setBandLevel(..) failed: ", e);
        }
    }

    private void useDevicePreset(short preset) {
        if (isBuggySamsung && !suppressed) {
            return; // On this model, changes are skipped while disabled
        }
        try {
            equalizer.usePreset(preset);
        } catch (Exception e) {
            Log.e(TAG, "usePreset() failed: ", e);
        }
    }

    private String getDevicePresetName(short preset) {
        try {
            return equalizer.getPresetName(preset);
        } catch (Exception e) {
            Log.e(TAG, "getPresetName() failed: ", e);
            return null;
        }
    }

    private short readBandLevel(short band) {
        try {
            return equalizer.getBandLevel(band);
        } catch (Exception e) {
            Log.e(TAG, "getBandLevel(..) failed: ", e);
            return -1;
        }
    }

    /**
     * -1 on failure, which makes loadPresets add no device presets.
     */
    private short getPresetCount() {
        try {
            return equalizer.getNumberOfPresets();
        } catch (Exception e) {
            Log.e(TAG, "getNumberOfPresets() failed: ", e);
            return -1;
        }
    }

    /**
     * Exact, case-sensitive name match; -1 when absent.
     */
    private int indexOfPreset(String presetName) {
        int ii = 0;
        while (ii < presets.size()) {
            if (((EqPreset) presets.get(ii)).name.equals(presetName)) {
                return ii;
            }
            ++ii;
        }
        return -1;
    }

    /**
     * Rebuilds the default list. The built-in curves are added only for five-band devices and are
     * scaled from a 1200 scale to the device maximum: with max 1500, Acoustic band 0 is 400 * 1500
     * / 1200 = 500, and Vocal Boost band 1 is -75 * 1500 / 1200 = -93 after integer truncation.
     * max is widened to int for the product, so the multiplication does not wrap before the
     * division.
     */
    private void loadPresets() {
        presets.clear();
        // Reset to -1 so the applyPreset call below is not skipped.
        currentIndex = -1;
        // The manual curve starts with every band at 0.
        presets.add(new EqPreset("Manual", new short[bandCount], (short) -1, true));
        short presetCount = this.getPresetCount();
        for (short ii = 0; ii < presetCount; ii++) {
            presets.add(new EqPreset(getDevicePresetName(ii), null, ii, false));
        }

        if (bandCount == 5) {
            // At this point the list holds only the manual entry and the device presets, so a
            // device preset sharing a name suppresses that built-in curve and names stay unique.
            List<String> existing = Arrays.asList(getAvailablePresets());
            // Index 1 of the range is the upper limit.
            short max = getBandLevels()[1];
            if (!existing.contains("Flat")) {
                presets.add(new EqPreset("Flat", new short[] { (short) (0 * max / 1200), (short) (0 * max / 1200),
                        (short) (0 * max / 1200), (short) (0 * max / 1200), (short) (0 * max / 1200) }, (short) -1,
                        false));
            }
            if (!existing.contains("Acoustic")) {
                presets.add(new EqPreset("Acoustic",
                        new short[] { (short) (400 * max / 1200), (short) (250 * max / 1200), (short) (175 * max / 1200),
                                (short) (300 * max / 1200), (short) (285 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Bass Boost")) {
                presets.add(new EqPreset("Bass Boost",
                        new short[] { (short) (475 * max / 1200), (short) (300 * max / 1200), (short) (100 * max / 1200),
                                (short) (0 * max / 1200), (short) (0 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Treble Boost")) {
                presets.add(new EqPreset("Treble Boost",
                        new short[] { (short) (0 * max / 1200), (short) (0 * max / 1200), (short) (100 * max / 1200),
                                (short) (300 * max / 1200), (short) (475 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Bass & Treble boost")) {
                presets.add(new EqPreset("Bass & Treble boost",
                        new short[] { (short) (475 * max / 1200), (short) (300 * max / 1200), (short) (100 * max / 1200),
                                (short) (300 * max / 1200), (short) (475 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Vocal Boost")) {
                presets.add(new EqPreset("Vocal Boost",
                        new short[] { (short) (-250 * max / 1200), (short) (-75 * max / 1200), (short) (300 * max / 1200),
                                (short) (275 * max / 1200), (short) (-75 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Headphones")) {
                presets.add(new EqPreset("Headphones",
                        new short[] { (short) (500 * max / 1200), (short) (400 * max / 1200), (short) (0 * max / 1200),
                                (short) (300 * max / 1200), (short) (50 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Classical")) {
                presets.add(new EqPreset("Classical",
                        new short[] { (short) (325 * max / 1200), (short) (275 * max / 1200), (short) (-125 * max / 1200),
                                (short) (100 * max / 1200), (short) (325 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Dance")) {
                presets.add(new EqPreset("Dance",
                        new short[] { (short) (450 * max / 1200), (short) (300 * max / 1200), (short) (275 * max / 1200),
                                (short) (375 * max / 1200), (short) (150 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Deep")) {
                presets.add(new EqPreset("Deep",
                        new short[] { (short) (400 * max / 1200), (short) (100 * max / 1200), (short) (300 * max / 1200),
                                (short) (0 * max / 1200), (short) (-350 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Electronic")) {
                presets.add(new EqPreset("Electronic",
                        new short[] { (short) (400 * max / 1200), (short) (75 * max / 1200), (short) (0 * max / 1200),
                                (short) (75 * max / 1200), (short) (400 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Hip-Hop")) {
                presets.add(new EqPreset("Hip-Hop",
                        new short[] { (short) (450 * max / 1200), (short) (200 * max / 1200), (short) (-100 * max / 1200),
                                (short) (0 * max / 1200), (short) (225 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Jazz")) {
                presets.add(new EqPreset("Jazz",
                        new short[] { (short) (300 * max / 1200), (short) (200 * max / 1200), (short) (-100 * max / 1200),
                                (short) (75 * max / 1200), (short) (300 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Latin")) {
                presets.add(new EqPreset("Latin",
                        new short[] { (short) (300 * max / 1200), (short) (0 * max / 1200), (short) (-100 * max / 1200),
                                (short) (-60 * max / 1200), (short) (300 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Loud")) {
                presets.add(new EqPreset("Loud",
                        new short[] { (short) (475 * max / 1200), (short) (0 * max / 1200), (short) (-100 * max / 1200),
                                (short) (-275 * max / 1200), (short) (300 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Lounge")) {
                presets.add(new EqPreset("Lounge",
                        new short[] { (short) (-250 * max / 1200), (short) (0 * max / 1200), (short) (300 * max / 1200),
                                (short) (-100 * max / 1200), (short) (125 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Piano")) {
                presets.add(new EqPreset("Piano",
                        new short[] { (short) (275 * max / 1200), (short) (150 * max / 1200), (short) (200 * max / 1200),
                                (short) (325 * max / 1200), (short) (300 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Pop")) {
                presets.add(new EqPreset("Pop",
                        new short[] { (short) (-100 * max / 1200), (short) (100 * max / 1200), (short) (325 * max / 1200),
                                (short) (100 * max / 1200), (short) (-100 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("R&B")) {
                presets.add(new EqPreset("R&B",
                        new short[] { (short) (450 * max / 1200), (short) (300 * max / 1200), (short) (-260 * max / 1200),
                                (short) (200 * max / 1200), (short) (300 * max / 1200) },
                        (short) -1, false));
            }
            if (!existing.contains("Rock")) {
                presets.add(new EqPreset("Rock",
                        new short[] { (short) (400 * max / 1200), (short) (275 * max / 1200), (short) (-75 * max / 1200),
                                (short) (150 * max / 1200), (short) (300 * max / 1200) },
                        (short) -1, false));
            }
        }

        // Index 1 is the first device preset, or the first custom one if the device has none;
        // if there is neither, the manual entry at index 0 is used.
        applyPreset((short) (presets.size() > 1 ? 1 : 0)); // Activate first preset per default

        // On the flagged model this flattens the bands and blocks writes until setEnabled(true).
        setEnabled(false); // ... but stay disabled per default
    }

    private static final String TAG = "Equalizer";
}
