/*
 * Binds composer cursor rows to themed list items. newView builds a ComposerViewHolder and wires a
 * per-row popup menu; bindView fills title, track count, selection look and artwork from the row.
 * Selection is a list of IndexedId (position, id) pairs read by the action-mode and click
 * listeners. swapCursor is the only way to set data: it resolves column indices and keeps the
 * fast-scroll section indexer in step.
 */
package com.lorvirel.playerprp.composer;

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

final class ComposerAdapter extends SimpleCursorAdapter implements
        SectionIndexer {
    final ComposerFragment owner;

    // Reused argument array for the track count format.
    private final Object[] formatArgs = new Object[1];
    private final Resources resources;
    private final String unknownComposerName;
    private final String fastScrollAlphabet;
    private final int textColor;
    private final ListItemIds2 itemViewIds;

    private int idColumn;
    private int composerColumn;
    private int trackCountColumn;

    /**
     * Read only in swapCursor, so setSectionsEnabled takes effect at the next cursor swap.
     */
    private boolean sectionsEnabled;
    private CursorSectionIndexer sectionIndexer;

    // Selection holders and flags
    boolean inSelectionMode;
    /**
     * Kept in selection order, which getSelectedIds and getSelectedPositions follow.
     */
    private ArrayList selectedItems;

    ComposerAdapter(final ComposerFragment composerFragment,
            String[] from, int[] to) {
        // Starts with no cursor; columns are resolved later in swapCursor.
        super(composerFragment.host, R.layout.list_item_icon,
                null, from, to);
        owner = composerFragment;
        resources = owner.host.getResources();
        unknownComposerName = owner.host.getString(
                R.string.unknown_composer_name);
        fastScrollAlphabet = owner.host.getString(R.string.fast_scroll_alphabet);
        textColor = owner.themeIcons.getListPrimaryColor();
        itemViewIds = owner.themeIcons.getSongRowIds();
        selectedItems = new ArrayList();
    }

    @Override
    public final View newView(
            Context context, Cursor cursor, ViewGroup parent) {
        View v = owner.themeIcons.inflateListItem(parent);
        ComposerViewHolder vh = new ComposerViewHolder();
        // Cache the drawables
        vh.selectedBackground = owner.themeIcons.getRowBgSelectedSelector();
        vh.normalBackground = owner.themeIcons.getListSelector();
        vh.title = (TextView) v.findViewById(itemViewIds.titleId);
        vh.subtitle = (TextView) v.findViewById(itemViewIds.subtitleId);
        vh.duration = (TextView) v.findViewById(itemViewIds.durationId);
        // Composer rows never show a duration.
        vh.duration.setVisibility(View.GONE);
        // The left icon is optional in the theme's ids, where 0 means absent, and is hidden when
        // present.
        vh.icon = itemViewIds.iconId != 0 ? (ImageView) v
                .findViewById(itemViewIds.iconId) : null;
        if (vh.icon != null) {
            vh.icon.setVisibility(View.GONE);
        }
        vh.secondaryIcon = (ImageView) v.findViewById(itemViewIds.secondaryIconId);
        // The artwork slot is hidden when the fragment cannot manage art; bindView then sets a
        // null drawable on it.
        if (!owner.canManageArt) {
            vh.secondaryIcon.setVisibility(View.GONE);
        }
        vh.badge = (ImageView) v.findViewById(itemViewIds.badgeId);
        // Popup menu anchored to the badge view
        PopupMenu popup = new PopupMenu(context, vh.badge);
        popup.setOnMenuItemClickListener(new ComposerMenuItemClickListener(this, vh));
        vh.badge.setOnClickListener(new ComposerMenuOpenListener(this, popup, vh));
        vh.checkmark = (ImageView) v.findViewById(itemViewIds.checkmarkId);
        if (vh.checkmark != null) {
            vh.checkmark.setBackgroundDrawable(owner.themeIcons.getListFgIconSelector());
            // The ripple touch listener is attached only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vh.checkmark.setOnTouchListener(new RippleTouchListener(this));
            }
        }
        // Copied once at creation, so a row made before defaultArt is set keeps the older value
        // for ArtworkTask fallbacks.
        vh.defaultArtwork = owner.defaultArt;
        v.setTag(vh);
        return v;
    }

    @Override
    public final void changeCursor(Cursor c) {
        // Throws unconditionally, so cursors must go in through swapCursor, which also resolves
        // the column indices bindView reads.
        throw new RuntimeException();
    }

    @Override
    public final void bindView(
            View view, Context context, Cursor cursor) {
        ComposerViewHolder vh = (ComposerViewHolder) view.getTag();

        int curIndex = cursor.getPosition();
        long composerId = cursor.getLong(idColumn);

        // Set the selection state
        if (inSelectionMode) {
            // Membership goes through IndexedId.equals with the row's position and id.
            if (selectedItems.contains(new IndexedId(curIndex, composerId))) {
                view.setBackgroundDrawable(vh.selectedBackground);
                if (vh.checkmark != null) {
                    vh.checkmark.setSelected(true);
                }
            } else {
                view.setBackgroundDrawable(vh.normalBackground);
                if (vh.checkmark != null) {
                    vh.checkmark.setSelected(false);
                }
            }
        } else {
            view.setBackgroundDrawable(vh.normalBackground);
            if (vh.checkmark != null) {
                vh.checkmark.setSelected(false);
            }
        }

        String currentComposer = cursor.getString(composerColumn);
        boolean unknown = MusicUtils.isUnknown(currentComposer);
        // The title shows the localized placeholder for unknown composers, but composerName keeps
        // the raw cursor value used for artwork keys and menus.
        String composer = unknown ? unknownComposerName
                : currentComposer;

        vh.title.setText(composer);
        vh.composerName = currentComposer;

        int trackCount = cursor.getInt(trackCountColumn);

        Object[] args = formatArgs;
        args[0] = Integer.valueOf(trackCount);
        // The plural form is picked from trackCount; formatArgs is reused across rows instead of a
        // new array per bind.
        String trackCountString = resources.getQuantityString(
                R.plurals.Nsongs, trackCount, args);
        vh.subtitle.setText(trackCountString);

        Drawable art = null;
        ImageView artView = vh.secondaryIcon;
        // Artwork is shown only for known composers when art is managed: a cache hit is used
        // directly; a miss shows defaultArt and, when the cache says a fetch is needed and artwork
        // is enabled, queues one.
        if (owner.canManageArt) {
            if (!unknown) {
                ArtworkResult artworkResult = ArtworkCache.getStringArtwork(
                        context, currentComposer, owner.defaultArtSize,
                        owner.defaultArtSize);
                if (artworkResult.drawable == null) {
                    art = owner.defaultArt;
                    if (artworkResult.needsFetch && owner.artworkEnabled) {
                        ArtworkService.enqueueComposer(currentComposer,
                                owner.artFadeEnabled);
                    }
                } else {
                    art = artworkResult.drawable;
                }
            } else {
                art = owner.defaultArt;
            }
        }
        artView.setImageDrawable(art);

        vh.composerId = composerId;
        vh.position = curIndex;
        vh.composerName = currentComposer;
        // selected holds the unknown flag, which the popup uses when building its menu.
        vh.selected = unknown;
        vh.title.setTextColor(textColor);
    }

    public final void setSectionsEnabled(boolean sectEnabled) {
        sectionsEnabled = sectEnabled;
    }

    public final void toggleSelections(int[] positions, long[] ids) {
        for (int i = 0; i < positions.length; i++) {
            IndexedId item = new IndexedId(positions[i], ids[i]);
            // remove returns true when the pair was present, so each pair flips: present pairs are
            // dropped, new ones added; one notifyDataSetChanged follows the whole batch.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true if the row became selected; unlike toggleSelections it does not refresh the
     * list.
     */
    public final boolean toggleSelection(int position, long id) {
        IndexedId item = new IndexedId(position, id);
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
            return true;
        }
        return false;
    }

    @Override
    public final Cursor swapCursor(Cursor c) {
        // Get column indices
        if (c != null) {
            // Throws IllegalArgumentException if any of the three columns is missing.
            idColumn = c.getColumnIndexOrThrow("_id");
            composerColumn = c.getColumnIndexOrThrow("composer");
            trackCountColumn = c
                    .getColumnIndexOrThrow("NUMBER_TRACKS");
            // An existing indexer is rebased on the new cursor rather than rebuilt; turning
            // sections off drops it. A null cursor leaves columns and indexer as they were.
            if (sectionsEnabled) {
                if (sectionIndexer != null) {
                    sectionIndexer.setCursor(c);
                } else {
                    sectionIndexer = new CursorSectionIndexer(c,
                            composerColumn, fastScrollAlphabet);
                }
            } else {
                sectionIndexer = null;
            }
        }
        return super.swapCursor(c);
    }

    public final void setSelectionMode(boolean selMode) {
        if (selMode) {
            inSelectionMode = true;
        } else {
            inSelectionMode = false;
            // Leaving selection mode clears the selection, refreshing the list only when something
            // was selected.
            boolean didHaveSelection = selectedItems.size() > 0;
            selectedItems.clear();

            if (didHaveSelection) {
                notifyDataSetChanged();
            }
        }
    }

    public final boolean isSelectionMode() {
        return inSelectionMode;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    public final long[] getSelectedIds() {
        long[] ids = new long[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            ids[i] = ((IndexedId) selectedItems.get(i)).id;
        }
        return ids;
    }

    public final int[] getSelectedPositions() {
        int[] positions = new int[selectedItems.size()];
        for (int i = 0; i < selectedItems.size(); i++) {
            positions[i] = ((IndexedId) selectedItems.get(i)).index;
        }
        return positions;
    }

    public final int getFirstSelectedPosition() {
        // Throws IndexOutOfBoundsException when nothing is selected; ComposerActionModeCallback
        // calls it only when exactly one row is selected.
        IndexedId item = (IndexedId) selectedItems.get(0);
        return item.index;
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
            // Without an indexer, or when it has no sections, a single blank section is returned
            // in place of null.
            if (sections == null) {
                return new String[] { " " };
            }
            return sections;
        }
        return new String[] { " " };
    }
}
