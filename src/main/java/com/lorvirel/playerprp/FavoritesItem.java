/*
 * Browser row for one saved favorite. The count comes from the settings cache, or from a
 * FavoritesCountTask when the cached value is negative. Artwork comes from ArtworkCache, or from
 * an ArtworkLoadTask on a cache miss, and the default bitmap stands in until that finishes. Album
 * and artist favorites have their names passed through MusicUtils for display. In edit mode the
 * row shows a delete icon.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;

import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.favorites.ArtworkCache;
import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;
import com.lorvirel.playerprp.skin.SkinHelper;

final class FavoritesItem extends AbstractBrowserItem {
    
    private final FavoriteItem item;

    FavoritesItem(int itemId, FavoriteItem item, boolean selected) {
        // Favorites have no tab, so the tab id is -1, and they always start enabled.
        super(itemId, -1, item.getName(), selected, true);
        this.item = item;
    }

    @Override
    public final int getItemCount(Context context, PlayerProSettings settings,
                                  ItemViewHolder itemView) {
        int type = item.getType();
        int num;
        // Types -4 and -6 always report a count of 1 and never look in the settings cache or start
        // a task.
        if (type == -4 || type == -6) {
            num = 1;
        } else {
            num = settings.getNumFavorite(item.getFavoriteId());
        }
        // A negative cached count starts a background query, and the negative value is returned so
        // getView shows "--" until the task writes the text.
        if (num < 0) {
            if (itemView.countTask != null) {
                itemView.countTask.cancel(false);
            }

            String musicFolder =
                (settings.isMusicFolderActivation() ? settings.getMusicFolder() : null);
            Object tag = new Object();
            // The same tag instance goes to the count text and to the task, which writes only if
            // the two still match.
            itemView.countText.setTag(tag);
            itemView.countTask =
                new FavoritesCountTask(context, settings, musicFolder, item,
                                       itemView.countText, tag);

            try {
                itemView.countTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Log.e("SMAdapter", "Failed to execute GetNumFavoriteTask: ", e);
            }
        }

        return num;
    }

    @Override
    protected final Drawable getIcon(SkinHelper skin) {
        return skin.getEditDeleteIcon();
    }

    @Override
    public final ItemType getType() {
        return ItemType.FAVORITES_ITEM;
    }

    @Override
    protected final String getTitle(Context context) {
        String name = label;
        // Only types -1 and -2 get a display-name lookup; every other type shows the stored name
        // unchanged.
        if (item.getType() == -1) {
            name = MusicUtils.getAlbumDisplayName(context, name);
        } else if (item.getType() == -2) {
            name = MusicUtils.getArtistDisplayName(context, name);
        }
        return name;
    }

    @Override
    protected final void bindIcon(Context context, ItemViewHolder itemView, Bitmap defaultBitmap) {
        ArtworkCache artCache = ArtworkCache.getInstance(context);
        Bitmap artwork = artCache.getCachedBitmap(item);
        // On a cache miss a load task starts, and the default bitmap is shown until the task
        // replaces it.
        if (artwork == null) {
            if (itemView.artTask != null) {
                itemView.artTask.cancel(false);
            }

            Object tag = new Object();
            // A fresh tag for the art view lets ArtworkLoadTask discard its result if this row is
            // rebound first.
            itemView.artView.setTag(tag);

            itemView.artTask =
                new ArtworkLoadTask(context, item, itemView.artView, tag);

            try {
                itemView.artTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Log.e("SMAdapter", "Failed to execute LoadIconTask: ", e);
            }
            artwork = defaultBitmap;
        }

        // A blank artwork keeps the default bitmap
        if (artwork != ArtworkHelper2.blankBitmap) {
            defaultBitmap = artwork;
        }
        // With a null default and no artwork, nothing is set, so a recycled row keeps the image it
        // showed before.
        if (defaultBitmap != null) {
            RoundedBitmapDrawable d =
                RoundedBitmapDrawableFactory.create(context.getResources(), defaultBitmap);
            d.setAntiAlias(true);
            d.setCornerRadius(10);
            itemView.artView.setImageDrawable(d);
        }
    }

    /**
     * Exposes the wrapped favorite so callers can act on the row's underlying entry.
     */
    public final FavoriteItem getItem() {
        return item;
    }
}
