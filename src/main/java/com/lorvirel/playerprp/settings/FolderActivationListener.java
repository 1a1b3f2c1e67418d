/*
 * Copies the activation checkbox into the dialog's activated flag, which onDialogClosed later
 * saves, and enables the folder list only while the box is checked.
 */
package com.lorvirel.playerprp.settings;

import android.widget.CompoundButton;

/**
 * Enables the folder list only while the music folder is activated.
 */
final class FolderActivationListener implements CompoundButton.OnCheckedChangeListener {
	final MusicFolderPreferenceDialog fragment;

	FolderActivationListener(MusicFolderPreferenceDialog f) {
		fragment = f;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.activated = isChecked;
		if (fragment.activated) {
			fragment.listView.setEnabled(true);
		} else {
			fragment.listView.setEnabled(false);
		}
	}
}
