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
import android.support.v7.preference.PreferenceGroup;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.equalizer.AudioEffectsManager;
import com.lorvirel.playerprp.soundpack.DspPackLoader;
import com.lorvirel.playerprp.soundpack.VolumeFormat;

/**
 * Sound settings screen. Attaches a listener to each preference, mostly to forward changes to the
 * playback service, and adjusts entries by API level and DSP pack state.
 */
public final class SoundSettingsFragment extends android.support.v7.preference.x {

    /**
     * Preferences fetched without a null check (DSP pack, reset presets, buffer, priority, speed,
     * pitch, reverb, limiter, mono, resampler, dithering, 32-bit output, system effects) must
     * exist in the loaded hierarchy, or a NullPointerException follows. The crossfade, gapless,
     * pause and ReplayGain keys may be absent.
     */
    @Override
    public final void a(String rootKey) {
        b(rootKey);

        // API 16 gates the gapless branch, API 21 the 32-bit float output entry and API 23 the
        // speed, pitch and reverb entries.
        boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        boolean hasMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        Activity activity = getActivity();
        Resources res = activity.getResources();

        PlayerProSettings settings = PlayerProSettings.forContext(activity, false);

        // Each pack state from DspPackLoader picks one branch, and states 0 through 6 are all
        // covered. Any other value matches no case and leaves both DSP entries as declared.
        int dspPackState = DspPackLoader.getPackState(activity, settings);
        CheckBoxPreference prefUseDspPack = (CheckBoxPreference) a((CharSequence) "use_dsp_pack");
        prefUseDspPack.a(new DspPackRestartWarningListener(this));
        Preference prefDownloadDspPack = a((CharSequence) "download_dsp_pack");
        switch (dspPackState) {
            // States 0 and 6 show the fixed version "5.4" in the title rather than a stored
            // version name.
            case 0:
                prefUseDspPack.f(false);
                prefUseDspPack.a(false);
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), String.valueOf("5.4")));
                PreferenceGroup categoryGeneral = (PreferenceGroup) a((CharSequence) "sound_settings_general");
                // States 0, 1 and 5 hand the download entry to the general category's b. The other
                // states relabel it or attach a click listener instead.
                categoryGeneral.b(prefDownloadDspPack);
                break;
            case 6:
                prefUseDspPack.f(false);
                prefUseDspPack.a(false);
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), String.valueOf("5.4")));
                // State 6 attaches the fallback store listener without relabeling, so the entry
                // keeps its declared title and summary.
                prefDownloadDspPack.a(new SoundPackStoreFallbackListener(this, activity, res));
                break;
            case 2:
                // The title uses the stored version name, while the upgrade summary uses the
                // version reported by DspPackLoader.
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), String.valueOf(settings.getDspPackVersionName())));
                prefDownloadDspPack.b(res.getString(R.string.upgrade_dsp_pack_title));
                prefDownloadDspPack.a(String.format(res.getString(R.string.upgrade_dsp_pack_summary), DspPackLoader.getPackVersionName(activity)));
                prefDownloadDspPack.a(new DspPackRestartKillWarningListener(this));
                break;
            case 3:
                prefUseDspPack.f(false);
                prefUseDspPack.a(false);
                String version = settings.getDspPackVersionName();
                // States 3 and 4 put an empty string in the title when no version name is stored.
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), version != null ? version : ""));
                prefDownloadDspPack.b(res.getString(R.string.upgrade_dsp_pack_title));
                prefDownloadDspPack.a(String.format(res.getString(R.string.upgrade_dsp_pack_summary), DspPackLoader.getPackVersionName(activity)));
                prefDownloadDspPack.a(new DspPackRestartPrefListener(this));
                break;
            case 4:
                prefUseDspPack.f(false);
                prefUseDspPack.a(false);
                version = settings.getDspPackVersionName();
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), version != null ? version : ""));
                prefDownloadDspPack.b(res.getString(R.string.update_dsp_pack_title));
                prefDownloadDspPack.a(res.getString(R.string.update_dsp_pack_summary));
                prefDownloadDspPack.a(new SoundPackStorePrefListener(this, activity, res));
                break;
            case 5:
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), DspPackLoader.getPackVersionName(activity)));
                categoryGeneral = (PreferenceGroup) a((CharSequence) "sound_settings_general");
                categoryGeneral.b(prefDownloadDspPack);
                break;
            case 1:
                prefUseDspPack.b(String.format(res.getString(R.string.use_dsp_pack_title), String.valueOf(settings.getDspPackVersionName())));
                categoryGeneral = (PreferenceGroup) a((CharSequence) "sound_settings_general");
                categoryGeneral.b(prefDownloadDspPack);
                break;
        }

        Preference prefResetEqPresets = a((CharSequence) "reset_eq_presets");
        // The reset listener is attached unless an effects session is open while
        // prefUseDspPack.c() is false. In that case a(false) is applied instead.
        if (AudioEffectsManager.isSessionOpen() && !prefUseDspPack.c()) {
            prefResetEqPresets.a(false);
        } else {
            prefResetEqPresets.a(new ResetEqPresetsPrefListener(this));
        }

        // manual crossfade
        CheckBoxPreference manualCfadePref = (CheckBoxPreference) a((CharSequence) "manual_cfade");
        if (manualCfadePref != null) {
            manualCfadePref.a(new ManualCrossfadeToggleListener(this, settings));
        }

        CrossFadeTimePreference manualCfadeTimePref = (CrossFadeTimePreference) a((CharSequence) "manual_cfade_time");
        if (manualCfadeTimePref != null) {
            manualCfadeTimePref.a(new ManualCrossfadeTimeListener(this));
        }

        // auto crossfade
        CheckBoxPreference autoCfadePref = (CheckBoxPreference) a((CharSequence) "auto_cfade");
        if (autoCfadePref != null) {
            autoCfadePref.a(new AutoCrossfadeListener(this, settings));
        }

        CrossFadeTimePreference autoCfadeTimePref = (CrossFadeTimePreference) a((CharSequence) "auto_cfade_time");
        if (autoCfadeTimePref != null) {
            autoCfadeTimePref.a(new AutoCrossfadeTimeListener(this));
        }

        CheckBoxPreference autoCfadeShufflePref = (CheckBoxPreference) a((CharSequence) "auto_cfade_shuffle");
        if (autoCfadeShufflePref != null) {
            autoCfadeShufflePref.a(new AutoCrossfadeListener2(this, settings));
        }

        CheckBoxPreference gaplessPref = (CheckBoxPreference) a((CharSequence) "use_gapless");
        if (gaplessPref != null) {
            // GaplessListener is attached on every API level. Only the call made before it
            // differs: a(true) from API 16, c("use_dsp_pack") below.
            if (hasJellyBean) {
                gaplessPref.a(true);
            } else {
                gaplessPref.c("use_dsp_pack");
            }
            gaplessPref.a(new GaplessListener(this));
        }

        CheckBoxPreference pauseBetweenSongsPref = (CheckBoxPreference) a((CharSequence) "pause_between_songs");
        if (pauseBetweenSongsPref != null) {
            pauseBetweenSongsPref.a(new PauseBetweenSongsListener(this));
        }

        ListPreference prefAudioBuffer = (ListPreference) a((CharSequence) "dsp_pack_audio_buffer");
        prefAudioBuffer.a(new AudioBufferListener(this, settings));

        ListPreference prefAudioPriority = (ListPreference) a((CharSequence) "dsp_pack_audio_priority");
        prefAudioPriority.a(new AudioPriorityListener(this, settings));

        PreferenceGroup categoryPlayback = (PreferenceGroup) a((CharSequence) "playback_settings");

        AudioSpeedPreference prefAudioSpeed = (AudioSpeedPreference) a((CharSequence) "audio_speed");
        AudioPitchPreference prefAudioPitch = (AudioPitchPreference) a((CharSequence) "audio_pitch");
        ReverbEffectPreference reverbLevelPref = (ReverbEffectPreference) a((CharSequence) "reverb_level");
        // Speed, pitch and reverb get listeners only from API 23 with prefUseDspPack.c() false.
        // Otherwise all three go to the playback category's b and get no listener.
        if (hasMarshmallow && !prefUseDspPack.c()) {
            prefAudioSpeed.a(true);
            prefAudioSpeed.a(new PlaybackSpeedListener(this));
            prefAudioPitch.a(true);
            prefAudioPitch.a(new PlaybackPitchListener(this));
            reverbLevelPref.a(true);
            reverbLevelPref.a(new AuxEffectGainListener(this));
        } else {
            categoryPlayback.b(prefAudioSpeed);
            categoryPlayback.b(prefAudioPitch);
            categoryPlayback.b(reverbLevelPref);
        }

        CheckBoxPreference limiterPref = (CheckBoxPreference) a((CharSequence) "use_limiter");
        limiterPref.a(new LimiterListener(this));

        CheckBoxPreference monoOutputPreference = (CheckBoxPreference) a((CharSequence) "mono_output");
        monoOutputPreference.a(new MonoOutputListener(this));

        // entries contain a placeholder for the device's native output sample rate
        ListPreference prefResampler = (ListPreference) a((CharSequence) "resampler");
        // The array is formatted in place and then shared with ResamplerListener, which later
        // reads these formatted strings. Example: a native rate of 48000 Hz gives 48000 / 1000 =
        // 48.0, which VolumeFormat.formatVolume formats before "kHz" is appended.
        CharSequence[] values = prefResampler.c();
        String sampleRate = VolumeFormat.formatVolume((float) AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_SYSTEM) / 1000.0f) + "kHz";
        for (int i = 0 ; i < values.length; i++) {
            // Each entry is used as a format string. An entry without a placeholder stays
            // unchanged, and a literal percent sign must be written as %% or String.format throws.
            values[i] = String.format(values[i].toString(), sampleRate);
        }
        prefResampler.a(values);
        // b(p()) must give a valid index into values, or an ArrayIndexOutOfBoundsException is
        // thrown here.
        prefResampler.a(values[prefResampler.b(prefResampler.p())]);
        prefResampler.a(new ResamplerListener(this, prefResampler, values));

        ListPreference prefDitheringMethod = (ListPreference) a((CharSequence) "dithering_method");
        prefDitheringMethod.a(new DitheringMethodListener(this));

        PreferenceGroup categoryOutputs = (PreferenceGroup) a((CharSequence) "output_settings");
        CheckBoxPreference prefUse32BitFloat = (CheckBoxPreference) a((CharSequence) "use_32bit_output");
        // AudioTrack accepts ENCODING_PCM_FLOAT from API 21. Below that, the 32-bit entry goes to
        // the output category's b.
        if (hasLollipop) {
            prefUse32BitFloat.a(new Use32BitFloatListener(this));
        } else {
            categoryOutputs.b(prefUse32BitFloat);
        }

        CheckBoxPreference prefUseSoundEffects = (CheckBoxPreference) a((CharSequence) "use_system_sound_effects");
        Intent general = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // The system effects entry gets a listener only when prefUseDspPack.c() is false and
        // either its own c() is true or some activity resolves the platform effect control panel
        // intent.
        if (!prefUseDspPack.c() && (prefUseSoundEffects.c() || activity.getPackageManager().resolveActivity(general, 0) != null)) {
            prefUseSoundEffects.a(new SystemSoundEffectsListener(this));
        } else {
            PreferenceGroup categoryEffects = (PreferenceGroup) a((CharSequence) "effects_settings");
            categoryEffects.b(prefUseSoundEffects);
        }

        // set effects and attach to effects preference
        ListPreference prefAudioEffectLowEndEq = (ListPreference) a((CharSequence) "effect_eq");
        if (prefAudioEffectLowEndEq != null) {
            prefAudioEffectLowEndEq.a(new AudioEqLowEndListener(this));
        }
        // Effect lists are flat pairs: even indexes hold stored values and odd indexes hold
        // labels. An odd length drops the last item, e.g. 5 items give 2 pairs. A null list leaves
        // the entry as declared.
        String[] bassBoostEffects = AudioEffectsManager.getBassBoostEffects();
        if (bassBoostEffects != null) {
            ListPreference prefAudioEffectBassBoost = (ListPreference) a((CharSequence) "effect_bb");
            int pairs = bassBoostEffects.length / 2;
            CharSequence[] entries = new CharSequence[pairs];
            CharSequence[] values2 = new CharSequence[pairs];
            for (int i = 0; i < pairs; i++) {
                entries[i] = bassBoostEffects[i * 2 + 1];
                values2[i] = bassBoostEffects[i * 2];
            }
            prefAudioEffectBassBoost.a(entries);
            prefAudioEffectBassBoost.b(values2);
            prefAudioEffectBassBoost.a(new EqPresetSelectListener(this, settings));
        }
        // Same pair layout as the bass boost list.
        String[] virtualizerEffects = AudioEffectsManager.getVirtualizerEffects();
        if (virtualizerEffects != null) {
            ListPreference prefAudioEffectVirtualizer = (ListPreference) a((CharSequence) "effect_virtualizer");
            int pairs = virtualizerEffects.length / 2;
            CharSequence[] entries = new CharSequence[pairs];
            CharSequence[] values2 = new CharSequence[pairs];
            for (int i = 0; i < pairs; i++) {
                entries[i] = virtualizerEffects[i * 2 + 1];
                values2[i] = virtualizerEffects[i * 2];
            }
            prefAudioEffectVirtualizer.a(entries);
            prefAudioEffectVirtualizer.b(values2);
            prefAudioEffectVirtualizer.a(new EqPresetSaveListener(this, settings));
        }

        CheckBoxPreference prefRgActive = (CheckBoxPreference) a((CharSequence) "rg");
        if (prefRgActive != null) {
            prefRgActive.a(new ReplayGainActiveListener(this));
        }

        ListPreference prefRgMode = (ListPreference) a((CharSequence) "rg_source");
        if (prefRgMode != null) {
            prefRgMode.a(new ReplayGainModeListener(this, settings));
        }

        CheckBoxPreference prefUseRGClipping = (CheckBoxPreference) a((CharSequence) "rg_clipping");
        if (prefUseRGClipping != null) {
            prefUseRGClipping.a(new ReplayGainClippingListener(this));
        }

        RGGainPreference prefRgPreamp = (RGGainPreference) a((CharSequence) "rg_preamp");
        if (prefRgPreamp != null) {
            prefRgPreamp.a(new ReplayGainPreampListener(this));
        }
        RGGainPreference prefRgDefaultGain = (RGGainPreference) a((CharSequence) "rg_dg");
        if (prefRgDefaultGain != null) {
            prefRgDefaultGain.a(new ReplayGainDefaultListener(this));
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
    public final void b(Preference preference) {
        // f stays null for any preference type not listed, which sends it to super.b.
        DialogFragment f = null;
        String tag = null;

        String key = preference.A();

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
            // Each dialog gets this fragment as target and is shown under a fixed tag per
            // preference type.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), tag);
        } else {
            super.b(preference);
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.sound_settings);
    }
}
