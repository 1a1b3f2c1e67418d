/*
 * Receives a decoded thumbnail for one grid position and places it in the visible grid cell
 * currently tagged with that position, fading the progress circle out and the image in. The
 * position and the adapter generation are captured when the decode is requested. A result that
 * arrives after the adapter's items were replaced, or after its activity was cleared, is dropped
 * and its bitmap recycled.
 */
package com.lorvirel.playerprp.artwork;

import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;

import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.ResultCallback;

/**
 * ArtDecodeCallback.java
 * 
 * This class is the callback target for an ArtworkLoadTask to decode an already
 * downloaded file. It handles showing the decoded bitmap.
 */
final class ArtDecodeCallback implements ResultCallback
{
   private final int position;
   private final int generation;
   final ArtGridAdapter adapter;

   ArtDecodeCallback(final ArtGridAdapter adapter, final int position, final int generation)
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
      final Bitmap bitmap = (Bitmap)result;
      // The generation check rejects results from before the last setItems call, since their
      // position may now name a different item.
      if (this.adapter.activity != null && this.adapter.generation == this.generation) {
         final GridView gridView = this.adapter.activity.gridView;
         if (gridView != null) {
            boolean foundView = false;
            final int count = gridView.getChildCount();
            for (int i = 0; i < count; ++i) {
               final View view = gridView.getChildAt(i);
               // The GridView reuses cells, so the tag that getView sets, not the child index,
               // tells which position a cell shows.
               if (this.position == (Integer)view.getTag()) {
                  final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress_circle);
                  if (progressBar.getVisibility() == View.VISIBLE) {
                     // The bar fades to transparent over animTime, and HideProgressListener2 sets
                     // it to GONE when the fade ends.
                     progressBar.animate().alpha(0.0f).setDuration(this.adapter.animTime).setListener(new HideProgressListener2(this.adapter, progressBar));
                  }
                  final ImageView imageView = (ImageView)view.findViewById(R.id.icon);
                  // GONE means getView left the image hidden at alpha 0, so it is shown and faded
                  // up to 1; an already visible image only swaps its bitmap.
                  if (imageView.getVisibility() == View.GONE) {
                     imageView.setVisibility(View.VISIBLE);
                     imageView.setImageBitmap(bitmap);
                     imageView.animate().alpha(1.0f).setDuration(this.adapter.animTime).setListener(null);
                  } else {
                     imageView.setImageBitmap(bitmap);
                  }
                  // The shared placeholder marks a failed load, so the size label is replaced by
                  // the not-available text.
                  if (bitmap == this.adapter.placeholder) {
                     final TextView textView = (TextView)view.findViewById(R.id.line1);
                     textView.setText(this.adapter.naText);
                  }
                  foundView = true;
               }
            }
            // No visible cell shows this position; files still holds the download, so binding the
            // cell again starts a fresh decode.
            if (!foundView && bitmap != this.adapter.placeholder) {
               bitmap.recycle();
            }
         }
      } else if (bitmap != null) {
         // Make sure we clean up the bitmap if we no longer need it
         bitmap.recycle();
      }
   }
}
