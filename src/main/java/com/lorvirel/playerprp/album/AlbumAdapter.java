/*
 * Binds album rows from a MediaStore album cursor into list rows, supplies fast-scroll sections
 * and tracks a multi-selection. Cursors must come in through swapCursor, which resolves the column
 * indexes and rebuilds the section indexer before the base class rebinds; bindView then reads
 * those indexes. newView builds an AlbumViewHolder2 per row and wires its overflow popup, whose
 * listeners read the holder fields that bindView last wrote. Selection state is a list of
 * (position, id) pairs, edited by toggleItem and toggleItems, cleared by setSelectionMode(false)
 * and read back through the getSelected methods.
 */
package com.lorvirel.playerprp.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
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

/**
 * Album browser cursor adapter.
 */
final class AlbumAdapter extends android.support.v4.widget.SimpleCursorAdapter implements SectionIndexer {
    /**
     * Owning fragment, read for the activity, iconProvider, artSize, defaultArt and
     * nowPlayingAlbumId; the row listeners also reach it through this field.
     */
    final AlbumFragment album;
    private final String unknownAlbumName;
    private final String unknownArtistName;
    /**
     * Holds the playing-list indicator from iconProvider, used as the now-playing marker, not the
     * album placeholder, which is album.defaultArt.
     */
    private final Drawable defaultArt;
    private final int normalTextColor;
    private final int selectedTextColor;
    /**
     * Alphabet string handed to CursorSectionIndexer for fast-scroll sections.
     */
    private final String alphabet;
    private final ListItemIds2 ids;
    /**
     * Raw list of IndexedId (position, id) pairs in the order they were selected; contains and
     * remove match through IndexedId equality.
     */
    private final ArrayList selectedItems;
    /**
     * Package-visible so AlbumOverflowClickListener can block the popup while selecting.
     */
    boolean selectionMode;
    /**
     * Read only in swapCursor, so a change applies from the next non-null cursor.
     */
    private boolean indexed;
    /**
     * Column indexes are valid only after a non-null swapCursor; bindView depends on them.
     */
    private int idColumn;
    private int albumColumn;
    private int artistColumn;
    private int numSongsColumn;
    private int minYearColumn;
    private int maxYearColumn;
    /**
     * Null whenever indexing is off, which makes the SectionIndexer methods fall back to one empty
     * section.
     */
    private CursorSectionIndexer sectionIndexer;

