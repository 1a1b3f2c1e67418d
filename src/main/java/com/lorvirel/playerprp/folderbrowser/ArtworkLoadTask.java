/*
 * Loads six folder-browser bitmaps from the fragment's icon provider on a background thread. Back
 * on the main thread, it wraps them into BitmapDrawables stored on the fragment. It then either
 * refreshes the adapter or asks the fragment to show its content, depending on whether content is
 * already shown.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

/**
 * Loads the artwork bitmaps in the background and sets them as drawables
 * on the fragment.
 */
final class ArtworkLoadTask extends AsyncTask {
    final FolderListFragment fragment;

    ArtworkLoadTask(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {

        // Only the icon provider calls run in the background; no fragment fields are written until
        // onPostExecute.
        return new ArtworkBitmaps(fragment.iconProvider.getMusicFolderBitmap(),
                fragment.iconProvider.getFolderBitmap(),
                fragment.iconProvider.getSongFolderBitmap(),
                fragment.iconProvider.getUnknownFolderBitmap(),
                fragment.iconProvider.getFolderBackBitmap(),
                fragment.iconProvider.getFrontFolderBitmap());
    }

    @Override
    protected final void onPostExecute(Object myObject) {

        ArtworkBitmaps result = (ArtworkBitmaps) myObject;

        // Drawables are built with the activity's resources, so the fragment's activity must still
        // be set when the task finishes.
        Resources res = fragment.activity.getResources();
        fragment.thumbBorder = new BitmapDrawable(res, result.thumbBorder);
        fragment.thumbShadow = new BitmapDrawable(res, result.thumbShadow);
        fragment.thumbBackground = new BitmapDrawable(res, result.thumbBackground);
        fragment.defaultArt = new BitmapDrawable(res, result.defaultArt);
        fragment.frameBackground = new BitmapDrawable(res, result.frameBackground);
        fragment.frameForeground = new BitmapDrawable(res, result.frameForeground);

        // If the list is already visible, the adapter redraws with the new art; otherwise
        // maybeShowContent decides whether the content can be shown now.
        if (fragment.contentShown)
            fragment.adapter.notifyDataSetChanged();
        else
            fragment.maybeShowContent();

        super.onPostExecute(result);

    }
}
