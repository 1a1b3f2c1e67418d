/*
 * Stand-in for the connection to a separate lyrics app (com.e.a.b; the library is not identified),
 * which this machine does not have: binding finds no such app, so the connection never reports
 * itself bound and the app's own lyrics paths (the web search) run. Members: the constructor,
 * a() = is bound, d() = bind, e() = unbind.
 */
package com.e.a;

import android.content.Context;

public class b {

	private final Context context;
	private boolean bound;

	public b(Context context) {
		this.context = context;
	}

	/** Whether the lyrics app is connected. */
	public boolean a() {
		return bound;
	}

	/** Connects to the lyrics app; there is none, so the connection stays down. */
	public void d() {
		bound = false;
	}

	/** Lets the lyrics app go. */
	public void e() {
		bound = false;
	}
}
