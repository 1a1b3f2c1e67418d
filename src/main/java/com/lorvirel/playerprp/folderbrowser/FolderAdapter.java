/*
 * Adapts a folder-browser cursor to list rows and keeps a multi-selection over them. swapCursor
 * caches the column indices that bindView reads, and changeCursor is refused, so every cursor has
 * to arrive through swapCursor. newView builds a row and its ItemInfo holder. bindView then fills
 * the row by its FILE_TYPE: audio files, parent-folder rows and the other folder-like kinds each
 * get their own icon, subtitle and playing highlight. Selected rows are kept as IndexedId entries
 * in two lists, one for audio rows and one for the rest. The toggle methods change those lists and
 * the getters read them back as id and position arrays.
 */
package com.lorvirel.playerprp.folderbrowser;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorvirel.playerprp.IndexedId;
import com.lorvirel.playerprp.MusicUtils;
import com.lorvirel.playerprp.R;
import com.lorvirel.playerprp.artwork.ArtworkCache;
import com.lorvirel.playerprp.artwork.ArtworkService;
import com.lorvirel.playerprp.artwork.AlbumArtResult;
import com.lorvirel.playerprp.skin.ListItemIds2;

import java.util.ArrayList;

final class FolderAdapter extends SimpleCursorAdapter {

    final FolderListFragment browser;
    /**
     * Holds the selected non-audio rows (folders, albums and the like) as IndexedId entries in the
     * order they were added. getFirstCheckedPosition and the array getters rely on that order.
     */
    private final ArrayList checkedItems;
    /**
     * Holds the selected audio-file rows, kept apart from checkedItems so the two kinds can be
     * counted and returned on their own.
     */
    private final ArrayList checkedAudio;
    private final String unknownArtist;
    private final String unknownTitle;
    private final Resources resources;
    /**
     * Reused on every folder-row bind to build the song-count subtitle without allocating new
     * objects each time.
     */
    private final Object[] formatArgs = new Object[1];
    private final StringBuilder builder = new StringBuilder();
    /**
     * Column indices into the current cursor, set by swapCursor. They stay zero until the first
     * non-null cursor arrives, so bindView must not run before then.
     */
    private int idColumn;
    private int dataColumn;
    private int nameColumn;
    private int artistColumn;
    private int durationColumn;
    private int trackCountColumn;
    private int fileTypeColumn;
    private int albumIdColumn;
    private final Drawable defaultArt;
    private final int textColor;
    private final int highlightColor;
    private final ListItemIds2 layoutIds;

    /**
     * While this is false, bindView paints every row with the plain background and draws no
     * checkmark as selected.
     */
    private boolean selectionMode;

