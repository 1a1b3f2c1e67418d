/*
 * Binds playlist rows from a cursor with "name" and "_id" columns: newView builds a RowHolder per
 * row view and wires its badge popup menu, and bindView fills the title, song count, duration,
 * selection look and artwork for the cursor's current row. Counts and durations come from
 * PlaylistMemberCache and artwork from ArtworkCache, which may start an asynchronous load and show
 * a progress bar until a later bind finds the image. Selection is a list of (position, id) pairs
 * toggled by toggleItem or toggleItems and read back as parallel arrays. The cursor must arrive
 * through swapCursor so the column indices are set before any bind.
 */
package com.lorvirel.playerprp.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.skin.ListItemIds2;

import java.util.ArrayList;

final class SongListAdapter extends SimpleCursorAdapter
{
    /**
     * Column indices into the current cursor, set by swapCursor; bindView and getSelectedNames
     * read them, so they hold zero until a non-null cursor is swapped in.
     */
    private int nameColumn;
    private int idColumn;
    /**
     * One-element argument array reused by every bindView call when formatting the song-count
     * plural string.
     */
    private final Object[] formatArgs = new Object[1];
    final PlaylistFragment owner;
    private final ListItemIds2 columnIndices;
    /**
     * IndexedId entries in the order they were toggled on; getSelectedIds, getSelectedNames and
     * getSelectedPositions all report in this order.
     */
    private final ArrayList selectedItems;
    private final Resources resources;
    /**
     * While false, bindView draws every row unselected and the badge opens its menu;
     * setSelectionMode sets it.
     */
    boolean selectionMode;

