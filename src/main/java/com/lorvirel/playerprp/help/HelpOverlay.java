package com.lorvirel.playerprp.help;

import android.app.Activity;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * A help overlay: TapTargetView's circle around one target, with a title and a description, over
 * the whole activity.
 */
public class HelpOverlay extends TapTargetView {

	protected HelpOverlay(Activity activity, ViewGroup decor, HelpOverlayBuilder target,
			TapTargetView.Listener listener) {
		super(activity, decor, (ViewGroup) decor.findViewById(android.R.id.content), target, listener);
	}

	/** Shows the target built by builder over the activity's window. */
	public static HelpOverlay show(Activity activity, HelpOverlayBuilder builder,
			HelpOverlayListenerBase listener) {
		return attach(activity, new HelpOverlay(activity, decor(activity), builder, listener));
	}

	protected static ViewGroup decor(Activity activity) {
		return (ViewGroup) activity.getWindow().getDecorView();
	}

	protected static <T extends HelpOverlay> T attach(Activity activity, T overlay) {
		decor(activity).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return overlay;
	}
}
