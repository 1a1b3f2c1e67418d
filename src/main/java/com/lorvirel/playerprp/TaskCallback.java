/*
 * Callbacks for reporting progress messages and a result, both untyped.
 */
package com.lorvirel.playerprp;

public interface TaskCallback {
	void onProgress(Object[] messages);

	void onResult(Object res);
}
