/*
 * Shows candidate artwork for an album, artist or composer in a grid and saves the one chosen.
 * onCreate reads the target and source from the intent, and for source 25421 first finds the
 * album's folder from MediaStore. On a fresh start it creates the adapter and runs one fetch task
 * chosen by source. After a configuration change it instead reuses the adapter, results and
 * pending callbacks kept in ArtPickerHandlers. onArtworkFetched fills the grid or shows a
 * not-found dialog. saveArtwork starts a save task, and onArtworkSaved returns the "success" extra
 * and finishes. The stateSaved flag, set in onSaveInstanceState and cleared in onPostResume,
 * delays the not-found dialog until the activity has resumed.
 */
package com.lorvirel.playerprp.artwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.io.File;

public class ArtPickerActivity extends AppCompatActivity {
	/**
	 * Carried across configuration changes in ArtPickerHandlers; setActivity rebinds it to the
	 * current instance.
	 */
	ArtPickerAdapter adapter;
	String album, artist, composer, filePath;
	long albumId, artistId;
	// 25421: folder artwork, 15421: embedded artwork, 35421: network artwork
	int source;
	private boolean fullscreen;

	private GridView gridView;
	/**
	 * Latest fetch result; null or empty makes onPostResume show the not-found dialog once no
	 * fetch is pending.
	 */
	ItemSource results;
	/**
	 * Dismissed in onDestroy and shown again in onCreate when a retained fetch or save is still
	 * pending.
	 */
	ProgressDialog fetchDialog, saveDialog;
	/**
	 * Non-null only while a fetch runs; onArtworkFetched clears it, and onPostResume relies on
	 * that.
	 */
	ArtPickerCallback fetchTask;
	ArtPickerBooleanCallback saveTask;
	boolean stateSaved;
	/**
	 * Set only for source 25421; when set it ends with '/'.
	 */
	private String albumFolderPath;
    private SkinHelper iconHelper;
    private PlayerProSettings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent i = getIntent();
		album = i.getStringExtra("album");
		albumId = i.getLongExtra("albumid", -1);
		artist = i.getStringExtra("artist");
		artistId = i.getLongExtra("artistid", -1);
		composer = i.getStringExtra("composer");
		filePath = i.getStringExtra("file");
		// A missing "source" extra defaults to 25421.
		source = i.getIntExtra("source", 25421);
		fullscreen = i.getBooleanExtra("fullscreen", false);
		
		super.onCreate(savedInstanceState);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Full screen
		if(fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        settings = PlayerProSettings.forContext(this, false);
        iconHelper = new SkinHelper(this, settings);
        iconHelper.applyActivityTheme(this, R.layout.art_picker);

	    // Hide the search box if it's visible
	    View searchbox = findViewById(R.id.artpickersearch);
	    // The search box in the layout is never used here.
	    searchbox.setVisibility(View.GONE);

		gridView = (GridView) findViewById(R.id.artpickergrid);
	    Drawable d;
	    ActionBar actionBar = getSupportActionBar();
	    if(albumId != -1) {
		    actionBar.setTitle(MusicUtils.getAlbumDisplayName(this, album));
		    d = iconHelper.getAlbumBrowsingIcon();	
		    actionBar.setLogo(d);
	    }
	    else if(artistId != -1) {
		    actionBar.setTitle(MusicUtils.getArtistDisplayName(this, artist));
		    d = iconHelper.getArtistBrowsingIcon();	
		    actionBar.setLogo(d);
	    }
	    else if(composer != null) {
		    actionBar.setTitle(MusicUtils.getComposerDisplayName(this, composer));
		    d = iconHelper.getComposerBrowsingIcon();	
		    actionBar.setLogo(d);
	    }
		
		// Find the folder path of an album if needed
		if (source == 25421) {
			// Takes the file path of the first track with this album id and keeps the part up to
			// and including the last '/', e.g. "/music/A/01.mp3" gives "/music/A/"; no row, a null
			// path or no '/' leaves it null.
			String[] projection = { MediaStore.Audio.Media.DATA };
			String selection = MediaStore.Audio.Media.ALBUM_ID + "="
					+ String.valueOf(albumId);
			Cursor cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					projection, selection, null, null);
			if (cursor != null) {
				// Just in case there is more than one, we only take the first
				if (cursor.moveToFirst()) {
					String temp = cursor.getString(0);
					if (temp != null) {
						int separator = temp.lastIndexOf('/');
						if (separator != -1) {
							albumFolderPath = temp.substring(0, separator + 1);
						}
					}
				}
				cursor.close();
			}
		}

		// Null on a first start; after a configuration change it holds what
		// onRetainCustomNonConfigurationInstance returned.
		ArtPickerHandlers mHandlers = (ArtPickerHandlers) getLastCustomNonConfigurationInstance();

