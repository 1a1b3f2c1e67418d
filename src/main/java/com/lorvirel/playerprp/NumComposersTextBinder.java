/*
 * Saves an incoming composer count into the settings and shows it in a text view, which is held
 * weakly so a pending result does not keep the view alive; a null result changes nothing.
 */
package com.lorvirel.playerprp;

import android.widget.TextView;

import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.lang.ref.WeakReference;

final class NumComposersTextBinder implements ResultCallback {
	private final PlayerProSettings settings;
	
	private final WeakReference viewRef;
	private final Object tag;

	NumComposersTextBinder(PlayerProSettings playerproSettings, TextView textView, Object tag) {
		this.settings = playerproSettings;
		this.viewRef = new WeakReference(textView);
		this.tag = tag;
	}
	
	@Override
	public final void onResult(Object object) {
		Integer value = (Integer) object;
		if (value != null) {
			int count = value.intValue();
			settings.setNumComposers(count);
			TextView view = (TextView) viewRef.get();
			// The text is set only while the view's tag is still the very object given at
			// construction.
			if ((view != null) && (view.getTag() == tag)){
				view.setText(String.valueOf(count));
			}
		}
	}
}
