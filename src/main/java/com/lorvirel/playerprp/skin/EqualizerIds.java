package com.lorvirel.playerprp.skin;

/**
 * View ids of the equalizer screen. A 0 id marks a view the layout does not have; each array
 * holds one id per band, ten bands.
 */
public final class EqualizerIds {

    public final int titleId;
    public final int preampId;
    public final int preampAltId;
    public final int resetBandsId;
    public final int presetNameId;
    public final int presetsLabelId;
    public final int menuId;
    public final int resetId;
    public final int editId;
    public final int saveId;
    public final int enableToggleId;
    public final int virtualizerId;
    public final int virtualizerLabelId;
    public final int envEffectId;
    public final int envEffectLabelId;
    public final int bassBoostId;
    public final int bassBoostLabelId;
    public final int volumeId;
    public final int volumeAltId;
    public final int volumeLabelId;
    public final int[] bandContainerIds;
    public final int[] bandMinLabelIds;
    public final int[] bandMaxLabelIds;
    public final int[] bandMidLabelIds;
    public final int[] bandFreqLabelIds;
    public final int[] bandFrameIds;
    public final int[] bandButtonIds;
    public final int[] bandSliderIds;
    public final int[] bandSliderAltIds;

    /**
     * In the order of the eq_* names: title, preamp, preamp_v, preamp_reset, presets_spinner,
     * presets_spinner_title, menu, reset, edit, save, enabled, virtualizer, virtualizer_title,
     * enveffect, enveffect_title, bassboost, bassboost_title, volumeboost, volumeboost_v,
     * volumeboost_title; then per band: band, minrange, maxrange, centerrange, freq, space, icon,
     * seekbar and seekbar_v.
     */
    public EqualizerIds(int titleId, int preampId, int preampAltId, int resetBandsId, int presetNameId,
            int presetsLabelId, int menuId, int resetId, int editId, int saveId, int enableToggleId,
            int virtualizerId, int virtualizerLabelId, int envEffectId, int envEffectLabelId, int bassBoostId,
            int bassBoostLabelId, int volumeId, int volumeAltId, int volumeLabelId, int[] bandContainerIds,
            int[] bandMinLabelIds, int[] bandMaxLabelIds, int[] bandMidLabelIds, int[] bandFreqLabelIds,
            int[] bandFrameIds, int[] bandButtonIds, int[] bandSliderIds, int[] bandSliderAltIds) {
        this.titleId = titleId;
        this.preampId = preampId;
        this.preampAltId = preampAltId;
        this.resetBandsId = resetBandsId;
        this.presetNameId = presetNameId;
        this.presetsLabelId = presetsLabelId;
        this.menuId = menuId;
        this.resetId = resetId;
        this.editId = editId;
        this.saveId = saveId;
        this.enableToggleId = enableToggleId;
        this.virtualizerId = virtualizerId;
        this.virtualizerLabelId = virtualizerLabelId;
        this.envEffectId = envEffectId;
        this.envEffectLabelId = envEffectLabelId;
        this.bassBoostId = bassBoostId;
        this.bassBoostLabelId = bassBoostLabelId;
        this.volumeId = volumeId;
        this.volumeAltId = volumeAltId;
        this.volumeLabelId = volumeLabelId;
        this.bandContainerIds = bandContainerIds;
        this.bandMinLabelIds = bandMinLabelIds;
        this.bandMaxLabelIds = bandMaxLabelIds;
        this.bandMidLabelIds = bandMidLabelIds;
        this.bandFreqLabelIds = bandFreqLabelIds;
        this.bandFrameIds = bandFrameIds;
        this.bandButtonIds = bandButtonIds;
        this.bandSliderIds = bandSliderIds;
        this.bandSliderAltIds = bandSliderAltIds;
    }
}
