/*
 * Cursor adapter for the artist list. newView inflates a themed row, builds an ArtistViewHolder2
 * and wires its overflow popup; bindView fills in the name, the song count, the artist art and the
 * now-playing highlight, and stores the row's id, position and name in the holder for the menu
 * listeners. Multi-selection is kept as a list of IndexedId entries, changed by toggleItem and
 * toggleItems and read back as parallel id and position arrays. swapCursor must be the way cursors
 * are installed, since it resolves the column indexes that bindView reads and rebuilds the section
 * indexer behind the SectionIndexer methods.
 */
package com.lorvirel.playerprp.artist;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

final class ArtistCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private final ListItemIds2 viewIds;
    final ArtistListFragment owner;
    private final int textColor;
    private final int highlightColor;
    private final Drawable defaultArt;
    private CursorSectionIndexer sectionIndexer;
    private final String scrollAlphabet;
    /**
     * Read only in swapCursor, so a change takes effect when the next cursor is swapped in.
     */
    private boolean indexerEnabled;
    private int artistColumn;
    private int trackCountColumn;
    private int idColumn;
    boolean multiSelect;
    private ArrayList selectedItems;

    /**
     * One argument array is reused for every song-count string, so each bind overwrites it.
     */
    private final Object[] formatArgs = new Object[1];
    private final Resources resources;
    private final String unknownArtistName;

    public ArtistCursorAdapter(ArtistListFragment artistlistfragment, String[] from, int[] to) {
        super(artistlistfragment.activity, R.layout.list_item_icon, (Cursor) null, from, to);
        owner = artistlistfragment;
        resources = owner.activity.getResources();
        unknownArtistName = owner.activity.getString(R.string.unknown_artist_name);
        scrollAlphabet = owner.activity.getString(R.string.fast_scroll_alphabet);
        textColor = owner.themeIcons.getListPrimaryColor();
        highlightColor = owner.themeIcons.getHighlightColor();
        defaultArt = owner.themeIcons.getPlayingListIndicator();
        viewIds = owner.themeIcons.getSongRowIds();
        selectedItems = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = owner.themeIcons.inflateListItem(parent);
        ArtistViewHolder2 viewholder = new ArtistViewHolder2((byte) 0);
        viewholder.selectedBackground = owner.themeIcons.getRowBgSelectedSelector();
        viewholder.normalBackground = owner.themeIcons.getListSelector();
        viewholder.title = (TextView) view.findViewById(viewIds.titleId);
        viewholder.subtitle = (TextView) view.findViewById(viewIds.subtitleId);
        viewholder.duration = (TextView) view.findViewById(viewIds.durationId);
        viewholder.duration.setVisibility(View.GONE);
        // An icon id of 0 means the layout has no icon view; bindView then draws the now-playing
        // indicator as a drawable beside the title instead.
        viewholder.icon = viewIds.iconId != 0
                ? (ImageView) view.findViewById(viewIds.iconId) : null;
        if (viewholder.icon != null) {
            viewholder.icon.setImageDrawable(defaultArt);
            viewholder.icon.setVisibility(View.GONE);
        }
        viewholder.secondaryIcon = (ImageView) view.findViewById(viewIds.secondaryIconId);
        if (!owner.allowArtEdit) {
            viewholder.secondaryIcon.setVisibility(View.GONE);
        }
        viewholder.badge = (ImageView) view.findViewById(viewIds.badgeId);
        // Each row view gets one PopupMenu, which outlives rebinding; the listeners read the
        // holder at click time, so they always act on the artist the view currently shows.
        PopupMenu pm = new PopupMenu(context, viewholder.badge);
        ArtistMenuItemListener menuItemListener = new ArtistMenuItemListener(this, viewholder);
        pm.setOnMenuItemClickListener(menuItemListener);
        viewholder.badge.setOnClickListener(new ArtistOverflowClickListener(this, pm, viewholder));
        viewholder.checkmark = (ImageView) view.findViewById(viewIds.checkmarkId);
        if (viewholder.checkmark != null) {
            viewholder.checkmark.setBackgroundDrawable(this.owner.themeIcons.getListFgIconSelector());
            if (Build.VERSION.SDK_INT >= 21) {
                viewholder.checkmark.setOnTouchListener(new TouchHotspotListener(this));
            }
        }
        // A snapshot of the fragment's fallback art at inflation time; rows inflated before
        // DefaultArtLoadTask replaces artDrawable keep the earlier value, which ArtworkLoadTask2
        // uses when no image is found.
        viewholder.defaultArt = owner.artDrawable;
        view.setTag(viewholder);
        return view;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Any call throws, so cursors have to arrive through swapCursor, which also refreshes the
        // column indexes.
        throw new RuntimeException();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ArtistViewHolder2 viewholder = (ArtistViewHolder2) view.getTag();
        int position = cursor.getPosition();
        long id = cursor.getLong(idColumn);
        viewholder.itemId = id;
        if (multiSelect) {
            // A row counts as selected only if an IndexedId built from both its current position
            // and its id is in the list.
            if (selectedItems.contains(new IndexedId(position, id))) {
                view.setBackgroundDrawable(viewholder.selectedBackground);
                if (viewholder.checkmark != null) {
                    viewholder.checkmark.setSelected(true);
                }
            } else {
                view.setBackgroundDrawable(viewholder.normalBackground);
                if (viewholder.checkmark != null) {
                    viewholder.checkmark.setSelected(false);
                }
            }
        } else {
            view.setBackgroundDrawable(viewholder.normalBackground);
            if (viewholder.checkmark != null) {
                viewholder.checkmark.setSelected(false);
            }
        }

        String artistName = cursor.getString(artistColumn);
        // Unknown names show the localized placeholder title and never trigger an art lookup.
        boolean unknownArtist = MusicUtils.isUnknown(artistName);
        viewholder.title.setText(unknownArtist ? unknownArtistName : artistName);

        int trackCount = cursor.getInt(trackCountColumn);
        formatArgs[0] = Integer.valueOf(trackCount);
        // The plural form follows the track count, so 1 and 5 may pick different strings; the
        // count is also the format argument.
        String songsText = resources.getQuantityString(R.plurals.Nsongs, trackCount, formatArgs);
        viewholder.subtitle.setText(songsText);
        Drawable artDrawable = null;
        // A cache hit shows the cached drawable; a miss shows the fallback art and, if the result
        // says it needs fetching and preloading is on, queues the artist with ArtworkService.
        if (owner.allowArtEdit) {
            if (!unknownArtist) {
                ArtworkResult loadResult = ArtworkCache.getLongArtwork(
                        context, id, artistName, owner.artSize, owner.artSize);
                artDrawable = loadResult.drawable;
                if (artDrawable == null) {
                    artDrawable = owner.artDrawable;
                    if (loadResult.needsFetch && owner.artPreloadEnabled) {
                        ArtworkService.enqueueArtist(id, artistName, owner.artPreloadFlag);
                    }
                }
            } else {
                artDrawable = owner.artDrawable;
            }
            viewholder.secondaryIcon.setImageDrawable(artDrawable);
        } else {
            viewholder.secondaryIcon.setImageDrawable(null);
        }

        viewholder.position = position;
        viewholder.artistName = artistName;
        viewholder.isUnknownArtist = unknownArtist;
        // Set icon and text color
        if (owner.nowPlayingArtistId == id) {
            if (viewholder.icon != null) {
                viewholder.icon.setVisibility(View.VISIBLE);
            } else {
                viewholder.title.setCompoundDrawablesWithIntrinsicBounds(defaultArt, null, null, null);
                // On API 17 and later the relative variant is also set, so the indicator sits at
                // the start edge in right-to-left layouts too.
                if (Build.VERSION.SDK_INT >= 17) {
                    viewholder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(defaultArt,
                            null, null, null);
                }
            }
            viewholder.title.setTextColor(highlightColor);
        } else {
            if (viewholder.icon != null) {
                viewholder.icon.setVisibility(View.GONE);
            } else {
                viewholder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (Build.VERSION.SDK_INT >= 17) {
                    viewholder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null,
                            null);
                }
            }
            viewholder.title.setTextColor(textColor);
        }
    }

    public final void setIndexerEnabled(boolean indexerEnabled) {
        this.indexerEnabled = indexerEnabled;
    }

    /**
     * ids must be at least as long as positions. Each pair is removed if a matching entry exists,
     * otherwise added: with {(2,7)} selected, toggling positions [2,5] and ids [7,9] leaves
     * {(5,9)}.
     */
    public final void toggleItems(int[] positions, long[] ids) {
        for (int i = 0; i < positions.length; i++) {
            IndexedId item = new IndexedId(positions[i], ids[i]);
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when the pair is now selected; it does not notify, so the caller must refresh
     * the list.
     */
    public final boolean toggleItem(int position, long id) {
        IndexedId item = new IndexedId(position, id);
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
            return true;
        }
        return false;
    }

    @Override
    public final Cursor swapCursor(Cursor newCursor) {
        // A null cursor leaves the column indexes and indexer as they were and is just passed on.
        if (newCursor != null) {
            // Throws IllegalArgumentException if the cursor lacks any of these columns.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            artistColumn = newCursor.getColumnIndexOrThrow("artist");
            trackCountColumn = newCursor.getColumnIndexOrThrow("number_of_tracks");
            if (indexerEnabled) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(newCursor);
                } else {
                    sectionIndexer = new CursorSectionIndexer(newCursor, artistColumn, scrollAlphabet);
                }
            } else {
                // With indexing off the indexer is dropped, so the section methods answer 0 and a
                // single blank section.
                sectionIndexer = null;
            }
        }
        return super.swapCursor(newCursor);
    }

    public final void setMultiSelect(boolean multi) {
        if (multi) {
            multiSelect = true;
        } else {
            multiSelect = false;
            // Leaving multi-select clears the selection and redraws only if something had been
            // selected.
            boolean changed = false;
            if (selectedItems.size() > 0) {
                changed = true;
            }
            selectedItems.clear();
            if (changed) {
                notifyDataSetChanged();
            }
        }
    }

    public final boolean isMultiSelect() {
        return multiSelect;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Entries come out in the order they were selected; getSelectedPositions builds the matching
     * parallel array.
     */
    public final long[] getSelectedIds() {
        long[] selected = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selected[i] = ((IndexedId) selectedItems.get(i)).id;
        }
        return selected;
    }

    public final int[] getSelectedPositions() {
        int[] selected = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            selected[i] = ((IndexedId) selectedItems.get(i)).index;
        }
        return selected;
    }

    public final int getFirstSelectedPosition() {
        // Throws IndexOutOfBoundsException when nothing is selected, so callers should check
        // getSelectedCount first.
        return ((IndexedId) selectedItems.get(0)).index;
    }

    @Override
    public final int getPositionForSection(int section) {
        if (sectionIndexer != null) {
            return sectionIndexer.getPositionForSection(section);
        }
        return 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        if (sectionIndexer != null) {
            return sectionIndexer.getSectionForPosition(position);
        }
        return 0;
    }

    @Override
    public final Object[] getSections() {
        if (sectionIndexer != null) {
            Object[] sections = sectionIndexer.getSections();
            // A single blank section is returned instead of null, whether the indexer is missing
            // or reports no sections.
            if (sections == null) {
                return new String[]{" "};
            } else {
                return sections;
            }
        }
        return new String[]{" "};
    }
}
