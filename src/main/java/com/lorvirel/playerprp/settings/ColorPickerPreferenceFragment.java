package com.lorvirel.playerprp.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;

/**
 * Class to implement dialog to select a color
 */
public final class ColorPickerPreferenceFragment extends PreferenceDialogFragmentCompat
{
	/**
	 * The color chosen so far. The change listener updates it, and it is saved across recreation.
	 */
	int selectedColor;

	/**
	 * Create a specific instance of the configured class
	 * @param key the key of the preference that invoked the dialog
	 * @return the fragment instance
	 */
	public static ColorPickerPreferenceFragment newInstance(String key)
	{
		final ColorPickerPreferenceFragment
			fragment =
			new ColorPickerPreferenceFragment();

		final Bundle b = new Bundle(1);
		b.putString("key", key);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Create the dialog to select the color
	 * @param savedInstanceState the state associated with this dialog instance
	 * @return the color picker dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final ColorPickerPreference pref = (ColorPickerPreference) getPreference();
		// After recreation the choice made so far is restored; otherwise the picker starts from
		// the stored color.
		selectedColor = savedInstanceState != null ? savedInstanceState.getInt("selectedcolor") : pref.getColor();

		final com.b.a.a.b
			builder =
			com.b.a.a.b.a(getContext()).a(selectedColor).a().b(pref.getMode()).c(pref.getSwatchCount())
			.a(new ColorPickerSelectListener(this, pref)).b().a(new ColorPickerChangeListener(this));
		// Each mix of the alpha and preview flags leads to at most one extra builder call. With
		// both flags set, none is made.
		if ((pref.isShowAlpha()) || (pref.isShowPreview())) {
			if (!pref.isShowAlpha()) {
				builder.e();
			} else if (!pref.isShowPreview()) {
				builder.d();
			}
		} else {
			builder.c();
		}

		return builder.f();
	}

	/**
	 * The close result is ignored; ColorPickerSelectListener stores the color itself.
	 */
	@Override
	public final void onDialogClosed(boolean positiveResult)
	{
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreateDialog so a rotation keeps the current choice.
		outState.putInt("selectedcolor", selectedColor);
	}
}
