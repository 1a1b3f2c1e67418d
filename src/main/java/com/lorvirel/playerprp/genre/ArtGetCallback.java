/*
 * Handles the result of the download that ArtGridAdapter starts for a grid position: a
 * FileBitmapPair holding the saved file and its thumbnail, or null on failure. On a current result
 * it records the file in the adapter's files array and swaps the spinner for the thumbnail, or for
 * the placeholder when null, in the matching visible cell. It then marks the position loaded and
 * no longer requested. A result that arrives after the activity detached or the list was replaced
 * is discarded, and its file and bitmap are released. The flags it sets decide whether getView
 * later starts another download or only a decode.
 */
package com.lorvirel.playerprp.genre;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;
import com.lorvirel.playerprp.artwork.FileBitmapPair;

final class ArtGetCallback implements ResultCallback {
    final ArtGridAdapter adapter;
    private final int position;
    private final int generation;

    ArtGetCallback(ArtGridAdapter adapter, int position, int generation) {
        this.adapter = adapter;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public void onResult(Object result) {
        FileBitmapPair pair = (FileBitmapPair) result;

        if (this.adapter.activity == null
                || this.adapter.generation != generation) {
            // Only when the generation still matches are these the same arrays the position
            // indexes into; clearing requested lets a later getView retry the download. After
            // setItems the arrays are new and already false.
            if (this.adapter.generation == generation) {
                this.adapter.requested[position] = false;
            }
            // Nothing will ever reference this downloaded file or thumbnail, so both are removed
            // here rather than left behind.
            if (pair != null) {
                if (pair.file != null) {
                    try {
                        pair.file.delete();
                    } catch (Exception e) {
                        // Doesn't really matter
                    }
                }
                if (pair.bitmap != null) {
                    pair.bitmap.recycle();
                }
            }
            return;
        }

        if (pair != null) {
            // Storing the file is what lets ItemClickListener accept a tap on this cell, and what
            // lets getView decode it again later through ArtworkLoadTask.
            this.adapter.files[position] = pair.file;
            if (this.adapter.activity != null) {
                GridView grid = this.adapter.activity.artGrid;
                if (grid != null) {
                    final int childCount = grid.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = grid.getChildAt(i);
                        int childPosition = ((Integer) child.getTag()).intValue();
                        if (position == childPosition) {
                            ProgressBar progress = (ProgressBar) child.findViewById(R.id.progress_circle);
                            if (progress.getVisibility() == View.VISIBLE) {
                                // Fade out the progress
                                // bar.
                                progress.animate().alpha(0f).setDuration(this.adapter.animDuration)
                                        .setListener(new ProgressHideListener(this.adapter, progress));
                            }
                            ImageView artView = (ImageView) child.findViewById(R.id.icon);
                            if (artView.getVisibility() == View.GONE) {
                                artView.setVisibility(View.VISIBLE);
                                artView.setImageBitmap(pair.bitmap);
                                // Fade in the art view.
                                artView.animate().alpha(1f).setDuration(this.adapter.animDuration).setListener(null);
                            } else {
                                artView.setImageBitmap(pair.bitmap);
                            }
                        }
                    }
                }
            }
        } else {
            // A null result leaves no file, so the cell shows the placeholder and
            // ItemClickListener ignores taps on it.
            this.adapter.files[position] = null;
            if (this.adapter.activity != null) {
                GridView grid = this.adapter.activity.artGrid;
                if (grid != null) {
                    final int childCount = grid.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = grid.getChildAt(i);
                        int childPosition = ((Integer) child.getTag()).intValue();
                        if (position == childPosition) {
                            ProgressBar progress = (ProgressBar) child.findViewById(R.id.progress_circle);
                            if (progress.getVisibility() == View.VISIBLE) {
                                // Fade out the progress
                                // bar.
                                progress.animate().alpha(0f).setDuration(this.adapter.animDuration)
                                        .setListener(new ProgressHideListener(this.adapter, progress));
                            }
                            ImageView artView = (ImageView) child.findViewById(R.id.icon);
                            if (artView.getVisibility() == View.GONE) {
                                artView.setVisibility(View.VISIBLE);
                                artView.setImageBitmap(this.adapter.placeholder);
                                // Fade in the art view.
                                artView.animate().alpha(1f).setDuration(this.adapter.animDuration).setListener(null);
                            } else {
                                artView.setImageBitmap(this.adapter.placeholder);
                            }
                        }
                    }
                }
            }
        }
        // Setting loaded stops getView from downloading this position again; on later binds it
        // shows the placeholder if files is null, otherwise it decodes the saved file.
        this.adapter.requested[position] = false;
        this.adapter.loaded[position] = true;
    }
}
