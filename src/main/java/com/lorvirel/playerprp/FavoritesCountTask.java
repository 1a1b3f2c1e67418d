/*
 * Counts the rows of a favorite's query on a background thread, with the given filter applied. On
 * the UI thread it stores the count in the settings under the favorite's id. It then writes the
 * count into the row's text view, but only if that view still exists and still has the tag it was
 * created with.
 */
package com.lorvirel.playerprp;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.lorvirel.playerprp.favorites.FavoriteItem;
import com.lorvirel.playerprp.settings.PlayerProSettings;

import java.lang.ref.WeakReference;

final class FavoritesCountTask extends AsyncTask<Object, Object, Object> {

    private final Context context;
    private final PlayerProSettings settings;
    /**
     * FavoritesItem passes the active music folder here, or null when folder activation is off.
     */
    private final String filter;
    private final FavoriteItem item;
    private final WeakReference<TextView> view;
    private final Object tag;
    
    FavoritesCountTask(Context context, PlayerProSettings settings, String filter, FavoriteItem item,
                       TextView view, Object tag) {
        super();
        this.context = context;
        this.settings = settings;
        this.filter = filter;
        this.item = item;
        this.view = new WeakReference<TextView>(view);
        this.tag = tag;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // A null cursor yields a null result, so nothing is stored and the text stays "--".
        Cursor c = item.queryWithFilters(context, filter, null, null);
        if (c != null) {
            int num = c.getCount();
            // The cursor is closed before returning, because only its row count is needed.
            c.close();
            return num;
        }
        return null;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Integer num = (Integer)result;
        if (num != null) {
            int i = (int)num;
            // Stored even when the view is gone or was recycled, so the next bind reads the count
            // from the settings instead of querying again.
            settings.setNumFavorite(item.getFavoriteId(), i);
            TextView tv = view.get();
            // Identity check against the tag set just before the task started; a recycled row with
            // a newer tag is left alone.
            if (tv != null && tv.getTag() == tag) {
                tv.setText(String.valueOf(i));
            }
        }
        super.onPostExecute(result);
    }
}
