/*
 * Grid adapter for the artist art picker: each cell shows an ImageInfo's pixel size, and getView
 * starts an ArtworkDownloadTask the first time a position is shown, then an ArtworkLoadTask on
 * later binds once a file is known for it. The arrays requested, decoded and files are indexed by
 * position and are rebuilt together by setItems; decoded and files are read here but are set
 * through their package-visible fields. Each task gets a callback holding the position and the
 * current generation, so results from a list that setItems has since replaced can be recognised.
 * access$1900 pushes a finished bitmap into whichever visible cell is tagged with that position.
 */
package com.lorvirel.playerprp.artist;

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

public final class ArtPickerAdapter extends BaseAdapter {
    List items;
    private int thumbWidth;
    private int thumbHeight;
    private Context context;
    private BitmapFactory.Options decodeOptions;
    Bitmap placeholder;
    boolean[] requested;
    boolean[] decoded;
    File[] files;
    String noArtText;
    int animDuration;
    ArtistArtPickerActivity activity;
    int generation;
    private StringBuilder labelBuilder;

    ArtPickerAdapter(Context ctx, SkinHelper skinHelper) {
        super();
        this.context = ctx;
        // The width comes from the pick-grid item width and the height from the column width;
        // getView sizes cells and passes thumbWidth as both target dimensions to its tasks.
        this.thumbWidth = ArtworkHelper2.getPickGridItemWidth(ctx);
        this.thumbHeight = ArtworkHelper2.getColumnWidth(ctx);
        // Stands for a failed or missing image; access$1900 compares bitmaps to it by identity to
        // decide whether to show the no-art text.
        this.placeholder = skinHelper.getPickArtFailedBitmap(thumbWidth);
        this.decodeOptions = new BitmapFactory.Options();
        // RGB_565 keeps two bytes per pixel instead of four.
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.noArtText = this.context.getResources()
                .getString(R.string.pickart_na);
        this.animDuration = ctx.getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        this.labelBuilder = new StringBuilder();
    }

