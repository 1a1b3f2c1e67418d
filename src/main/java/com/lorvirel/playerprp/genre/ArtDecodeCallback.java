/*
 * Receives a decoded thumbnail for one grid position of ArtGridAdapter and shows it in the visible
 * grid cell that currently carries that position in its tag. It runs only if the adapter still has
 * an activity and is on the same generation. getView creates it for positions whose file was
 * already fetched, so this is the path that redisplays art after a cell is rebound. A stale result
 * is recycled instead of shown.
 */
package com.lorvirel.playerprp.genre;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;

final class ArtDecodeCallback implements ResultCallback {
    final ArtGridAdapter adapter;
    private final int position;
    private final int generation;

    ArtDecodeCallback(ArtGridAdapter adapter, int position, int generation) {
        this.adapter = adapter;
        this.position = position;
        this.generation = generation;
    }

    @Override
    public void onResult(Object result) {
        Bitmap thumb = (Bitmap) result;

        // A null activity or a changed generation (bumped by setItems) means the bitmap belongs to
        // an old list; no view will hold it, so recycling frees its memory at once.
        if (this.adapter.activity == null
                || this.adapter.generation != generation) {
            if (thumb != null) {
                thumb.recycle();
            }
            return;
        }

        if (this.adapter.activity != null) {
            GridView grid = this.adapter.activity.artGrid;
            if (grid != null) {
                final int childCount = grid.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grid.getChildAt(i);
                    // getView tags every cell with its adapter position, so scanning the visible
                    // children finds the cell for this position; none may match if it has scrolled
                    // off.
                    int childPosition = ((Integer) child.getTag()).intValue();
                    if (position == childPosition) {
                        ProgressBar progress = (ProgressBar) child.findViewById(R.id.progress_circle);
                        if (progress.getVisibility() == View.VISIBLE) {
                            // Fade out the progress bar.
                            progress.animate().alpha(0f).setDuration(this.adapter.animDuration)
                                    .setListener(new ProgressHideListener(this.adapter, progress));
                        }
                        ImageView artView = (ImageView) child.findViewById(R.id.icon);
                        // While loading, getView leaves the image GONE at alpha 0, so this branch
                        // makes it visible before fading it in; an already visible view just swaps
                        // the bitmap.
                        if (artView.getVisibility() == View.GONE) {
                            artView.setVisibility(View.VISIBLE);
                            artView.setImageBitmap(thumb);
                            // Fade in the art view.
                            artView.animate().alpha(1f).setDuration(this.adapter.animDuration).setListener(null);
                        } else {
                            artView.setImageBitmap(thumb);
                        }
                    }
                }
            }
        }
    }
}
