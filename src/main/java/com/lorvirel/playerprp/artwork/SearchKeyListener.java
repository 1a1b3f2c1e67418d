/*
 * Lets the Enter key in the picker's search field start a search just as the button does, hiding
 * the keyboard when the text is not empty.
 */
package com.lorvirel.playerprp.artwork;

import android.view.KeyEvent;
import android.view.View;

final class SearchKeyListener implements View.OnKeyListener {
	final GoogleArtPickerActivity activity;
	
	SearchKeyListener(GoogleArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// If the event is a key-down event on the "enter" button
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		(keyCode == KeyEvent.KEYCODE_ENTER)) {
			String searchString = this.activity.searchField.getText().toString();
			if (searchString.length() > 0) {
				GoogleArtPickerActivity.hideKeyboard(this.activity);
				this.activity.startSearch(searchString);
			}
			// An Enter key-down is consumed even when the text is empty; other keys and actions
			// pass through.
			return true;
		}
		return false;
	}
}