    // Shows a loaded bitmap in the visible grid cell for the given position.
    static void access$1900(ArtPickerAdapter adapter, int position, Bitmap bitmap) {
        if (adapter.activity != null) {
            GridView grid = adapter.activity.gridView;
            if (grid != null) {
                // Rows are recycled, so the cell for a position is found by scanning the visible
                // children for the Integer tag that getView set, not by index; if the position is
                // off screen, nothing changes.
                int childCount = grid.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = grid.getChildAt(i);
                    if (position == ((Integer) child.getTag()).intValue()) {
                        ProgressBar progress = (ProgressBar) child.findViewById(R.id.progress_circle);
                        if (progress.getVisibility() == View.VISIBLE) {
                            // The spinner fades out over the medium animation time;
                            // HideProgressListener is attached to the fade.
                            progress.animate().alpha(0.0f).setDuration(adapter.animDuration)
                                    .setListener(new HideProgressListener(adapter, progress));
                        }
                        ImageView icon = (ImageView) child.findViewById(R.id.icon);
                        // getView leaves the icon GONE at alpha 0 while loading, so the first
                        // bitmap makes it visible and fades it in; an icon that is already showing
                        // just has its bitmap swapped.
                        if (icon.getVisibility() == View.GONE) {
                            icon.setVisibility(View.VISIBLE);
                            icon.setImageBitmap(bitmap);
                            icon.animate().alpha(1.0f).setDuration(adapter.animDuration).setListener(null);
                        } else {
                            icon.setImageBitmap(bitmap);
                        }
                        if (bitmap == adapter.placeholder) {
                            ((TextView) child.findViewById(R.id.line1)).setText(adapter.noArtText);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletion failures are swallowed and the entries stay in the array, so a second call tries
     * the same files again.
     */
    public final void deleteFiles() {
        if (this.files != null) {
            for (File file : this.files) {
                if (file != null) {
                    try {
                        file.delete();
                    }
                    catch (Exception e) {}
                }
            }
        }
    }

    public final void setActivity(ArtistArtPickerActivity pickerActivity) {
        this.activity = pickerActivity;
    }

    /**
     * A null list gives zero-length arrays and a count of 0, and all per-position state from the
     * previous list is dropped.
     */
    public final void setItems(List items) {
        this.items = items;
        int count = 0;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        requested = new boolean[count];
        decoded = new boolean[count];
        files = new File[count];
        // Bumping the generation makes callbacks built for the old list carry a number that no
        // longer matches.
        ++generation;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (this.items != null) {
            return this.items.size();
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
        String errMessage = null;
        View rowView = convertView;
        TextView text1 = null;
        ImageView icon = null;
        ProgressBar progress = null;
        // With no items nothing is inflated and null is returned, though getCount reports 0 then.
        if (this.items != null) {
            if (rowView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context
                        .getSystemService("layout_inflater");
                rowView = layoutInflater.inflate(
                        R.layout.art_picker_grid_item, parent, false);
                ViewGroup.LayoutParams rlp = rowView.getLayoutParams();
                // Both dimensions use thumbHeight, so each cell is square.
                rlp.width = this.thumbHeight;
                rlp.height = this.thumbHeight;
                // The click listener is attached once, when the row is inflated, and stays with
                // the view as it is recycled.
                rowView.setOnClickListener(new ArtistArtClickListener(this));
                icon = (ImageView) rowView.findViewById(R.id.icon);
                text1 = (TextView) rowView.findViewById(R.id.line1);
                text1.setWidth(thumbWidth);
            } else {
                icon = (ImageView) rowView.findViewById(R.id.icon);
                text1 = (TextView) rowView.findViewById(R.id.line1);
            }
            progress = (ProgressBar) rowView.findViewById(R.id.progress_circle);
            // The tag is updated on every bind so access$1900 can match this recycled view to its
            // current position.
            rowView.setTag(Integer.valueOf(position));
            ImageInfo item = (ImageInfo) this.items.get(position);
            // One StringBuilder is reused for every label; an item of 600 by 400 reads "600 x
            // 400".
            labelBuilder.delete(0, labelBuilder.length());
            labelBuilder.append(item.getWidth()).append(" x ")
                    .append(item.getHeight());
            text1.setText(labelBuilder.toString());
            // Not decoded means a spinner; decoded with no file means the placeholder and no-art
            // text; decoded with a file hides both views until the decode task delivers a bitmap
            // through access$1900.
            if (!decoded[position]) {
                progress.setAlpha(1.0f);
                progress.setVisibility(View.VISIBLE);
                icon.setAlpha(0.0f);
                icon.setVisibility(View.GONE);
            } else {
                if (files[position] == null) {
                    progress.setAlpha(0.0f);
                    progress.setVisibility(View.GONE);
                    icon.setAlpha(1.0f);
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageBitmap(placeholder);
                    text1.setText(noArtText);
                } else {
                    progress.setAlpha(0.0f);
                    progress.setVisibility(View.GONE);
                    icon.setAlpha(0.0f);
                    icon.setVisibility(View.GONE);
                }
            }

            // requested is set only after executeOnExecutor returns, so if creating or starting
            // the task throws, the next bind of this position tries the download again.
            if(!requested[position] && !decoded[position]) {
                errMessage = "Failed to trigger async art get task: ";
                try {
                    ArtworkDownloadTask task = new ArtworkDownloadTask(
                            item.getUrl(),
                            item.getWidth(), item.getHeight(),
                            this.thumbWidth, this.thumbWidth,
                            true,
                            new ArtistArtLoadCallback(this, position, generation));
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    requested[position] = true;
                }
                catch (Exception e) {
                    Log.e("ArtistArtPickerActivity", errMessage, e);
                }
            } else if(files[position] != null) {
                errMessage = "Failed to trigger async art decode task: ";
                try {
                    ArtworkLoadTask task2 = new ArtworkLoadTask(
                            files[position], item.getWidth(), item.getHeight(),
                            this.thumbWidth, this.thumbWidth,
                            new ArtistBitmapLoadCallback(this, position, generation));
                    task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                catch (Exception e) {
                    Log.e("ArtistArtPickerActivity", errMessage, e);
                }
            }
            return rowView;
        }
        return null;
    }
}
