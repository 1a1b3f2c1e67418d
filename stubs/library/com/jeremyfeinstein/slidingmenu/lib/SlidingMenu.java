/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which the registry does
 * not serve: the library screen's drawer. Only the members the app calls, on the support library's
 * DrawerLayout: the menu slides in from the left over the activity's content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {

	private View menu;
	private q openedListener;
	private o closedListener;
	private r slideListener;

	public SlidingMenu(Context context) {
		super(context);
		addDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				if (openedListener != null) openedListener.a();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if (closedListener != null) closedListener.a();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				if (slideListener != null) slideListener.a(slideOffset);
			}
		});
	}

	/** Takes the activity's content view into the sliding layout, under the menu. */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View above = content.getChildAt(0);
		content.removeView(above);
		addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this);
	}

	/** The menu: four fifths of the screen's width, from the left edge. */
	public void setMenu(View view) {
		menu = view;
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START));
	}

	public void setOnOpenedListener(q listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(o listener) {
		closedListener = listener;
	}

	public void setOnSlideListener(r listener) {
		slideListener = listener;
	}

	public boolean isMenuShowing() {
		return isDrawerOpen(menu);
	}

	public void openMenu() {
		openDrawer(menu);
	}

	public void closeMenu() {
		closeDrawer(menu);
	}

	/** Shows the content: closes the menu. */
	public void c() {
		closeDrawer(menu);
	}
}
