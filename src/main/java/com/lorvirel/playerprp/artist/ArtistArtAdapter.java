/*
 * Backs the artist grid by binding each cursor row to a square cell that shows the artist's name,
 * cached large artwork or a placeholder, a now-playing marker, a selection checkmark and an
 * overflow popup menu. swapCursor resolves the "_id" and "artist" column indexes that bindView
 * reads, and it builds the alphabet section indexer only while multi-select is enabled. The parent
 * fragment supplies the skin, the sizes, the art switches and the now-playing id. Selection state
 * lives in a list of position/id pairs that bindView checks against each row and that the fragment
 * reads back through the getters.
 */
package com.lorvirel.playerprp.artist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvirel.playerprp.CursorSectionIndexer;
import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkHelper2;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;
import com.lorvirel.playerprp.skin.ListItemIds;

import java.util.ArrayList;

final class ArtistArtAdapter extends SimpleCursorAdapter implements SectionIndexer {

    final ArtistGridFragment parentFragment;
    private final String unknownArtistName;
    private final Drawable placeholderDrawable;
    private final String scrollAlphabet;
    private int artistColumn;
    private int idColumn;
    private final ListItemIds viewIds;
    private int thumbSize;
    private CursorSectionIndexer sectionIndexer;
    /**
     * Holds IndexedId position/id pairs in the order they were selected. Removal and contains() go
     * through IndexedId equality, so a row is matched by its position and id, not by its view.
     */
    private ArrayList selectedItems;
    private boolean multiSelectEnabled;
    /**
     * OverflowClickListener reads this directly and does not open a popup while it is true.
     */
    boolean selectionMode;

    ArtistArtAdapter(final ArtistGridFragment fragment,
                     final String[] from, final int[] to) {
        super(fragment.activity,
              R.layout.list_item_icon,
              null, from, to);
        parentFragment = fragment;
        unknownArtistName = parentFragment.activity.getString(R.string.unknown_artist_name);
        scrollAlphabet = parentFragment.activity.getString(R.string.fast_scroll_alphabet);
        placeholderDrawable = parentFragment.iconTheme.getPlayingGridIndicator();
        viewIds = parentFragment.iconTheme.getListIds();
        // Computed once here, so the cell size does not change if the column width changes later
        // while this adapter exists.
        thumbSize = ArtworkHelper2.getColumnWidth(fragment.activity);
        selectedItems = new ArrayList();
    }

