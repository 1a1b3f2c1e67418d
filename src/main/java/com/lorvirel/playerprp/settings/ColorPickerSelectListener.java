/*
 * Records the chosen color on the fragment and saves it to the preference only when the
 * preference's change listener accepts it.
 */
package com.lorvirel.playerprp.settings;

/**
 * Listener to select color
 */
final class ColorPickerSelectListener implements com.b.a.a.a_2
{
	final ColorPickerPreferenceFragment fragment;
	final ColorPickerPreference preference;

	ColorPickerSelectListener(ColorPickerPreferenceFragment fragment, ColorPickerPreference preference)
	{
		this.fragment = fragment;
		this.preference = preference;
	}

	@Override
	public final void a(int color)
	{
		fragment.selectedColor = color;
		// A false result keeps the old stored color, though the fragment still holds the new one.
		if (preference.callChangeListener(fragment.selectedColor)) {
			preference.setColor(fragment.selectedColor);
		}
	}
}
