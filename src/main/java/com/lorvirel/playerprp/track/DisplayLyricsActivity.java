package com.lorvirel.playerprp.track;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

/**
 * The lyrics of the playing track, read from its tag or from a .lyr file beside it, shown in a
 * zoomable page. While the screen is in front it follows the player: a track change loads the
 * new track's lyrics, at the zoom the reader last chose.
 *
 * Extras: path, title, artist, artistid, album, albumid of the track; fullscreen and keepscreenon
 * take the player's window flags along.
 */
public class DisplayLyricsActivity extends AppCompatActivity {

	/** Whether the screen is in front; track changes are followed only then. */
	boolean active;
	final LyricsSlot lyricsSlot = new LyricsSlot();
	String artist;
	long artistId;
	String album;
	long duration;
	String title;
	/** The track's file, where the lyrics are read. */
	String artPath;
	/** The page's zoom, kept for the next track's page. */
	float scale;
	private WebView lyricsView;
	private MetaChangedReceiver metaReceiver;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("fullscreen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (intent.getBooleanExtra("keepscreenon", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		new SkinHelper(this, PlayerProSettings.forContext(this, false)).applyActivityTheme(this,
				R.layout.display_lyrics);
		getSupportActionBar().setTitle(R.string.lyrics_title);

		lyricsView = (WebView) findViewById(R.id.lyrics_view);
		lyricsView.getSettings().setBuiltInZoomControls(true);
		lyricsView.setWebViewClient(new LyricsWebViewClient(this));

		artPath = intent.getStringExtra("path");
		title = intent.getStringExtra("title");
		artist = intent.getStringExtra("artist");
		artistId = intent.getLongExtra("artistid", -1L);
		album = intent.getStringExtra("album");
		lyricsSlot.callback = new LyricsCallback(this);
		new LyricsFetchTask(artist, album, title, artPath, lyricsSlot.callback).execute();
		// The receiver is registered once the first lyrics are on their way.
		lyricsView.post(new DisplayLyricsRunnable(this));
	}

	/** Follows the player's track changes from now on. */
	final void registerInternal() {
		if (metaReceiver == null && !isFinishing()) {
			metaReceiver = new MetaChangedReceiver(this);
			registerReceiver(metaReceiver, new IntentFilter("com.lorvirel.playerprp.metachanged"));
		}
	}

	/** Shows the lyrics fetched for the current track; null when it has none. */
	final void onLyricsLoaded(LyricsInfo info) {
		lyricsSlot.lyrics = info;
		StringBuilder page = new StringBuilder("<html><body><h3>");
		page.append(TextUtils.htmlEncode(title == null ? "" : title)).append("</h3><p>");
		page.append(TextUtils.htmlEncode(artist == null ? "" : artist)).append("</p><p>");
		if (info == null || TextUtils.isEmpty(info.getLyrics())) {
			page.append(TextUtils.htmlEncode(getString(R.string.lyrics_not_found_title)));
		} else {
			page.append(TextUtils.htmlEncode(info.getLyrics()).replace("\n", "<br/>"));
		}
		page.append("</p></body></html>");
		if (scale > 0) {
			lyricsView.setInitialScale((int) (scale * 100));
		}
		lyricsView.loadDataWithBaseURL(null, page.toString(), "text/html", "utf-8", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	public void onPause() {
		active = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (metaReceiver != null) {
			unregisterReceiver(metaReceiver);
			metaReceiver = null;
		}
		// A fetch still running delivers to nobody.
		lyricsSlot.callback = null;
		super.onDestroy();
	}
}
