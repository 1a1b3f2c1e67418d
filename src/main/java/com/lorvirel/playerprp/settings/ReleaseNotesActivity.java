/*
 * Shows the bundled notes.html asset in a WebView under the app's skin, with a blocking progress
 * dialog. The dialog opens in onCreate before loading starts and is closed through
 * dismissLoadingDialog. Because that method is package-visible, it can be reached from outside
 * this class as well as from onDestroy.
 */
package com.lorvirel.playerprp.settings;

import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.skin.SkinHelper;

public class ReleaseNotesActivity extends AppCompatActivity {
	private PlayerProSettings settingsManager;
    private SkinHelper layoutHelper;
	private ProgressDialog loadingDialog;

	/**
	 * Nulling the field makes repeat calls no-ops, so a dismiss from onDestroy after an earlier
	 * one does nothing.
	 */
	final void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);

		settingsManager = PlayerProSettings.forContext(this, false);
        layoutHelper = new SkinHelper(this, settingsManager);
        layoutHelper.applyActivityTheme(this, R.layout.release_notes);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.release_notes_action_title);

		// The dialog is indeterminate and not cancelable, so back does not close it; only
		// dismissLoadingDialog does.
		loadingDialog = ProgressDialog.show(this, "", getString(R.string.release_notes_loading), true, false);

		final WebView mWebView = (WebView) findViewById(R.id.release_notes);
		// A transparent background combined with a software layer lets the skinned background
		// behind the page show through.
		mWebView.setBackgroundColor(0x00000000);
		ViewCompat.setLayerType(mWebView, View.LAYER_TYPE_SOFTWARE, null);
		mWebView.setVerticalFadingEdgeEnabled(true);
		// The fading edge length is given in pixels.
		mWebView.setFadingEdgeLength(25);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl("file:///android_asset/notes.html");
		// The chrome client receives this activity.
		mWebView.setWebChromeClient(new ReleaseNotesChromeClient(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoadingDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