    /**
     * Constructor of <code>AlbumAdapter</code>
     *
     * @param album - Album browser fragment.
     * @param from  - Source mapping from cursor.
     * @param to    - Destination mapping to view.
     */
    public AlbumAdapter(AlbumFragment album, String[] from, int[] to) {
        // Starts with no cursor; rows appear only after swapCursor.
        super(album.activity, R.layout.list_item_icon, null, from, to);
        this.album = album;
        unknownAlbumName = album.activity.getString(R.string.unknown_album_name);
        unknownArtistName = album.activity.getString(R.string.unknown_artist_name);
        alphabet = album.activity.getString(R.string.fast_scroll_alphabet);
        defaultArt = album.iconProvider.getPlayingListIndicator();

        normalTextColor = album.iconProvider.getListPrimaryColor();
        selectedTextColor = album.iconProvider.getHighlightColor();
        ids = album.iconProvider.getSongRowIds();
        selectedItems = new ArrayList();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflation goes through iconProvider, not the layout id given to super.
        View view = album.iconProvider.inflateListItem(parent);

        AlbumViewHolder2 holder = new AlbumViewHolder2();
        holder.selectedBackground = album.iconProvider.getRowBgSelectedSelector();
        holder.normalBackground = album.iconProvider.getListSelector();
        holder.title = (TextView) view.findViewById(ids.titleId);
        holder.subtitle = (TextView) view.findViewById(ids.subtitleId);
        holder.duration = (TextView) view.findViewById(ids.durationId);
        // The duration view is never used for albums.
        holder.duration.setVisibility(View.GONE);
        // An icon id of 0 means the skin has no indicator view, so bindView draws the indicator as
        // a compound drawable on the title instead.
        holder.icon = ids.iconId != 0 ? (ImageView) view.findViewById(ids.iconId) : null;
        if (holder.icon != null) {
            holder.icon.setImageDrawable(defaultArt);
            holder.icon.setVisibility(View.GONE);
        }
        holder.secondaryIcon = (ImageView) view.findViewById(ids.secondaryIconId);
        holder.badge = (ImageView) view.findViewById(ids.badgeId);
        // One PopupMenu per row view, anchored to the badge; its listeners hold the holder, so a
        // click acts on whichever album was bound last.
        PopupMenu menu = new PopupMenu(context, holder.badge);
        menu.setOnMenuItemClickListener(new AlbumMenuItemListener(this, holder));
        holder.badge.setOnClickListener(new AlbumOverflowClickListener(this, menu, holder));
        holder.checkmark = (ImageView) view.findViewById(ids.checkmarkId);
        if (holder.checkmark != null) {
            holder.checkmark.setBackgroundDrawable(album.iconProvider.getListFgIconSelector());
            // The hotspot touch listener is attached only on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                holder.checkmark.setOnTouchListener(new HotspotTouchListener(this));
            }
        }
        // Copied at inflation; AlbumArtLoadTask2 falls back to it when no artwork is found.
        holder.defaultArt = album.defaultArt;

        view.setTag(holder);

