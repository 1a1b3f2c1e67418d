/*
 * Starts a search in GoogleArtPickerActivity with the text of its search field when clicked,
 * hiding the keyboard first; an empty field does nothing.
 */
package com.lorvirel.playerprp.artwork;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final GoogleArtPickerActivity activity;
	
	SearchClickListener(GoogleArtPickerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String searchString = this.activity.searchField.getText().toString();
		if (searchString.length() > 0) {
			GoogleArtPickerActivity.hideKeyboard(this.activity);			
			this.activity.startSearch(searchString);
		}
	}
}