		if(mHandlers == null) {
			// Set the data
			String dialogText;
			// True for any source other than 25421 and 35421, which in practice means 15421, since
			// other values throw below.
			boolean needsFile = source != 25421 && source != 35421;

			adapter = new ArtPickerAdapter(getApplication(), needsFile, iconHelper);
			adapter.setActivity(this);
			gridView.setAdapter(adapter);

			// Album text is used for any album id and for source 35421; when no branch matches, no
			// fetch dialog is shown.
			if(albumId!= -1 || (source == 35421)) {
				dialogText = getString(R.string.dialog_fetching_album_artwork);
				fetchDialog = ProgressDialog.show(this, "", dialogText, true);
			}
			else if(artistId!= -1) {
				dialogText = getString(R.string.dialog_fetching_artist_artwork);
				fetchDialog = ProgressDialog.show(this, "", dialogText, true);
			}
			else if(composer != null) {
				dialogText = getString(R.string.dialog_fetching_composer_artwork);
				fetchDialog = ProgressDialog.show(this, "", dialogText, true);
			}
			// The callback is created before the task so the task can report to this activity
			// through it.
			fetchTask = new ArtPickerCallback(this);
			if(source == 25421) {
				new FolderArtworkTask(getApplicationContext(), 
						albumFolderPath, fetchTask).execute();
			}
			else if(source == 15421) {
				if(albumId != -1) {
					new EmbeddedArtworkTask(getApplicationContext(), 
							albumId, -1, null, fetchTask).execute();
				}
				else if(artistId != -1) {
					new EmbeddedArtworkTask(getApplicationContext(), 
							-1, artistId, artist, fetchTask).execute();
				}
				else if(composer != null) {
					new EmbeddedArtworkTask(getApplicationContext(), 
							-1, -1, composer, fetchTask).execute();
				}
			}
			else if(source == 35421) {
				if(artistId != -1) {
					new ArtistArtworkTask(getApplicationContext(), 
							artistId, artist, fetchTask).execute();
				}
				else if(composer != null) {
					new ArtistArtworkTask(getApplicationContext(), 
							-1, composer, fetchTask).execute();
				}
			}
			else {
				// The adapter has already been set on the grid when this is thrown.
				throw new IllegalArgumentException("No source specified");
			}
		}
		else {
			// A non-null callback means the fetch had not finished, because onArtworkFetched
			// clears fetchTask, so the dialog is shown again and the callback is pointed at this
			// instance.
			if(mHandlers.resultCallback != null) {
		        String dialogText;
				if(albumId!= -1 || (source == 35421)) {
					dialogText = getString(R.string.dialog_fetching_album_artwork);
					fetchDialog = ProgressDialog.show(this, "", dialogText, true);
				}
				else if(artistId!= -1) {
					dialogText = getString(R.string.dialog_fetching_artist_artwork);
					fetchDialog = ProgressDialog.show(this, "", dialogText, true);
				}
				else if(composer != null) {
					dialogText = getString(R.string.dialog_fetching_composer_artwork);
					fetchDialog = ProgressDialog.show(this, "", dialogText, true);
				}
				fetchTask = mHandlers.resultCallback;
				fetchTask.setActivity(this);
			}
			// Likewise, a retained save callback means a save is still running; its dialog is
			// shown again and cannot be cancelled.
			if(mHandlers.booleanCallback != null) {
				if(albumId != -1) {
					saveDialog = ProgressDialog.show(this, "", getString(
							R.string.dialog_saving_album_art), true, false);
				}
				else if(artistId != -1) {
					saveDialog = ProgressDialog.show(this, "", getString(
							R.string.dialog_saving_pic), true, false);
				}
				else if(composer != null) {
					saveDialog = ProgressDialog.show(this, "", getString(
							R.string.dialog_saving_composer_pic), true, false);
				}
				saveTask = mHandlers.booleanCallback;
				saveTask.setActivity(this);
			}

			results = mHandlers.result;
			adapter = mHandlers.adapter;
			adapter.setActivity(this);
			gridView.setAdapter(adapter);
		}
	}

	// Called when fetching the artwork has finished
	static void onArtworkFetched(ArtPickerActivity activity, ItemSource result) {
		activity.fetchTask = null;
		if (activity.adapter != null) {
			activity.results = result;
			if (activity.fetchDialog != null) {
				activity.fetchDialog.dismiss();
				activity.fetchDialog = null;
			}
			// getItemCount serves as the number of artworks found. It also supplies the plural
			// count for the toast.
			if (activity.results != null && activity.results.getItemCount() != 0) {
				int count = activity.results.getItemCount();
				Toast.makeText(activity, activity.getResources().getQuantityString(
						R.plurals.Narts, count, count), Toast.LENGTH_SHORT).show();
				if (activity.adapter != null) {
					if (activity.results != null && activity.results.getItemCount() > 0) {
						activity.adapter.setItems(activity.results.getItems());
						return;
					}
					activity.adapter.setItems(null);
				}
			} else if (!activity.stateSaved) {
				activity.showNotFoundDialog();
			}
		}
	}

	// Saves the chosen artwork for the album, artist or composer
	static void saveArtwork(ArtPickerActivity activity, File file, String artPath) {
		if (activity.albumId != -1) {
			activity.saveDialog = ProgressDialog.show(activity, "", activity.getString(
					R.string.dialog_saving_album_art), true, false);
		}
		else if (activity.artistId != -1) {
			activity.saveDialog = ProgressDialog.show(activity, "", activity.getString(
					R.string.dialog_saving_pic), true, false);
		}
		else if (activity.composer != null) {
			activity.saveDialog = ProgressDialog.show(activity, "", activity.getString(
					R.string.dialog_saving_composer_pic), true, false);
		}
		// Stored so it can be retained across a configuration change and detached in onDestroy.
		activity.saveTask = new ArtPickerBooleanCallback(activity);
		if (activity.source == 25421) {
			new SaveArtworkTask2(activity, activity.filePath, activity.album, activity.albumId,
					file.getAbsolutePath(), activity.saveTask).execute();
			return;
		}
		if (activity.albumId != -1) {
			new SaveArtworkTask2(activity, file.getAbsolutePath(), activity.album, activity.albumId,
					(String) null, activity.saveTask).execute();
			return;
		}
		if (activity.artistId != -1) {
			if (activity.source == 15421) {
				new SaveArtworkTask(activity, activity.artistId, activity.artist, artPath, null,
						activity.saveTask).execute();
				return;
			}
			new SaveArtworkTask(activity, activity.artistId, activity.artist, null, artPath,
					activity.saveTask).execute();
			return;
		}
		if (activity.composer != null) {
			if (activity.source == 15421) {
				new SaveArtworkFromSourceTask(activity, activity.composer, artPath, null,
						activity.saveTask).execute();
				return;
			}
			new SaveArtworkFromSourceTask(activity, activity.composer, null, artPath,
					activity.saveTask).execute();
		}
	}

	// Called when saving the artwork has finished
	static void onArtworkSaved(ArtPickerActivity activity, Boolean success) {
		// Clearing saveTask first keeps a later retain from carrying a finished callback.
		activity.saveTask = null;
		if (activity.saveDialog != null) {
			activity.saveDialog.dismiss();
			activity.saveDialog = null;
		}
		Intent intent = new Intent();
		intent.putExtra("success", success);
		// RESULT_OK is sent even on failure; the outcome is in the "success" extra.
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onDestroy() {
		// Dialogs are dismissed so they do not outlive this window.
		if (fetchDialog != null) {
			fetchDialog.dismiss();
			fetchDialog = null;
		}
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
		if(gridView != null) {
			gridView.setAdapter(null);
		}
		if(adapter != null) {
			// Links back to this instance are cleared here. onRetainCustomNonConfigurationInstance
			// runs before onDestroy, so the retained objects have already been handed on.
			adapter.setActivity(null);
		}
		if(fetchTask != null) {
			fetchTask.setActivity(null);
		}
		if(saveTask != null) {
			saveTask.setActivity(null);
		}
		
		gridView = null;
		adapter = null;
		results = null;
		
		super.onDestroy();
	}

	void showNotFoundDialog() {
		ArtworkNoneDialogFragment notFoundDialog;
		// Show the dialog only if it isn't shown already
		FragmentManager fm = getSupportFragmentManager();
		// The tag check stops a second copy, since both onArtworkFetched and onPostResume can call
		// this.
		if ((ArtworkNoneDialogFragment)fm.findFragmentByTag("NotFoundFragment") == null) {
			notFoundDialog = ArtworkNoneDialogFragment.newInstance(source,
					albumId, album, artist, composer, albumFolderPath);
			notFoundDialog.setCancelable(false);
			notFoundDialog.show(fm, "NotFoundFragment");
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the not found dialog when no artwork is being fetched and none
	 * has been found.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Cleared before the check so that fetch results arriving later can show the dialog
		// directly again.
		stateSaved = false;
		if(fetchTask == null) {
			if(results == null || results.getItemCount() == 0) {
				showNotFoundDialog();
			}
		}
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Packs the adapter, results and both callbacks so a recreated activity can continue a
		// running fetch or save.
		ArtPickerHandlers mHandlers = new ArtPickerHandlers(adapter,
				results, fetchTask, saveTask);
		return mHandlers;
	}

	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		// Until onPostResume clears it, this flag stops onArtworkFetched from showing the not-found
		// dialog directly.
		stateSaved = true;
		super.onSaveInstanceState(outcicle);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The language from LocaleHelper is applied to the base context before any resources load.
		super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
	}
}
