/* Stand-in for SlidingMenu's OnClosedListener (see SlidingMenu). */
package com.jeremyfeinstein.slidingmenu.lib;

public interface o {
	void a();
}
