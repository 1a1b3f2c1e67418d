/*
 * Binds a mixed search cursor to list rows: section header rows (id -1), artist rows, album rows
 * and track rows. swapCursor caches the column indexes that bindView reads. getItemViewType asks
 * fragment.cursor whether a position is a header, so newView inflates the matching layout and
 * builds a TrackViewHolder for it. bindView fills the holder and view from the current row, takes
 * art from ArtworkCache, queues missing art with ArtworkService, and marks the row matching the
 * fragment's now-playing artist, album or track id. Selection mode keeps (position, id) pairs in
 * selectedItems, which the fragment reads back through the getters; each row's menu listeners
 * share its holder.
 */
package com.lorvirel.playerprp.track;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkResult;
import com.lorvirel.playerprp.artwork.ArtworkService;
import com.lorvirel.playerprp.skin.ListItemIds2;

import java.util.ArrayList;

/* package */final class TrackListAdapter extends android.support.v4.widget.SimpleCursorAdapter {
    /**
     * Holds the icon provider's now-playing icon and marks the now-playing row, either in the icon
     * view or as the title's start drawable.
     */
    private final Drawable placeholderArt;
    private final String unknownArtistName;
    private final String unknownAlbumName;
    private final String searchArtistsLabel;
    private final String searchAlbumsLabel;
    private final String searchTracksLabel;
    private final int textColor;
    private final int highlightColor;
    private final ListItemIds2 viewIds;
    /**
     * Holds IndexedId entries in the order they were selected; contains and remove rely on
     * IndexedId's equality.
     */
    private final ArrayList selectedItems;
    final QueryListFragment fragment;
    /**
     * While this is false, bindView never reads selectedItems and every row gets the normal
     * background.
     */
    private boolean inSelectionMode;
    /**
     * These column indexes are set only by swapCursor with a non-null cursor; until then they are
     * all 0.
     */
    private int mTitleIdx;
    private int mArtistIdx;
    private int mData1Idx;
    private int mData2Idx;
    private int mIdIdx;
    private int mMimeTypeIdx;
    private int mAlbumIdx;

    TrackListAdapter(QueryListFragment fragment, String[] from, int[] to) {
        // The adapter starts without a cursor, so rows appear only once swapCursor is given one.
        super(fragment.activity, R.layout.list_item_icon, null, from, to);
        this.fragment = fragment;
        unknownAlbumName = fragment.activity.getString(R.string.unknown_album_name);
        unknownArtistName = fragment.activity.getString(R.string.unknown_artist_name);
        searchArtistsLabel = fragment.activity.getString(R.string.search_artists);
        searchAlbumsLabel = fragment.activity.getString(R.string.search_albums);
        searchTracksLabel = fragment.activity.getString(R.string.search_tracks);
        placeholderArt = fragment.iconProvider.getNowPlayingIcon();
        textColor = fragment.iconProvider.getListPrimaryColor();
        highlightColor = fragment.iconProvider.getHighlightColor();
        viewIds = fragment.iconProvider.getSongRowIds();
        selectedItems = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        TrackViewHolder holder;
        // Header and item layouts differ, so the type from getItemViewType picks which one is
        // built; getViewTypeCount returning 2 lets the list recycle each kind separately.
        int itemViewType = this.getItemViewType(cursor.getPosition());
        if (itemViewType == 0) {
            view = fragment.iconProvider.inflateListHeader(parent);
            // A header holder gets only a title and a background, which is all the header branch
            // of bindView touches.
            holder = new TrackViewHolder();
            holder.normalBackground = fragment.iconProvider.getListBg();
            holder.title = (TextView) view.findViewById(viewIds.titleId);
            view.setTag(holder);
        } else {
            view = fragment.iconProvider.inflateListItem(parent);
            holder = new TrackViewHolder();
            holder.selectedBackground = fragment.iconProvider.getListBgPressed();
            holder.normalBackground = fragment.iconProvider.getListSelector();
            holder.title = (TextView) view.findViewById(viewIds.titleId);
            holder.subtitle = (TextView) view.findViewById(viewIds.subtitleId);
            holder.duration = (TextView) view.findViewById(viewIds.durationId);
            // This list never shows a duration.
            holder.duration.setVisibility(View.GONE);
            // A zero icon id means the skin has no icon view, and bindView then draws the
            // now-playing marker on the title instead.
            holder.icon = viewIds.iconId != 0 ? (ImageView) view.findViewById(viewIds.iconId) : null;
            if (holder.icon != null) {
                holder.icon.setImageDrawable(placeholderArt);
                holder.icon.setVisibility(View.GONE);
            }
            holder.secondaryIcon = (ImageView) view.findViewById(viewIds.secondaryIconId);
            holder.badge = (ImageView) view.findViewById(viewIds.badgeId);
            // One popup is made per row view and anchored to the badge; both listeners read the
            // holder when they fire, so they act on whichever row was bound last.
            PopupMenu menu = new PopupMenu(context, holder.badge);
            menu.setOnMenuItemClickListener(new TrackMenuItemListener(this, holder));
            holder.badge.setOnClickListener(new TrackMenuButtonListener(this, holder, menu));
            holder.albumMenuBackground = fragment.iconProvider.getFolderCheckmark();
            holder.trackMenuBackground = fragment.iconProvider.getCheckmarkBackground();
            holder.checkmark = (ImageView) view.findViewById(viewIds.checkmarkId);
            if (holder.checkmark != null) {
                holder.checkmark.setBackgroundDrawable(fragment.iconProvider.getFolderCheckmark());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.checkmark.setOnTouchListener(new CheckmarkTouchListener(this));
                }
            }
            holder.albumPlaceholder = fragment.defaultAlbumArt;
            holder.artistPlaceholder = fragment.defaultArtistArt;
            view.setTag(holder);
        }

        return view;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Every call throws, so the cursor must be set through swapCursor, which also refreshes
        // the column indexes.
        throw new RuntimeException();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The holder's kind must match the row's kind, because a header holder lacks the subtitle
        // and icon views used below.
        TrackViewHolder holder = (TrackViewHolder) view.getTag();
        long id = cursor.getLong(mIdIdx);
        String mimeType = cursor.getString(mMimeTypeIdx);
        String title;
        boolean selected;
        String displayName;
        String subText;
        // Example: a header row of type "album" shows searchAlbumsLabel, while any type other than
        // album or artist, null included, shows searchTracksLabel.
        if (id == -1) {
            // Header rows carry id -1 and only show their section label
            title = "album".equals(mimeType) ? searchAlbumsLabel : "artist".equals(mimeType) ? searchArtistsLabel : searchTracksLabel;

            holder.title.setText(title);
            holder.itemId = -1;
            view.setBackgroundDrawable(holder.normalBackground);
        } else {
            int position = cursor.getPosition();
            if (inSelectionMode) {
                // A row counts as selected when an IndexedId built from its position and id is
                // found in selectedItems.
                selected = selectedItems.contains(new IndexedId(position, id));
                view.setBackgroundDrawable(selected ? holder.selectedBackground : holder.normalBackground);
            } else {
                selected = false;
                view.setBackgroundDrawable(holder.normalBackground);
            }

            String name;
            Drawable icon;
            // A missing type is treated as a track, so the audio branch handles it.
            if (mimeType == null) {
                mimeType = "audio/";
            }

            if ("artist".equals(mimeType)) {
                holder.secondaryIcon.setImageDrawable(fragment.defaultArtistArt);
                name = cursor.getString(mArtistIdx);
                // An unknown artist shows the localized fallback name, skips the cache lookup and
                // uses the default artist art.
                boolean isUnknown = MusicUtils.isUnknown(name);
                title = isUnknown ? unknownArtistName : name;
                holder.title.setText(title);

                // data1 and data2 hold the artist's album and song counts.
                displayName = MusicUtils.formatSongAndAlbumCount(context, cursor.getInt(mData1Idx), cursor.getInt(mData2Idx), isUnknown);
                holder.subtitle.setText(displayName);
                if (!isUnknown) {
                    ArtworkResult artworkResult = ArtworkCache.getLongArtwork(context, id, name, fragment.artSize, fragment.artSize);
                    icon = artworkResult.drawable;
                    if (icon == null) {
                        icon = fragment.defaultArtistArt;
                        // A download is queued only when the cache asks for one and
                        // fragment.albumArtEnabled is set; fragment.artistArtEnabled is passed on
                        // to the service.
                        if (artworkResult.needsFetch && fragment.albumArtEnabled) {
                            ArtworkService.enqueueArtist(id, name, fragment.artistArtEnabled);
                        }
                    }
                } else {
                    icon = fragment.defaultArtistArt;
                }

                holder.secondaryIcon.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setImageDrawable(icon);
                holder.isAlbum = false;
                holder.isArtist = true;
                // Id, position and name are stored so the row's menu listener can copy them into
                // the fragment's selection fields.
                holder.itemId = id;
                holder.position = position;
                holder.artistName = name;
                holder.artistUnknown = isUnknown;
                // Both paths set the marker and the text color, because a recycled view keeps
                // whatever the previous row left on it.
                if (fragment.nowPlayingArtistId == id) {
                    if (holder.icon != null) {
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.title.setCompoundDrawablesWithIntrinsicBounds(placeholderArt, null, null, null);
                        // From API 17 the relative setter is also called, so the marker sits at
                        // the start edge in right-to-left layouts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(placeholderArt, null, null, null);
                        }
                    }

                    holder.title.setTextColor(highlightColor);
                } else {
                    if (holder.icon != null) {
                        holder.icon.setVisibility(View.GONE);
                    } else {
                        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }
                    }

                    holder.title.setTextColor(textColor);
                }

                // Artist and album rows use albumMenuBackground for the checkmark and track rows
                // use trackMenuBackground; setSelected reflects the state computed above.
                if (holder.checkmark != null) {
                    holder.checkmark.setBackgroundDrawable(holder.albumMenuBackground);
                    holder.checkmark.setSelected(selected);
                }
            } else if ("album".equals(mimeType)) {
                String album = cursor.getString(mAlbumIdx);
                boolean albumUnknown = MusicUtils.isUnknown(album);
                title = albumUnknown ? unknownAlbumName : album;
                holder.title.setText(title);
                name = cursor.getString(mArtistIdx);
                boolean artistUnknown = MusicUtils.isUnknown(name);
                subText = artistUnknown ? unknownArtistName : name;
                holder.subtitle.setText(subText);
                // Only albums with a known name are looked up; the rest get the default album art.
                if (!albumUnknown) {
                    ArtworkResult artResult = ArtworkCache.getAlbumOptionsArtwork(context, id, fragment.artSize, fragment.artSize);
                    Drawable art = artResult.drawable;
                    if (art == null) {
                        art = fragment.defaultAlbumArt;
                        if (artResult.needsFetch) {
                            // A missing album image is queued with its title and artist name, and
                            // the last three arguments are null.
                            ArtworkService.queueAlbumDetails(id, album, name, null, null, null);
                        }
                    }

                    icon = art;
                } else {
                    icon = fragment.defaultAlbumArt;
                }

                holder.secondaryIcon.setVisibility(View.VISIBLE);
                holder.secondaryIcon.setImageDrawable(icon);
                holder.isAlbum = true;
                holder.isArtist = false;
                holder.itemId = id;
                holder.position = position;
                holder.albumName = album;
                holder.albumUnknown = albumUnknown;
                holder.artistName = name;
                holder.artistUnknown = artistUnknown;
                // The marker works as for artist rows, keyed on the now-playing album id.
                if (fragment.nowPlayingAlbumId == id) {
                    if (holder.icon != null) {
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.title.setCompoundDrawablesWithIntrinsicBounds(placeholderArt, null, null, null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(placeholderArt, null, null, null);
                        }
                    }

                    holder.title.setTextColor(highlightColor);
                } else {
                    if (holder.icon != null) {
                        holder.icon.setVisibility(View.GONE);
                    } else {
                        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }
                    }

                    holder.title.setTextColor(textColor);
                }

                if (holder.checkmark != null) {
                    holder.checkmark.setBackgroundDrawable(holder.albumMenuBackground);
                    holder.checkmark.setSelected(selected);
                }
            } else if (mimeType.startsWith("audio/") || mimeType.equals("application/ogg") || mimeType.equals("application/x-ogg")) {
                // Track rows show no artwork, so the secondary icon is hidden and cleared.
                holder.secondaryIcon.setVisibility(View.GONE);
                holder.secondaryIcon.setImageDrawable(null);
                holder.title.setText(cursor.getString(mTitleIdx));
                String artist = cursor.getString(mArtistIdx);
                boolean artistUnknown = MusicUtils.isUnknown(artist);
                String line2 = artistUnknown ? unknownArtistName : artist;
                String album = cursor.getString(mAlbumIdx);
                boolean albumUnknown = MusicUtils.isUnknown(album);
                String albumName = albumUnknown ? unknownAlbumName : album;
                // Example: artist "Foo" with an unknown album gives "Foo - " followed by the
                // unknown-album label.
                name = line2 + " - " + albumName;
                holder.subtitle.setText(name);
                holder.isAlbum = false;
                holder.isArtist = false;
                // albumName and artistName are not refreshed for tracks, and the song path of the
                // menu listener reads only position and itemId.
                holder.itemId = id;
                holder.position = position;
                holder.artistUnknown = artistUnknown;
                holder.albumUnknown = albumUnknown;
                if (fragment.nowPlayingTrackId == id) {
                    if (holder.icon != null) {
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.title.setCompoundDrawablesWithIntrinsicBounds(placeholderArt, null, null, null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(placeholderArt, null, null, null);
                        }
                    }

                    holder.title.setTextColor(highlightColor);
                } else {
                    if (holder.icon != null) {
                        holder.icon.setVisibility(View.GONE);
                    } else {
                        holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        }
                    }

                    holder.title.setTextColor(textColor);
                }

                if (holder.checkmark != null) {
                    holder.checkmark.setBackgroundDrawable(holder.trackMenuBackground);
                    holder.checkmark.setSelected(selected);
                }
            }
        }
    }

    /**
     * Leaving selection mode drops every selected item and redraws only if something was selected;
     * entering causes no redraw.
     */
    public final void setSelectionMode(boolean mode) {
        if (mode) {
            inSelectionMode = true;
        } else {
            inSelectionMode = false;
            boolean hadSelection = selectedItems.size() > 0;
            selectedItems.clear();
            if (hadSelection) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * positions and ids are parallel arrays, and ids must be at least as long as positions. Each
     * pair flips between selected and unselected, then the list redraws once.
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
     * Returns true when the pair is now selected and false when it was removed; no redraw happens
     * here, so the caller must trigger one.
     */
    public final boolean toggleItem(int position, long id) {
        IndexedId value = new IndexedId(position, id);
        if (!selectedItems.remove(value)) {
            selectedItems.add(value);
            return true;
        }

        return false;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow makes a cursor that lacks any of these seven columns fail
            // here, before any row is bound.
            mIdIdx = cursor.getColumnIndexOrThrow("_id");
            mMimeTypeIdx = cursor.getColumnIndexOrThrow("mime_type");
            mAlbumIdx = cursor.getColumnIndexOrThrow("album");
            mArtistIdx = cursor.getColumnIndexOrThrow("artist");
            mTitleIdx = cursor.getColumnIndexOrThrow("title");
            mData1Idx = cursor.getColumnIndexOrThrow("data1");
            mData2Idx = cursor.getColumnIndexOrThrow("data2");
        }
        // The superclass returns the previous cursor without closing it.
        return super.swapCursor(cursor);
    }

    public final boolean isInSelectionMode() {
        return inSelectionMode;
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Ids come out in selection order, matching the order of getSelectedPositions.
     */
    public final long[] getSelectedIds() {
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
     * This needs at least one selected item; with none, the list access throws.
     */
    public final int getFirstSelectedPosition() {
        return ((IndexedId) selectedItems.get(0)).index;
    }

    @Override
    public final int getItemViewType(int position) {
        // 0 is a header and 1 is any other row, and newView relies on these values.
        return fragment.cursor.isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }
}
