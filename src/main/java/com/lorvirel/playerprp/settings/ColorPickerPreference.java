/*
 * Shows a colour choice as a preference row with a round swatch and keeps the chosen ARGB int in
 * the preference store. Constructors that receive attributes read the alpha, preview, swatch-count
 * and mode options. onSetInitialValue then routes through setColor, which stores the value and
 * triggers a rebind. onBindViewHolder repaints the swatch from the color field on every bind.
 */
package com.lorvirel.playerprp.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.colorpicker.mode.ColorModeMapper;
import com.lorvirel.playerprp.AttrStyleables;
import com.lorvirel.playerprp.R;

public class ColorPickerPreference extends DialogPreference {
    protected int color = 0x00000000;
    protected int mode;
    protected int swatchCount;
    protected boolean showAlpha;
    protected boolean showPreview;
    protected ImageView colorIndicator;

    /**
     * Without an attribute set, readAttributes is skipped, so swatchCount and mode stay 0 and both
     * flags stay false.
     */
    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Multiplies each RGB channel by factor and truncates, leaving alpha unchanged. For example,
     * 0xFF804020 at 0.5 becomes 0xFF402010: red 128 to 64, green 64 to 32, blue 32 to 16.
     */
    private static int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a, Math.max((int) (r * factor), 0), Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    private void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                AttrStyleables.ColorPickerPreference);
        try {
            showAlpha = a.getBoolean(0, false);
            showPreview = a.getBoolean(4, false);
            // When the attribute is absent, the swatch count is 10.
            swatchCount = a.getInt(2, 10);
            mode = ColorModeMapper.fromAttribute(a.getInt(10, 0));
        } finally {
            a.recycle();
        }
        u();
    }

    public final int getColor() {
        return color;
    }

    @Override
    public final void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Resources res = holder.itemView.getContext().getResources();
        colorIndicator = (ImageView) holder.itemView.findViewById(R.id.color_indicator);
        Drawable drawable = colorIndicator.getDrawable();
        // A GradientDrawable already in the layout is reused; any other drawable is replaced by a
        // new oval.
        GradientDrawable gradDrawable = drawable != null
                && drawable instanceof GradientDrawable ? (GradientDrawable) drawable : null;
        if (gradDrawable == null) {
            gradDrawable = new GradientDrawable();
            gradDrawable.setShape(GradientDrawable.OVAL);
        }

        int color = this.color;
        // When y() returns false, the fill is drawn at half brightness.
        if (!y()) {
            color = scaleColor(color, 0.5f);
        }
        gradDrawable.setColor(color);

        // One dp converted to pixels and truncated: 3 px at density 3.0, 1 px at density 1.5.
        int stroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
        // The ring is derived from the fill as already computed, so a halved fill gets a ring at
        // 0.4 of the original channels.
        gradDrawable.setStroke(stroke, scaleColor(color, 0.80f));
        colorIndicator.setImageDrawable(gradDrawable);
    }

    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // A restored value falls back to 0 when nothing is stored.
        setColor(restoreValue ? getPersistedInt(0) : (Integer) defaultValue);
    }

    public final int getMode() {
        return mode;
    }

    public final void setColor(final int color) {
        this.color = color;
        persistInt(color);
        // notifyChanged makes the list rebind this row, so onBindViewHolder repaints the swatch in
        // the new colour.
        notifyChanged();
    }

    public final int getSwatchCount() {
        return swatchCount;
    }

    public final boolean isShowAlpha() {
        return showAlpha;
    }

    public final boolean isShowPreview() {
        return showPreview;
    }
}
