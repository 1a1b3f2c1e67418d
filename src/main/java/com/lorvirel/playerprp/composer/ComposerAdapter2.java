/*
 * Binds a cursor of composers to square grid cells that show cached artwork, a per-cell popup menu
 * and a multi-select checkmark. newView creates each cell's views and its own menu listener once.
 * bindView rewrites the title, art, selection state and the listener's row fields every time the
 * cell is reused. Selection is a list of position and id pairs, toggled by the fragment's click
 * listeners and read back by the action mode. swapCursor refreshes the column indexes and the
 * optional alphabet section indexer used for fast scrolling.
 */
package com.lorvirel.playerprp.composer;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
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

final class ComposerAdapter2 extends SimpleCursorAdapter implements SectionIndexer {
    private final String unknownComposerName;
    private int idColumn;
    private int composerColumn;
    private boolean indexEnabled;
    private final String alphabet;
    private CursorSectionIndexer sectionIndexer;
    final ComposerGridFragment fragment;
    private final ListItemIds viewIds;
    private int thumbnailSize;
    /**
     * Holds IndexedId entries in toggle order, and the selected-id and position getters return
     * them in that order.
     */
    private ArrayList selectedItems;
    boolean selectionMode;

    ComposerAdapter2(ComposerGridFragment fragment, String[] from, int[] to) {
        super(fragment.activity, R.layout.list_item_icon, null, from, to);
        this.fragment = fragment;
        this.unknownComposerName = fragment.activity.getString(R.string.unknown_composer_name);
        this.alphabet = fragment.activity.getString(R.string.fast_scroll_alphabet);
        this.viewIds = fragment.iconProvider.getListIds();
        this.thumbnailSize = ArtworkHelper2.getColumnWidth(fragment.activity);
        this.selectedItems = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Setting width and height to the column width keeps every cell square.
        final View v = fragment.iconProvider.inflateGridItem(parent);

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = thumbnailSize;
        layoutParams.height = thumbnailSize;

        final ComposerViewHolder2 viewHolder = new ComposerViewHolder2();
        viewHolder.title = (TextView) v.findViewById(this.viewIds.titleId);

        viewHolder.title.setWidth(fragment.gridArtSize);

        viewHolder.icon = this.viewIds.iconId != 0
                ? (ImageView) v.findViewById(this.viewIds.iconId)
                : null;
        // The row icon is hidden; grid cells show art in the secondary icon instead.
        if (viewHolder.icon != null) viewHolder.icon.setVisibility(View.GONE);

        viewHolder.secondaryIcon = (ImageView) v.findViewById(this.viewIds.artId);
        viewHolder.badge = (ImageView) v.findViewById(this.viewIds.menuId);

        // Each cell gets its own listener. bindView updates its id, position and name, so the
        // popup acts on the row the cell currently shows.
        final ComposerMenuClickListener menuItemListener =
                new ComposerMenuClickListener(fragment);
        viewHolder.menuListener = menuItemListener;
        final android.support.v7.widget.PopupMenu popupMenu =
                new android.support.v7.widget.PopupMenu(
                        context, viewHolder.badge, Gravity.END);
        popupMenu.setOnMenuItemClickListener(menuItemListener);
        viewHolder.badge.setOnClickListener(new PopupClickListener(
                this, popupMenu, menuItemListener));

        viewHolder.checkmark = (ImageView) v.findViewById(viewIds.checkmarkId);
        viewHolder.checkmark.setBackgroundDrawable(fragment.iconProvider.getGridItemSelector());

        if (Build.VERSION.SDK_INT >= 21) {
            // setHotspot exists only from API 21, so older devices get no ripple listener.
            viewHolder.checkmark.setOnTouchListener(new RippleTouchListener(this));
        }
        // Captures the default art at the time the cell is created. Later reassignment of the
        // fragment's defaultArt does not reach existing holders.
        viewHolder.placeholder = fragment.defaultArt;

        v.setTag(viewHolder);

        return v;
    }

