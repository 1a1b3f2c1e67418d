/*
 * Binds genre rows from a MediaStore genres cursor into list items built by the skin's icon
 * factory, each with a title, a track-count subtitle, artwork and an overflow menu. The cursor
 * arrives only through swapCursor, which records the id and name columns that bindView reads and
 * can rebuild the fast-scroll section indexer; changeCursor is refused. Track counts are cached in
 * the fragment's artCache by genre id, and missing art can queue a background fetch. Multi-select
 * mode keeps IndexedId pairs of position and id, which bindView uses to draw selected rows and the
 * getters return as arrays.
 */
package com.lorvirel.playerprp.genre;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvirel.playerprp.CursorSectionIndexer;
import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;
import com.lorvirel.playerprp.skin.ListItemIds2;

import java.util.ArrayList;

final class GenreListAdapter extends SimpleCursorAdapter implements SectionIndexer {

    final GenreListFragment fragment;

    private int idColumn;
    private int nameColumn;
    private CursorSectionIndexer sectionIndexer;
    /**
     * Off by default; enableSectionIndexer must be called before swapCursor for a cursor to get an
     * indexer.
     */
    private boolean sectionIndexEnabled;

    private final String unknownGenreName;
    private final String alphabet;
    private final StringBuilder builder = new StringBuilder();
    /**
     * A reused one-element array of arguments for the plural string, so a bind does not allocate a
     * new one.
     */
    private final Object[] formatArgs = new Object[1];
    private final ListItemIds2 artworkCache;
    boolean selectionMode;
    /**
     * Holds IndexedId entries; toggling removes an equal entry or adds a new one, so membership
     * follows IndexedId equality on position and id.
     */
    private final ArrayList selectedItems;
    private final Resources resources;

    public GenreListAdapter(GenreListFragment fragment, String[] from, int[] to) {
        // The cursor starts as null; data arrives later through swapCursor.
        super(fragment.activity, R.layout.list_item_icon, null, from, to);
        this.fragment = fragment;
        this.resources = this.fragment.activity.getResources();
        this.unknownGenreName = this.fragment.activity.getString(R.string.unknown_genre_name);
        this.alphabet = this.fragment.activity.getString(R.string.fast_scroll_alphabet);
        this.artworkCache = this.fragment.iconFactory.getSongRowIds();
        this.selectedItems = new ArrayList();
    }

