/*
 * Completes image loading for ArtistInfoFragment. A downloaded bitmap becomes the main image and
 * local art loaded at the alt size becomes the alternate image. Without a download result, local
 * art is loaded at the main size instead.
 */
package com.lorvirel.playerprp.artist;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.FileBitmapPair;

/**
 * Handles the loaded image result.
 */
final class ArtworkLoadedCallback implements ResultCallback {
  final ArtistInfoFragment fragment;

  ArtworkLoadedCallback(ArtistInfoFragment artistInfoFragment) {
    fragment = artistInfoFragment;
  }

  @Override
  public void onResult(Object input) {
    final FileBitmapPair input1 = (FileBitmapPair) input;
    // The flag is set first, so if the fragment is recreated while detached, updateImage shows
    // these bitmaps instead of reopening the progress dialog.
    fragment.fallbackShown = true;
    if (input1 != null) {
      fragment.mainImage = input1.bitmap;
      final int size = fragment.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_alt);
      fragment.altImage = fragment.loadBitmap(size, size);
    } else {
      final int size = fragment.context.getResources().getDimensionPixelSize(R.dimen.get_info_image_main);
      fragment.mainImage = fragment.loadBitmap(size, size);
    }
    // With no activity attached the bitmaps stay in the fragment, and the next onActivityCreated
    // shows them.
    if (fragment.activity != null) {
      fragment.activity.showInfo(fragment.artInfo, fragment.mainImage, fragment.altImage);
    }
    fragment.dismissProgressDialog();
  }
}
