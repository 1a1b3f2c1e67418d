/*
 * Loads a favorite's artwork from ArtworkCache on a background thread. On the UI thread it then
 * shows the bitmap as a rounded, anti-aliased drawable, but only if the target ImageView still
 * exists and still carries the tag it had when the task was created.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.favorites.FavoriteItem;

import java.lang.ref.WeakReference;

final class ArtworkLoadTask extends AsyncTask<Object, Object, Object> {

    private final Context context;
    private final FavoriteItem item;
    /**
     * Held weakly so a pending task does not keep a discarded row view alive.
     */
    private final WeakReference<ImageView> imageView;
    private final Object tag;

    ArtworkLoadTask(Context context, FavoriteItem item, ImageView imageView, Object tag) {
        super();
        this.context = context;
        this.item = item;
        this.imageView = new WeakReference<ImageView>(imageView);
        this.tag = tag;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        ArtworkCache artCache = ArtworkCache.getInstance(context);
        return artCache.loadBitmap(context, item);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap)result;
        // The blank bitmap is never shown; the view keeps the image it already has.
        if (bitmap != ArtworkHelper2.blankBitmap) {
            ImageView v = imageView.get();
            // Tags are compared by identity. If the view was recycled and given a new tag, this
            // result is dropped rather than drawn on the wrong row.
            if (v != null && v.getTag() == tag) {
                RoundedBitmapDrawable d =
                    RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                d.setAntiAlias(true);
                // Uses the same 10-pixel radius as the artwork that FavoritesItem draws directly,
                // so both paths look alike.
                d.setCornerRadius(10);
                v.setImageDrawable(d);
            }
        }
        super.onPostExecute(result);
    }
}
