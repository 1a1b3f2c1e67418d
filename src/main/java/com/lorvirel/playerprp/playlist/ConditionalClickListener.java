package com.lorvirel.playerprp.playlist;

import android.view.View;

final class ConditionalClickListener implements View.OnClickListener {

	final SPLEditActivity activity;
	final int index;
	final SplEditorViews holder;

	/**
	 * Constructor
	 * @param activity
	 *            The editor activity
	 * @param holder
	 *            The editor views
	 * @param index
	 *            The index of the rule
	 */
	ConditionalClickListener(SPLEditActivity activity, SplEditorViews holder, int index) {
		this.activity = activity;
		this.holder = holder;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// A disabled save button is taken to mean the form has errors. In that case the toggle is
		// refused and the error dialog is shown instead.
		if (holder.saveButton.isEnabled()) {
			activity.splEditorToggleConditional(index);
		} else {
			activity.showErrorDialog();
		}
	}
}
