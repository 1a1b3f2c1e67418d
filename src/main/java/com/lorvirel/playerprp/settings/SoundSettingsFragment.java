/*
 * Builds the sound settings screen from an XML resource and wires each preference to a listener
 * that either pushes changes to the playback service or opens a dialog. onCreatePreferences
 * inflates first, then reads the sound pack state to set up the use and download entries. The
 * use_dsp_pack checked state it leaves behind decides which later entries are kept. Entries that
 * do not fit the API level are removed from their categories. onDisplayPreferenceDialog routes the
 * custom preference types to their dialog fragments, and onActivityCreated sets the action bar
 * title.
 */
package com.lorvirel.playerprp.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;
import com.lorvirel.playerprp.soundpack.DspPackLoader;
import com.lorvirel.playerprp.soundpack.VolumeFormat;

/**
 * The preference library calls onCreatePreferences to populate the screen and
 * onDisplayPreferenceDialog when a dialog-type entry is tapped. Every listener created here holds
 * this fragment.
 */
public final class SoundSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must run first, because every findPreference call below looks up entries in the
        // hierarchy inflated here.
        setPreferencesFromResource(R.xml.playerpro_settings, rootKey);

        // API 16, 21 and 23 gates are read once and reused. They decide whether gapless is
        // enabled, whether the 32-bit entry is kept and whether speed, pitch and reverb are kept.
        boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean hasMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        Activity activity = getActivity();
        Resources res = activity.getResources();

        PlayerProSettings settings = PlayerProSettings.forContext(activity, false);

        // The switch below handles states 0 to 6. For any other value, both entries stay as the
        // XML defines them, apart from the click listener attached next.
        int dspPackState = DspPackLoader.getPackState(activity, settings);
        CheckBoxPreference prefUseDspPack = (CheckBoxPreference) findPreference("use_dsp_pack");
        // This listener is attached before the switch, so it exists in every state. In states
        // where the switch disables the checkbox, the entry receives no clicks.
        prefUseDspPack.setOnPreferenceClickListener(new DspPackRestartWarningListener(this));
        Preference prefDownloadDspPack = findPreference("download_dsp_pack");
        // The switch runs before the isChecked() checks further down. States 0, 3, 4 and 6 force
        // the checkbox unchecked, so those checks then treat the pack as not in use.
        switch (dspPackState) {
            // State 0 gives an unchecked, disabled checkbox titled with the fixed text "5.4", and
            // removes the download entry.
            case 0:
                prefUseDspPack.setChecked(false);
                prefUseDspPack.setEnabled(false);
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), "5.4"));
                PreferenceGroup categoryGeneral = (PreferenceGroup) findPreference("sound_settings_general");
                // States 0, 1 and 5 hand the download entry to the general category's removePreference. The other
                // states relabel it or attach a click listener instead.
                categoryGeneral.removePreference(prefDownloadDspPack);
                break;
            // State 6 uses the same checkbox setup as state 0 but keeps the download entry and
            // gives it the store fallback listener.
            case 6:
                prefUseDspPack.setChecked(false);
                prefUseDspPack.setEnabled(false);
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), "5.4"));
                prefDownloadDspPack.setOnPreferenceClickListener(new SoundPackStoreFallbackListener(this, activity, res));
                break;
            // State 2 leaves the checkbox checkable. String.valueOf turns a null stored version
            // into the text "null", while states 3 and 4 substitute "".
            case 2:
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), String.valueOf(settings.getDspPackVersionName())));
                prefDownloadDspPack.setTitle(res.getString(R.string.upgrade_dsp_pack_title));
                // The summary uses the version reported by DspPackLoader, while the checkbox title
                // uses the version stored in settings.
                prefDownloadDspPack.setSummary(String.format(res.getString(R.string.upgrade_dsp_pack_summary), DspPackLoader.getPackVersionName(activity)));
                prefDownloadDspPack.setOnPreferenceClickListener(new DspPackRestartKillWarningListener(this));
                break;
            // State 3 disables and unchecks the checkbox, labels the download entry as an upgrade
            // and attaches DspPackRestartPrefListener.
            case 3:
                prefUseDspPack.setChecked(false);
                prefUseDspPack.setEnabled(false);
                String version = settings.getDspPackVersionName();
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), version != null ? version : ""));
                prefDownloadDspPack.setTitle(res.getString(R.string.upgrade_dsp_pack_title));
                prefDownloadDspPack.setSummary(String.format(res.getString(R.string.upgrade_dsp_pack_summary), DspPackLoader.getPackVersionName(activity)));
                prefDownloadDspPack.setOnPreferenceClickListener(new DspPackRestartPrefListener(this));
                break;
            // State 4 uses the update title and a plain summary with no formatting, and clicks go
            // to SoundPackStorePrefListener.
            case 4:
                prefUseDspPack.setChecked(false);
                prefUseDspPack.setEnabled(false);
                version = settings.getDspPackVersionName();
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), version != null ? version : ""));
                prefDownloadDspPack.setTitle(res.getString(R.string.update_dsp_pack_title));
                prefDownloadDspPack.setSummary(res.getString(R.string.update_dsp_pack_summary));
                prefDownloadDspPack.setOnPreferenceClickListener(new SoundPackStorePrefListener(this, activity, res));
                break;
            // State 5 titles the checkbox with the loader's version rather than the stored one,
            // then removes the download entry.
            case 5:
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), DspPackLoader.getPackVersionName(activity)));
                categoryGeneral = (PreferenceGroup) findPreference("sound_settings_general");
                categoryGeneral.removePreference(prefDownloadDspPack);
                break;
            // State 1 titles the checkbox with the stored version, using String.valueOf as in
            // state 2, and removes the download entry.
            case 1:
                prefUseDspPack.setTitle(String.format(res.getString(R.string.use_dsp_pack_title), String.valueOf(settings.getDspPackVersionName())));
                categoryGeneral = (PreferenceGroup) findPreference("sound_settings_general");
                categoryGeneral.removePreference(prefDownloadDspPack);
                break;
        }

        Preference prefResetEqPresets = findPreference("reset_eq_presets");
        // The reset listener is attached unless an effects session is open while
        // prefUseDspPack is unchecked. In that case the entry is disabled instead.
        if (AudioEffectsManager.isSessionOpen() && !prefUseDspPack.isChecked()) {
            prefResetEqPresets.setEnabled(false);
        } else {
            prefResetEqPresets.setOnPreferenceClickListener(new ResetEqPresetsPrefListener(this));
        }

        // manual crossfade
        CheckBoxPreference manualCfadePref = (CheckBoxPreference) findPreference("manual_cfade");
        // Entries behind a null check may be absent from the XML and are then skipped. Entries
        // used without a check, such as dsp_pack_audio_buffer, must exist, or a
        // NullPointerException is thrown.
        if (manualCfadePref != null) {
            manualCfadePref.setOnPreferenceChangeListener(new ManualCrossfadeToggleListener(this, settings));
        }

        CrossFadeTimePreference manualCfadeTimePref = (CrossFadeTimePreference) findPreference("manual_cfade_time");
        if (manualCfadeTimePref != null) {
            manualCfadeTimePref.setOnPreferenceChangeListener(new ManualCrossfadeTimeListener(this));
        }

        // auto crossfade
        CheckBoxPreference autoCfadePref = (CheckBoxPreference) findPreference("auto_cfade");
        if (autoCfadePref != null) {
            autoCfadePref.setOnPreferenceChangeListener(new AutoCrossfadeListener(this, settings));
        }

        CrossFadeTimePreference autoCfadeTimePref = (CrossFadeTimePreference) findPreference("auto_cfade_time");
        if (autoCfadeTimePref != null) {
            autoCfadeTimePref.setOnPreferenceChangeListener(new AutoCrossfadeTimeListener(this));
        }

        CheckBoxPreference autoCfadeShufflePref = (CheckBoxPreference) findPreference("auto_cfade_shuffle");
        if (autoCfadeShufflePref != null) {
            // AutoCrossfadeListener2 reads the stored auto crossfade setting and the service's
            // shuffle mode, so this checkbox changes the sent crossfade time rather than passing
            // its own value through.
            autoCfadeShufflePref.setOnPreferenceChangeListener(new AutoCrossfadeListener2(this, settings));
        }

        CheckBoxPreference gaplessPref = (CheckBoxPreference) findPreference("use_gapless");
        if (gaplessPref != null) {
            // GaplessListener is attached on every API level. Only the call made before it
            // differs: setEnabled(true) from API 16, a dependency on use_dsp_pack below.
            if (hasJellyBean) {
                gaplessPref.setEnabled(true);
            } else {
                gaplessPref.setDependency("use_dsp_pack");
            }
            gaplessPref.setOnPreferenceChangeListener(new GaplessListener(this));
        }

        CheckBoxPreference pauseBetweenSongsPref = (CheckBoxPreference) findPreference("pause_between_songs");
        if (pauseBetweenSongsPref != null) {
            pauseBetweenSongsPref.setOnPreferenceChangeListener(new PauseBetweenSongsListener(this));
        }

        ListPreference prefAudioBuffer = (ListPreference) findPreference("dsp_pack_audio_buffer");
        // AudioBufferListener parses the string through PlayerProSettings before sending it.
        prefAudioBuffer.setOnPreferenceChangeListener(new AudioBufferListener(this, settings));

        ListPreference prefAudioPriority = (ListPreference) findPreference("dsp_pack_audio_priority");
        prefAudioPriority.setOnPreferenceChangeListener(new AudioPriorityListener(this, settings));

        // The category is looked up outside the branch, but only the removal path uses it.
        PreferenceGroup categoryPlayback = (PreferenceGroup) findPreference("playback_settings");

        AudioSpeedPreference prefAudioSpeed = (AudioSpeedPreference) findPreference("audio_speed");
        AudioPitchPreference prefAudioPitch = (AudioPitchPreference) findPreference("audio_pitch");
        // These casts throw a ClassCastException if the XML declares another type under these
        // keys.
        ReverbEffectPreference reverbLevelPref = (ReverbEffectPreference) findPreference("reverb_level");
        // Speed, pitch and reverb get listeners only from API 23 with prefUseDspPack unchecked.
        // Otherwise all three go to the playback category's removePreference and get no listener.
        if (hasMarshmallow && !prefUseDspPack.isChecked()) {
            prefAudioSpeed.setEnabled(true);
            prefAudioSpeed.setOnPreferenceChangeListener(new PlaybackSpeedListener(this));
            prefAudioPitch.setEnabled(true);
            prefAudioPitch.setOnPreferenceChangeListener(new PlaybackPitchListener(this));
            reverbLevelPref.setEnabled(true);
            reverbLevelPref.setOnPreferenceChangeListener(new AuxEffectGainListener(this));
        } else {
            categoryPlayback.removePreference(prefAudioSpeed);
            categoryPlayback.removePreference(prefAudioPitch);
            categoryPlayback.removePreference(reverbLevelPref);
        }

        CheckBoxPreference limiterPref = (CheckBoxPreference) findPreference("use_limiter");
        limiterPref.setOnPreferenceChangeListener(new LimiterListener(this));

        CheckBoxPreference monoOutputPreference = (CheckBoxPreference) findPreference("mono_output");
        monoOutputPreference.setOnPreferenceChangeListener(new MonoOutputListener(this));

        // entries contain a placeholder for the device's native output sample rate
        ListPreference prefResampler = (ListPreference) findPreference("resampler");
        // The entries array is rewritten in place and then set back, and the same array is given
        // to ResamplerListener below.
        CharSequence[] values = prefResampler.getEntries();
        // The native rate in Hz is divided by 1000. Example: 44100 gives 44.1f, and the label is
        // formatVolume's text for 44.1 followed by "kHz".
        String sampleRate = VolumeFormat.formatVolume((float) AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM) / 1000.0f) + "kHz";
        for (int i = 0 ; i < values.length; i++) {
            // Each entry is used as a format string with the rate as its argument. An entry with
            // no specifier comes out unchanged, since extra arguments are ignored.
            values[i] = String.format(values[i].toString(), sampleRate);
        }
        prefResampler.setEntries(values);
        // findIndexOfValue(getValue()) must give a valid index into values, or an ArrayIndexOutOfBoundsException is
        // thrown here.
        prefResampler.setSummary(values[prefResampler.findIndexOfValue(prefResampler.getValue())]);
        // Passing the formatted values keeps the summary in the same form after each later change.
        prefResampler.setOnPreferenceChangeListener(new ResamplerListener(this, prefResampler, values));

        ListPreference prefDitheringMethod = (ListPreference) findPreference("dithering_method");
        prefDitheringMethod.setOnPreferenceChangeListener(new DitheringMethodListener(this));

        PreferenceGroup categoryOutputs = (PreferenceGroup) findPreference("output_settings");
        // This entry is looked up on every API level, but below 21 it is only removed, never given
        // a listener.
        CheckBoxPreference prefUse32BitFloat = (CheckBoxPreference) findPreference("use_32bit_output");
        // AudioTrack accepts ENCODING_PCM_FLOAT from API 21. Below that, the 32-bit entry goes to
        // the output category's removePreference.
        if (hasLollipop) {
            prefUse32BitFloat.setOnPreferenceChangeListener(new Use32BitFloatListener(this));
        } else {
            categoryOutputs.removePreference(prefUse32BitFloat);
        }

        CheckBoxPreference prefUseSoundEffects = (CheckBoxPreference) findPreference("use_system_sound_effects");
        // The intent is only used to ask the package manager whether a control panel activity
        // exists, and it is never started. Because of short-circuiting, that query runs only when
        // the pack is unchecked and the effects entry is not checked.
        Intent general = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // The system effects entry gets a listener only when prefUseDspPack is unchecked and
        // either it is checked itself or some activity resolves the platform effect control panel
        // intent.
        if (!prefUseDspPack.isChecked() && (prefUseSoundEffects.isChecked() || activity.getPackageManager().resolveActivity(general, 0) != null)) {
            prefUseSoundEffects.setOnPreferenceClickListener(new SystemSoundEffectsListener(this));
        } else {
            PreferenceGroup categoryEffects = (PreferenceGroup) findPreference("effects_settings");
            categoryEffects.removePreference(prefUseSoundEffects);
        }

        // set effects and attach to effects preference
        ListPreference prefAudioEffectLowEndEq = (ListPreference) findPreference("effect_eq");
        // The entry under effect_eq gets AudioEqLowEndListener if it exists, and its entries are
        // left as the XML defines them.
        if (prefAudioEffectLowEndEq != null) {
            prefAudioEffectLowEndEq.setOnPreferenceChangeListener(new AudioEqLowEndListener(this));
        }
        // The array is read as flat pairs, with the value at even indexes and the label at odd
        // ones. Example: {v0, l0, v1, l1} gives 2 pairs, entries [l0, l1] and values [v0, v1].
        // With an odd length, integer division drops the last item. A null array leaves effect_bb
        // without a listener.
        String[] bassBoostEffects = AudioEffectsManager.getBassBoostEffects();
        if (bassBoostEffects != null) {
            // Unlike the ReplayGain entries, effect_bb is dereferenced without a null check once
            // effects are reported.
            ListPreference prefAudioEffectBassBoost = (ListPreference) findPreference("effect_bb");
            int pairs = bassBoostEffects.length / 2;
            CharSequence[] entries = new CharSequence[pairs];
            CharSequence[] entryValues = new CharSequence[pairs];
            for (int i = 0; i < pairs; i++) {
                entries[i] = bassBoostEffects[i * 2 + 1];
                entryValues[i] = bassBoostEffects[i * 2];
            }
            prefAudioEffectBassBoost.setEntries(entries);
            prefAudioEffectBassBoost.setEntryValues(entryValues);
            prefAudioEffectBassBoost.setOnPreferenceChangeListener(new EqPresetSelectListener(this, settings));
        }
        // The same pair layout applies here: even index for the value, odd index for the label
        // shown.
        String[] virtualizerEffects = AudioEffectsManager.getVirtualizerEffects();
        if (virtualizerEffects != null) {
            ListPreference prefAudioEffectVirtualizer = (ListPreference) findPreference("effect_virtualizer");
            int pairs = virtualizerEffects.length / 2;
            CharSequence[] entries = new CharSequence[pairs];
            CharSequence[] entryValues = new CharSequence[pairs];
            for (int i = 0; i < pairs; i++) {
                entries[i] = virtualizerEffects[i * 2 + 1];
                entryValues[i] = virtualizerEffects[i * 2];
            }
            prefAudioEffectVirtualizer.setEntries(entries);
            prefAudioEffectVirtualizer.setEntryValues(entryValues);
            prefAudioEffectVirtualizer.setOnPreferenceChangeListener(new EqPresetSaveListener(this, settings));
        }

        // Each ReplayGain entry is wired only if present, and each gets its own listener. Only the
        // source mode listener also receives settings.
        CheckBoxPreference prefRgActive = (CheckBoxPreference) findPreference("rg");
        if (prefRgActive != null) {
            prefRgActive.setOnPreferenceChangeListener(new ReplayGainActiveListener(this));
        }

        ListPreference prefRgMode = (ListPreference) findPreference("rg_source");
        if (prefRgMode != null) {
            prefRgMode.setOnPreferenceChangeListener(new ReplayGainModeListener(this, settings));
        }

        CheckBoxPreference prefUseRGClipping = (CheckBoxPreference) findPreference("rg_clipping");
        if (prefUseRGClipping != null) {
            prefUseRGClipping.setOnPreferenceChangeListener(new ReplayGainClippingListener(this));
        }

        RGGainPreference prefRgPreamp = (RGGainPreference) findPreference("rg_preamp");
        if (prefRgPreamp != null) {
            prefRgPreamp.setOnPreferenceChangeListener(new ReplayGainPreampListener(this));
        }
        RGGainPreference prefRgDefaultGain = (RGGainPreference) findPreference("rg_dg");
        if (prefRgDefaultGain != null) {
            prefRgDefaultGain.setOnPreferenceChangeListener(new ReplayGainDefaultListener(this));
        }
    }

    /**
     * Creates dialog fragments for the following preferences:
     * <p><ul>
     *     <li>Crossfade Time</li>
     *     <li>Audio Speed</li>
     *     <li>Audio Pitch</li>
     *     <li>ReplayGain Gain</li>
     *     <li>Audio Balance</li>
     *     <li>Reverb Level</li>
     * </ul></p>
     * Other preferences are handled by the superclass.
     */
    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        // f stays null for any type not tested below, which sends the preference to the superclass
        // handling at the end.
        DialogFragment f = null;
        String tag = null;

        String key = preference.getKey();

        // The first matching instanceof branch wins and picks both the dialog fragment class and
        // its manager tag.
        if (preference instanceof CrossFadeTimePreference) {
            f = CrossFadeTimePreferenceFragment.newInstance(key);
            tag = "CrossFadeTimePreferenceDialogFragmentCompat";
        } else if (preference instanceof AudioSpeedPreference) {
            f = AudioSpeedPreferenceFragment.newInstance(key);
            tag = "AudioSpeedPreferenceDialogFragmentCompat";
        } else if (preference instanceof AudioPitchPreference) {
            f = AudioPitchPreferenceFragment.newInstance(key);
            tag = "AudioPitchPreferenceDialogFragmentCompat";
        } else if (preference instanceof RGGainPreference) {
            f = RgGainFragment.newInstance(key);
            tag = "RGGainPreferenceDialogFragmentCompat";
        } else if (preference instanceof AudioBalancePreference) {
            f = AudioBalanceFragment.newInstance(key);
            tag = "AudioBalancePreferenceDialogFragmentCompat";
        } else if (preference instanceof ReverbEffectPreference) {
            f = ReverbLevelFragment.newInstance(key);
            tag = "ReverbEffectPreferenceDialogFragmentCompat";
        }

        if (f != null) {
            // Setting this fragment as the target lets the dialog reach it through
            // getTargetFragment. The request code 0 is passed as given.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), tag);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call comes first, and the title is then set on the hosting activity's
        // support action bar, which requires an AppCompatActivity host.
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.sound_settings);
    }
}