    public final void toggleItem(int position, long id) {
        final IndexedId itemToToggle = new IndexedId(position, id);
        // Toggling relies on IndexedId equality: an equal entry is removed if present, otherwise
        // the pair is added. The data-set change redraws the checkmarks.
        if (!selectedItems.remove(itemToToggle)) {
            selectedItems.add(itemToToggle);
        }
        notifyDataSetChanged();
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Throws unconditionally, so a new cursor must come through swapCursor, which also updates
        // the column indexes and the section indexer.
        throw new RuntimeException();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        final ComposerViewHolder2 holder = (ComposerViewHolder2) view.getTag();
        final int position = cursor.getPosition();

        String composer = cursor.getString(this.composerColumn);
        // Unknown composers show the localized unknown name and always get the default art, with
        // no cache lookup or download.
        boolean unknown = MusicUtils.isUnknown(composer);
        String displayName = unknown ? unknownComposerName : composer;

        holder.title.setText(displayName);
        holder.composer = composer;

        if (!unknown && fragment.showArtButton) {
            // The cache lookup runs here, while binding on the UI thread, at gridArtSize square.
            ArtworkResult result = ArtworkCache.getStringLargeArtwork(
                    context, holder.composer, fragment.gridArtSize, fragment.gridArtSize);
            if (result.drawable != null) {
                holder.secondaryIcon.setImageDrawable(result.drawable);
            } else {
                holder.secondaryIcon.setImageDrawable(fragment.defaultArt);
                // Missing art is queued for download only when the cache reports it needs fetching
                // and art downloading is enabled.
                if (result.needsFetch && fragment.artEnabled) {
                    // Enqueue the missing composer art for downloading
                    ArtworkService.enqueueComposer(holder.composer, fragment.artForce);
                }
            }
        } else {
            holder.secondaryIcon.setImageDrawable(fragment.defaultArt);
        }

        final long id = cursor.getLong(this.idColumn);
        // In selection mode the badge is disabled so its popup cannot open while items are being
        // picked. Outside selection mode every checkmark is cleared.
        if (selectionMode) {
            final IndexedId idToCheck = new IndexedId(position, id);
            if (selectedItems.contains(idToCheck)) {
                holder.checkmark.setSelected(true);
            } else {
                holder.checkmark.setSelected(false);
            }
            holder.badge.setEnabled(false);
            holder.badge.setClickable(false);
        } else {
            holder.checkmark.setSelected(false);
            holder.badge.setEnabled(true);
            holder.badge.setClickable(true);
        }

        // Rewritten on every bind because views are recycled across rows.
        holder.menuListener.id = id;
        holder.menuListener.position = position;
        holder.menuListener.composer = composer;
        holder.menuListener.unknownComposer = unknown;
    }

    public final void setIndexEnabled(boolean enabled) {
        this.indexEnabled = enabled;
    }

    public final void toggleItems(int[] positions, long[] ids) {
        for (int x = 0; x < positions.length; x++) {
            IndexedId itemToToggle = new IndexedId(positions[x], ids[x]);
            if (!selectedItems.remove(itemToToggle)) {
                selectedItems.add(itemToToggle);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Throws if either column is missing. A null cursor leaves the old indexes and indexer
            // in place.
            idColumn = cursor.getColumnIndexOrThrow("_id");
            composerColumn = cursor.getColumnIndexOrThrow("composer");

            // The index flag is read only here, so setIndexEnabled must be called before the
            // cursor is swapped for it to take effect.
            if (this.indexEnabled) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(cursor);
                } else {
                    sectionIndexer = new CursorSectionIndexer(cursor, composerColumn,
                            alphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(cursor);
    }

    public final void setSelectionMode(boolean mode) {
        if (mode) {
            selectionMode = true;
        } else {
            selectionMode = false;
            // Leaving selection mode drops every selected item, so entering it again starts empty.
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    public final long[] getSelectedIds() {
        final long[] result = new long[selectedItems.size()];
        for (int x = 0; x < selectedItems.size(); x++) {
            result[x] = ((IndexedId) selectedItems.get(x)).id;
        }
        return result;
    }

    public final int[] getSelectedPositions() {
        final int[] result = new int[selectedItems.size()];
        for (int x = 0; x < selectedItems.size(); x++) {
            result[x] = ((IndexedId) selectedItems.get(x)).index;
        }
        return result;
    }

    public final int getFirstSelectedPosition() {
        // Requires at least one selected item; with an empty selection get(0) throws.
        return ((IndexedId) selectedItems.get(0)).index;
    }

    @Override
    public final int getPositionForSection(int section) {
        // Without an indexer, every section maps to position 0 and every position maps to section
        // 0.
        if (sectionIndexer != null) {
            return sectionIndexer.getPositionForSection(section);
        } else {
            return 0;
        }
    }

    @Override
    public final int getSectionForPosition(int position) {
        if (sectionIndexer != null) {
            return sectionIndexer.getSectionForPosition(position);
        } else {
            return 0;
        }
    }

    @Override
    public final Object[] getSections() {
        if (sectionIndexer != null) {
            Object[] sections = sectionIndexer.getSections();
            if (sections == null) {
                // A single blank section stands in when there is no index, so this method never
                // returns null.
                sections = new String[] { " " };
            }
            return sections;
        } else {
            return new String[] { " " };
        }
    }
}
