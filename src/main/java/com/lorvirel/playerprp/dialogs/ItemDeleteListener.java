/*
 * Called once the user confirms a delete in DeleteConfirmDialog.
 */
package com.lorvirel.playerprp.dialogs;

public interface ItemDeleteListener {
	public void onDeleteConfirmed();
}
