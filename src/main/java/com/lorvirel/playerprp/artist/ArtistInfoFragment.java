/*
 * Retained fragment that fetches artist info, then chooses and loads the artist image, so the work
 * survives activity recreation. onCreate reads the arguments. onActivityCreated starts
 * ArtistInfoTask at most once, or calls updateImage if info has already arrived. onResult stores
 * the catalog. updateImage either starts one ArtworkDownloadTask, whose ArtworkLoadedCallback
 * fills the bitmaps, or loads the art directly, and then calls activity.showInfo. onDestroy
 * cancels the download and recycles both bitmaps.
 */
package com.lorvirel.playerprp.artist;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.ArtistInfoTask;
import com.lorvirel.playerprp.artwork.ArtworkDownloadTask;
import com.lorvirel.playerprp.artwork.ArtworkHelper;
import com.lorvirel.playerprp.artwork.model.ArtworkCatalog;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;

/**
 * Retained fragment that loads the artist info and images for
 * ArtistGetInfoActivity.
 */
public final class ArtistInfoFragment extends Fragment implements ResultCallback {
  ArtistGetInfoActivity activity;
  Context context;
  ArtworkCatalog artInfo;
  Bitmap mainImage;
  Bitmap altImage;
  private long artistId;
  private String artistName;
  private ProgressDialog progressDialog;
  /**
   * Set when info arrives, and also in onDestroy. A later onActivityCreated then skips the
   * download branch.
   */
  private boolean infoLoaded;
  private ArtworkDownloadTask loadTask;
  private boolean downloadStarted;
  /**
   * Guards updateImage so only the first call chooses an image and starts loading. Later calls
   * after recreation only restore the UI.
   */
  private boolean loadingStarted;
  /**
   * Set once image loading has finished, whether from a download or from the local fallback. It
   * decides whether updateImage shows the info or the progress dialog.
   */
  boolean fallbackShown;

  /**
   * Any failure is logged and turned into null, so callers must accept a missing bitmap.
   */
  Bitmap loadBitmap(int width, int height) {
    try {
      return ArtworkHelper.loadArtworkSized(artistId, artistName, ImageSize.LARGE, width, height);
    } catch (Exception ex) {
      Log.e("ArtistGetInfoActivity", "Failed to retrieve artist art: ", ex);
      return null;
    }
  }

  /**
   * Creates a new instance.
   *
   * @param artistId The artist ID.
   * @param artist   The artist name.
   */
  public static ArtistInfoFragment newInstance(final long artistId, final String artist) {
    final ArtistInfoFragment frag = new ArtistInfoFragment();
    final Bundle args = new Bundle();
    args.putLong("artistid", artistId);
    args.putString("artist", artist);
    frag.setArguments(args);
    return frag;
  }

  private void updateImage() {
    if (artInfo != null) {
      if (!loadingStarted) {
        loadingStarted = true;
        // Prefers the largest size available, falling back from ORIGINAL to LARGE to MEDIUM.
        ImageInfo info = artInfo.getImage(ImageSize.ORIGINAL);
        if (info == null) {
          info = artInfo.getImage(ImageSize.LARGE);
          if (info == null) {
            info = artInfo.getImage(ImageSize.MEDIUM);
          }
        }
        final int size = context.getResources().getDimensionPixelSize(R.dimen.get_info_image_main);

        // A missing image, null URL or empty URL skips the download and loads the art directly at
        // the main image size.
        if (info == null || info.getUrl() == null || info.getUrl().length() <= 0) {
          fallbackShown = true;
          mainImage = loadBitmap(size, size);
        } else {
          loadTask = new ArtworkDownloadTask(info.getUrl(), info.getWidth(), info.getHeight(), size, size, false,
              new ArtworkLoadedCallback(this));
          loadTask.execute();
        }
      } else if (!fallbackShown) {
        // The fragment is being recreated, so show the progress again if we still haven't
        // finished retrieving the art.
        showProgressDialog();
      }
    } else {
      // With no catalog there is nothing to download, so the info is shown at once with whatever
      // bitmaps exist.
      fallbackShown = true;
    }
    // Reached both after a direct load and on a recreation once loading is done. The dialog is
    // closed before the result is shown.
    if (fallbackShown) {
      dismissProgressDialog();
      activity.showInfo(artInfo, mainImage, altImage);
    }
  }

  private void showProgressDialog() {
    if (progressDialog == null) {
      progressDialog = ProgressDialog.show(activity, "", getString(R.string.dialog_downloading), true);
    }
  }

  void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onResult(Object input) {
    artInfo = (ArtworkCatalog) input;
    infoLoaded = true;
    // While detached there is no activity to show into. Because infoLoaded is already set, the
    // next onActivityCreated calls updateImage instead.
    if (activity != null) {
      updateImage();
    }
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    activity = (ArtistGetInfoActivity) getActivity();
    context = activity.getApplicationContext();
    if (!infoLoaded) {
      showProgressDialog();
      if (!downloadStarted) {
        // Download the info
        new ArtistInfoTask(artistName, this).execute();
        // The flag survives recreation because the instance is retained, so the task is never
        // started twice.
        downloadStarted = true;
      }
    } else {
      updateImage();
    }
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(final Bundle icicle) {
    super.onCreate(icicle);
    // Get the artist from the arguments
    final Bundle args = getArguments();
    artistId = args.getLong("artistid");
    artistName = args.getString("artist");
    // Retain the fragment across configuration changes
    setRetainInstance(true);
  }

  @Override
  public void onDestroy() {
    infoLoaded = true;
    dismissProgressDialog();
    if (loadTask != null) {
      loadTask.cancel(false);
    }
    if (mainImage != null) {
      mainImage.recycle();
    }
    if (altImage != null) {
      altImage.recycle();
    }
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    dismissProgressDialog();
    // Clearing the reference keeps callbacks from touching the old activity, and the dialog is
    // closed because it belongs to that activity.
    activity = null;
    super.onDetach();
  }
}
