/*
 * Backs the artwork picker's GridView: each cell shows a thumbnail with a "width x height" label
 * and starts the background work to fetch it. Progress is kept in three arrays indexed by
 * position: loading (download started), loaded (download finished) and files (the downloaded file,
 * or null after a failure). setItems reallocates these arrays and bumps generation, so callbacks
 * from the previous list ignore their results. getView starts an ArtworkDownloadTask for a new
 * position, or an ArtworkLoadTask decode once a file exists. ArtGetCallback and ArtDecodeCallback
 * update the matching visible cell, and ArtItemClickListener2 returns the chosen file.
 */
package com.lorvirel.playerprp.artwork;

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
import com.lorvirel.playerprp.artwork.model.ImageInfo;
import com.lorvirel.playerprp.skin.SkinHelper;

import java.io.File;
import java.util.List;

/**
 * ArtGridAdapter.java
 *
 * This class is the GridView adapter for the Google artwork picker activity.
 */
public final class ArtGridAdapter extends BaseAdapter
{
   /**
    * Incremented by each setItems; callbacks compare their captured copy against it to detect
    * results for a replaced list.
    */
   int generation;
   private Context context;
   GoogleArtPickerActivity activity;
   private List items;
   private int thumbWidth;
   private int cellSize;
   /**
    * Shared failure image; callbacks recognise it by reference, to show naText and to skip
    * recycling it when no cell takes it.
    */
   Bitmap placeholder;
   private BitmapFactory.Options decodeOptions;
   boolean[] loading;
   boolean[] loaded;
   File[] files;
   /**
    * Duration of the progress fade-out and the image fade-in.
    */
   int animTime;
   String naText;
   /**
    * Reused by getView to build labels without allocating a new builder on each call.
    */
   private StringBuilder labelBuilder;

   ArtGridAdapter(final Context context, final SkinHelper holiday)
   {
      this.context = context;
      // thumbWidth sets the label width and is the target width and height for both tasks;
      // cellSize is the width and height of each square cell.
      this.thumbWidth = ArtworkHelper2.getPickGridItemWidth(context);
      this.cellSize = ArtworkHelper2.getColumnWidth(context);
      this.placeholder = holiday.getPickArtFailedBitmap(this.thumbWidth);
      this.decodeOptions = new BitmapFactory.Options();
      this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      this.animTime = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
      this.naText = context.getResources().getString(R.string.pickart_na);
      this.labelBuilder = new StringBuilder();
   }

   /**
    * Deletes every downloaded file still recorded. ArtItemClickListener2 clears the chosen file's
    * slot first, so that file survives this cleanup. Delete failures are ignored.
    */
   public final void deleteFiles()
   {
      if (this.files != null) {
         for (final File file : files) {
            if (file != null) {
               try {
                  file.delete();
               }
               catch (final Exception e) {
                  // Ignore errors
               }
            }
         }
      }
   }

   public final void setActivity(final GoogleArtPickerActivity activity)
   {
      this.activity = activity;
   }

   /**
    * A null list gives zero-length arrays. The new arrays drop all progress, and the generation
    * bump makes pending callbacks from the old list discard their results instead of writing into
    * these arrays.
    */
   public final void setItems(List items)
   {
      this.items = items;
      int size = items == null ? 0 : items.size();
      this.loading = new boolean[size];
      this.loaded = new boolean[size];
      this.files = new File[size];
      this.generation++;
      notifyDataSetChanged();
   }

   /**
    * @see android.widget.BaseAdapter#getCount()
    */
   @Override
   public final int getCount()
   {
      return this.items != null ? this.items.size() : 0;
   }

   /**
    * @see android.widget.BaseAdapter#getItem(int)
    */
   @Override
   public final Object getItem(final int position)
   {
      return this.items != null ? (ImageInfo)this.items.get(position) : null;
   }

   /**
    * @see android.widget.BaseAdapter#getItemId(int)
    */
   @Override
   public final long getItemId(final int position)
   {
      return position;
   }

