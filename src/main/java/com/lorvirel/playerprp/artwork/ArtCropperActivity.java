/*
 * Lets the user crop the artwork of one album, artist, genre or composer and hand the crop to a
 * background save. onCreate reads the target from the launching intent, sets the title and logo,
 * and loads the current image with loadArtwork. The same id check decides the target in three
 * places: title, load and save. artEditorSave writes the crop to a temp file and adds an
 * ArtSaveFragment for that target. The result always goes back as RESULT_OK, with the real outcome
 * in the boolean "success" extra.
 */
package com.lorvirel.playerprp.artwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.edmodo.cropper.CropChangeImageView;
import com.edmodo.cropper.CropImageView;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.io.File;

public class ArtCropperActivity extends AppCompatActivity {
	/**
	 * Package-private; artEditorSave takes the cropped bitmap from this view.
	 */
	CropChangeImageView cropView;
	private String trackPath, album, artist, genre, composer;
	/**
	 * Each id is -1 when its extra is absent, and -1 means "not this kind of target".
	 */
	private long albumId, artistId, genreId;
	private boolean fullscreen;
	/**
	 * Start at 10:10, a square crop, and are passed to setAspectRatio in onCreate.
	 */
	int aspectRatioX = 10, aspectRatioY = 10;
    private SkinHelper iconHelper;
    private PlayerProSettings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before super.onCreate, so the fullscreen flag and the ids are set
		// before the window and theme are built.
		Intent i = this.getIntent();
		if (i != null) {
			trackPath = i.getStringExtra("trackpath");
			album = i.getStringExtra("album");
			artist = i.getStringExtra("artist");
			albumId = i.getLongExtra("albumid", -1);
			artistId = i.getLongExtra("artistid", -1);
			composer = i.getStringExtra("composer");
			genre = i.getStringExtra("genre");
			genreId = i.getLongExtra("genreid", -1);
			fullscreen = i.getBooleanExtra("fullscreen", false);
		}
        super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen has focus.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Full screen, if required
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        settings = PlayerProSettings.forContext(this, true);
        iconHelper = new SkinHelper(this, settings);
        // Must come before the findViewById calls below, which look up views of
        // R.layout.art_cropper.
        iconHelper.applyActivityTheme(this, R.layout.art_cropper);

		cropView = (CropChangeImageView) findViewById(R.id.cropimageview);
		final SeekBar aspectX = (SeekBar) findViewById(R.id.aspectratioxseek);
		final SeekBar aspectY = (SeekBar) findViewById(R.id.aspectratioyseek);
        final ToggleButton toggle = (ToggleButton) findViewById(R.id.fixedaspectratiotoggle);
		final TextView dimensions = (TextView) findViewById(R.id.cropimagedimensions);
		// Both seek bars start disabled; the toggle listener is given both of them.
		aspectX.setEnabled(false);
		aspectY.setEnabled(false);

		cropView.setOnCropChangeListener(new CropRefreshCallback(this, dimensions));

		Button rotate = (Button) findViewById(R.id.buttonrotate);
		rotate.setOnClickListener(new RotateClickListener(this));

        toggle.setOnCheckedChangeListener(new AspectRatioToggleListener(this, aspectX, aspectY));

		// Setup crop sizes
		cropView.setAspectRatio(aspectRatioX, aspectRatioY);
		TextView aspectRxView = (TextView) findViewById(R.id.aspectratiox);
		aspectX.setOnSeekBarChangeListener(new CropSizeSeekListener(this, aspectRxView));

		TextView aspectRyView = (TextView) findViewById(R.id.aspectratioy);
		aspectY.setOnSeekBarChangeListener(new CropOffsetSeekListener(this,
				aspectRyView));

