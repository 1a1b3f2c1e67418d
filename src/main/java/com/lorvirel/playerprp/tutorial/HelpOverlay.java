package com.lorvirel.playerprp.tutorial;

import android.app.Activity;
import android.view.ViewGroup;

import com.lorvirel.playerprp.help.HelpOverlayBuilder;

/**
 * A step of the library screen's tutorial: a help overlay whose listener hears of its end as a
 * result.
 */
public class HelpOverlay extends com.lorvirel.playerprp.help.HelpOverlay {

	private HelpOverlay(Activity activity, ViewGroup decor, HelpOverlayBuilder target,
			HelpOverlayListenerBase listener) {
		super(activity, decor, target, listener);
	}

	public static HelpOverlay show(Activity activity, HelpOverlayBuilder builder,
			HelpOverlayListenerBase listener) {
		return attach(activity, new HelpOverlay(activity, decor(activity), builder, listener));
	}
}
