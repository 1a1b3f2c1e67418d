package com.lorvirel.playerprp.tutorial;

/**
 * Listener of a tutorial step: onResult when the user taps the target, which closes the step.
 */
public class HelpOverlayListenerBase extends com.lorvirel.playerprp.help.HelpOverlayListenerBase {

	@Override
	public final void onTargetClick(com.lorvirel.playerprp.help.HelpOverlay overlay) {
		onResult((HelpOverlay) overlay);
	}

	public void onResult(HelpOverlay overlay) {
		super.onTargetClick(overlay);
	}
}
