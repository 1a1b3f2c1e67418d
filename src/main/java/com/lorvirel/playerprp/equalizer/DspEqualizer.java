/*
 * Keeps a list of named ten-band presets, each with a preamp value, and pushes the active preset's
 * levels to an AudioEngine. The constructor calls hasPreset, which either rebuilds the list from a
 * semicolon-separated settings string or falls back to a built-in factory list with the manual
 * preset in slot 0. currentIndex marks the active slot and is read by every getter and mutator;
 * changing a band or the preamp while another preset is active copies that preset into slot 0 and
 * makes slot 0 active. getLastPresetName writes the same string format that hasPreset reads, and
 * every engine call catches and logs its exceptions instead of throwing.
 */
package com.lorvirel.playerprp.equalizer;

import android.util.Log;
import com.lorvirel.playerprp.soundpack.AudioEngine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DspEqualizer
implements EqualizerEngine {

    /**
     * Set from getBandCount in the constructor; it sizes both bandLevels and the manual preset's
     * band array.
     */
    private short bandCount;

    /**
     * Receives every level change; the constructor rejects null, so later calls never need to
     * check.
     */
    private AudioEngine soundPack;

    /**
     * Int buffer that applyBandLevels fills from short levels before handing the whole array to
     * setAmpFactors.
     */
    private int[] bandLevels;

    /**
     * Index into presets of the active preset, or -1 before the first applyPreset. applyPreset
     * compares against it, so -1 guarantees the first apply is never skipped.
     */
    private short currentIndex;

    /**
     * Raw list of EqualizerPreset; indexOf, remove and contains match on name only, because
     * EqualizerPreset.equals compares names.
     */
    private List presets;

    public DspEqualizer(AudioEngine soundPack, String equalizerSettings) {
        this.soundPack = soundPack;

        if (this.soundPack == null) {
            throw new IllegalArgumentException("Failed to init PEqualizer:" + " sound pack service is null");
        }

        // Must be set before bandLevels is allocated and before hasPreset, whose fallback builds
        // the manual preset with new short[bandCount].
        bandCount = getBandCount();

        presets = new ArrayList();
        // -1 matches no list index, so the applyPreset call inside hasPreset always pushes levels.
        currentIndex = -1;

        this.bandLevels = new int[bandCount];

        // The result is ignored: on either path the list is filled and a preset is applied.
        hasPreset(equalizerSettings);
    }

    /**
     * Skips all engine calls when index is already active, so callers that change a slot's
     * contents without changing currentIndex (deletePreset, renamePreset) apply levels directly.
     * An index outside the list throws from presets.get.
     */
    private void applyPreset(final int index) {

        if (index != currentIndex) {

            final EqualizerPreset preset = (EqualizerPreset) presets.get(index);
            applyBandLevels(preset.bands);
            applyPreamp(preset.preamp);
            currentIndex = (short) index;
        }
    }

    // Tries to apply the given levels through the sound pack service.
    private void applyBandLevels(final short[] levels) {

        // Copies exactly ten entries; a shorter levels array throws part-way, the catch logs it
        // and setAmpFactors is not reached, leaving the engine on its previous levels.
        try {

            for (int i = 0; i < 10; i++) {
                bandLevels[i] = levels[i];
            }

            soundPack.setAmpFactors(bandLevels);

        } catch (final Exception e) {
            Log.e("Equalizer", "Error caught in setBandLevels: ", e);
        }
    }

    /**
     * Sends one band to the engine; the caller has already updated the preset list.
     */
    private void applyBandLevel(final short band, final short level) {

        try {
            soundPack.setAmpFactor(band, level);
        } catch (final Exception e) {
            Log.e("Equalizer", "Error caught in setBandLevel: ", e);
        }
    }

    /**
     * Gives each preset its own array, so later in-place edits of the manual preset's bands do not
     * alter a preset saved or renamed from it. Null passes through unchanged.
     */
    private static short[] copyBands(final short[] original) {

        if (original == null) {
            return null;
        }

        final short[] copy = new short[original.length];
        System.arraycopy(original, 0, copy, 0, original.length);
        return copy;
    }

    /**
     * The preamp value is delivered through setBassBoostStrength; failures are logged and the
     * stored preset keeps the value regardless.
     */
    private void applyPreamp(final short preampLevel) {

        try {
            soundPack.setBassBoostStrength(preampLevel);
        } catch (final Exception e) {
            Log.e("Equalizer", "Error caught in setPreampInternal(): ", e);
        }
    }

    /**
     * Linear, case-sensitive search by name that returns the first match; -1 when no name matches,
     * including a null argument.
     */
    private int indexOfPreset(final String presetName) {

        for (int i = 0; i < presets.size(); i++) {
            if (((EqualizerPreset) presets.get(i)).name.equals(presetName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first free name in the sequence "Custom", "Custom 1", "Custom 2", and so on.
     * With "Custom" and "Custom 1" taken, the loop tests "Custom", moves to "Custom 1" (i becomes
     * 2), then "Custom 2", which is free and is returned.
     */
    @Override
    public final String getDefaultPresetName() {
        String presetName;
        int i;
        final List ls = Arrays.asList(getAvailablePresets());
        i = 1;

        for (presetName = "Custom"; ls.contains(presetName); presetName = (new StringBuilder()).append("Custom ").append(i++).toString())
            ;
        return presetName;

    }

    /**
     * Reads the level stored in the active preset, not from the engine; a band outside its array
     * throws.
     */
    @Override
    public final short getBandLevel(final short band) {
        final EqualizerPreset preset = (EqualizerPreset) presets.get(currentIndex);
        return preset.bands[band];
    }

    /**
     * Stores a copy of the active preset's levels under presetName as a non-manual preset. Since
     * indexOf matches by name, an existing preset with that name is replaced in place; otherwise
     * the copy is appended. The name itself is not checked here.
     */
    @Override
    public final void savePreset(final String presetName) {
        final EqualizerPreset current = (EqualizerPreset) presets.get(currentIndex);
        final EqualizerPreset user = new EqualizerPreset(presetName, current.preamp, copyBands(current.bands), false);
        int index = presets.indexOf(user);

        if (index == -1) // new user preset
        {
            presets.add(user);
            index = presets.size() - 1;
        } else {
            // overwritten preset
            presets.set(index, user);
        }

        // The saved slot becomes active without calling the engine, because its levels equal what
        // is already applied.
        currentIndex = (short) index;
    }

    @Override
    public final void renamePreset(String oldName, String newName) {
        final int oldIndex = indexOfPreset(oldName);

        if (oldIndex < 0) {
            throw new IllegalArgumentException("Preset unknown: " + oldName);
        }

        final EqualizerPreset oldPreset = (EqualizerPreset) presets.get(oldIndex);

        // An unchanged name returns before the manual check, so renaming "Manual" to "Manual" is
        // accepted and does nothing.
        if (oldPreset.name.equals(newName)) {
            return;
        }
        if (oldPreset.isManual) {
            throw new IllegalArgumentException("Manual preset cannot be renamed");
        }
        // Built as a non-manual copy so that it owns its band array; indexOf then looks for a
        // different preset that already carries newName.
        final EqualizerPreset renamedPreset = new EqualizerPreset(newName, oldPreset.preamp, copyBands(oldPreset.bands), false);
        final int existingIndex = presets.indexOf(renamedPreset);
        if (existingIndex == -1) {
            // new name
            presets.set(oldIndex, renamedPreset);
        } else {
            // overwrite preset
            final EqualizerPreset active = (EqualizerPreset) presets.get(currentIndex);
            presets.set(existingIndex, renamedPreset);
            // Example: list [Manual, A, B] with B active (index 2), rename A to B. Slot 2 receives
            // A's levels under the name B, A is removed from slot 1, the list becomes [Manual, B],
            // and indexOf(active) finds B at 1 by name, so slot 1 is applied with A's former
            // levels.
            presets.remove(oldPreset);
            // Removing an entry shifts later indexes, so the current slot is looked up again. It
            // keeps the active preset, or points at the renamed preset if that one was active.
            final int activeIndex = presets.indexOf(active);
            currentIndex = (short) (activeIndex == -1 ? presets.indexOf(renamedPreset) : activeIndex);
            // The current slot may now hold the renamed preset's levels, so they are applied
            // directly, as in deletePreset.
            final EqualizerPreset current = (EqualizerPreset) presets.get(currentIndex);
            applyBandLevels(current.bands);
            applyPreamp(current.preamp);
        }
    }

    /**
     * Forwards the flag to the engine; a failure is only logged.
     */
    @Override
    public final void setEnabled(final boolean enabled) {

        try {
            soundPack.setEqualizer(enabled);
        } catch (final Exception e) {
            Log.e("Equalizer", "Error caught in setEnabled(..): ", e);
        }
    }

    /**
     * With a non-manual preset active, slot 0 receives a copy of its bands with one band changed
     * plus its preamp, and becomes active, so the chosen preset stays unchanged. Example: Rock
     * active, setBandLevel(2, 100) makes slot 0 Rock's levels with band 2 at 100. Only that band
     * goes to the engine, because the rest already match. Slot 0 is taken to be the manual preset.
     */
    @Override
    public final void setBandLevel(final short band, final short level) {
        final EqualizerPreset current = (EqualizerPreset) presets.get(currentIndex);

        if (currentIndex != 0) // current preset is not manual
        {
            // copy current levels before setting new level
            final EqualizerPreset manual = (EqualizerPreset) presets.get(0);
            final short[] levels = copyBands(current.bands);
            levels[band] = level;
            manual.bands = levels;
            manual.preamp = current.preamp;
            applyBandLevel(band, level);
            currentIndex = 0;
        } else {
            // Slot 0 is already active, so its own array is edited in place.
            current.bands[band] = level;
            applyBandLevel(band, level);
        }
    }

    @Override
    public final String getCurrentPresetName() {
        return ((EqualizerPreset) presets.get(currentIndex)).name;
    }

    /**
     * Empty: neither the preset list nor the engine is changed.
     */
    @Override
    public final void reset() {
    }

    /**
     * Reads the stored value of the active preset, not the engine.
     */
    @Override
    public final short getPreampLevel() {
        return ((EqualizerPreset) presets.get(currentIndex)).preamp;
    }

    @Override
    public final boolean hasPreamp() {
        return true;
    }

    @Override
    public final boolean isValidPresetName(final String name) {
        // Rejects null, empty, the exact name "Manual" (other casings pass) and the ',' and ';'
        // that separate the saved presets' fields (getLastPresetName, hasPreset).
        return name != null && name.length() > 0 && !"Manual".equals(name)
                && name.indexOf(',') == -1 && name.indexOf(';') == -1;
    }

    /**
     * A fixed value for each of bands 0 through 9, doubling from one band to the next except
     * 125000 between 64000 and 250000; any other band throws.
     */
    @Override
    public final int getBandFrequency(final short band) {
        if (band == 0) {
            return 32000;
        }
        if (band == 1) {
            return 64000;
        }
        if (band == 2) {
            return 125000;
        }
        if (band == 3) {
            return 250000;
        }
        if (band == 4) {
            return 500000;
        }
        if (band == 5) {
            return 1000000;
        }
        if (band == 6) {
            return 2000000;
        }
        if (band == 7) {
            return 4000000;
        }
        if (band == 8) {
            return 8000000;
        }
        if (band == 9) {
            return 16000000;
        } else {
            throw new IllegalArgumentException("Band out of bounds: " + band);
        }
    }

    /**
     * Removes a preset by name and then keeps currentIndex on a valid slot. The manual preset is
     * refused, as is an unknown name.
     */
    @Override
    public final void deletePreset(String presetName) {
        final int index = indexOfPreset(presetName);

        if (index < 0) {
            throw new IllegalArgumentException("Preset unknown: " + presetName);
        }
        if (((EqualizerPreset) presets.get(index)).isManual) {
            throw new IllegalArgumentException("Manual preset cannot be modified");
        }
        presets.remove(index);

        // A removal before the active preset shifts it down one place: with preset 5 active,
        // deleting 2 leaves it at 4.
        if (index < currentIndex) {
            currentIndex--;
        }

        // Deleting the active preset when it was last moves the index to the new last slot;
        // deleting it elsewhere leaves the index on the preset that followed it.
        if (currentIndex > presets.size() - 1) {
            currentIndex = (short) (presets.size() - 1);
        }

        // Applied directly rather than through applyPreset, because currentIndex may be unchanged
        // while its slot now holds another preset, and applyPreset would skip it.
        final EqualizerPreset preset = (EqualizerPreset) presets.get(currentIndex);
        applyBandLevels(preset.bands);
        applyPreamp(preset.preamp);
    }

    /**
     * Same pattern as setBandLevel: a non-manual preset is copied into slot 0 with the new preamp
     * and slot 0 becomes active; only the preamp is sent to the engine.
     */
    @Override
    public final void setPreampLevel(final short preampLevel) {
        final EqualizerPreset current = (EqualizerPreset) presets.get(currentIndex);

        if (currentIndex != 0) // current preset is not manual
        {
            // copy current levels before setting new level
            final EqualizerPreset manual = (EqualizerPreset) presets.get(0);
            manual.bands = copyBands(current.bands);
            manual.preamp = preampLevel;
            applyPreamp(preampLevel);
            currentIndex = 0;
        } else {
            current.preamp = preampLevel;
            applyPreamp(preampLevel);
        }
    }

    /**
     * All names in list order, slot 0 included.
     */
    @Override
    public final String[] getAvailablePresets() {
        final String[] presetNames = new String[presets.size()];

        for (int i = 0; i < presets.size(); i++) {
            presetNames[i] = ((EqualizerPreset) presets.get(i)).name;
        }

        return presetNames;
    }

    /**
     * Throws for an unknown name; a known name is applied unless it is already active.
     */
    @Override
    public final void setCurrentPreset(String name) {
        final int index = indexOfPreset(name);

        if (index < 0) {
            throw new IllegalArgumentException("Preset unknown: " + name);
        }

        applyPreset(index);
    }

    /**
     * Same as getAvailablePresets minus slot 0, which holds the manual preset in the factory list.
     */
    @Override
    public final String[] getPresetNames() {
        final String presets[] = new String[this.presets.size() - 1];

        for (int i = 1; i < this.presets.size(); i++) {
            presets[i - 1] = ((EqualizerPreset) this.presets.get(i)).name;
        }

        return presets;
    }

    /**
     * Returns true when the string parses and its presets are applied; otherwise it logs, installs
     * the factory list with Flat applied and returns false.
     */
    @Override
    public final boolean hasPreset(final String equalizerSettings) {
        if (equalizerSettings != null) {
            try {
                int position = 0;
                int index = 0;

                // Cleared first so parsed presets replace the old list; if parsing throws, the
                // fallback below clears it again.
                presets.clear();

                // format: enabled;;;currentIndex;preset;preset;...
                index = equalizerSettings.indexOf(";");

                // Boolean.parseBoolean gives true only for "true" in any letter case; everything
                // else is false.
                final boolean enabled = Boolean.parseBoolean(equalizerSettings.substring(position, index));
                position = index + 1;

                // Skips the two empty fields. For "true;;;3;..." the first ';' is at 4, position
                // becomes 5, the searches find ';' at 5 and 6, and position 7 is where "3" starts.
                index = equalizerSettings.indexOf(';', position);
                index = equalizerSettings.indexOf(';', index + 1);
                position = index + 1;

                index = equalizerSettings.indexOf(';', position);

                // A non-numeric index throws NumberFormatException, which the catch turns into the
                // factory fallback.
                final short currentPreset = Short.parseShort(equalizerSettings.substring(position, index));
                position = index + 1;

                // Each ';' ends one preset entry; EqualizerPreset.parse splits the entry on ','.
                for (index = equalizerSettings.indexOf(';', position); index != -1;) {
                    presets.add(EqualizerPreset.parse(equalizerSettings.substring(position, index)));
                    position = index + 1;
                    index = equalizerSettings.indexOf(';', position);
                }

                // The last entry has no trailing ';', so the rest of the string is parsed as a
                // final preset.
                presets.add(EqualizerPreset.parse(equalizerSettings.substring(position)));
                // An index outside the parsed list throws here, before setEnabled, and the factory
                // list replaces the parsed one.
                applyPreset(currentPreset);
                setEnabled(enabled);
                return true;
            } catch (final Exception e) {
                Log.e("Equalizer", "Failed to restore eq properties: ", e);
            }
        }

        // manual
        currentIndex = -1;
        presets.clear();
        // Slot 0: the only preset flagged manual, with all bands at 0 and preamp 500.
        presets.add(new EqualizerPreset("Manual", (short) 500, new short[bandCount], true));
        // factory
        presets.add(new EqualizerPreset("Bass Boost", (short) 350, new short[] { 550, 550, 550, 340, 95, -240, -490, -550, -550, -550 }, false));
        presets.add(new EqualizerPreset("Treble Boost", (short) 350, new short[] { -450, -450, -450, -180, 110, 520, 750, 750, 750, 750 }, false));
        presets.add(new EqualizerPreset("Bass & Treble Boost", (short) 350, new short[] { 460, 350, 0, -460, -300, 95, 510, 700, 700, 700 },
                false));
        presets.add(new EqualizerPreset("Vocal Boost", (short) 500, new short[] { -180, -360, -240, 60, 300, 300, 240, 60, 0, -120 }, false));
        presets.add(new EqualizerPreset("Classical", (short) 500, new short[] { 0, 0, 0, 0, 0, 120, -480, -480, -480, -600 }, false));
        presets.add(new EqualizerPreset("Club", (short) 350, new short[] { 0, 0, 460, 345, 345, 345, 230, 0, 0, 0 }, false));
        presets.add(new EqualizerPreset("Dance", (short) 350, new short[] { 460, 340, 110, 0, 0, -260, -340, -340, 0, 0 }, false));
        presets.add(new EqualizerPreset("Flat", (short) 500, new short[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, false));
        presets.add(new EqualizerPreset("Headphones", (short) 350, new short[] { 280, 460, 330, -190, -140, 90, 280, 570, 660, 700 }, false));
        presets.add(new EqualizerPreset("Live", (short) 450, new short[] { -280, 0, 230, 330, 330, 330, 230, 140, 140, 140 }, false));
        presets.add(new EqualizerPreset("Lounge", (short) 450, new short[] { 180, 60, -60, -180, -60, 180, 360, 480, 520, 520 }, false));
        presets.add(new EqualizerPreset("Pop", (short) 350, new short[] { -90, 280, 420, 480, 330, 0, -140, -140, -90, -90 }, false));
        presets.add(new EqualizerPreset("Reggae", (short) 450, new short[] { 0, 0, 0, -330, 0, 380, 380, 0, 0, 0 }, false));
        presets.add(new EqualizerPreset("Rock", (short) 350, new short[] { 460, 280, -330, -470, -190, 230, 520, 560, 560, 560 }, false));
        presets.add(new EqualizerPreset("Soft", (short) 400, new short[] { 280, 90, 0, -140, 0, 240, 470, 570, 640, 640 }, false));
        presets.add(new EqualizerPreset("Soft Rock", (short) 450, new short[] { 230, 230, 140, 0, -230, -330, -190, 0, 140, 480 }, false));
        presets.add(new EqualizerPreset("Techno", (short) 350, new short[] { 450, 330, 0, -330, -280, 0, 470, 570, 570, 520 }, false));

        // Index 8 is "Flat" in the list above.
        applyPreset(8);

        return false;
    }

    /**
     * A fixed range as a new two-element array, not the active levels; getBandLevel reads those.
     */
    @Override
    public final short[] getBandLevels() {
        // min and max level
        return new short[] { -1200, 1200 };
    }

    /**
     * Reported by soundPack.isEnded(); false when that call throws.
     */
    @Override
    public final boolean isEnabled() {
        try {
            return soundPack.isEnded();
        } catch (final Exception e) {
            Log.e("Equalizer", "Error caught in getEnabled(): ", e);
        }
        return false;
    }

    /**
     * Constant ten, matching the ten-entry loop in applyBandLevels, the band arrays of the factory
     * presets and getBandFrequency.
     */
    @Override
    public final short getBandCount() {
        return 10;
    }

    /**
     * Builds the string hasPreset parses: the engine's enabled flag, two empty fields,
     * currentIndex, then each preset's toString, separated by ';'. Example start:
     * "true;;;8;Manual,true,500,0,...".
     */
    @Override
    public final String getLastPresetName() {

        final StringBuilder sb = new StringBuilder();

        sb.append(isEnabled());
        sb.append(";;;");
        sb.append(currentIndex);
        sb.append(";");

        for (int i = 0; i < this.presets.size(); i++) {
            sb.append(((EqualizerPreset) this.presets.get(i)).toString());
            sb.append(";");
        }

        // Drops the ';' that follows the last preset.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Replaces factory presets found by name with new values, inserts Soft and Soft Rock after
     * Rock, moves Lounge after Live, then restores the active preset by name. indexOf matches by
     * name only, so the levels given in each oldPreset do not affect which slot is found.
     */
    public final void upgradePresets() {
        // Saved by name, because the inserts and moves below can shift the active preset's index.
        final String currentName = ((EqualizerPreset) presets.get(currentIndex)).name;

        EqualizerPreset oldPreset = new EqualizerPreset("Bass Boost", (short) 350, new short[] { 600, 600, 600, 360, 120, -120, -360, -600, -600,
                -600 }, false);
        int pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Bass Boost", (short) 350, new short[] { 550, 550, 550, 340, 95, -240, -490, -550, -550, -550 },
                    false));
        }

        oldPreset = new EqualizerPreset("Treble Boost", (short) 350, new short[] { -600, -600, -600, -240, 120, 600, 960, 960, 960, 1000 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos,
                    new EqualizerPreset("Treble Boost", (short) 350, new short[] { -450, -450, -450, -180, 110, 520, 750, 750, 750, 750 }, false));
        }

        oldPreset = new EqualizerPreset("Bass & Treble Boost", (short) 350, new short[] { 360, 240, 0, -360, -240, 120, 480, 600, 600, 600 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Bass & Treble Boost", (short) 350, new short[] { 460, 350, 0, -460, -300, 95, 510, 700, 700, 700 },
                    false));
        }

        oldPreset = new EqualizerPreset("Vocal Boost", (short) 350, new short[] { -180, -360, -240, 60, 300, 300, 240, 60, 0, -120 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Vocal Boost", (short) 500, new short[] { -180, -360, -240, 60, 300, 300, 240, 60, 0, -120 }, false));
        }

        oldPreset = new EqualizerPreset("Classical", (short) 350, new short[] { 0, 0, 0, 0, 0, 120, -480, -480, -480, -600 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Classical", (short) 500, new short[] { 0, 0, 0, 0, 0, 120, -480, -480, -480, -600 }, false));
        }

        oldPreset = new EqualizerPreset("Club", (short) 350, new short[] { 0, 0, 120, 240, 240, 240, 120, 0, 0, 0 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Club", (short) 350, new short[] { 0, 0, 460, 345, 345, 345, 230, 0, 0, 0 }, false));
        }

        oldPreset = new EqualizerPreset("Dance", (short) 350, new short[] { 600, 480, 240, -60, 0, -240, -360, -240, 0, 0 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Dance", (short) 350, new short[] { 460, 340, 110, 0, 0, -260, -340, -340, 0, 0 }, false));
        }

        oldPreset = new EqualizerPreset("Headphones", (short) 350, new short[] { 200, 500, 200, -300, -200, 0, 250, 500, 700, 900 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos,
                    new EqualizerPreset("Headphones", (short) 350, new short[] { 280, 460, 330, -190, -140, 90, 280, 570, 660, 700 }, false));
        }

        oldPreset = new EqualizerPreset("Live", (short) 350, new short[] { -360, 0, 120, 180, 240, 240, 120, 60, 60, 0 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Live", (short) 450, new short[] { -280, 0, 230, 330, 330, 330, 230, 140, 140, 140 }, false));
        }

        oldPreset = new EqualizerPreset("Pop", (short) 350, new short[] { -120, 180, 300, 300, 180, -120, -240, -240, -120, -120 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Pop", (short) 350, new short[] { -90, 280, 420, 480, 330, 0, -140, -140, -90, -90 }, false));
        }

        oldPreset = new EqualizerPreset("Reggae", (short) 350, new short[] { 0, 0, -60, -360, 0, 360, 360, 0, 0, 0 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Reggae", (short) 450, new short[] { 0, 0, 0, -330, 0, 380, 380, 0, 0, 0 }, false));
        }

        oldPreset = new EqualizerPreset("Rock", (short) 350, new short[] { 480, 360, -360, -480, -240, 240, 480, 480, 480, 480 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Rock", (short) 350, new short[] { 460, 280, -330, -470, -190, 230, 520, 560, 560, 560 }, false));
        }

        oldPreset = new EqualizerPreset("Lounge", (short) 350, new short[] { 180, 60, -60, -180, -60, 180, 360, 480, 540, 600 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Lounge", (short) 450, new short[] { 180, 60, -60, -180, -60, 180, 360, 480, 520, 520 }, false));
        }

        oldPreset = new EqualizerPreset("Techno", (short) 350, new short[] { 360, 360, 0, -360, -240, 0, 240, 360, 360, 240 }, false);
        pos = presets.indexOf(oldPreset);
        if (pos != -1) {
            presets.set(pos, new EqualizerPreset("Techno", (short) 350, new short[] { 450, 330, 0, -330, -280, 0, 470, 570, 570, 520 }, false));
        }

        // add new presets
        // Rock
        EqualizerPreset presetKey = new EqualizerPreset("Rock", (short) 350, new short[] { 460, 280, -330, -470, -190, 230, 520, 560, 560, 560 },
                false);
        // The two new presets go directly after the preset named Rock, keeping the factory order
        // Rock, Soft, Soft Rock.
        pos = presets.indexOf(presetKey);
        if (pos != -1) {
            presets.add(pos + 1, new EqualizerPreset("Soft", (short) 400, new short[] { 280, 90, 0, -140, 0, 240, 470, 570, 640, 640 }, false));
            presets.add(pos + 2, new EqualizerPreset("Soft Rock", (short) 450, new short[] { 230, 230, 140, 0, -230, -330, -190, 0, 140, 480 }, false));
        }

        // Live
        presetKey = new EqualizerPreset("Live", (short) 450, new short[] { -280, 0, 230, 330, 330, 330, 230, 140, 140, 140 }, false);
        // Lounge is taken out by name and reinserted at pos + 1, the slot after Live as found
        // before the removal.
        pos = presets.indexOf(presetKey);
        if (pos != -1) {
            EqualizerPreset previous = new EqualizerPreset("Lounge", (short) 450, new short[] { 180, 60, -60, -180, -60, 180, 360, 480, 520, 520 },
                    false);
            // we move the preset from the previous place (if known) to the new one
            if (presets.remove(previous)) {
                // insert under Live
                presets.add(pos + 1, previous);
            }
        }

        // set current
        pos = indexOfPreset(currentName);
        // Only currentIndex changes; no levels are sent to the engine.
        if (pos != -1) {
            currentIndex = (short) pos;
        } else {
            // fall back to the manual preset
            currentIndex = 0;
        }
    }

}
