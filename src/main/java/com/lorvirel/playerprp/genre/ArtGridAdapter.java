/*
 * Backs the genre art picker grid, where each item is an ImageSizeMap of candidate images and each
 * cell shows the chosen image's dimensions plus a thumbnail fetched in the background.
 * Per-position state lives in three parallel arrays sized by setItems: requested (a download is in
 * flight), loaded (a download finished) and files (the saved file, or null). getView starts
 * ArtworkDownloadTask with an ArtGetCallback for positions not yet requested, or ArtworkLoadTask
 * with an ArtDecodeCallback for positions that already hold a file. Those callbacks update the
 * arrays and the visible cell. The generation counter lets callbacks discard results meant for a
 * list that setItems has since replaced.
 */
package com.lorvirel.playerprp.genre;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkDownloadTask;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.ArtworkLoadTask;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.artwork.model.ImageSize;
import com.lorvirel.playerprp.artwork.model.ImageSizeMap;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.io.File;
import java.util.List;

public final class ArtGridAdapter extends BaseAdapter {
    /**
     * ImageSizeMap entries; the three arrays below use the same positions and are reallocated
     * together in setItems.
     */
    List items;
    /**
     * The callbacks treat a null activity as detached and drop their results.
     */
    GenreArtPickerActivity activity;
    File[] files;
    boolean[] requested;
    boolean[] loaded;
    Bitmap placeholder;
    int animDuration;
    /**
     * Incremented on every setItems; each callback captures it at creation and ignores its result
     * when the value no longer matches.
     */
    int generation;

    private Context context;
    private BitmapFactory.Options decodeOptions;
    private StringBuilder builder;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * An adapter for the grid, clients call {@link #setItems(java.util.List)}
     * to set the underlying list data.
     */
    ArtGridAdapter(Context context,
            SkinHelper iconFactory) {
        super();
        this.context = context;

        // Prepare the thumbnail size.
        thumbWidth = ArtworkHelper2.getPickGridItemWidth(context);
        // thumbHeight, taken from the column width, becomes both the width and the height of each
        // inflated cell, while thumbWidth sizes the label and the requested thumbnail.
        thumbHeight = ArtworkHelper2.getColumnWidth(context);

        // Prepare the placeholder image.
        placeholder = iconFactory.getPickArtFailedBitmap(thumbWidth);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Shared duration for the spinner fade-out and the image fade-in in both callbacks.
        this.animDuration = context.getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        this.builder = new StringBuilder();

    }

    /**
     * Removes each file recorded by finished downloads; positions without a file are skipped, and
     * delete failures are ignored.
     */
    public void deleteFiles() {
        File file = null;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                file = files[i];
                if (file != null) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        // Don't care
                    }
                }
            }
        }
    }

    public void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public void setItems(List items) {
        this.items = items;
        // A null list gives zero-length arrays, and getCount then returns 0.
        int size = items == null ? 0 : items.size();
        this.requested = new boolean[size];
        this.loaded = new boolean[size];
        this.files = new File[size];
        // Bumping generation makes every callback created for the previous list drop its result,
        // because the new arrays no longer match its position.
        generation++;
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        int count = 0;
        if (this.items != null) {
            count = this.items.size();
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        Object item = null;
        if (this.items != null) {
            item = (ImageSizeMap) this.items.get(position);
        }
        return item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageView imageView;
        TextView text;
        if (this.items != null) {
            if (view == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.art_picker_grid_item, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Both sides use thumbHeight, so each cell is square.
                layoutParams.width = this.thumbHeight;
                layoutParams.height = this.thumbHeight;
                view.setOnClickListener(new ItemClickListener(this));
                imageView = (ImageView) view.findViewById(R.id.icon);
                text = (TextView) view.findViewById(R.id.line1);
                text.setWidth(this.thumbWidth);
            } else {
                imageView = (ImageView) convertView.findViewById(R.id.icon);
                text = (TextView) convertView.findViewById(R.id.line1);
            }

            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_circle);
            // The callbacks and ItemClickListener find a cell by this tag, so it must be reset on
            // every bind, because recycled views move between positions.
            view.setTag(Integer.valueOf(position));
            ImageSizeMap artItem = (ImageSizeMap) items.get(position);

            // Choose the most appropriate image from artItem.
            // We generally want the MEDIUM one, but if there's no version
            // that size, we choose one that is close to it.
            ImageInfo artwork = artItem.getImage(ImageSize.MEDIUM);
            if (artwork == null) {
                artwork = artItem.getImage(ImageSize.LARGE);
                if (artwork == null) {
                    artwork = artItem.getImage(ImageSize.ORIGINAL);
                    if (artwork == null) {
                        artwork = artItem.getImage(ImageSize.SMALL);
                    }
                }
            }

            // The builder is reused across binds; clearing it first keeps old text out, so an
            // image of 600 by 400 shows exactly "600 x 400".
            builder.delete(0, builder.length());
            builder.append(artwork.getWidth())
                    .append(" x ")
                    .append(artwork.getHeight());
            text.setText(builder.toString());

            // There are three display states: not loaded shows the spinner; loaded with a file
            // hides both views until the decode callback fades the image in; loaded without a file
            // shows the placeholder at once.
            if (!loaded[position]) {
                // Not loaded, show progress
                progress.setAlpha(1f);
                progress.setVisibility(View.VISIBLE);
                imageView.setAlpha(0f);
                imageView.setVisibility(View.GONE);
            } else if (files[position] != null) {
                // Loaded and we have art, don't show anything.
                progress.setAlpha(0f);
                progress.setVisibility(View.GONE);
                imageView.setAlpha(0f);
                imageView.setVisibility(View.GONE);
                imageView.setImageBitmap(null);
            } else {
                // Loaded but no art, show placeholder
                progress.setAlpha(0f);
                progress.setVisibility(View.GONE);
                imageView.setAlpha(1f);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(placeholder);
            }

            // A download starts at most once per position per generation; the thumbnail is
            // requested at thumbWidth for both sides.
            if (!requested[position] && !loaded[position]) {
                // Start async request for art.
                try {
                    new ArtworkDownloadTask(
                            artwork.getUrl(),
                            artwork.getWidth(),
                            artwork.getHeight(),
                            thumbWidth,
                            thumbWidth,
                            true,
                            new ArtGetCallback(this, position, generation))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Set only after a successful start, so if executeOnExecutor throws, requested
                    // stays false and the next bind tries again.
                    requested[position] = true;
                } catch (Exception e) {
                    Log.e("GenreArtPickerActivity",
                            "Failed to trigger async art get task: ", e);
                }
            } else if (files[position] != null) {
                // A position that already has a saved file is decoded again on every bind, since
                // the branch above cleared the cell's image.
                try {
                    new ArtworkLoadTask(
                            files[position],
                            artwork.getWidth(),
                            artwork.getHeight(),
                            thumbWidth,
                            thumbWidth,
                            new ArtDecodeCallback(this, position, generation))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Log.e("GenreArtPickerActivity",
                            "Failed to trigger async art decode task: ", e);
                }
            }
            return view;
        }
        // When items is null getCount is zero, so the grid never asks for a view in this state.
        return null;
    }
}
