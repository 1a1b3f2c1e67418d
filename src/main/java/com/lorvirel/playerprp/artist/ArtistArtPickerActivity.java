/*
 * Lets the user search for pictures of an artist or composer, pick one, and store it as that
 * name's large artwork. startSearch shows a progress dialog and runs ArtistArtLoadTask with an
 * ArtistInfoCallback. The static onSearchResult then fills the grid adapter, and saveArt with
 * onSaveComplete stores the choice and finishes with a result. On a configuration change the
 * adapter, the results and any running callbacks are handed to the next instance through the
 * retained non-configuration object, and onCreate reattaches them. The savedState flag keeps
 * dialog fragments from being shown between onSaveInstanceState and the next resume.
 */
package com.lorvirel.playerprp.artist;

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
import com.lorvirel.playerprp.artwork.ArtistArtLoadTask;
import com.lorvirel.playerprp.artwork.SaveArtworkTask;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.SaveArtworkFromSourceTask;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.dialogs.TechnicalErrorDialog;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;
import com.lorvirel.playerprp.utils.LocaleHelper;

public class ArtistArtPickerActivity extends AppCompatActivity {

    String artistName;
    String composerName;
    EditText searchText;
    GridView gridView;
    ArtPickerAdapter adapter;
    /**
     * Null both before the first result arrives and after a failed search; onPostResume relies on
     * this to detect a failure.
     */
    ItemSource artResults;
    /**
     * True from onSaveInstanceState until the next onPostResume. While it is set, result handling
     * must not show dialog fragments.
     */
    boolean savedState;
    ProgressDialog downloadDialog, saveDialog;
    ArtistInfoCallback searchTask;
    ArtistFlagCallback saveTask;
    private boolean fullscreen;
    private int artSize;
    private String artQuality;
    private SkinHelper themeHelper;
    private String title;
    /**
     * Set only when the instance is being retained, so onDestroy keeps the adapter's files for the
     * next instance.
     */
    private boolean retainingInstance;
    private PlayerProSettings prefs;
    long artistId;

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The extras are read before super.onCreate. "artistid" defaults to -1 when the caller
        // sends none.
        final Intent intent = getIntent();
        artistName = intent.getStringExtra("artist");
        artistId = intent.getLongExtra("artistid", -1);
        composerName = intent.getStringExtra("composer");
        fullscreen = intent.getBooleanExtra("fullscreen", false);
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        prefs = PlayerProSettings.forContext(this, false);
        themeHelper = new SkinHelper(this, prefs);
        themeHelper.applyActivityTheme(this, R.layout.art_picker);
        // A composer name takes priority over the artist name. The same string becomes the
        // action-bar title and seeds the search box.
        title = composerName != null ? composerName : artistName;
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(composerName != null
                          ? themeHelper.getComposerBrowsingIcon()
                          : themeHelper.getArtistBrowsingIcon());
        actionBar.setTitle(title);
        searchText = (EditText)findViewById(R.id.artpickertext);
        searchText.append(title);
        searchText.setOnKeyListener(new SearchKeyListener(this));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Button goButton = (Button)findViewById(R.id.artpickersubmit);
        goButton.setOnClickListener(new ArtPickerSubmitListener(this));
        gridView = (GridView)findViewById(R.id.artpickergrid);
        artQuality = prefs.getPickArtQuality();
        updateArtSize();        
        // Non-null only when the activity is recreated after a configuration change that retained
        // state through onRetainCustomNonConfigurationInstance.
        final ArtistLoadRequest data = (ArtistLoadRequest)getLastCustomNonConfigurationInstance();
        if(data == null) {
            adapter = new ArtPickerAdapter(getApplication(), themeHelper);
            adapter.setActivity(this);
            gridView.setAdapter(adapter);
            // First launch: a new adapter is created and a search starts at once for the title.
            startSearch(title);
        } else {
            searchTask = data.artCallback;
            // A search still in flight gets its progress dialog back, and its callback is pointed
            // at this instance so the result reaches the new views.
            if(searchTask != null) {
                downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
                searchTask.setActivity(this);
            }
            saveTask = data.flagCallback;
            if(saveTask != null) {
                // The final false makes the save dialog non-cancelable, so the user cannot back
                // out of a save in progress.
                saveDialog = ProgressDialog.show(this, "", getSaveMessage(), true, false);
                saveTask.setActivity(this);
            }
            artResults = data.data;
            adapter = data.owner;
            adapter.setActivity(this);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The submenu uses id 82 so that findItem below can set how it shows in the action bar.
        final SubMenu qualityMenu = menu.addSubMenu(Menu.NONE,
                                                    82,
                                                    Menu.NONE,
                                                    R.string.pick_art_quality)
            .setIcon(themeHelper.getEditIcon());
        MusicUtils.buildArtQualityMenu(qualityMenu, this, prefs);        
        menu.findItem(82).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialogs here stops them from outliving the destroyed activity's window.
        if(downloadDialog != null) {
            downloadDialog.dismiss();
        }
        if(saveDialog != null) {
            saveDialog.dismiss();
        }
        // Files are deleted only on a real exit. When retaining, the same adapter moves to the
        // next instance and still needs them.
        if(adapter != null && !retainingInstance) {
            adapter.deleteFiles();
        }
        if(gridView != null) {
            gridView.setAdapter(null);
        }
        if(adapter != null) {
            // The adapter and the callbacks drop their reference to this instance, so a late
            // result cannot reach views that are gone.
            adapter.setActivity(null);
        }
        if(searchTask != null) {
            searchTask.setActivity(null);
        }
        if(saveTask != null) {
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
        // 83 stores quality "m" and 84 stores quality "l"; updateArtSize treats only "l" as the
        // large size.
        case 83:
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
        // Reports a search that failed while state was saved. onSearchResult cleared searchTask
        // and stored a null artResults without showing the dialog, and on resume both are null, so
        // the error appears now.
        if(searchTask == null && artResults == null) {
            showTechError();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The retained object carries the adapter, the results and both callbacks, and onCreate of
        // the next instance unpacks them.
        retainingInstance = true;
        return new ArtistLoadRequest(adapter, artResults, searchTask, saveTask);
    }

    @Override
    public void onSaveInstanceState(final Bundle outcicle) {
        savedState = true;
        super.onSaveInstanceState(outcicle);
    }

    final void showTechError() {
        // The tag lookup prevents a second copy of the error dialog when one is already showing.
        final TechnicalErrorDialog fragment = (TechnicalErrorDialog)getSupportFragmentManager().findFragmentByTag("TechnicalErrorDialog");
        if(fragment == null) {
            final TechnicalErrorDialog fragmentNew = TechnicalErrorDialog.newInstance();
            fragmentNew.setCancelable(false);
            fragmentNew.show(getSupportFragmentManager(), "TechnicalErrorDialog");
        }
    }

    /**
     * Persists the chosen quality, recomputes the pixel size, and re-runs the search with the
     * current box text so the grid matches the new quality.
     */
    private void selectQuality(final MenuItem item, final String q) {
        prefs.setPickArtQuality(q);
        prefs.flush();
        artQuality = q;
        updateArtSize();
        item.setChecked(true);
        startSearch(searchText.getText().toString());
    }

    /**
     * Each call replaces searchTask. The thread-pool executor lets the load run in parallel
     * instead of waiting behind other AsyncTasks on the default serial executor.
     */
    final void startSearch(final String query) {
        downloadDialog = ProgressDialog.show(this, "", getString(R.string.dialog_downloading), true);
        searchTask = new ArtistInfoCallback(this);
        new ArtistArtLoadTask(query, artSize, artQuality, searchTask).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final String getSaveMessage() {
        return getString(composerName != null ? R.string.dialog_saving_composer_pic : R.string.dialog_saving_pic);
    }

    private void updateArtSize() {
        // Only "l" picks the large artwork size; "m" and any other value use the default size.
        artSize = "l".equals(artQuality) 
                ? ArtworkHelper2.getLargeArtworkSize(this)
                : ArtworkHelper2.getDefaultArtworkSize(this);
    }

    // Stores the picked image as the composer's or the artist's large artwork.
    static void saveArt(final ArtistArtPickerActivity activity, final ImageInfo image) {
        // saveTask is assigned before the task starts, so a rotation during the save hands the
        // callback to the next instance.
        activity.saveDialog = ProgressDialog.show(activity, "", activity.getSaveMessage(), true, false);
        activity.saveTask = new ArtistFlagCallback(activity);
        final ImageSizeMap images = new ImageSizeMap();
        images.putImage(ImageSize.LARGE, image);
        // Composers are saved by name only, using SaveArtworkFromSourceTask. Artists use
        // SaveArtworkTask with both the id and the name.
        if(activity.composerName != null) {
            new SaveArtworkFromSourceTask(activity, activity.composerName, images, activity.saveTask).execute();
            return;
        }
        new SaveArtworkTask(activity, activity.artistId, activity.artistName, images, activity.saveTask).execute();
    }

    static void onSearchResult(final ArtistArtPickerActivity activity, final ItemSource result) {
        activity.searchTask = null;
        // A null adapter means onDestroy has already run on this instance, so the result is
        // dropped apart from clearing searchTask.
        if(activity.adapter != null) {
            activity.artResults = result;
            if(activity.downloadDialog != null) {
                activity.downloadDialog.dismiss();
                activity.downloadDialog = null;
            }
            if(result == null) {
                // If state has been saved, the error is left for onPostResume, which detects it
                // from the null artResults.
                if(!activity.savedState) {
                    activity.showTechError();
                }
            } else {
                // The count shown is 0 whenever getItemCount() is 0 or less. Otherwise it is the
                // size of the item list, for example 12 items shows the plural string for 12.
                final int count = activity.artResults.getItemCount() > 0 ? activity.artResults.getItems().size() : 0;
                Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.Narts, count, count),
                        Toast.LENGTH_SHORT).show();
                if(activity.adapter != null) {
                    if(activity.artResults.getItemCount() > 0) {
                        activity.adapter.setItems(activity.artResults.getItems());
                    } else {
                        // An empty result clears the grid rather than leaving the images from an
                        // earlier search.
                        activity.adapter.setItems(null);
                    }
                }
            }
        }
    }

    static void onSaveComplete(final ArtistArtPickerActivity activity, final Boolean success) {
        activity.saveTask = null;
        if(activity.saveDialog != null) {
            activity.saveDialog.dismiss();
            activity.saveDialog = null;
        }
        final Intent intent = new Intent();
        intent.putExtra("success", success);
        // The result code is always RESULT_OK; the caller has to read the "success" extra to learn
        // whether the save worked.
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    static void hideKeyboard(final ArtistArtPickerActivity activity) {
        final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, so it hides the keyboard opened for that field.
        imm.hideSoftInputFromWindow(activity.searchText.getWindowToken(), 0);
    }

}