    FolderAdapter(FolderListFragment browser, String[] from, int[] to) {
        // The adapter starts with no cursor; rows appear only after swapCursor supplies one.
        super(browser.activity, R.layout.list_item_icon, null, from, to);
        this.browser = browser;
        resources = browser.activity.getResources();
        unknownArtist = browser.activity.getString(R.string.unknown_artist_name);
        unknownTitle = browser.activity.getString(R.string.unknown_title_name);
        defaultArt = browser.iconProvider.getPlayingListIndicator();
        textColor = browser.iconProvider.getListPrimaryColor();
        highlightColor = browser.iconProvider.getHighlightColor();
        layoutIds = browser.iconProvider.getSongRowIds();
        checkedItems = new ArrayList();
        checkedAudio = new ArrayList();
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = browser.iconProvider.inflateListItem(parent);
        ItemInfo holder = new ItemInfo();
        holder.selectedBackground = browser.iconProvider.getListBgPressed();
        holder.background = browser.iconProvider.getListSelector();
        holder.title = (TextView) v.findViewById(layoutIds.titleId);
        holder.subtitle = (TextView) v.findViewById(layoutIds.subtitleId);
        // An iconId of 0 means the layout has no separate playing icon. The playing row is
        // then marked with a drawable on the title.
        holder.playingIcon = layoutIds.iconId != 0 ? (ImageView)v.findViewById(layoutIds.iconId) : null;
        if (holder.playingIcon != null) {
            holder.playingIcon.setImageDrawable(defaultArt);
            holder.playingIcon.setVisibility(View.GONE);            
        }
        holder.duration = (TextView) v.findViewById(layoutIds.durationId);
        holder.icon = (ImageView) v.findViewById(layoutIds.secondaryIconId);
        holder.menu = (ImageView) v.findViewById(layoutIds.badgeId);
        // Each row gets its own popup anchored on its menu icon. Both listeners hold this row's
        // holder, which bindView refreshes with the current position and type whenever the view is
        // reused.
        PopupMenu popup = new PopupMenu(context, holder.menu);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this, holder));
        holder.menu.setOnClickListener(new MenuOnClickListener(this, popup, holder));
        holder.trackCheckmark = browser.iconProvider.getCheckmarkBackground();
        holder.folderCheckmark = browser.iconProvider.getFolderCheckmark();
        holder.checkmark = (ImageView) v.findViewById(layoutIds.checkmarkId);
        // Layouts without a checkmark view skip this. The touch listener is attached only on API
        // 21 and above.
        if (holder.checkmark != null) {
            holder.checkmark.setBackgroundDrawable(holder.folderCheckmark);
            if (Build.VERSION.SDK_INT >= 21) {
                holder.checkmark.setOnTouchListener(new CheckmarkTouchListener(this));
            }
        }
        v.setTag(holder);
        return v;
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Any cursor handed in this way is refused, because only swapCursor refreshes the cached
        // column indices.
        throw new RuntimeException("Not allowed to change cursor");
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        ItemInfo holder = (ItemInfo)view.getTag();

        long audioid = cursor.getLong(idColumn);
        // Stays false outside selection mode, so no checkmark is drawn as selected then.
        Boolean checked = false;

        if (selectionMode) {
            IndexedId id = new IndexedId(position, audioid);
            // The row's type is not read yet, so both lists are searched. The match uses
            // IndexedId.equals on the (position, id) pair.
            checked = checkedItems.contains(id) || checkedAudio.contains(id);
            view.setBackgroundDrawable(checked ? holder.selectedBackground : holder.background);
        } else {
            view.setBackgroundDrawable(holder.background);
        }
        
        String name = cursor.getString(nameColumn);
        boolean unknown = MusicUtils.isUnknown(name);
        holder.title.setText(unknown ? unknownTitle : name);

        String filetype = cursor.getString(fileTypeColumn);
        // The holder is reused across rows, so albumId is reset to -1 here. Only album rows set it
        // again further down.
        holder.albumId = -1;
        holder.position = position;
        holder.hasAlbum = unknown;
        holder.type = filetype;

        // Only the parent-folder row has no duration or menu. INVISIBLE keeps the icon's space, so
        // titles stay aligned with the other rows.
        if (!"FOLDER_ITEM_PARENT_FOLDER".equals(filetype)) {
            // Durations are read in milliseconds and cut to whole seconds. For example, 185000
            // gives 185, which is formatted. Anything under 1000 gives 0 and shows an empty
            // string.
            long duration = cursor.getLong(durationColumn) / 1000;
            holder.duration.setText(duration == 0 ? "" : MusicUtils
                    .formatDuration(context, duration));
            holder.menu.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setText("");
            holder.menu.setVisibility(View.INVISIBLE);
        }

        // Audio rows swap in the track-style checkmark; the other branches set the folder
        // checkmark back.
        if ("FOLDER_ITEM_AUDIO_FILE".equals(filetype)) {
            if (holder.checkmark != null) {
                holder.checkmark.setBackgroundDrawable(holder.trackCheckmark);
                holder.checkmark.setSelected(checked);
            }
            String artist = cursor.getString(artistColumn);
            if (MusicUtils.isUnknown(artist)) {
                holder.subtitle.setText(unknownArtist);
            } else {
                holder.subtitle.setText(artist);
            }
            long albumid = cursor.getLong(albumIdColumn);
            String dataPath = cursor.getString(dataColumn);
            // The art is looked up by file path and album id at list-item size. A null drawable
            // falls back to the border thumbnail.
            Drawable artwork = ArtworkCache.getAlbumArtworkWithPath(context, dataPath, Long.valueOf(albumid), browser.listItemSize, browser.listItemSize).drawable;
            if (artwork == null) {
                artwork = browser.thumbBorder;
            }
            holder.icon.setImageDrawable(artwork);
            // An audio row counts as playing only when its path equals the playback path exactly.
            if (dataPath.equals(browser.playbackTitle)) {
                if (holder.playingIcon != null) {
                    holder.playingIcon.setVisibility(View.VISIBLE);
                } else {
                    // Without a separate icon view, the playing marker is the title's leading
                    // drawable. On API 17 and above it is also set as the start drawable, so
                    // right-to-left layouts place it correctly.
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(defaultArt, null, null, null);
                    if (Build.VERSION.SDK_INT >= 17) {
                        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(defaultArt, null, null, null);
                    }            
                }
                holder.title.setTextColor(highlightColor);
            } else {
                if (holder.playingIcon != null) {
                    holder.playingIcon.setVisibility(View.GONE);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    if (Build.VERSION.SDK_INT >= 17) {
                        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }            
                }
                holder.title.setTextColor(textColor);
            }
        } else if (!"FOLDER_ITEM_PARENT_FOLDER".equals(filetype)) {
            // The drawable is fetched again if the holder lacks one, so a folder row never sets a
            // null checkmark background.
            if (holder.folderCheckmark == null) {
                holder.folderCheckmark = browser.iconProvider.getFolderCheckmark();
            }
            if (holder.checkmark != null) {
                holder.checkmark.setBackgroundDrawable(holder.folderCheckmark);
                holder.checkmark.setSelected(checked);
            }
            int numSongs = cursor.getInt(trackCountColumn);

            // The builder is emptied first because it is shared by every bind. The plural form
            // follows the count: for example, numSongs 1 picks the singular string and 12 picks
            // the plural, with the number filled in from formatArgs.
            builder.delete(0, builder.length());
            formatArgs[0] = Integer.valueOf(numSongs);
            builder.append(resources.getQuantityString(R.plurals.Nsongs, numSongs, formatArgs));

            holder.subtitle.setText(builder.toString());
            // Highlight the folder that contains the currently playing entry
            String dataPath = browser.playbackTitle;
            // The trailing slash stops sibling names from matching. With folder /music/rock, a
            // playback path of /music/rock/a.mp3 is highlighted, but /music/rockabilly/b.mp3 is
            // not. Any deeper file under the folder also counts.
            String folderPath = cursor.getString(dataColumn) + "/";
            if (dataPath != null && dataPath.startsWith(folderPath)) {
                if (holder.playingIcon != null) {
                    holder.playingIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(defaultArt, null, null, null);
                    if (Build.VERSION.SDK_INT >= 17) {
                        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(defaultArt, null, null, null);
                    }            
                }
                holder.title.setTextColor(highlightColor);
            } else {
                if (holder.playingIcon != null) {
                    holder.playingIcon.setVisibility(View.GONE);
                } else {
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    if (Build.VERSION.SDK_INT >= 17) {
                        holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                    }            
                }
                holder.title.setTextColor(textColor);
            }
            // Only album rows load real cover art. Compilations and plain folders use the shadow
            // thumbnail, unknown albums use the default art, and any other type uses the plain
            // background thumbnail.
            if ("FOLDER_ITEM_COMPIL".equals(filetype)) {
                holder.icon.setImageDrawable(browser.thumbShadow);
            } else if ("FOLDER_ITEM_ALBUM".equals(filetype)) {
                long albumid = cursor.getLong(albumIdColumn);
                holder.albumId = albumid;
                // The bitmap comes from the cache at thumbnail size. A null bitmap means it is not
                // cached yet.
                AlbumArtResult getArtworkResults = ArtworkCache.getAlbumHolder(context, Long.valueOf(albumid), browser.thumbSize, browser.thumbSize);
                Bitmap artwork = getArtworkResults.bitmap;
                if (artwork != null) {
                    Bitmap newBitmap = FolderListFragment.rotateThumbnail(browser, artwork);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(resources, newBitmap);
                    bmpDrawable.setGravity(Gravity.CENTER);
                    // The cover is sandwiched between a frame background and a frame foreground.
                    // Only the middle layer, index 1, is inset, by the left and bottom offsets, so
                    // it sits inside the frame.
                    LayerDrawable art = new LayerDrawable(new Drawable[]{browser.frameBackground, bmpDrawable, browser.frameForeground});
                    art.setLayerInset(1, browser.thumbOffsetLeft, 0, 0, browser.thumbOffsetBottom);
                    holder.icon.setImageDrawable(art);
                } else {
                    // The fetch is queued only when the cache says one is needed; either way the
                    // default art shows until the row is bound again.
                    if (getArtworkResults.needsFetch) {
                        // Ask for the artwork to be fetched
                        ArtworkService.queueAlbum(albumid);
                    }
                    holder.icon.setImageDrawable(browser.defaultArt);
                }
            } else if ("FOLDER_ITEM_FOLDER".equals(filetype)) {
                holder.icon.setImageDrawable(browser.thumbShadow);
            } else if ("FOLDER_ITEM_UNKNOWN_ALBUM".equals(filetype)) {
                holder.icon.setImageDrawable(browser.defaultArt);
            } else {
                holder.icon.setImageDrawable(browser.thumbBackground);
            }
        } else { // FOLDER_ITEM_PARENT_FOLDER
            // The plain background is set again here, so the parent-folder row never looks
            // selected, even in selection mode.
            view.setBackgroundDrawable(holder.background);
            if (holder.folderCheckmark == null) {
                holder.folderCheckmark = browser.iconProvider.getFolderCheckmark();
            }
            if (holder.checkmark != null) {
                holder.checkmark.setBackgroundDrawable(holder.folderCheckmark);
                holder.checkmark.setSelected(false);
            }
            holder.icon.setImageDrawable(browser.thumbBackground);
            holder.subtitle.setText("");
            if (holder.playingIcon != null) {
                holder.playingIcon.setVisibility(View.GONE);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                if (Build.VERSION.SDK_INT >= 17) {
                    holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                }            
            }
            holder.title.setTextColor(textColor);
        }
    }

    /**
     * Sets whether the adapter is in selection mode.
     * 
     * @param inMode true if in selection mode.
     */
    public final void setSelectionMode(boolean inMode) {
        // Entering selection mode leaves the lists as they are. Leaving it empties both lists, but
        // redraws only if something was checked. The count is taken before the lists are cleared.
        if (inMode) {
            selectionMode = true;
        } else {
            selectionMode = false;

            boolean hadChecked = getCheckedCount() > 0;
            checkedItems.clear();
            checkedAudio.clear();
            if (hadChecked) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles the selection of the specified positions.
     * 
     * @param positions the positions to toggle.
     * @param ids the IDs associated with the positions to be toggled.
     */
    public final void toggleFolders(int[] positions, long[] ids) {
        // ids must have at least as many entries as positions; the pair at each i is toggled on
        // its own. A pair that repeats within one call is added and then removed again, which
        // leaves no net change.
        for (int i = 0, end = positions.length; i < end; i++) {
            IndexedId id = new IndexedId(positions[i], ids[i]);
            // Check if the item if already part of the selection
            // and remove it, or add it if isn't.
            if (!checkedItems.remove(id)) {
                checkedItems.add(id);
            }
        }
        // The list is redrawn once, after every toggle has been applied.
        notifyDataSetChanged();
    }

    /**
     * Toggles the selection of the item at the specified position.
     * 
     * @param position the position to toggle.
     * @param id the ID of the item at the position.
     * @return true if the item is checked.
     */
    public final boolean toggleItem(int position, long id) {
        // This call moves the cursor to the position as a side effect. It returns true only when
        // the item was added. It returns false when the item was removed or there is no cursor. It
        // does not redraw the list.
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);
            String filetype = cursor.getString(fileTypeColumn);
            // Find the correct list to be updating
            IndexedId indexedId = new IndexedId(position, id);
            ArrayList checked;
            // Every type other than an audio file counts as a folder-like item, and the type is
            // what picks the list.
            if (!"FOLDER_ITEM_AUDIO_FILE".equals(filetype)) {
                checked = checkedItems;
            } else {
                checked = checkedAudio;
            }
            // Check if the item if already part of the selection
            // and remove it, or add it if isn't.
            if (!checked.remove(indexedId)) {
                checked.add(indexedId);
                return true;
            }
        }
        return false;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // A cursor missing any of these columns throws an IllegalArgumentException here. A null
        // cursor leaves the old indices in place and only clears the adapter's cursor.
        if (cursor != null) {
            // Get the index of the columns we care about.
            idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            nameColumn = cursor.getColumnIndexOrThrow("FILE_NAME");
            artistColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
            durationColumn = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
            trackCountColumn = cursor.getColumnIndexOrThrow("NUMBER_TRACKS");
            fileTypeColumn = cursor.getColumnIndexOrThrow("FILE_TYPE");
            albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Toggles the selection of the specified positions.
     * 
     * @param positions the positions to toggle.
     * @param ids the IDs of the positions to be toggled.
     */
    public final void toggleAudio(int[] positions, long[] ids) {

        // Same pairing rule as toggleFolders, but it always uses the audio list, whatever type the
        // row has.
        for (int i = 0, end = positions.length; i < end; i++) {
            IndexedId id = new IndexedId(positions[i], ids[i]);
            // Check if the item if already part of the selection
            // and remove it, or add it if isn't.
            if (!checkedAudio.remove(id)) {
                checkedAudio.add(id);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return true if in selection mode.
     */
    public final boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Gets the number of checked items in the selection.
     * 
     * @return the number of checked items in the selection
     */
    public final int getCheckedCount() {
        // This is the sum of both lists; the action mode ends when it reaches zero.
        return checkedAudio.size() + checkedItems.size();
    }

    /**
     * Gets the number of checked folders in the selection.
     * 
     * @return the number of checked folders in the selection
     */
    public final int getCheckedItemCount() {
        return checkedItems.size();
    }

    /**
     * Gets the number of checked audio items in the selection.
     * 
     * @return the number of checked audio items in the selection
     */
    public final int getCheckedAudioCount() {
        return checkedAudio.size();
    }

    /**
     * Gets the folder IDs of the checked folders.
     * 
     * @return array of folder IDs
     */
    public final long[] getCheckedItemIds() {
        // The ids come out in the same order as getCheckedItemPositions, so index i of each array
        // refers to the same selected row.
        int count = checkedItems.size();
        long[] folderIDs = new long[count];
        for (int i = 0; i < count; i++) {
            IndexedId indexedId = (IndexedId)checkedItems.get(i);
            folderIDs[i] = indexedId.id;
        }
        return folderIDs;
    }

    /**
     * Gets the position of the checked folders.
     * 
     * @return array of positions
     */
    public final int[] getCheckedItemPositions() {
        int count = checkedItems.size();
        int[] folderPositions = new int[count];
        for (int i = 0; i < count; i++) {
            IndexedId indexedId = (IndexedId)checkedItems.get(i);
            folderPositions[i] = indexedId.index;
        }
        return folderPositions;
    }

    /**
     * Gets the audio IDs of the checked audio items.
     * 
     * @return array of audio IDs
     */
    public final long[] getCheckedAudioIds() {
        // The order matches getCheckedAudioPositions, entry for entry.
        int count = checkedAudio.size();
        long[] songIDs = new long[count];
        for (int i = 0; i < count; i++) {
            IndexedId indexedId = (IndexedId)checkedAudio.get(i);
            songIDs[i] = indexedId.id;
        }
        return songIDs;
    }

    /**
     * Gets the position of the checked audio items.
     * 
     * @return array of positions
     */
    public final int[] getCheckedAudioPositions() {
        int count = checkedAudio.size();
        int[] songPositions = new int[count];
        for (int i = 0; i < count; i++) {
            IndexedId indexedId = (IndexedId)checkedAudio.get(i);
            songPositions[i] = indexedId.index;
        }
        return songPositions;
    }

    /**
     * Gets the first checked position in the selection. Prefers checked folders
     * over checked audio items.
     * 
     * @return the first checked position in the selection
     * @throws IllegalStateException if there is no checked item
     */
    public final int getFirstCheckedPosition() {

        ArrayList checked;
        // "First" means the earliest entry still in the list, not the lowest position. For
        // example, if 7 is checked before 2, the result is 7.
        if (checkedItems.size() > 0) {
            checked = checkedItems;
        } else if (checkedAudio.size() > 0) {
            checked = checkedAudio;
        } else {
            throw new IllegalStateException("No item is checked");
        }
        IndexedId indexedId = (IndexedId)checked.get(0);

        return indexedId.index;
    }
}
