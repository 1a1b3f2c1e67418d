/*
 * Runs a web picture search for one album, shows the hits in a grid and stores the chosen picture
 * as that album's art, then finishes with the outcome. onCreate either starts the first search or
 * takes back the retained adapter, results and callback objects. Progress is reported through the
 * static updateItems, onArtChosen and updateFlag, which take the activity as an argument.
 * searchTask and saveTask are non-null only while their work runs, and savedState holds back error
 * dialogs until onPostResume.
 */
package com.lorvirel.playerprp.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.AlbumArtFetchTask;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.SaveArtworkTask2;
import com.lorvirel.playerprp.dialogs.TechnicalErrorDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

import java.io.File;

/**
 * Lets the user search the web for pictures of an album and save one as its art. Extras: album,
 * artist, albumid, fullscreen. The result is RESULT_OK with the "success" extra. The adapter, the
 * results and any running tasks are carried into the recreated activity through the retained
 * non-configuration instance.
 */
public class AlbumArtPickerActivity extends AppCompatActivity {

    String albumName;
    String artistName;
    long albumId;
    EditText searchEdit;
    GridView gridView;
    AlbumArtGridAdapter adapter;
    /**
     * Last search result; it stays null until a search ends and after a failed one, so
     * onPostResume reads it together with searchTask.
     */
    ItemSource artResults;
    /**
     * True from onSaveInstanceState until onPostResume; while it is set, a failed search shows no
     * dialog and onPostResume shows it instead.
     */
    boolean savedState;
    ProgressDialog downloadDialog, saveDialog;
    /**
     * Set in startSearch and cleared in updateItems, so it is non-null only while a search is
     * running.
     */
    PickerResultCallback searchTask;
    /**
     * Set in onArtChosen and cleared in updateFlag; non-null only while a save is running.
     */
    PickerFlagCallback saveTask;
    /**
     * Pixel size handed to each fetch; updateArtSize recomputes it whenever artQuality changes.
     */
    private int artSize;
    /**
     * Either "m" or "l" from the quality menu; any value other than "l" gets the default size.
     */
    private String artQuality;
    private SkinHelper themeHelper;
    /**
     * Set in onRetainCustomNonConfigurationInstance, which runs before onDestroy, so onDestroy
     * keeps the files the next instance's adapter still shows.
     */
    private boolean retainingInstance;
    private PlayerProSettings prefs;

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; albumId is -1 when the extra is absent.
        final Intent intent = getIntent();
        albumName = intent.getStringExtra("album");
        artistName = intent.getStringExtra("artist");
        albumId = intent.getLongExtra("albumid", -1);
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (intent.getBooleanExtra("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        prefs = PlayerProSettings.forContext(this, false);
        themeHelper = new SkinHelper(this, prefs);
        themeHelper.applyActivityTheme(this, R.layout.art_picker);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(themeHelper.getAlbumBrowsingIcon());
        actionBar.setTitle(albumName);
        actionBar.setSubtitle(artistName);
        searchEdit = (EditText)findViewById(R.id.artpickertext);
        searchEdit.append(albumName);
        // The keyboard stays hidden until the user taps the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Button goButton = (Button)findViewById(R.id.artpickersubmit);
        goButton.setOnClickListener(new AlbumArtSearchListener(this));
        gridView = (GridView)findViewById(R.id.artpickergrid);
        artQuality = prefs.getPickArtQuality();
        // artSize must be set before startSearch, because each fetch task receives it when it is
        // built.
        updateArtSize();
        // A non-null value means this is a recreation after a configuration change: the retained
        // tasks and adapter are reattached instead of starting a new search.
        final AlbumArtPickerHolder data = (AlbumArtPickerHolder)getLastCustomNonConfigurationInstance();
        if (data == null) {
            adapter = new AlbumArtGridAdapter(getApplication(), themeHelper);
            adapter.setActivity(this);
            gridView.setAdapter(adapter);
            // The first search asks for the album of this artist; later ones search the typed text.
            startSearch(null);
        } else {
            searchTask = data.pickerCallback;
            if (searchTask != null) {
                // The old instance's dialogs were dismissed in onDestroy, so a still-running task
                // gets a new one here; the save dialog is built as not cancelable.
                downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
                searchTask.setActivity(this);
            }
            saveTask = data.flagCallback;
            if (saveTask != null) {
                saveDialog = ProgressDialog.show(this, "", getString(R.string.dialog_saving_album_art), true, false);
                saveTask.setActivity(this);
            }
            artResults = data.result;
            adapter = data.cache;
            adapter.setActivity(this);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Submenu id 82; the items it gets are handled in onOptionsItemSelected as ids 83 and 84.
        final SubMenu qualityMenu = menu.addSubMenu(Menu.NONE, 82, Menu.NONE, R.string.pick_art_quality)
            .setIcon(themeHelper.getEditIcon());
        MusicUtils.buildArtQualityMenu(qualityMenu, this, prefs);
        menu.findItem(82).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dialogs belong to this window, so they are dismissed here whether or not a recreated
        // instance shows new ones.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        // The downloaded files are kept for the next instance when the adapter is retained.
        if (adapter != null && !retainingInstance) {
            adapter.deleteFiles();
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.setActivity(null);
        }
        // Unhooks the running callbacks so they stop referring to this destroyed instance; the
        // retained holder still holds them.
        if (searchTask != null) {
            searchTask.setActivity(null);
        }
        if (saveTask != null) {
            saveTask.setActivity(null);
        }
        gridView = null;
        adapter = null;
        artResults = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case 83:
            // Choosing id 83 stores "m", recomputes artSize and searches again for the typed text.
            selectQuality(item, "m");
            return true;
        case 84:
            selectQuality(item, "l");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        savedState = false;
        // Neither a running search nor results: the last search failed after state was saved.
        if (searchTask == null && artResults == null) {
            showTechError();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return new AlbumArtPickerHolder(adapter, artResults, searchTask, saveTask);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        savedState = true;
        super.onSaveInstanceState(outState);
    }

    final void showTechError() {
        if (getSupportFragmentManager().findFragmentByTag("TechnicalErrorDialog") == null) {
            final TechnicalErrorDialog fragment = TechnicalErrorDialog.newInstance();
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "TechnicalErrorDialog");
        }
    }

    private void selectQuality(final MenuItem item, final String q) {
        // flush writes the choice out so the next picker starts with the same quality.
        prefs.setPickArtQuality(q);
        prefs.flush();
        artQuality = q;
        updateArtSize();
        item.setChecked(true);
        // The typed text is passed as is, even when empty, so this never runs the artist-and-album
        // search that a null query gives.
        startSearch(searchEdit.getText().toString());
    }

    /**
     * A null query searches for the album by its name and artist; any other is searched as typed.
     */
    final void startSearch(final String query) {
        // downloadDialog always refers to the newest search's dialog.
        downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
        searchTask = new PickerResultCallback(this);
        final AlbumArtFetchTask task = query == null
                ? new AlbumArtFetchTask(albumName, artistName, artSize, artQuality, searchTask)
                : new AlbumArtFetchTask(query, artSize, artQuality, searchTask);
        // The thread pool lets the fetch run even while other AsyncTasks are busy on the default
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateArtSize() {
        // Example: "l" gives getLargeArtworkSize; "m" or any other value gives
        // getDefaultArtworkSize.
        artSize = "l".equals(artQuality)
                ? ArtworkHelper2.getLargeArtworkSize(this)
                : ArtworkHelper2.getDefaultArtworkSize(this);
    }

    /** The picked picture, downloaded to file, is stored as the album's art. */
    static void onArtChosen(final AlbumArtPickerActivity activity, final File file) {
        activity.saveDialog = ProgressDialog.show(activity, "",
                activity.getString(R.string.dialog_saving_album_art), true, false);
        activity.saveTask = new PickerFlagCallback(activity);
        // The artwork is saved under albumId, which is -1 when the album id extra was missing.
        new SaveArtworkTask2(activity, null, activity.albumName, activity.albumId,
                file.getAbsolutePath(), activity.saveTask).execute();
    }

    /** The search has finished; a null result is a failure. */
    static void updateItems(final AlbumArtPickerActivity activity, final ItemSource result) {
        // Cleared first, so onPostResume can see that the search is over even when the result is
        // dropped below.
        activity.searchTask = null;
        // A null adapter means onDestroy has run, so the result is dropped and the dialogs are
        // left alone.
        if (activity.adapter != null) {
            activity.artResults = result;
            if (activity.downloadDialog != null) {
                activity.downloadDialog.dismiss();
                activity.downloadDialog = null;
            }
            if (result == null) {
                // With state saved, the error waits: searchTask and artResults are both null now,
                // so onPostResume shows it.
                if (!activity.savedState) {
                    activity.showTechError();
                }
            } else {
                // Example: getItemCount() 3 gives count = getItems().size(); getItemCount() 0
                // gives count 0, a toast with the zero plural, and setItems(null).
                final int count = result.getItemCount() > 0 ? result.getItems().size() : 0;
                Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.Narts, count, count),
                        Toast.LENGTH_SHORT).show();
                activity.adapter.setItems(count > 0 ? result.getItems() : null);
            }
        }
    }

    /** The save has finished: the caller reads the outcome from the "success" extra. */
    static void updateFlag(final AlbumArtPickerActivity activity, final Boolean success) {
        activity.saveTask = null;
        if (activity.saveDialog != null) {
            activity.saveDialog.dismiss();
            activity.saveDialog = null;
        }
        final Intent intent = new Intent();
        // success is a Boolean object and may be null; the result code is RESULT_OK whatever the
        // outcome.
        intent.putExtra("success", success);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    static void hideSoftKeyboard(final AlbumArtPickerActivity activity) {
        final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token is used to close the keyboard for this window.
        imm.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
    }
}
