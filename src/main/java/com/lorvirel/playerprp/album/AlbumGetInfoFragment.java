/*
 * Runs an album info lookup and then an artwork download for one album, and hands the resulting
 * bitmaps to the hosting AlbumGetInfoActivity. The fragment is retained when its activity is
 * re-created, so its flags carry state. fetchStarted stops the lookup from starting twice,
 * dataLoaded marks that onResult arrived, artRequested stops the download from starting twice, and
 * artDone marks that the bitmaps are ready. onActivityCreated either starts the lookup or resumes
 * updateAlbumArt, and AlbumInfoArtCallback finishes the download path. A progress dialog covers
 * each wait.
 */
package com.lorvirel.playerprp.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.AlbumArtHelper;
import com.lorvirel.playerprp.artwork.AlbumInfoTask;
import com.lorvirel.playerprp.artwork.ArtworkDownloadTask;
import com.lorvirel.playerprp.artwork.model.Artwork;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;

public final class AlbumGetInfoFragment extends Fragment
        implements ResultCallback {
    
    private ArtworkDownloadTask downloadTask;
    
    /**
     * Main-size bitmap for the album, either downloaded or read from stored art; it is recycled in
     * onDestroy.
     */
    Bitmap artBitmap;
    
    /**
     * Smaller stored art, loaded only after a successful download; otherwise it stays null.
     */
    Bitmap altBitmap;
    
    private long albumId;

    private String albumName;
    
    private String artistName;
    
    private ProgressDialog progressDialog;
    
    private boolean fetchStarted;
    
    private boolean dataLoaded;
    
    private boolean artRequested;
    
    boolean artDone;
    
    /**
     * Host activity; it is null between onDetach and the next onActivityCreated, and it is checked
     * before results are delivered.
     */
    AlbumGetInfoActivity activity;
    
    /**
     * Application context, kept so that resources and stored art can still be read while activity
     * is null.
     */
    Context context;
    
    Artwork albumArt;
    
    /**
     * Loads the album's stored art at the given size; returns null on failure.
     */
    final Bitmap loadBitmap(int mainHeight, int altHeight) {
        Bitmap bitmap = null;
        
        try {
            // Any exception is logged and null is returned, so callers must handle a missing
            // bitmap.
            bitmap = AlbumArtHelper.getAlbumArt(context, albumId,
                    mainHeight, altHeight);
        } catch (Exception ex) {
            Log.e("AlbumGetInfoActivity", "Failed to retrieve album art: ", ex);
        }
        
        return bitmap;
    }

    public static AlbumGetInfoFragment newInstance(long albumId,
            String albumName, String artistName) {
        AlbumGetInfoFragment f = new AlbumGetInfoFragment();
        Bundle b = new Bundle();
        b.putLong("albumid", albumId);
        b.putString("album", albumName);
        b.putString("artist", artistName);
        f.setArguments(b);
        return f;
    }

    /**
     * Update to include album art, if found from the search.
     */
    private void updateAlbumArt() {
        
        // A null albumArt means the lookup found nothing, so there is nothing to download and art
        // is done at once with whatever bitmaps are held.
        if (albumArt != null) {
            // The first call starts the download or the stored-art load. Later calls made before
            // it finishes only show the progress dialog again, for example after a new activity
            // attaches.
            if (!artRequested) {
                artRequested = true;
                // Use largest image available.
                ImageInfo image =
                        albumArt.getImage(ImageSize.ORIGINAL);
                // Falls back from ORIGINAL to LARGE to MEDIUM; if none exists, image stays null
                // and the stored-art branch runs.
                if (image == null) {
                    image = albumArt.getImage(ImageSize.LARGE);
                    if (image == null) {
                        image = albumArt.getImage(ImageSize.MEDIUM);
                    }
                }
                
                Resources res = context.getResources();
                int mainHeight = res.getDimensionPixelSize(
                        R.dimen.get_info_image_main);
                
                if (image != null && image.getUrl() != null
                        && image.getUrl().length() > 0) {
                    showProgress();
                    // Asks for the image scaled to get_info_image_main pixels on both sides.
                    // AlbumInfoArtCallback receives the result, sets artDone and pushes the
                    // bitmaps to the activity itself.
                    downloadTask = new ArtworkDownloadTask(image.getUrl(),
                            image.getWidth(), image.getHeight(),
                            mainHeight, mainHeight,
                            false, new AlbumInfoArtCallback(this));
                    downloadTask.execute();
                } else {
                    // With no usable URL, art already stored for the album is loaded synchronously
                    // here instead.
                    artDone = true;
                    artBitmap = loadBitmap(mainHeight, mainHeight);
                }
            } else if (!artDone) {
                showProgress();
            }
        } else {
            artDone = true;
        }
        
        // While a download is still running artDone is false, so the dialog stays up.
        if (artDone) {
            // Update my current album art.
            dismissProgress();
            activity.setAlbumArt(albumArt, artBitmap, altBitmap);
        }
    }

    /**
     * Displays a progress dialog while we search for album art information.
     */
    private void showProgress() {
        if (progressDialog == null) {
            // The null check keeps repeated calls from stacking dialogs; the dialog is
            // indeterminate and has an empty title.
            progressDialog = ProgressDialog.show(activity, "",
                    getString(R.string.dialog_downloading), true);
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final void onResult(Object object) {
        // The result may be null when nothing was found. If the fragment is detached, the art step
        // waits until onActivityCreated sees dataLoaded.
        albumArt = (Artwork) object;
        dataLoaded = true;
        if (activity != null) {
            updateAlbumArt();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        activity = (AlbumGetInfoActivity) getActivity();
        context = activity.getApplicationContext();
        // Until the lookup returns, only progress is shown; fetchStarted stops a re-created
        // activity from launching a second task on this retained fragment.
        if (!dataLoaded) {
            showProgress();
            if (!fetchStarted) {
                AlbumInfoTask task = new AlbumInfoTask(albumName,
                        artistName, this);
                task.execute();
                fetchStarted = true;
            }
        } else {
            updateAlbumArt();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Get the album id, album name and artist name.
        Bundle args = getArguments();
        albumId = args.getLong("albumid");
        albumName = args.getString("album");
        artistName = args.getString("artist");
        // Keeps this instance, with its task, flags and bitmaps, alive when the activity is
        // re-created.
        setRetainInstance(true);
    }

    @Override
    public final void onDestroy() {
        dataLoaded = true;
        
        dismissProgress();
        if (downloadTask != null) {
            // Passing false lets a download that is already running finish instead of being
            // interrupted.
            downloadTask.cancel(false);
        }
        // The bitmaps belong to this fragment and are recycled only when it is destroyed, not when
        // it detaches.
        if (artBitmap != null) {
            artBitmap.recycle();
        }
        if (altBitmap != null) {
            altBitmap.recycle();
        }
        
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        dismissProgress();
        // Cleared so that late callbacks skip setAlbumArt while no activity is attached.
        activity = null;
        super.onDetach();
    }

}