    /**
     * @see android.support.v4.widget.SimpleCursorAdapter#newView(android.content.Context,
     *      android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.fragment.iconFactory.inflateListItem(parent);

        ViewHolder holder = new ViewHolder();
        holder.selectedBackground = this.fragment.iconFactory.getRowBgSelectedSelector();
        holder.normalBackground = this.fragment.iconFactory.getListSelector();

        holder.title = (TextView) view.findViewById(artworkCache.titleId);
        holder.subtitle = (TextView) view.findViewById(artworkCache.subtitleId);
        holder.duration = (TextView) view.findViewById(artworkCache.durationId);
        // Genre rows have no duration, so the field is hidden once, when the view is inflated.
        holder.duration.setVisibility(View.GONE);

        // An iconId of 0 means the skin's layout has no primary icon, and holder.icon is then
        // null.
        holder.icon = artworkCache.iconId != 0 ? (ImageView) view.findViewById(artworkCache.iconId) : null;
        if (holder.icon != null)
            holder.icon.setVisibility(View.GONE);
        holder.secondaryIcon = (ImageView) view.findViewById(artworkCache.secondaryIconId);

        holder.badge = (ImageView) view.findViewById(artworkCache.badgeId);
        // One popup per inflated view, anchored to the badge; its listeners read the holder, which
        // bindView rewrites as the view is recycled.
        final PopupMenu popupMenu = new PopupMenu(context, holder.badge);
        popupMenu.setOnMenuItemClickListener(new GenreItemMenuListener(this, holder));
        holder.badge.setOnClickListener(new OverflowClickListener(this, popupMenu, holder));

        holder.checkmark = (ImageView) view.findViewById(artworkCache.checkmarkId);
        if (holder.checkmark != null) {
            holder.checkmark.setBackgroundDrawable(fragment.iconFactory.getListFgIconSelector());
            if (Build.VERSION.SDK_INT >= 21) {
                holder.checkmark.setOnTouchListener(new TouchHotspotListener(this));
            }
        }

        // bindView reads fragment.defaultArt directly, while ArtLoadTask falls back to this copy,
        // taken when the view was made.
        holder.defaultArt = this.fragment.defaultArt;
        view.setTag(holder);

        return view;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Every call throws, so the cursor must come through swapCursor, which is also where the
        // column indexes are set.
        throw new RuntimeException();
    }

    /**
     * @see android.support.v4.widget.SimpleCursorAdapter#bindView(android.view.View,
     *      android.content.Context, android.database.Cursor)
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        long id;
        int position;
        String name;

        position = cursor.getPosition();

        ViewHolder holder = (ViewHolder) view.getTag();

        name = cursor.getString(nameColumn);
        // An unknown genre shows the localized name and skips the artwork lookup; it is also
        // stored in holder.selected, which the overflow menu passes on to prepareActionMenu.
        boolean isUnknown = MusicUtils.isUnknown(name);
        String displayName = isUnknown ? unknownGenreName : name;
        holder.title.setText(displayName);

        id = cursor.getLong(idColumn);
        holder.genreId = id;

        // Counts are cached per genre id so scrolling does not repeat the track query; a count of
        // 0 is cached as well and is not queried again.
        Integer songCount = (Integer) fragment.artCache.get(id);
        if (songCount == null) {
            songCount = MusicUtils.getGenreTrackCount(fragment.activity,
                    id, fragment.trackFilter);
            fragment.artCache.put(id, songCount);
        }
        // For 12 tracks, getQuantityString picks the plural form for 12 and formats it with
        // formatArgs; a count of zero leaves the subtitle empty.
        if (songCount > 0) {
            builder.delete(0, builder.length());
            formatArgs[0] = songCount;
            builder.append(resources.getQuantityString(
                            R.plurals.Nsongs, songCount, formatArgs));
            holder.subtitle.setText(builder.toString());
        } else {
            holder.subtitle.setText("");
        }

        // Every branch sets both the background and the checkmark, because a recycled view may
        // still carry the selected look.
        if (selectionMode) {
            final IndexedId item = new IndexedId(position, id);
            if (selectedItems.contains(item)) {
                view.setBackgroundDrawable(holder.selectedBackground);
                if (holder.checkmark != null) {
                    holder.checkmark.setSelected(true);
                }
            } else {
                view.setBackgroundDrawable(holder.normalBackground);
                if (holder.checkmark != null) {
                    holder.checkmark.setSelected(false);
                }
            }
        } else {
            view.setBackgroundDrawable(holder.normalBackground);
            if (holder.checkmark != null) {
                holder.checkmark.setSelected(false);
            }
        }

        Drawable artwork;
        if (!isUnknown) {
            ArtworkResult artResult;
            // The artwork is looked up synchronously on the bind path, at the fragment's square
            // art size.
            artResult = ArtworkCache.getTrackArtwork(context,
                    id, name, fragment.artSize, fragment.artSize);
            if (artResult.drawable == null) {
                artwork = fragment.defaultArt;
                // A fetch is queued only when the cache reports one is needed and automatic
                // download is on; the default art shows in the meantime.
                if (artResult.needsFetch && fragment.autoDownloadArt) {
                    ArtworkService.enqueueGenre(id, name, fragment.autoDownloadArtWifiOnly);
                }
            } else {
                artwork = artResult.drawable;
            }
        } else {
            artwork = fragment.defaultArt;
        }

        holder.secondaryIcon.setImageDrawable(artwork);
        // Listeners on this row read these fields when clicked, so they must match the genre just
        // bound.
        holder.position = position;
        holder.name = name;
        holder.selected = isUnknown;
    }

    public final void setSelectionMode(boolean mode) {
        if (mode) {
            selectionMode = true;
        } else {
            selectionMode = false;
            // Leaving selection mode clears the selection, and redraws only if something was
            // selected.
            boolean notify = selectedItems.size() > 0;
            selectedItems.clear();
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    public final void toggleSelections(int[] positions, long[] ids) {

        IndexedId item;
        // positions and ids are parallel arrays, and ids must be at least as long as positions.
        // Each pair flips: removed if present, otherwise added. One notify covers the whole batch.
        for (int i = 0; i < positions.length; i++) {
            item = new IndexedId(positions[i], ids[i]);
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public final boolean toggleSelection(int position, long id) {

        boolean isSelected = false;
        final IndexedId item = new IndexedId(position, id);
        // Unlike toggleSelections this does not notify; it returns true when the pair is now
        // selected.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
            isSelected = true;
        }

        return isSelected;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Column indexes depend on the cursor's projection, so they are refreshed on every
            // non-null swap, and a missing column throws; a null cursor leaves the indexes and the
            // indexer as they were.
            idColumn = cursor.getColumnIndexOrThrow(AudioColumns._ID);
            nameColumn = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Genres.NAME);
            // An existing indexer is pointed at the new cursor; with indexing disabled it is
            // dropped.
            if (sectionIndexEnabled) {
                if (this.sectionIndexer != null) {
                    this.sectionIndexer.setCursor(cursor);
                } else {
                    sectionIndexer = new CursorSectionIndexer(cursor, nameColumn,
                            alphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(cursor);
    }

    public final void enableSectionIndexer() {
        sectionIndexEnabled = true;
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    public final int getSelectionCount() {
        return selectedItems.size();
    }

    public final long[] getSelectedIds() {
        // Ids come out in the order the items were selected, matching getSelectedPositions entry
        // for entry.
        long[] selectedIds = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedIds[i] = ((IndexedId) selectedItems.get(i)).id;
        }
        return selectedIds;
    }

    public final int[] getSelectedPositions() {
        int[] selectedPositions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedPositions[i] = ((IndexedId) selectedItems.get(i)).index;
        }
        return selectedPositions;
    }

    /**
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public final int getPositionForSection(int section) {
        if (sectionIndexer != null) {
            return sectionIndexer.getPositionForSection(section);
        } else {
            return 0;
        }
    }

    /**
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public final int getSectionForPosition(int position) {
        if (sectionIndexer != null) {
            return sectionIndexer.getSectionForPosition(position);
        } else {
            return 0;
        }
    }

    /**
     * @see android.widget.SectionIndexer#getSections()
     */
    @Override
    public final Object[] getSections() {
        if (sectionIndexer != null) {
            Object[] sections = sectionIndexer.getSections();
            if (sections == null) {
                // A single blank section replaces null, so callers always get a non-empty section
                // list.
                sections = new String[] { " " };
            }
            return sections;
        } else {
            return new String[] { " " };
        }
    }

    public final int getFirstSelectedPosition() {
        // Needs at least one selection; with none, get(0) throws.
        return ((IndexedId) selectedItems.get(0)).index;
    }

}
