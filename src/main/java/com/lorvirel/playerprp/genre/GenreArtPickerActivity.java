/*
 * Lets the user search for artwork for one genre, shows the results in a grid and saves a chosen
 * image as that genre's art. The genre name and id come from the saved state if there is one,
 * otherwise from the launching Intent. A search runs GenreArtLoadTask with an ArtInfoCallback, and
 * a save runs ArtworkSaveTask with a BooleanCallback. Results land in showSearchResult and
 * onSaveFinished. Across configuration changes, the adapter, the last result and any running
 * callbacks pass to the new instance through ArtPickerHolder, and their progress dialogs are
 * reopened.
 */
package com.lorvirel.playerprp.genre;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lorvirel.playerprp.ItemSource;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.GenreArtLoadTask;
import com.lorvirel.playerprp.artwork.ArtworkSaveTask;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.dialogs.TechnicalErrorDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

public class GenreArtPickerActivity extends AppCompatActivity {
    /**
     * Set in onSaveInstanceState and cleared in onPostResume. While it is true, showSearchResult
     * shows no error dialog, because showing a dialog fragment after the state has been saved
     * makes the fragment manager throw.
     */
    boolean savedState;
    EditText searchField;
    private SkinHelper artPickerHelper;
    ArtInfoCallback downloadTask;
    GridView artGrid;
    ArtGridAdapter artAdapter;
    BooleanCallback saveTask;
    ProgressDialog downloadDialog;
    ProgressDialog saveDialog;
    private PlayerProSettings settings;
    ItemSource searchResult;
    /**
     * Set only in onRetainCustomNonConfigurationInstance. It tells onDestroy that the adapter
     * passes to the next instance, so its files must not be deleted.
     */
    private boolean retainingInstance;
    long genreId;
    String genreName;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle inState) {
        // Saved state takes precedence over the Intent. A missing "genreid" extra gives -1.
        if (inState != null) {
            genreName = inState.getString("genre");
            genreId = inState.getLong("genreid");
        } else {
            genreName = getIntent().getStringExtra("genre");
            genreId = getIntent().getLongExtra("genreid", -1);
        }

        super.onCreate(inState);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        settings = PlayerProSettings.forContext(this, false);
        artPickerHelper = new SkinHelper(this, settings);
        artPickerHelper.applyActivityTheme(this, R.layout.art_picker);

        ActionBar bar = getSupportActionBar();
        bar.setLogo(artPickerHelper.getGenreBrowsingIcon());
        bar.setTitle(genreName);

        searchField = (EditText) findViewById(R.id.artpickertext);
        // append places the genre name in the field as the initial query, with the cursor after
        // it.
        searchField.append(genreName);
        searchField.setOnKeyListener(new ArtPickerKeyListener(this));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button saveButton = (Button) findViewById(R.id.artpickersubmit);
        saveButton.setOnClickListener(new SaveClickListener(this));
        artGrid = (GridView) findViewById(R.id.artpickergrid);

        ArtPickerHolder holder = (ArtPickerHolder) getLastCustomNonConfigurationInstance();
        // With nothing retained, this is a fresh start. A new adapter is built, and the genre name
        // becomes the first search.
        if (holder == null) {
            artAdapter = new ArtGridAdapter(getApplication(), artPickerHelper);
            artAdapter.setActivity(this);
            artGrid.setAdapter(artAdapter);
            startDownload(genreName);
            return;
        }

        // Reattach the tasks that survived a configuration change
        downloadTask = holder.artCallback;
        // A search was still running in the previous instance. Its dialog is reopened and its
        // callback is pointed at this activity so the result reaches the live instance.
        if (downloadTask != null) {
            downloadDialog = ProgressDialog.show(this, "",
                getString(R.string.dialog_downloading), true);
            downloadTask.setActivity(this);
        }
        saveTask = holder.flagCallback;
        // Likewise, a save still in progress gets a new non-cancelable dialog and is re-pointed at
        // this activity.
        if (saveTask != null) {
            saveDialog = ProgressDialog.show(this, "",
                getString(R.string.dialog_saving_genre_art), true, false);
            saveTask.setActivity(this);
        }
        searchResult = holder.info;

        artAdapter = holder.adapter;
        artAdapter.setActivity(this);
        artGrid.setAdapter(artAdapter);
    }

    /**
     * Each call replaces downloadTask with a new callback. The task runs on the thread pool
     * executor, so it is not queued behind other AsyncTasks on the default serial executor.
     */
    final void startDownload(String query) {
        downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
        downloadTask = new ArtInfoCallback(this);
        GenreArtLoadTask task = new GenreArtLoadTask(query, downloadTask);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    static void saveGenreArt(GenreArtPickerActivity activity, ImageSizeMap art) {
        activity.saveDialog = ProgressDialog.show(activity, "",
            activity.getString(R.string.dialog_saving_genre_art), true, false);
        activity.saveTask = new BooleanCallback(activity);
        // The save uses the default execute, which runs on the serial executor. Its
        // BooleanCallback later leads to onSaveFinished.
        new ArtworkSaveTask(activity, Long.valueOf(activity.genreId), activity.genreName, art,
            activity.saveTask).execute(new Void[0]);
    }

    /**
     * Handles a finished search. downloadTask is cleared first, so onDestroy and retention no
     * longer treat the search as running. When the activity has already been torn down and
     * artAdapter is null, the result is dropped. A null result counts as a failure and shows
     * TechnicalErrorDialog at most once, found by its tag. Otherwise a toast reports the count and
     * the grid is filled, or emptied when the count is zero.
     */
    static void showSearchResult(GenreArtPickerActivity activity, ItemSource result) {
        activity.downloadTask = null;
        if (activity.artAdapter != null) {
            activity.searchResult = result;
            if (activity.downloadDialog != null) {
                activity.downloadDialog.dismiss();
                activity.downloadDialog = null;
            }
            if (result == null) {
                // No error dialog once the state has been saved
                if (!activity.savedState) {
                    if (activity.getSupportFragmentManager().findFragmentByTag("TechnicalErrorDialog") == null) {
                        TechnicalErrorDialog errorFragment = TechnicalErrorDialog.newInstance();
                        errorFragment.setCancelable(false);
                        errorFragment.show(activity.getSupportFragmentManager(), "TechnicalErrorDialog");
                    }
                    return;
                }
            } else {
                int size;
                // The count falls back to 0 when getItemCount reports none, and 0 still selects
                // the matching plural form for the toast.
                if (activity.searchResult.getItemCount() > 0) {
                    size = activity.searchResult.getItems().size();
                } else {
                    size = 0;
                }
                Toast.makeText(activity,
                    activity.getResources().getQuantityString(R.plurals.Narts, size, size),
                    Toast.LENGTH_SHORT).show();
                if (activity.artAdapter != null) {
                    if (activity.searchResult.getItemCount() > 0) {
                        activity.artAdapter.setItems(activity.searchResult.getItems());
                        return;
                    }
                    activity.artAdapter.setItems(null);
                }
            }
        }
    }

    /**
     * The result code is always RESULT_OK. Whether the save worked travels only in the "success"
     * extra.
     */
    static void onSaveFinished(GenreArtPickerActivity activity, Boolean success) {
        activity.saveTask = null;
        if (activity.saveDialog != null) {
            activity.saveDialog.dismiss();
            activity.saveDialog = null;
        }
        Intent result = new Intent();
        result.putExtra("success", success);
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    static void hideKeyboard(GenreArtPickerActivity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        // Downloaded files are deleted only when the adapter is not being handed to a new
        // instance.
        if (artAdapter != null && !retainingInstance) {
            artAdapter.deleteFiles();
        }
        if (artGrid != null) {
            artGrid.setAdapter(null);
        }
        if (artAdapter != null) {
            artAdapter.setActivity(null);
        }
        // The callbacks are detached so that a task finishing after this point does not touch the
        // destroyed activity.
        if (downloadTask != null) {
            downloadTask.setActivity(null);
        }
        if (saveTask != null) {
            saveTask.setActivity(null);
        }
        artGrid = null;
        artAdapter = null;
        searchResult = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        default:
            return super.onOptionsItemSelected(item);
        case android.R.id.home:
            finish();
            return true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After resuming, state is no longer saved, so error dialogs may be shown again.
        savedState = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        // The holder carries the adapter, the last result and both callbacks, even when a callback
        // is null because no task is running.
        return new ArtPickerHolder(artAdapter, searchResult, downloadTask, saveTask);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        savedState = true;
        outState.putString("genre", genreName);
        outState.putLong("genreid", genreId);
        super.onSaveInstanceState(outState);
    }
}