		// Setup the icon and title
		ActionBar actionBar = getSupportActionBar();
		Drawable d;
		// Priority is album, then artist, then genre, then composer. loadArtwork and artEditorSave
		// test in the same order, so all three must change together.
		if (albumId != -1) {
			actionBar.setTitle(MusicUtils.getAlbumDisplayName(this, album));
			d = iconHelper.getAlbumBrowsingIcon();
			actionBar.setLogo(d);
		} else if (artistId != -1) {
			actionBar.setTitle(MusicUtils.getArtistDisplayName(this, artist));
			d = iconHelper.getArtistBrowsingIcon();
			actionBar.setLogo(d);
		} else if (genreId != -1) {
			actionBar.setTitle(genre);
			d = iconHelper.getGenreBrowsingIcon();
			actionBar.setLogo(d);
		} else if (composer == null) {
			finishWithResult(false);
		} else {
			actionBar.setTitle(MusicUtils.getComposerDisplayName(this, composer));
			d = iconHelper.getComposerBrowsingIcon();
			actionBar.setLogo(d);
		}

		// setup crop image and go
		Bitmap bmp = loadArtwork();
		if (bmp != null) {
			cropView.setImageBitmap(bmp);
		} else {
			finishWithResult(false);
		}
	}

	/**
	 * Loads the current artwork for the target picked by the same id order; any Exception or
	 * OutOfMemoryError yields null instead of propagating.
	 */
	private Bitmap loadArtwork() {
		Bitmap bmp = null;
		try {
			if (albumId != -1) {
				bmp = AlbumArtHelper.getAlbumArtByPath(this, trackPath, albumId);
			} else if (artistId != -1) {
				bmp = ArtworkHelper.loadArtwork(artistId, artist, ImageSize.LARGE);
			} else if (genreId != -1) {
				bmp = GenreArtCache.getGenreArt(genre);
			} else if (composer != null) {
				bmp = ArtworkHelper.loadArtwork(null, composer, ImageSize.LARGE);
			}
		} catch (Exception e) {
			bmp = null;
		} catch (OutOfMemoryError e) {
			bmp = null;
		}
		return bmp;
	}

	// Shows the size of the current crop area as "width x height"
	static void updateCropDimensions(CropImageView cropView, TextView dimensions) {
		// Sides are truncated to int, e.g. left 10.5 and right 210.9 give (int) 200.4 = 200.
		RectF rect = cropView.getActualCropRect();
		dimensions.setText(String.valueOf((int) (rect.right - rect.left)) + " x "
				+ String.valueOf((int) (rect.bottom - rect.top)));
	}

	/**
	 * The result code is RESULT_OK even on failure, so callers must read the "success" extra.
	 */
	final void finishWithResult(Boolean result) {
		Intent i = new Intent();
		i.putExtra("success", result);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Finishes without setResult, so the caller gets Android's default RESULT_CANCELED.
	 */
	public void artEditorCancel(View view) {
		finish();
	}

	/**
	 * Crops, writes the crop to a temp file, then starts the save worker with the file's absolute
	 * path; a null file ends with success false.
	 */
	public void artEditorSave(View view) {
		// Crop out the field marked by the user
		Bitmap bmp = null;
		File f = null;
		try {
			try {
				bmp = cropView.getCroppedImage();
				f = ArtworkHelper2.saveBitmapToTempFile(bmp);
			} catch (OutOfMemoryError e) {
				finishWithResult(false);
			}
		} finally {
			// The bitmap is recycled whether or not the temp file was written, so it must not be
			// used after this point.
			if (bmp != null) {
				bmp.recycle();
			}
		}

		// Start the saving worker
		if (f != null) {
			ArtSaveFragment worker;
			if (albumId != -1) {
				worker = ArtSaveFragment.newAlbumInstance(albumId, trackPath,
						album, f.getAbsolutePath());
			} else if (artistId != -1) {
				worker = ArtSaveFragment.newArtistInstance(artistId, artist,
						f.getAbsolutePath());
			} else if (genreId != -1) {
				worker = ArtSaveFragment.newGenreInstance(genreId, genre,
						f.getAbsolutePath());
			} else {
				if (composer == null) {
					return;
				}
				worker = ArtSaveFragment.newComposerInstance(composer,
						f.getAbsolutePath());
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Added with no container as a view-less worker under the tag "SaveArtWorker".
			ft.add(worker, "SaveArtWorker");
			ft.commit();
		} else {
			finishWithResult(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The language from LocaleHelper is applied to the base context before any resources load.
		super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
	}
}
