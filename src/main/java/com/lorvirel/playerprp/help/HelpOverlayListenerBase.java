package com.lorvirel.playerprp.help;

import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * Callbacks of a help overlay, named after the overlay: a tap on the target (which closes it) and
 * its dismissal by any means.
 */
public class HelpOverlayListenerBase extends TapTargetView.Listener {

	@Override
	public final void onTargetClick(TapTargetView view) {
		onTargetClick((HelpOverlay) view);
	}

	public void onTargetClick(HelpOverlay overlay) {
		super.onTargetClick(overlay);
	}

	@Override
	public final void onTargetDismissed(TapTargetView view, boolean userInitiated) {
		onTargetDismissed((HelpOverlay) view, userInitiated);
	}

	public void onTargetDismissed(HelpOverlay overlay, boolean userInitiated) {
		super.onTargetDismissed(overlay, userInitiated);
	}
}