        return view;
    }

    /**
     * @see android.support.v4.widget.SimpleCursorAdapter#changeCursor(Cursor)
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // Always throws, so every cursor must arrive through swapCursor, which also resolves the
        // column indexes.
        throw new RuntimeException();
    }

    /**
     * @see android.support.v4.widget.SimpleCursorAdapter#bindView(View, Context, Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AlbumViewHolder2 holder = (AlbumViewHolder2) view.getTag();

        // This position is part of the selection key and is stored in holder.position for the
        // popup listener.
        int position = cursor.getPosition();
        long albumId = cursor.getLong(idColumn);
        holder.albumId = albumId;

        // A row is highlighted only when selection mode is on and its exact (position, id) pair is
        // selected; outside selection mode every row is drawn normal.
        if (selectionMode) {
            IndexedId item = new IndexedId(position, albumId);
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

        String albumName = cursor.getString(albumColumn);
        boolean albumUnknown = MusicUtils.isUnknown(albumName);
        holder.title.setText(albumUnknown ? unknownAlbumName : albumName);

        String artistName = cursor.getString(artistColumn);
        boolean artistUnknown = MusicUtils.isUnknown(artistName);
        holder.subtitle.setText(artistUnknown ? unknownArtistName : artistName);

        Drawable d;
        // Unknown albums skip the cache lookup and show the default art.
        if (!albumUnknown) {
            ArtworkResult artwork = ArtworkCache.getAlbumOptionsArtwork(context, albumId, album.artSize, album.artSize);
            if (artwork.drawable != null) {
                d = artwork.drawable;
            } else {
                d = album.defaultArt;
                // With no cached drawable and needsFetch set, the album's details are queued as
                // strings; until then the row shows album.defaultArt.
                if (artwork.needsFetch) {
                    ArtworkService.queueAlbumDetails(albumId, albumName,
                            cursor.getString(artistColumn), cursor.getString(numSongsColumn),
                            cursor.getString(minYearColumn), cursor.getString(maxYearColumn));
                }
            }
        } else{
            d = album.defaultArt;
        }
        holder.secondaryIcon.setImageDrawable(d);

        // Allow the view holder to easily know where it goes so that
        // async tasks can update the correct view
        holder.position = position;
        // The popup listeners and the overflow click read these fields.
        holder.album = albumName;
        holder.albumUnknown = albumUnknown;
        holder.artist = artistName;
        holder.artistUnknown = artistUnknown;

        // Set the proper text color based on playback state
        if (album.nowPlayingAlbumId == albumId) {
            if (holder.icon != null) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // Without an icon view the indicator becomes the title's start drawable; the
                // relative call on API 17+ puts it at the start for right-to-left layouts, and the
                // else branch clears both so recycled rows lose it.
                holder.title.setCompoundDrawablesWithIntrinsicBounds(defaultArt, null, null, null);
                if (Build.VERSION.SDK_INT >= 17) {
                    holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(defaultArt, null, null, null);
                }
            }
            holder.title.setTextColor(selectedTextColor);
        } else {
            if (holder.icon != null) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (Build.VERSION.SDK_INT >= 17) {
                    holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }
            }
            holder.title.setTextColor(normalTextColor);
        }
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    /**
     * positions and ids are parallel arrays, and ids must be at least as long. Each pair flips,
     * then one refresh follows. Example: selection {(2,10)} with toggleItems([2,5],[10,11]) leaves
     * {(5,11)}.
     */
    public void toggleItems(int[] positions, long[] ids) {
        for (int i = 0; i < positions.length; i++) {
            IndexedId item = new IndexedId(positions[i], ids[i]);
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the new state of the pair; unlike toggleItems it does not call notifyDataSetChanged.
     */
    public boolean toggleItem(int position, long id) {
        boolean selected;
        IndexedId item = new IndexedId(position, id);
        if (selectedItems.remove(item)) {
            selected = false;
        } else {
            selected = true;
            selectedItems.add(item);
        }
        return selected;
    }

    /**
     * @see android.support.v4.widget.SimpleCursorAdapter#swapCursor(Cursor)
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the indexes and indexer as they were.
        if (cursor != null) {
            // Resolved before super.swapCursor so binds caused by the swap read the new layout;
            // getColumnIndexOrThrow throws IllegalArgumentException when a column, including
            // minyear or maxyear, is missing.
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            numSongsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            minYearColumn = cursor.getColumnIndexOrThrow("minyear");
            maxYearColumn = cursor.getColumnIndexOrThrow("maxyear");
            if (indexed) {
                // The existing indexer is re-pointed rather than recreated.
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(cursor);
                } else {
                    sectionIndexer = new CursorSectionIndexer(cursor, albumColumn, alphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(cursor);
    }

    /**
     * Turning the mode on does not redraw; turning it off clears the selection and redraws only if
     * something was selected.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            this.selectionMode = true;
        } else {
            this.selectionMode = false;
            boolean needUpdate = selectedItems.size() > 0;
            selectedItems.clear();
            if (needUpdate) {
                notifyDataSetChanged();
            }
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Ids come in selection order, parallel to getSelectedPositions.
     */
    public long[] getSelectedIds() {
        long[] ids = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            IndexedId item = (IndexedId) selectedItems.get(i);
            ids[i] = item.id;
        }
        return ids;
    }

    public int[] getSelectedPositions() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            IndexedId item = (IndexedId) selectedItems.get(i);
            positions[i] = item.index;
        }
        return positions;
    }

    /**
     * Needs at least one selected item; on an empty selection get(0) throws
     * IndexOutOfBoundsException.
     */
    public int getFirstSelectedPosition() {
        return ((IndexedId) selectedItems.get(0)).index;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Without an indexer every section maps to position 0 and every position to section 0.
        return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer != null ? sectionIndexer.getSectionForPosition(position) : 0;
    }

    @Override
    public Object[] getSections() {
        Object[] allSections;
        if (sectionIndexer != null) {
            allSections = sectionIndexer.getSections();
            if (allSections == null) {
                // A single blank section keeps the fast scroller from ever getting null.
                allSections = new String[]{" "};
            }
        } else {
            allSections = new String[]{" "};
        }
        return allSections;
    }
}
