/*
 * Callback taking one untyped result object; receivers must cast it themselves.
 */
package com.lorvirel.playerprp;

public interface ResultCallback {

	void onResult(Object obj);
}
