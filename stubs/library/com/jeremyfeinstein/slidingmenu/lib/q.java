/* Stand-in for SlidingMenu's OnOpenedListener (see SlidingMenu). */
package com.jeremyfeinstein.slidingmenu.lib;

public interface q {
	void a();
}
