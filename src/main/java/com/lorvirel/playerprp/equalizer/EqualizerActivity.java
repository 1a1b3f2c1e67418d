/*
 * Builds the equalizer screen from a skin layout and binds its views to effect objects obtained
 * from AudioEffectsManager. onCreate resolves the skin's view ids and reads the engine's level
 * range. It then wires the band sliders, band buttons, preamp, reverb label, bass boost,
 * virtualizer and volume controls to listener objects that receive this activity. Several of those
 * listeners, and PresetDialog, read package-private fields such as engine, virtualizerEffect,
 * volumeEffect, vibrator, selectedPreset and presetNameView, so onCreate must set them first.
 * Settings are written back through AudioEffectsManager when the activity is destroyed.
 */
package com.lorvirel.playerprp.equalizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.EqualizerIds;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;
import com.lorvirel.playerprp.widgets.ProgressBarWrapper;
import com.lorvirel.playerprp.widgets.ProgressBarWrapperFactory;

import java.text.DecimalFormat;

public class EqualizerActivity
extends AppCompatActivity {
    /**
     * Reverb session shown in effectNameView. It stays null when the skin has no such view or when
     * AudioEffectsManager offers no reverb.
     */
    AudioEffectSession effectSession;
    /**
     * Ten slots of band buttons, each tagged with its band index. A slot is null when the skin
     * lacks that button.
     */
    View[] bandViews;
    /**
     * Two percent of the level range, e.g. 60 for a range of 3000.
     */
    int levelStep;
    ToggleButton enableToggle;
    SkinHelper layoutResolver;
    TextView presetNameView;
    private View.OnClickListener bandClickListener;
    private PlayerProSettings settings;
    AudioEffect volumeEffect;
    /**
     * Ten slots of band sliders. Progress is the band level minus minLevel, so it runs from 0 to
     * the range.
     */
    ProgressBarWrapper[] bandSliders;
    Vibrator vibrator;
    private boolean useSoundPack;
    /**
     * Half the level range in slider units, not an engine level. The engine level at the center is
     * minLevel + centerLevel.
     */
    int centerLevel;
    AudioEffect virtualizerEffect;
    /**
     * Preset name taken from the intent or the saved state. PresetDialog and PresetSaveListener
     * use it as the preset to rename.
     */
    String selectedPreset;
    int bandCount;
    private boolean fullscreen;
    TextView effectNameView;
    EqualizerEngine engine;
    ProgressBarWrapper preampSlider;
    /**
     * Lowest band level reported by the engine. It is subtracted from engine levels to get slider
     * progress.
     */
    int minLevel;

    public EqualizerActivity() {
        // One click listener instance is shared by every band button; each button carries its band
        // index as a tag.
        this.bandClickListener = new BandClickListener(this);
    }

    /**
     * The message depends on whether the sound pack is in use.
     */
    private void showFailureAndFinish() {
        Toast.makeText(this, this.useSoundPack ? R.string.audio_effects_sp_failed : R.string.audio_effects_failed, Toast.LENGTH_LONG).show();
        this.finish();
    }

    private void showStaleSkinAndFinish() {
        Toast.makeText(this, R.string.audio_effects_skin_stale, Toast.LENGTH_LONG).show();
        this.finish();
    }

    /**
     * Copies the engine's preamp and band levels onto the sliders and marks the bands. Example:
     * with minLevel -1500 and a range of 3000, an engine level of 300 becomes progress 1800. That
     * differs from centerLevel 1500, so the band's button is selected.
     */
    final void refreshBands() {
        if (this.preampSlider != null) {
            this.preampSlider.setProgress(this.engine.getPreampLevel());
        }
        for (short s = 0; s < this.bandCount; s = (short)(s + 1)) {
            int level = this.engine.getBandLevel(s) - this.minLevel;
            if (this.bandSliders[s] != null) {
                this.bandSliders[s].setProgress(level);
            }
            if (this.bandViews[s] == null) continue;
            // a band is marked as selected when it is off the center level
            if (level != this.centerLevel) {
                this.bandViews[s].setSelected(true);
                continue;
            }
            this.bandViews[s].setSelected(false);
        }
    }

    /**
     * Returns every band to the midpoint level. Sliders and buttons missing from the skin are
     * skipped.
     */
    static void resetBands(EqualizerActivity activity) {
        for (short s = 0; s < activity.bandCount; s = (short)(s + 1)) {
            if (activity.bandSliders[s] != null) {
                activity.bandSliders[s].setProgress(activity.centerLevel);
            }
            if (activity.bandViews[s] != null) {
                activity.bandViews[s].setSelected(false);
            }
            // The engine level for the midpoint is minLevel + centerLevel, e.g. -1500 + 1500 = 0.
            activity.engine.setBandLevel(s, (short)(activity.minLevel + activity.centerLevel));
        }
        // The preset name is read back from the engine after the levels change.
        activity.presetNameView.setText(activity.engine.getCurrentPresetName());
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.applyLanguage(context));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Saved instance state takes precedence over intent extras. With neither, fullscreen stays
        // false.
        this.fullscreen = false;
        Intent intent = this.getIntent();
        if (bundle != null) {
            this.fullscreen = bundle.getBoolean("fullscreen", false);
            this.selectedPreset = bundle.getString("selectedpreset");
        } else if (intent != null) {
            this.fullscreen = intent.getBooleanExtra("fullscreen", false);
            this.selectedPreset = intent.getStringExtra("selectedpreset");
        }
        super.onCreate(bundle);
        // The hardware volume keys adjust music.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Window features must be requested before the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        if (this.fullscreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.vibrator = (Vibrator)this.getSystemService("vibrator");
        this.settings = PlayerProSettings.forContext(this);
        this.layoutResolver = new SkinHelper(this, this.settings);
        // The sound-pack flag is passed to the skin helper, which returns the id set that every
        // lookup below uses.
        this.useSoundPack = AudioEffectsManager.isSoundPack();
        EqualizerIds equalizerIds;
        if (this.useSoundPack) {
            equalizerIds = this.layoutResolver.setupEqualizer(this, true);
        } else {
            equalizerIds = this.layoutResolver.setupEqualizer(this, false);
        }
        this.engine = AudioEffectsManager.getEqualizer();
        // Without an engine, or without a level range of at least two entries, the screen closes
        // with a toast.
        if (this.engine == null) {
            this.showFailureAndFinish();
            return;
        }
        short[] levelRange = this.engine.getBandLevels();
        if (levelRange == null || levelRange.length < 2) {
            this.showFailureAndFinish();
            return;
        }
        // Example: a range of [-1500, 1500] gives range 3000, centerLevel 1500 and levelStep 60.
        // Integer division truncates, so an odd range of 2999 gives centerLevel 1499.
        this.minLevel = levelRange[0];
        short maxLevel = levelRange[1];
        int range = maxLevel - this.minLevel;
        this.centerLevel = range / 2;
        this.levelStep = range * 2 / 100;
        this.bandCount = this.engine.getBandCount();
        // All ten slots are looked up even when the engine has fewer bands; the extra bands are
        // hidden below.
        this.bandViews = new View[10];
        for (short band = 0; band < 10; band = (short)(band + 1)) {
            this.bandViews[band] = this.findViewById(equalizerIds.bandButtonIds[band]);
            if (this.bandViews[band] == null) continue;
            this.bandViews[band].setTag(Short.valueOf(band));
            this.bandViews[band].setOnClickListener(this.bandClickListener);
        }
        this.bandSliders = new ProgressBarWrapper[10];
        // If the skin lacks the first slider of the primary id set, the alternate set is used for
        // all ten sliders.
        int[] sliderIds = this.findViewById(equalizerIds.bandSliderIds[0]) != null ? equalizerIds.bandSliderIds : equalizerIds.bandSliderAltIds;
        for (short band = 0; band < 10; band = (short)(band + 1)) {
            this.bandSliders[band] = ProgressBarWrapperFactory.create(this.findViewById(sliderIds[band]));
            if (this.bandSliders[band] == null) continue;
            // A vertical slider marks a skin this screen no longer supports, so the activity
            // closes.
            if (this.bandSliders[band].isVertical()) {
                this.showStaleSkinAndFinish();
                return;
            }
            this.bandSliders[band].setTarget(Short.valueOf(band));
            this.bandSliders[band].setMax(range);
            this.bandSliders[band].setChangeListener(new BandSliderListener(this));
        }
        // hide the bands the equalizer does not provide
        for (int band = this.bandCount; band < 10; band++) {
            View v = this.findViewById(equalizerIds.bandContainerIds[band]);
            if (v != null) {
                // Hidden slots take no space.
                v.setVisibility(View.GONE);
            }
            View frame = this.findViewById(equalizerIds.bandFrameIds[band]);
            if (frame == null) continue;
            frame.setVisibility(View.GONE);
        }
        // Level labels divide by 100 with integer division. -1500 and 1500 give "-15" and "15",
        // and the midpoint (-1500 + 1500) / 200 gives "0".
        String minText = String.valueOf(this.minLevel / 100);
        String maxText = String.valueOf(maxLevel / 100);
        String midText = String.valueOf((this.minLevel + maxLevel) / 200);
        for (int band = 0; band < this.bandCount; band++) {
            TextView textView = (TextView)this.findViewById(equalizerIds.bandMinLabelIds[band]);
            if (textView != null) {
                textView.setText(minText);
            }
            if ((textView = (TextView)this.findViewById(equalizerIds.bandMaxLabelIds[band])) != null) {
                textView.setText(maxText);
            }
            if ((textView = (TextView)this.findViewById(equalizerIds.bandMidLabelIds[band])) == null) continue;
            textView.setText(midText);
        }
        for (int band = 0; band < this.bandCount; band++) {
            TextView textView = (TextView)this.findViewById(equalizerIds.bandFreqLabelIds[band]);
            if (textView == null) continue;
            // The frequency is divided by 1000. Results of 1000 or more are divided again and
            // shown with one decimal and a K suffix. For example, 3600000 gives 3600 and then
            // "3.6K", while 60000 gives "60".
            int frequency = this.engine.getBandFrequency((short)band) / 1000;
            String frequencyText;
            if (frequency < 1000) {
                frequencyText = String.valueOf(frequency);
            } else {
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.setMaximumFractionDigits(1);
                frequencyText = decimalFormat.format(frequency / 1000.0f) + "K";
            }
            textView.setText(frequencyText);
        }
        // The preamp slider is looked up under the primary id, then under the alternate id.
        View v = this.findViewById(equalizerIds.preampId);
        if (v == null) {
            v = this.findViewById(equalizerIds.preampAltId);
        }
        if (v != null) {
            this.preampSlider = ProgressBarWrapperFactory.create(v);
            if (this.preampSlider.isVertical()) {
                this.showStaleSkinAndFinish();
                return;
            }
            // Without engine preamp support, the slider stays on screen but gets no range, value
            // or listener.
            if (this.engine.hasPreamp()) {
                this.preampSlider.setMax(1000);
                this.preampSlider.setProgress(this.engine.getPreampLevel());
                this.preampSlider.setChangeListener(new CenterSnapSliderListener(this));
            }
        }
        if ((v = this.findViewById(equalizerIds.resetBandsId)) != null) {
            v.setOnClickListener(new ResetBandsClickListener(this));
        }
        // The skin must provide the preset name view. It is used without a null check here, in
        // resetBands and in PresetSaveListener.
        this.presetNameView = (TextView)this.findViewById(equalizerIds.presetNameId);
        this.presetNameView.setOnClickListener(new ChangePresetClickListener(this));
        TextView textView;
        if ((textView = (TextView)this.findViewById(equalizerIds.presetsLabelId)) != null) {
            textView.setText(this.getString(R.string.presets));
        }
        this.presetNameView.setText(this.engine.getCurrentPresetName());
        this.refreshBands();
        if ((v = this.findViewById(equalizerIds.menuId)) != null) {
            v.setOnClickListener(new MenuClickListener(this));
            if (v instanceof TextView) {
                ((TextView)v).setText(this.getString(R.string.eq_menu));
            }
        }
        if ((v = this.findViewById(equalizerIds.resetId)) != null) {
            v.setOnClickListener(new ActivityActionClickListener(this));
            if (v instanceof TextView) {
                ((TextView)v).setText(this.getString(R.string.eq_reset));
            }
        }
        if ((v = this.findViewById(equalizerIds.editId)) != null) {
            v.setOnClickListener(new EditPresetClickListener(this));
            if (v instanceof TextView) {
                ((TextView)v).setText(this.getString(R.string.eq_edit));
            }
        }
        if ((v = this.findViewById(equalizerIds.saveId)) != null) {
            v.setOnClickListener(new SavePresetClickListener(this));
            if (v instanceof TextView) {
                ((TextView)v).setText(this.getString(R.string.eq_save));
            }
        }
        if ((v = this.findViewById(equalizerIds.titleId)) != null && v instanceof TextView) {
            ((TextView)v).setText(this.getString(R.string.equalizer));
        }
        // The enable toggle is also required. It starts in the engine's current enabled state.
        this.enableToggle = (ToggleButton)this.findViewById(equalizerIds.enableToggleId);
        this.enableToggle.setOnClickListener(new EnableToggleListener(this));
        this.enableToggle.setChecked(this.engine.isEnabled());
        this.effectNameView = (TextView)this.findViewById(equalizerIds.envEffectId);
        // The reverb session is fetched only when the skin has a view to show it.
        if (this.effectNameView != null && (this.effectSession = AudioEffectsManager.getReverb()) != null) {
            this.effectNameView.setOnClickListener(new ReverbClickListener(this));
            this.effectNameView.setText(this.effectSession.getName());
        }
        if ((textView = (TextView)this.findViewById(equalizerIds.envEffectLabelId)) != null) {
            textView.setText(this.getString(R.string.enveffect));
        }
        ImageView imageView;
        // An ImageView bass boost control becomes a rotary knob. It stays inert when no bass boost
        // effect is available.
        if ((imageView = (ImageView)this.findViewById(equalizerIds.bassBoostId)) != null) {
            AudioEffect boostEffect = AudioEffectsManager.getBassBoost();
            if (boostEffect != null) {
                imageView.setOnTouchListener(new RotaryKnobTouchListener(imageView, boostEffect, this.vibrator));
            }
        }
        if ((textView = (TextView)this.findViewById(equalizerIds.bassBoostLabelId)) != null) {
            textView.setText(this.getString(R.string.bassboost));
        }
        // The virtualizer control is a knob when it is an ImageView, and a slider from 0 to 1000
        // otherwise.
        if ((v = this.findViewById(equalizerIds.virtualizerId)) != null) {
            if (v instanceof ImageView) {
                ImageView knobView = (ImageView)v;
                // The virtualizer effect is kept in virtualizerEffect, the field that
                // BassBoostSliderListener drives.
                this.virtualizerEffect = AudioEffectsManager.getVirtualizer();
                if (this.virtualizerEffect != null) {
                    knobView.setOnTouchListener(new RotaryKnobTouchListener(knobView, this.virtualizerEffect, this.vibrator));
                }
            } else {
                ProgressBarWrapper progressBarWrapper = ProgressBarWrapperFactory.create(v);
                if (progressBarWrapper.isVertical()) {
                    this.showStaleSkinAndFinish();
                    return;
                }
                this.virtualizerEffect = AudioEffectsManager.getVirtualizer();
                if (this.virtualizerEffect != null) {
                    progressBarWrapper.setMax(1000);
                    progressBarWrapper.setProgress(this.virtualizerEffect.getStrength());
                    progressBarWrapper.setChangeListener(new BassBoostSliderListener(this));
                }
            }
        }
        if ((textView = (TextView)this.findViewById(equalizerIds.virtualizerLabelId)) != null) {
            textView.setText(this.getString(R.string.virtualizer));
        }
        // The volume control prefers the primary id and falls back to the alternate one. Like the
        // virtualizer, it is either a knob or a horizontal slider, and the label text differs
        // between the two.
        View volumeView = this.findViewById(equalizerIds.volumeId);
        View volumeAltView = this.findViewById(equalizerIds.volumeAltId);
        if (volumeView == null) {
            volumeView = volumeAltView;
        }
        textView = (TextView)this.findViewById(equalizerIds.volumeLabelId);
        if (volumeView != null) {
            if (volumeView instanceof ImageView) {
                ImageView knobView = (ImageView)volumeView;
                this.volumeEffect = new VolumeEffect(this);
                knobView.setOnTouchListener(new RotaryKnobTouchListener(knobView, this.volumeEffect, this.vibrator));
                if (textView != null) {
                    textView.setText(this.getString(R.string.volume));
                }
                return;
            }
            ProgressBarWrapper progressBarWrapper = ProgressBarWrapperFactory.create(volumeView);
            if (progressBarWrapper.isVertical()) {
                this.showStaleSkinAndFinish();
                return;
            }
            // The slider path builds its own VolumeEffect with a range of 0 to 1000, and a
            // listener that toggles it around level 10.
            this.volumeEffect = new VolumeEffect(this);
            progressBarWrapper.setMax(1000);
            progressBarWrapper.setProgress(this.volumeEffect.getStrength());
            progressBarWrapper.setChangeListener(new VolumeBoostSliderListener(this));
            if (textView != null) {
                textView.setText(this.getString(R.string.volumeboost));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stores the edited effects; they stay on the playing session.
        AudioEffectsManager.saveSettings(this.settings);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only the fullscreen flag and the selected preset survive recreation; everything else is
        // rebuilt in onCreate.
        bundle.putBoolean("fullscreen", this.fullscreen);
        bundle.putString("selectedpreset", this.selectedPreset);
        super.onSaveInstanceState(bundle);
    }
}