    SongListAdapter(PlaylistFragment fragment, String[] strArr, int[] ai)
    {
        // Starts with no cursor; one is supplied later through swapCursor.
        super(fragment.activity, R.layout.list_item_icon, null, strArr, ai);
        owner = fragment;
        columnIndices = fragment.skin.getSongRowIds();
        selectedItems = new ArrayList();
        resources = fragment.activity.getResources();
    }


    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view = owner.skin.inflateListItemProgress(viewgroup);
        RowHolder holder = new RowHolder();
        holder.selectedBackground = owner.skin.getListBgPressed();
        holder.normalBackground = owner.skin.getListSelector();
        holder.title = (TextView)view.findViewById(columnIndices.titleId);
        holder.subtitle = (TextView)view.findViewById(columnIndices.subtitleId);
        holder.artworkView = (ImageView)view.findViewById(columnIndices.secondaryIconId);
        holder.duration = (TextView)view.findViewById(columnIndices.durationId);
        // A zero iconId leaves holder.icon null, and the code below checks for that before hiding
        // it.
        holder.icon = columnIndices.iconId != 0 ? (ImageView)view.findViewById(columnIndices.iconId) : null;
        if (holder.icon != null)
        {
            holder.icon.setVisibility(View.GONE);
        }
        holder.progress = (ProgressBar)view.findViewById(columnIndices.progressId);
        holder.badge = (ImageView)view.findViewById(columnIndices.badgeId);
        // In pick mode the badge is hidden and gets no menu, and the title takes a right margin
        // from text_padding instead; otherwise each row gets its own PopupMenu anchored to the
        // badge.
        if (owner.pickMode)
        {
            holder.badge.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutparams = holder.title.getLayoutParams();
            if (layoutparams instanceof ViewGroup.MarginLayoutParams)
            {
                ((ViewGroup.MarginLayoutParams)layoutparams).rightMargin = owner.getResources().getDimensionPixelSize(R.dimen.text_padding);
            }
        } else
        {
            PopupMenu popupmenu = new PopupMenu(context, holder.badge);
            popupmenu.setOnMenuItemClickListener(new MenuItemClickHandler(this, holder));
            holder.badge.setOnClickListener(new ShowMenuClickListener(this, holder, popupmenu));
        }
        holder.checkmark = (ImageView)view.findViewById(columnIndices.checkmarkId);
        if (holder.checkmark != null)
        {
            holder.checkmark.setBackgroundDrawable(owner.skin.getListFgIconSelector());
            // The checkmark touch listener is attached only on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21)
            {
                holder.checkmark.setOnTouchListener(new CheckmarkTouchListener(this));
            }
        }
        // bindView recovers the holder from this tag, so every view it receives must come from
        // newView.
        view.setTag(holder);
        return view;
    }

    @Override
    public final void changeCursor(Cursor cursor)
    {
        // Always throws; swapCursor is the override that installs a cursor and records its column
        // indices.
        throw new RuntimeException();
    }


    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        RowHolder holder = (RowHolder)view.getTag();
        String name = cursor.getString(nameColumn);
        long playlistId = cursor.getLong(idColumn);
        // Compares against the view's previous binding, since boundId is updated only at the end
        // of this method; true means the same playlist is being redrawn, which enables the fade
        // from progress bar to artwork below.
        boolean isSameItem = playlistId == holder.boundId && name.equals(holder.boundName);
        holder.boundName = name;
        holder.songId = playlistId;
        holder.title.setText(name);
        // With no cache entry, duration and subtitle are blanked so a recycled view shows no
        // values from its previous row.
        long ab[] = PlaylistMemberCache.get(playlistId);
        if (ab != null)
        {
            // Milliseconds to seconds by integer division: 999 gives 0 and a blank duration, while
            // 61000 gives 61 for formatDuration.
            long durationSecs = ab[1] / 1000L;
            if (durationSecs == 0L)
            {
                holder.duration.setText("");
            } else
            {
                holder.duration.setText(MusicUtils.formatDuration(context, durationSecs));
            }
            // ab[0] is used both as the plural quantity and as the number formatted into the
            // Nsongs string.
            int i = (int)ab[0];
            formatArgs[0] = Integer.valueOf(i);
            holder.subtitle.setText(resources.getQuantityString(R.plurals.Nsongs, i, formatArgs));
        } else
        {
            holder.duration.setText("");
            holder.subtitle.setText("");
        }
        // The cursor position paired with the id forms the IndexedId key, so a row shows as
        // selected only when both match a toggled pair.
        int position = cursor.getPosition();
        if (selectionMode)
        {
            if (selectedItems.contains(new IndexedId(position, playlistId)))
            {
                view.setBackgroundDrawable(holder.selectedBackground);
                if (holder.checkmark != null)
                {
                    holder.checkmark.setSelected(true);
                }
            } else
            {
                view.setBackgroundDrawable(holder.normalBackground);
                if (holder.checkmark != null)
                {
                    holder.checkmark.setSelected(false);
                }
            }
        } else
        {
            view.setBackgroundDrawable(holder.normalBackground);
            if (holder.checkmark != null)
            {
                holder.checkmark.setSelected(false);
            }
        }
        // Three outcomes follow: no drawable while a load is needed or pending shows the progress
        // bar; otherwise the drawable or a fallback is shown, either faded in or set at once.
        ArtworkResult artworkresult = ArtworkCache.getTrackBitmap(context, name, playlistId);
        if (artworkresult.drawable == null && (artworkresult.needsFetch || artworkresult.pending))
        {
            // Artwork not available yet: request it if needed and show the progress indicator meanwhile
            boolean showProgress = true;
            // Only needsFetch starts a load; a pending result with no fetch needed only shows the
            // progress bar.
            if (artworkresult.needsFetch)
            {
                try
                {
                    // If starting the load throws, showProgress becomes false and the fallback
                    // artwork is shown at once instead of a progress bar with nothing behind it.
                    owner.artworkTasks.add(MusicUtils.loadPlaylistArtwork(owner.activity, name, playlistId, owner.artworkSource, owner.artworkSize, Bitmap.Config.RGB_565, new PlaylistCreatedNotifier(owner, name, playlistId)));
                }
                catch (Exception exception)
                {
                    showProgress = false;
                }
            }
            if (showProgress)
            {
                holder.progress.setAlpha(1.0F);
                holder.progress.setVisibility(View.VISIBLE);
                holder.artworkView.setAlpha(0.0F);
                holder.artworkView.setVisibility(View.INVISIBLE);
                // Marking artworkShown false lets a later bind of the same playlist choose the
                // fade path.
                holder.artworkShown = false;
            } else
            {
                holder.progress.setVisibility(View.GONE);
                holder.artworkView.setAlpha(1.0F);
                holder.artworkView.setVisibility(View.VISIBLE);
                // Negative ids get autoPlaylistArtwork and all others defaultArtwork; the branches
                // below apply the same rule.
                if (playlistId < 0L)
                {
                    holder.artworkView.setBackgroundDrawable(owner.autoPlaylistArtwork);
                } else
                {
                    holder.artworkView.setBackgroundDrawable(owner.defaultArtwork);
                }
                holder.artworkShown = true;
            }
        } else
        {
            boolean progressShown = holder.progress.getVisibility() == View.VISIBLE;
            // Example: a row bound earlier with its progress bar visible and artworkShown false,
            // rebound for the same id and name once the artwork is cached, fades the bar out and
            // the artwork in over fadeDuration; RowAnimatorListener sets the bar GONE when its
            // fade ends.
            if (isSameItem && progressShown && !holder.artworkShown)
            {
                holder.progress.animate().alpha(0.0F).setDuration(owner.fadeDuration).setListener(new RowAnimatorListener(this, holder));
                if (artworkresult.drawable != null)
                {
                    holder.artworkView.setBackgroundDrawable(new InsetDrawable(artworkresult.drawable, owner.artworkInset));
                } else
                if (playlistId < 0L)
                {
                    holder.artworkView.setBackgroundDrawable(owner.autoPlaylistArtwork);
                } else
                {
                    holder.artworkView.setBackgroundDrawable(owner.defaultArtwork);
                }
                holder.artworkView.setVisibility(View.VISIBLE);
                // The null listener clears any listener left on the artwork view's animator by
                // earlier binds.
                holder.artworkView.animate().alpha(1.0F).setDuration(owner.fadeDuration).setListener(null);
                holder.artworkShown = true;
            } else
            if (!isSameItem || !progressShown)
            {
                holder.progress.setVisibility(View.GONE);
                holder.artworkView.setAlpha(1.0F);
                holder.artworkView.setVisibility(View.VISIBLE);
                if (artworkresult.drawable != null)
                {
                    holder.artworkView.setBackgroundDrawable(new InsetDrawable(artworkresult.drawable, owner.artworkInset));
                } else
                if (playlistId < 0L)
                {
                    holder.artworkView.setBackgroundDrawable(owner.autoPlaylistArtwork);
                } else
                {
                    holder.artworkView.setBackgroundDrawable(owner.defaultArtwork);
                }
                holder.artworkShown = true;
            }
        }
        // Recorded last so the next bind of this view compares against this row, and so the badge
        // listeners act on the playlist now shown.
        holder.boundId = playlistId;
        holder.position = position;
        holder.name = name;
    }

    public final void setSelectionMode(boolean flag)
    {
        // Turning selection on keeps any existing selection; turning it off clears it and redraws
        // only if it was non-empty.
        if (flag)
        {
            selectionMode = true;
            return;
        }
        selectionMode = false;
        boolean hadSelection = false;
        if (selectedItems.size() > 0)
        {
            hadSelection = true;
        }
        selectedItems.clear();
        if (hadSelection)
        {
            notifyDataSetChanged();
        }
    }

    public final void toggleItems(int ai[], long al[])
    {
        // Each (position, id) pair is removed if present and added otherwise; al must be at least
        // as long as ai. One notifyDataSetChanged covers the whole batch.
        for (int i = 0; i < ai.length; i++)
        {
            IndexedId indexedid = new IndexedId(ai[i], al[i]);
            if (!selectedItems.remove(indexedid))
            {
                selectedItems.add(indexedid);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Unlike toggleItems, does not notify the adapter; returns true when the pair is now selected
     * and false when it was removed.
     */
    public final boolean toggleItem(int i, long l)
    {
        IndexedId indexedid = new IndexedId(i, l);
        if (selectedItems.remove(indexedid))
        {
            return false;
        } else
        {
            selectedItems.add(indexedid);
            return true;
        }
    }

    @Override
    public final Cursor swapCursor(Cursor cursor)
    {
        // A null cursor keeps the previous column indices and is passed on to the superclass.
        if (cursor != null)
        {
            nameColumn = cursor.getColumnIndexOrThrow("name");
            idColumn = cursor.getColumnIndexOrThrow("_id");
        }
        return super.swapCursor(cursor);
    }

    public final boolean isSelectionMode()
    {
        return selectionMode;
    }

    public final int getSelectedCount()
    {
        return selectedItems.size();
    }

    public final long[] getSelectedIds()
    {
        long al[] = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++)
        {
            al[i] = ((IndexedId)selectedItems.get(i)).id;
        }

        return al;
    }

    /**
     * Names of the selected playlists, read from the cursor rows at their positions, in the order
     * of getSelectedIds.
     */
    public final String[] getSelectedNames()
    {
        Cursor cursor = getCursor();
        String names[] = new String[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++)
        {
            // Moves the adapter's cursor to each stored position and leaves it on the last one;
            // the stored positions must still match the current cursor's rows.
            cursor.moveToPosition(((IndexedId)selectedItems.get(i)).index);
            names[i] = cursor.getString(nameColumn);
        }

        return names;
    }

    public final int[] getSelectedPositions()
    {
        int ai[] = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++)
        {
            ai[i] = ((IndexedId)selectedItems.get(i)).index;
        }

        return ai;
    }

    public final int getFirstSelectedPosition()
    {
        // Requires a non-empty selection, since get(0) on an empty list throws
        // IndexOutOfBoundsException; returns the earliest-toggled position still selected.
        return ((IndexedId)selectedItems.get(0)).index;
    }
}
