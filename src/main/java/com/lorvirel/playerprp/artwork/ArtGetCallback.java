/*
 * Handles the end of a thumbnail download for one grid position. A non-null result has its file
 * recorded in the adapter's files array, and its bitmap is shown in the visible cell tagged with
 * that position. A null result shows the shared placeholder and not-available text instead. Either
 * way the position is then marked loaded and not loading, so later getView calls decode from the
 * file or show the placeholder rather than download again. A result for an old generation, or one
 * that arrives after the activity was cleared, has its file deleted and its bitmap recycled.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;

import android.widget.GridView;

/**
 * ArtGetCallback.java
 * 
 * This class is the callback target for an ArtworkDownloadTask to download the
 * requested file.
 */
final class ArtGetCallback implements ResultCallback
{
   private final int position;
   private final int generation;
   final ArtGridAdapter adapter;

   ArtGetCallback(final ArtGridAdapter adapter, final int position, final int generation)
   {
      this.adapter = adapter;
      this.position = position;
      this.generation = generation;
   }

   /**
    * @see com.lorvirel.playerprp.ResultCallback#onResult(java.lang.Object)
    */
   @Override
   public final void onResult(final Object result)
   {
      final FileBitmapPair pair = (FileBitmapPair)result;
      // Both the activity and the captured generation must still match; otherwise the position may
      // refer to an item from a replaced list.
      if (this.adapter.activity != null && this.adapter.generation == this.generation) {
         if (pair != null) {
            // The stored file lets getView start an ArtworkLoadTask decode later, and lets a click
            // hand the file's path back to the activity.
            this.adapter.files[this.position] = pair.file;
            final Bitmap bitmap = pair.bitmap;
            final GridView gridView = this.adapter.activity.gridView;
            if (gridView != null) {
               // Set the view and notify if the position is
               // displayed
               boolean foundView = false;
               final int count = gridView.getChildCount();
               for (int i = 0; i < count; ++i) {
                  final View view = gridView.getChildAt(i);
                  // The GridView reuses cells, so the tag set in getView identifies which position
                  // each visible child shows.
                  if (this.position == (Integer)view.getTag()) {
                     final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_circle);
                     if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.animate().alpha(0.0f).setDuration(this.adapter.animTime).setListener(new HideProgressListener2(this.adapter, progressBar));
                     }
                     final ImageView imageView = (ImageView)view.findViewById(R.id.icon);
                     if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                        imageView.animate().alpha(1.0f).setDuration(this.adapter.animTime).setListener(null);
                     } else {
                        imageView.setImageBitmap(bitmap);
                     }
                     if (bitmap == this.adapter.placeholder) {
                        final TextView textView = (TextView)view.findViewById(R.id.line1);
                        textView.setText(this.adapter.naText);
                     }
                     foundView = true;
                  }
               }

               // Make sure we clean up the bitmap if we didn't
               // use it!
               if (!foundView && bitmap != this.adapter.placeholder) {
                  // files[position] keeps the download, so when the cell is bound again getView
                  // decodes it through ArtDecodeCallback.
                  bitmap.recycle();
               }
            }
         } else {
            // A null result means the download failed; getView treats a null file with loaded set
            // as the error state and shows the placeholder for it.
            this.adapter.files[this.position] = null;
            final Bitmap bitmap = this.adapter.placeholder;
            final GridView gridView = this.adapter.activity.gridView;
            if (gridView != null) {
               // Set the view and notify if the position is
               // displayed
               boolean foundView = false;
               final int count = gridView.getChildCount();
               for (int i = 0; i < count; ++i) {
                  final View view = gridView.getChildAt(i);
                  if (this.position == (Integer)view.getTag()) {
                     final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_circle);
                     if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.animate().alpha(0.0f).setDuration(this.adapter.animTime).setListener(new HideProgressListener2(this.adapter, progressBar));
                     }
                     final ImageView imageView = (ImageView)view.findViewById(R.id.icon);
                     if (imageView.getVisibility() == View.GONE) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(bitmap);
                        imageView.animate().alpha(1.0f).setDuration(this.adapter.animTime).setListener(null);
                     } else {
                        imageView.setImageBitmap(bitmap);
                     }
                     if (bitmap == this.adapter.placeholder) {
                        final TextView textView = (TextView)view.findViewById(R.id.line1);
                        textView.setText(this.adapter.naText);
                     }
                     foundView = true;
                  }
               }

               // Make sure we clean up the bitmap if we didn't
               // use it!
               if (!foundView && bitmap != this.adapter.placeholder) {
                  bitmap.recycle();
               }
            }
         }
         // getView reads loaded to choose between decoding the stored file and starting a
         // download.
         this.adapter.loading[this.position] = false;
         this.adapter.loaded[this.position] = true;
      } else {
         // With the activity gone but the list unchanged, clearing loading lets a later getView
         // start the download again; loaded stays false and files is left as it was.
         if (this.adapter.generation == this.generation) {
            this.adapter.loading[this.position] = false;
         }
         if (pair != null) {
            if (pair.file != null) {
               try {
                  // The file belongs to no current item, so it is deleted; delete failures are
                  // ignored.
                  pair.file.delete();
               }
               catch (final Exception e) {
                  // Ignore errors
               }
            }
            if (pair.bitmap != null) {
               pair.bitmap.recycle();
            }
         }
      }
   }
}
