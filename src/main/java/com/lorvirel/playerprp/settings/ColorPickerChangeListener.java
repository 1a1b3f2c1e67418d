package com.lorvirel.playerprp.settings;

/**
 * Listen to color picker updates to save the color
 */
final class ColorPickerChangeListener implements com.b.a.g
{
	final ColorPickerPreferenceFragment fragment;

	ColorPickerChangeListener(ColorPickerPreferenceFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void a(int selectedColor)
	{
		// Only tracks the live choice for recreation; nothing is written to the preference here.
		fragment.selectedColor = selectedColor;
	}
}
