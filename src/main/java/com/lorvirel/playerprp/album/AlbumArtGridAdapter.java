/*
 * Feeds a grid of candidate artwork images, each an ImageInfo with a URL and size, to the art
 * picker activity. getView shows a size label and starts a download task for each cell once per
 * list; once a cell has a file it starts a decode task. The static onArtLoaded finds the visible
 * cells tagged with a position and fades their bitmap in. Per-position loading, failed and files
 * arrays, plus a generation counter, are reset together by setItems; the generation is passed to
 * each callback with the position.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkDownloadTask;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.ArtworkLoadTask;
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.io.File;
import java.util.List;

public final class AlbumArtGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * thumbWidth is the decode target and label width; thumbSize is the side of each square cell.
     */
    private final int thumbWidth;
    private final int thumbSize;
    private List items;
    /**
     * Stays null until setActivity, and onArtLoaded does nothing while it is null.
     */
    AlbumArtPickerActivity activity;
    /**
     * Shown for cells with no art; onArtLoaded never recycles it.
     */
    Bitmap placeholder;
    private BitmapFactory.Options options;
    int fadeDuration;
    String noArtText;
    /**
     * Raised by one on each setItems and handed to every load callback along with the position.
     */
    int generation;
    private StringBuilder builder;
    /**
     * loading, failed and files are parallel to items and sized by setItems.
     */
    boolean[] loading;
    boolean[] failed;
    File[] files;


    AlbumArtGridAdapter(Context context, SkinHelper skinHelper) {
        this.context = context;
        this.thumbWidth = ArtworkHelper2.getPickGridItemWidth(context);
        this.thumbSize = ArtworkHelper2.getColumnWidth(context);
        this.placeholder = skinHelper.getPickArtFailedBitmap(thumbWidth);
        this.options = new BitmapFactory.Options();
        this.options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.fadeDuration = this.context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        this.noArtText = this.context.getResources().getString(R.string.pickart_na);
        this.builder = new StringBuilder();
    }

    /**
     * Every visible child whose tag equals position gets the bitmap. If none does and it is not
     * the shared placeholder, the bitmap is recycled.
     */
    static void onArtLoaded(AlbumArtGridAdapter adapter, int position, Bitmap bitmap) {
        if (adapter.activity != null) {
            GridView grid = adapter.activity.gridView;
            if (grid != null) {
                int childCount = grid.getChildCount();
                boolean shown = false;
                for (int i = 0; i < childCount; i++) {
                    View child = grid.getChildAt(i);
                    // Tags are the Integer positions set in getView; recycled cells carry the
                    // position they were last bound to.
                    if (position == (Integer) child.getTag()) {
                        ProgressBar progressBar = (ProgressBar) child.findViewById(R.id.progress_circle);
                        // ProgressHideListener sets the bar GONE once the fade ends.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.animate().alpha(0.0f).setDuration(adapter.fadeDuration)
                                    .setListener(new ProgressHideListener(adapter, progressBar));
                        }
                        ImageView iconView = (ImageView) child.findViewById(R.id.icon);
                        // A GONE icon means the cell is still loading, with alpha 0 set by
                        // getView, so it is shown and faded in; otherwise only the bitmap is
                        // swapped.
                        if (iconView.getVisibility() == View.GONE) {
                            iconView.setVisibility(View.VISIBLE);
                            iconView.setImageBitmap(bitmap);
                            iconView.animate().alpha(1.0f).setDuration(adapter.fadeDuration).setListener(null);
                        } else {
                            iconView.setImageBitmap(bitmap);
                        }
                        if (bitmap == adapter.placeholder) {
                            ((TextView) child.findViewById(R.id.line1)).setText(adapter.noArtText);
                        }
                        shown = true;
                    }
                }
                // No visible cell shows this bitmap any more, so free it
                if (!shown && bitmap != adapter.placeholder) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Deletes each non-null file and ignores failures; the array itself is kept.
     */
    public final void deleteFiles() {
        if (files != null) {
            for (File f : files) {
                if (f != null) {
                    try {
                        f.delete();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * A null list counts as empty. New arrays drop the previous list's flags and file references.
     */
    public final void setItems(List items) {
        this.items = items;
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        this.loading = new boolean[count];
        this.failed = new boolean[count];
        this.files = new File[count];
        generation++;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String warning;
        ImageView iconView;
        TextView label;
        Exception e;

        if (items != null) {
            ProgressBar progressBar;
            View view = convertView;
            if (convertView == null) {
                view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.art_picker_grid_item, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each new cell is forced to a square of thumbSize.
                layoutParams.width = this.thumbSize;
                layoutParams.height = this.thumbSize;
                // The click listener reads the position from the view tag, so one listener serves
                // every position a recycled cell shows.
                view.setOnClickListener(new GridItemClickListener(this));
                iconView = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.line1);
                label.setWidth(this.thumbWidth);
            } else {
                iconView = (ImageView) convertView.findViewById(R.id.icon);
                label = (TextView) convertView.findViewById(R.id.line1);
            }
            progressBar = (ProgressBar) view.findViewById(R.id.progress_circle);
            // The position tag is read by onArtLoaded and GridItemClickListener.
            view.setTag(Integer.valueOf(position));
            ImageInfo art = (ImageInfo) this.items.get(position);
            // The reused builder yields a label such as "600 x 600".
            builder.delete(0, builder.length());
            builder.append(art.getWidth()).append(" x ").append(art.getHeight());
            label.setText(builder.toString());
            // Not failed: spinner on, icon hidden. Failed but a file exists: both hidden. Failed
            // with no file: placeholder and the no-art text.
            if (!this.failed[position]) {
                progressBar.setAlpha(1.0f);
                progressBar.setVisibility(View.VISIBLE);
                iconView.setAlpha(0.0f);
                iconView.setVisibility(View.GONE);
            } else if (this.files[position] != null) {
                progressBar.setAlpha(0.0f);
                progressBar.setVisibility(View.GONE);
                iconView.setAlpha(0.0f);
                iconView.setVisibility(View.GONE);
                iconView.setImageBitmap(null);
            } else {
                progressBar.setAlpha(0.0f);
                progressBar.setVisibility(View.GONE);
                iconView.setAlpha(1.0f);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageBitmap(this.placeholder);
                label.setText(this.noArtText);
            }

            // The first bind of each cell in a list starts a download. loading is set only after
            // executeOnExecutor returns, so a throw leaves it false and the next getView retries;
            // the early return skips the decode in the same call.
            if (!loading[position] && !failed[position]) {
                warning = "Failed to trigger async art get task: ";
                try {
                    final ArtworkDownloadTask task = new ArtworkDownloadTask(
                            art.getUrl(), art.getWidth(), art.getHeight(), thumbWidth, thumbWidth, true,
                            new AlbumArtLoadCallback(this, position, generation));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    loading[position] = true;
                    return view;
                } catch (Exception ex) {
                    e = ex;
                    Log.e("AlbumArtPickerActivity", warning, e);
                    return view;
                }
            }

            // With no file there is nothing to decode yet.
            if (files[position] == null) {
                return view;
            }
            warning = "Failed to trigger async art decode task: ";
            try {
                // Each bind that finds a file starts a fresh decode to a thumbWidth square.
                final ArtworkLoadTask task = new ArtworkLoadTask(
                        files[position], art.getWidth(), art.getHeight(),
                        thumbWidth, thumbWidth, new BitmapLoadCallback(this, position, generation));
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                e = ex;
                Log.e("AlbumArtPickerActivity", warning, e);
                return view;
            }
            return view;
        }
        // Reached only with no items, when getCount is 0.
        return null;
    }
}