    @Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Builds the view holder once per recycled cell. The listeners and the popup made here are
        // reused for every row the cell later shows, which is why bindView rewrites the listener's
        // fields on each bind.
        final View v = parentFragment.iconTheme.inflateGridItem(parent);
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        // The cell is square, with both sides set to the column width.
        params.width = thumbSize;
        params.height = thumbSize;
        final ArtistViewHolder tagholder = new ArtistViewHolder((byte) 0);
        tagholder.title = (TextView)v.findViewById(viewIds.titleId);
        tagholder.title.setWidth(parentFragment.artSize);
        // An iconId of zero means the skin's item layout has no separate now-playing icon.
        // bindView then draws the marker as a compound drawable on the title instead.
        tagholder.icon = viewIds.iconId != 0 ? (ImageView)v.findViewById(viewIds.iconId) : null;
        if(tagholder.icon != null) {
            tagholder.icon.setImageDrawable(placeholderDrawable);
            // The icon stays hidden until bindView finds that this row's id is the now-playing
            // artist.
            tagholder.icon.setVisibility(View.GONE);
        }
        tagholder.secondaryIcon = (ImageView)v.findViewById(viewIds.artId);
        tagholder.badge = (ImageView)v.findViewById(viewIds.menuId);
        final ArtistMenuListener artistMenuListener = new ArtistMenuListener(parentFragment, (byte) 0);
        tagholder.menuListener = artistMenuListener;
        final PopupMenu menu = new PopupMenu(context, tagholder.badge, Gravity.END);
        menu.setOnMenuItemClickListener(artistMenuListener);
        tagholder.badge.setOnClickListener(new OverflowClickListener(this, menu, artistMenuListener));
        tagholder.checkmark = (ImageView)v.findViewById(viewIds.checkmarkId);
        tagholder.checkmark.setBackgroundDrawable(parentFragment.iconTheme.getGridItemSelector());
        // Drawable.setHotspot exists only from API 21, so older devices get no touch listener.
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            tagholder.checkmark.setOnTouchListener(new TouchHotspotListener(this));
        }
        tagholder.placeholder = parentFragment.placeholder;
        v.setTag(tagholder);
        return v;
    }

    @Override
    public final void changeCursor(final Cursor cursor) {
        // Always throws, so a cursor can only be installed through swapCursor, which is where the
        // column indexes used by bindView are set.
        throw new RuntimeException();
    }

    @Override
    public final void bindView(final View view, final Context context,
            final Cursor cursor) {
        final ArtistViewHolder vh = (ArtistViewHolder)view.getTag();
        final int position = cursor.getPosition();
        final String name = cursor.getString(artistColumn);
        final boolean unknown = MusicUtils.isUnknown(name);
        vh.title.setText(unknown ? unknownArtistName : name);
        final long id = cursor.getLong(idColumn);
        vh.artistId = id;
        // Art is looked up only for named artists and only when the fragment allows art
        // management. Unknown artists always get the placeholder.
        if(!unknown && parentFragment.canManageArt) {
            final ArtworkResult b = ArtworkCache.getLargeArtwork(context,
                                                                  id,
                                                                  name,
                                                                  parentFragment.artSize,
                                                                  parentFragment.artSize);
            if(b.drawable == null) {
                vh.secondaryIcon.setImageDrawable(parentFragment.placeholder);
                // A cache miss shows the placeholder at once. A fetch is queued only when the
                // cache asks for one and caching is on, so a later bind can find the art.
                if(b.needsFetch && parentFragment.artCacheEnabled) {
                    ArtworkService.enqueueArtist(id, name, parentFragment.artNetworkEnabled);
                }
            } else {
                vh.secondaryIcon.setImageDrawable(b.drawable);
            }
        } else {
            vh.secondaryIcon.setImageDrawable(parentFragment.placeholder);
        }
        if(selectionMode) {
            // The lookup needs both values to match: with (4, 17) selected, a row at position 4
            // with id 17 is checked, while the same id at position 5 is not.
            if(selectedItems.contains(new IndexedId(position, id))) {
                vh.checkmark.setSelected(true);
            } else {
                vh.checkmark.setSelected(false);
            }
            // The overflow badge is disabled and made unclickable during selection, so taps go
            // toward selection rather than the per-item menu.
            vh.badge.setEnabled(false);
            vh.badge.setClickable(false);
        } else {
            vh.checkmark.setSelected(false);
            vh.badge.setEnabled(true);
            vh.badge.setClickable(true);
        }
        // These fields must be refreshed on every bind because the listener belongs to a recycled
        // view, not to a row.
        vh.menuListener.artistId = id;
        vh.menuListener.position = position;
        vh.menuListener.artistName = name;
        // checked carries the unknown-artist flag; OverflowClickListener passes it to
        // buildActionMenu.
        vh.menuListener.checked = unknown;
        if(parentFragment.nowPlayingArtistId == id) {
            if(vh.icon != null) {
                vh.icon.setVisibility(View.VISIBLE);
            } else {
                vh.title.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null);
                // From API 17 the start-relative drawable is set as well, so the marker sits at
                // the start side in right-to-left layouts. The null branch below clears both
                // versions.
                if(android.os.Build.VERSION.SDK_INT >= 17) {
                    vh.title.setCompoundDrawablesRelativeWithIntrinsicBounds(placeholderDrawable, null, null, null);
                }
            }
        } else {
            if(vh.icon != null) {
                vh.icon.setVisibility(View.GONE);
            } else {
                vh.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if(android.os.Build.VERSION.SDK_INT >= 17) {
                    vh.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    }

    public final void setMultiSelectEnabled(final boolean v) {
        multiSelectEnabled = v;
    }
    
    /**
     * Toggles each positions[i]/ids[i] pair, so both arrays must be at least as long as positions.
     * For example, with (3, 10) already selected, toggling [3, 5] with [10, 12] removes (3, 10)
     * and adds (5, 12). The grid is refreshed once after the whole batch.
     */
    public final void toggleItems(final int[] positions, final long[] ids) {
        IndexedId itemId;
        for(int i = 0; i < positions.length; i++) {
            itemId = new IndexedId(positions[i], ids[i]);
            if(!selectedItems.remove(itemId)) {
                selectedItems.add(itemId);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Returns true when the pair was added and false when it was removed. Unlike toggleItems it
     * does not call notifyDataSetChanged, so checkmarks change only at the next bind.
     */
    public final boolean toggleItem(final int position, final long id) {
        final IndexedId itemId = new IndexedId(position, id);
        if(!selectedItems.remove(itemId)) {
            selectedItems.add(itemId);
            return true;
        }
        return false;
    }

    @Override
    public final Cursor swapCursor(final Cursor cursor) {
        // A null cursor leaves the column indexes and the section indexer as they were.
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, before
        // super.swapCursor runs.
        if (cursor != null) {
            idColumn = cursor.getColumnIndexOrThrow("_id");
            artistColumn = cursor.getColumnIndexOrThrow("artist");
            // An existing indexer is repointed at the new cursor instead of being rebuilt. With
            // multi-select off, the section methods fall back to their defaults.
            if (multiSelectEnabled) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(cursor);
                } else {
                    sectionIndexer = new CursorSectionIndexer(cursor, artistColumn, scrollAlphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(cursor);
    }

    /**
     * Entering selection mode changes only the flag. Leaving it clears the selection and redraws
     * only if something was selected, which removes any visible checkmarks.
     */
    public final void setSelectionMode(final boolean p) {
        if (p) {
            selectionMode = true;
        } else {
            selectionMode = false;
            final boolean hadElements = selectedItems.size() > 0;
            selectedItems.clear();
            if(hadElements) {
                notifyDataSetChanged();
            }
        }
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Ids come back in selection order, in step with getSelectedPositions, so index i of both
     * arrays describes the same item.
     */
    public final long[] getSelectedIds() {
        final long[] ids = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            ids[i] = ((IndexedId)selectedItems.get(i)).id;
        }
        return ids;
    }

    public final int[] getSelectedPositions() {
        final int[] a = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            a[i] = ((IndexedId)selectedItems.get(i)).index;
        }
        return a;
    }

    /**
     * Needs at least one selected item. An empty selection makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public final int getFirstSelectedPosition() {
        return ((IndexedId)selectedItems.get(0)).index;
    }

    @Override
    public final int getPositionForSection(final int section) {
        // With no indexer, every section maps to position 0 and every position to section 0.
        if (sectionIndexer != null) {
            return sectionIndexer.getPositionForSection(section);
        } else {
            return 0;
        }
    }

    @Override
    public final int getSectionForPosition(final int position) {
        if (sectionIndexer != null) {
            return sectionIndexer.getSectionForPosition(position);
        } else {
            return 0;
        }
    }

    @Override
    public final Object[] getSections() {
        // Whenever there is no indexer, or it returns null, the result is a one-entry array
        // holding a single space, so callers always get a non-null, non-empty array.
        if (sectionIndexer != null) {
            final Object[] sections = sectionIndexer.getSections();
            if (sections == null) {
                return new String[] {
                    " "
                };
            } else {
                return sections;
            }
        } else {
            return new String[] {
                " "
            };
        }
    }
}
