/*
 * Keeps the ContextWrapper passed at construction in a package-visible field.
 */
package com.lorvirel.playerprp;

import android.content.ContextWrapper;

public final class ContextHolder {
	ContextWrapper wrapped;
	
	ContextHolder(ContextWrapper wrapper) {
		wrapped = wrapper;
	}
}
