/*
 * Declares one no-argument callback, onRefresh, for implementers to act on.
 */
package com.lorvirel.playerprp.dialogs;

public interface ListRefreshListener {
	public void onRefresh();
}