   /**
    * @see android.widget.BaseAdapter#getView(int, android.view.View,
    *      android.view.ViewGroup)
    */
   @Override
   public final View getView(final int position, final View convertView, final ViewGroup parent)
   {
      View view = convertView;
      ImageView imageView;
      TextView textView;

      // items is set only by setItems, which also allocates the arrays, so the arrays exist
      // whenever items is non-null; with no items, null is returned.
      if (this.items != null) {
         // Set up the views if we don't have a convert version
         if (view == null) {
            final LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated against parent without attaching it, so layout params exist and
            // can be set to a cellSize square.
            view = vi.inflate(R.layout.art_picker_grid_item, parent, false);
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = this.cellSize;
            lp.height = this.cellSize;
            view.setOnClickListener(new ArtItemClickListener2(this));
            imageView = (ImageView)view.findViewById(R.id.icon);
            textView = (TextView)view.findViewById(R.id.line1);
            textView.setWidth(this.thumbWidth);
         } else {
            imageView = (ImageView)convertView.findViewById(R.id.icon);
            textView = (TextView)convertView.findViewById(R.id.line1);
         }

         final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_circle);

         // Set convert view state
         view.setTag(position);

         // Update the item label
         final ImageInfo art = (ImageInfo)this.items.get(position);
         // For a 600 by 600 image the label reads "600 x 600"; the error state below overwrites it
         // with naText.
         this.labelBuilder.delete(0, this.labelBuilder.length());
         this.labelBuilder.append(art.getWidth());
         this.labelBuilder.append(" x ");
         this.labelBuilder.append(art.getHeight());
         textView.setText(this.labelBuilder.toString());

         // There are three display states. Loaded with no file is a failed download and shows the
         // placeholder at once. Loaded with a file keeps the image hidden until the decode below
         // delivers it. Anything else shows the progress circle.
         if (this.loaded[position]) {
            if (this.files[position] == null) {
               // Case where encountered error loading art
               progressBar.setAlpha(0.0f);
               progressBar.setVisibility(View.GONE);
               imageView.setAlpha(1.0f);
               imageView.setVisibility(View.VISIBLE);
               imageView.setImageBitmap(this.placeholder);
               textView.setText(this.naText);
            } else {
               progressBar.setAlpha(0.0f);
               progressBar.setVisibility(View.GONE);
               imageView.setAlpha(0.0f);
               imageView.setVisibility(View.GONE);
               imageView.setImageBitmap(null);
            }
         } else {
            // Show the progress indicator and hide the art image
            progressBar.setAlpha(1.0f);
            progressBar.setVisibility(View.VISIBLE);
            imageView.setAlpha(0.0f);
            imageView.setVisibility(View.GONE);
         }

         // A position that is already loading or loaded is never downloaded again. While its
         // download runs, files is null, so nothing starts here and ArtGetCallback fills the cell.
         // A failed download also has no file and keeps the placeholder set above.
         if (this.loading[position] || this.loaded[position]) {
            // It already has the file, now we need to trigger a decode
            if (this.files[position] == null) {
               return view;
            }
            try {
               // A new decode runs each time a cell with a stored file is bound, because callbacks
               // recycle bitmaps whose cell is no longer visible and the adapter keeps no decoded
               // copy.
               final ArtworkLoadTask task = new ArtworkLoadTask(this.files[position], art.getWidth(), art.getHeight(), this.thumbWidth, this.thumbWidth, new ArtDecodeCallback(
                        this, position, this.generation));
               task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (final Exception e) {
               Log.e("GoogleArtPickerActivity", "Failed to trigger async art decode task: ", e);
            }
         } else {
            try {
               final ArtworkDownloadTask task = new ArtworkDownloadTask(art.getUrl(), art.getWidth(), art.getHeight(), this.thumbWidth, this.thumbWidth, true, new ArtGetCallback(this, position, this.generation));
               task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               // The flag is set only after the task was submitted; if submission throws, it stays
               // false and the next getView for this position tries again.
               this.loading[position] = true;
            }
            catch (final Exception e) {
               Log.e("GoogleArtPickerActivity", "Failed to trigger async art get task: ", e);
            }
         }
         return view;
      }

      return null;
   }
}
