/*
 * Closes the release notes activity's loading dialog once the WebView reports that loading is
 * complete.
 */
package com.lorvirel.playerprp.settings;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReleaseNotesChromeClient extends WebChromeClient {
    final ReleaseNotesActivity activity;

    ReleaseNotesChromeClient(ReleaseNotesActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView view, int progress) {
        // Progress values below 100 are ignored, so the dialog stays up until the final progress
        // callback arrives.
        if (progress == 100) {
            this.activity.dismissLoadingDialog();
        }
    }
}
