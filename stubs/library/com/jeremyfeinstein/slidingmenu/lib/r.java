/* Stand-in for SlidingMenu's slide listener (see SlidingMenu): the menu's open fraction, 0 to 1. */
package com.jeremyfeinstein.slidingmenu.lib;

public interface r {
	void a(float offset);
}
