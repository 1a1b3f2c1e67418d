/*
 * Records each zoom change of the lyrics web view in the owning activity's scale field, after the
 * default WebViewClient handling has run.
 */
package com.lorvirel.playerprp.track;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LyricsWebViewClient extends WebViewClient {
	final DisplayLyricsActivity activity;

	LyricsWebViewClient(DisplayLyricsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view,oldScale,newScale);
		activity.scale = newScale;
	}
}
