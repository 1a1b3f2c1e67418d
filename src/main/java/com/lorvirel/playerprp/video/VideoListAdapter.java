/*
 * Binds the merged folder/video cursor rows into list items. newView builds a VideoItemHolder for
 * each view and wires its popup menu, and bindView fills the title, subtitle, duration and
 * thumbnail according to the row's FILE_TYPE. Thumbnails come from ArtworkCache. A missing one
 * shows a progress bar while VideoArtTask loads it or ArtworkService fetches it, and its arrival
 * is faded in by the task or by a later bind. In check mode, checked rows are kept as position/id
 * pairs in separate folder and video lists, which the toggle and getter methods read and
 * setCheckMode clears on exit.
 */
package com.lorvirel.playerprp.video;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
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
import com.lorvirel.playerprp.artwork.ArtworkService;
import com.lorvirel.playerprp.skin.ListItemIds2;

import java.util.ArrayList;

final class VideoListAdapter extends android.support.v4.widget.SimpleCursorAdapter {
  /**
   * Read by MenuOpenListener to suppress the row popup menu while rows are being checked.
   */
  boolean checkMode;

  final VideoListFragment fragment;

  /**
   * Reused for every subtitle to avoid allocating a new builder for each bound row.
   */
  private final StringBuilder builder = new StringBuilder();

  /**
   * IndexedId pairs of position and _ID for checked non-video rows. Insertion order is kept and
   * read by the getters.
   */
  private final ArrayList checkedFolders;

  private final ArrayList checkedVideos;

  /**
   * The column indices below are resolved in swapCursor and are only valid for the cursor most
   * recently swapped in.
   */
  private int dataColumn;

  private int durationColumn;

  private int extensionDotIndex;

  private int fileNameColumn;

  private int fileTypeColumn;

  private int idColumn;

  private final ListItemIds2 ids;

  private int mimeTypeColumn;

  private int numVideosColumn;

  /**
   * Reused argument array for the plural video-count string.
   */
  private final Object[] quantityArgs = new Object[1];

  private int resolutionColumn;

  private int sizeColumn;

  private int videoIdColumn;

  VideoListAdapter(VideoListFragment fragment, String[] from, int[] to) {
    // Starts without a cursor, so rows appear only after swapCursor supplies one.
    super(fragment.activity, R.layout.list_item_icon, null, from, to);

    this.fragment = fragment;
    ids = fragment.iconSource.getSongRowIds();
    checkedFolders = new ArrayList();
    checkedVideos = new ArrayList();
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
    View v = fragment.iconSource.inflateListItem(parent);

    // Set up the view holder
    VideoItemHolder holder = new VideoItemHolder((byte) 0);
    holder.checkedBackground = fragment.iconSource.getListBgPressed();
    holder.uncheckedBackground = fragment.iconSource.getListSelector();
    holder.title = (TextView) v.findViewById(ids.titleId);
    holder.subtitle = (TextView) v.findViewById(ids.subtitleId);
    // An icon id of 0 means the layout has no icon view.
    holder.icon = ids.iconId != 0 ? (ImageView) v.findViewById(ids.iconId) : null;
    if (holder.icon != null) {
      // Not used, hide it
      holder.icon.setVisibility(View.GONE);
    }
    holder.duration = (TextView) v.findViewById(ids.durationId);

    // The secondary icon is lazy loaded
    holder.secondaryIcon = (ImageView) v.findViewById(ids.secondaryIconId);

    holder.badge = (ImageView) v.findViewById(ids.badgeId);
    // The popup is anchored to the badge and created once per view, then reused across binds.
    final PopupMenu menu = new PopupMenu(context, holder.badge);
    menu.setOnMenuItemClickListener(new MenuItemClickListener(this, holder));

    holder.badge.setOnClickListener(new MenuOpenListener(this, menu, holder));
    holder.defaultBackground =
        fragment.iconSource.getListFgIconSelector();
    holder.checkmark = (ImageView) v.findViewById(ids.checkmarkId);
    if (holder.checkmark != null) {
      holder.checkmark.setBackgroundDrawable(holder.defaultBackground);
      // The checkmark touch listener is attached only on API 21 and above.
      if (Build.VERSION.SDK_INT >= 21) {
        holder.checkmark.setOnTouchListener(new CheckmarkTouchListener(this));
      }
    }
    holder.progress = (ProgressBar) v.findViewById(ids.progressId);
    // This captures fragment.fallbackArt at creation time, so a later assignment to it does not
    // reach holders that already exist.
    holder.placeholderBackground = fragment.fallbackArt;
    v.setTag(holder);
    return v;
  }

  /**
   * Cursor replacement must go through swapCursor, which also re-resolves the column indices.
   */
  @Override
  public final void changeCursor(Cursor c) {
    // Not allowed to change the cursor
    throw new RuntimeException("Not allowed to change cursor");
  }

  /**
   * Binds one row in four steps: the checked background and checkmark, the title and duration,
   * then either the video subtitle and thumbnail or the folder subtitle and placeholder art.
   */
  @Override
  public final void bindView(View view, Context context, Cursor cursor) {
    VideoItemHolder holder = (VideoItemHolder) view.getTag();
    int cursorPosition = cursor.getPosition();
    long cursorId = cursor.getLong(idColumn);
    IndexedId checkFind = new IndexedId(cursorPosition, cursorId);

    // defaultBackground is re-fetched if it is null, and the checkmark is given it again.
    if (holder.defaultBackground == null) {
      // Restore the check mark background
      holder.defaultBackground =
          fragment.iconSource.getListFgIconSelector();
      if (holder.checkmark != null) {
        holder.checkmark.setBackgroundDrawable(holder.defaultBackground);
      }
    }

    // A row is shown as checked only in check mode and only if its position/id pair is in either
    // checked list.
    if (checkMode) {
      if (checkedFolders.contains(checkFind) || checkedVideos.contains(checkFind)) {
        view.setBackgroundDrawable(holder.checkedBackground);
        if (holder.checkmark != null) {
          holder.checkmark.setSelected(true);
        }
      } else {
        view.setBackgroundDrawable(holder.uncheckedBackground);
        if (holder.checkmark != null) {
          holder.checkmark.setSelected(false);
        }
      }
    } else {
      view.setBackgroundDrawable(holder.uncheckedBackground);
      if (holder.checkmark != null) {
        holder.checkmark.setSelected(false);
      }
    }

    String fileName = cursor.getString(fileNameColumn);
    holder.title.setText(fileName);

    String cursorFileType = cursor.getString(fileTypeColumn);
    String videoMimeType = cursor.getString(mimeTypeColumn);
    // These fields are stored for MenuItemClickListener, which copies them into the fragment.
    holder.position = cursorPosition;
    holder.fileName = fileName;
    holder.mimeType = videoMimeType;

    if (!"PARENT_FOLDER".equals(cursorFileType)) {
      // Milliseconds are truncated to seconds. For example, 95500 becomes 95, while anything under
      // 1000 gives 0 and shows a blank duration.
      long seconds = cursor.getLong(durationColumn) / 1000;
      String duration = seconds == 0 ? "" : MusicUtils.formatDuration(context, seconds);
      holder.duration.setText(duration);
      holder.badge.setVisibility(View.VISIBLE);
    } else {
      // Parent folder entry
      holder.duration.setText("");
      holder.badge.setVisibility(View.INVISIBLE);
    }

    if ("VIDEO_FILE".equals(cursorFileType)) {
      // This is a video, show the file extension, size and resolution
      builder.delete(0, builder.length());

      String fullName = cursor.getString(dataColumn);
      // For a DATA value of "/sdcard/Movies/clip.mp4" the subtitle becomes "mp4 | " followed by
      // the formatted size, then " | " and the resolution when it is not null. A path without a
      // dot skips the extension part.
      extensionDotIndex = fullName.lastIndexOf('.');
      if (extensionDotIndex != -1) {
        builder.append(fullName.substring(extensionDotIndex + 1));
        builder.append(" | ");
      }
      long lenBytes = cursor.getLong(sizeColumn);
      String size = MusicUtils.formatFileSize(lenBytes);
      builder.append(size);
      String resol = cursor.getString(resolutionColumn);
      if (resol != null) {
        builder.append(" | ");
        builder.append(resol);
      }
      holder.subtitle.setText(builder);

      long newId = cursor.getLong(videoIdColumn);
      // updatingId is true when a row is re-bound to the same video, which decides below whether a
      // visible progress bar means a pending load.
      boolean updatingId = newId == holder.videoId;
      holder.videoId = newId;

      ArtworkResult result = ArtworkCache
          .getMarkedArtwork(context, newId, fragment.thumbWidth,
              fragment.thumbWidth, false);

      boolean progressVisible;

      // A load, a fetch or a pending state with no drawable shows the progress bar, and the
      // thumbnail is hidden until the artwork arrives.
      if (result.drawable == null
          && (result.needsFetch || result.pending || result.needsLoad)) {
        // Artwork not available yet, show the progress bar
        holder.progress.setAlpha(1);
        holder.progress.setVisibility(View.VISIBLE);
        holder.secondaryIcon.setAlpha(0);
        holder.secondaryIcon.setVisibility(View.GONE);
        if (result.needsLoad) {
          // Load the artwork in the background
          if (holder.artTask != null) {
            // cancel(false) lets a running load finish, but the task skips onPostExecute, so only
            // the newest task updates this row.
            holder.artTask.cancel(false);
          }
          holder.artTask = new VideoArtTask(
              fragment.activity.getApplicationContext(), newId,
              fragment.thumbWidth, fragment.thumbPadding,
              fragment.animTime, holder);
          try {
            // If execution throws, the exception is logged and the row keeps its progress bar.
            holder.artTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          } catch (Exception ex) {
            Log.e("VideoListFragment", "Failed to execute LoadVideoArtTask: ", ex);
          }
        } else if (result.needsFetch) {
          // This bind only queues the fetch and leaves the progress bar showing.
          ArtworkService.enqueueVideo(newId);
        }
        // artworkShown is reset so that VideoArtTask or a later bind will fade the artwork in.
        holder.artworkShown = false;
      } else {
        progressVisible = false;
        if (holder.progress.getVisibility() == View.VISIBLE) {
          progressVisible = true;
        }

        // A different video, or one with no progress bar showing, gets the artwork set instantly.
        // The same video with its progress bar showing is faded in once. For example, video 7
        // showing progress and re-bound after caching takes the fade branch.
        if (!updatingId || !progressVisible) {
          // new data, or no pending async query
          holder.progress.setVisibility(View.GONE);
          holder.secondaryIcon.setAlpha(1);
          holder.secondaryIcon.setVisibility(View.VISIBLE);
          if (result.drawable == null) {
            // No artwork, show the fallback
            holder.secondaryIcon.setBackgroundDrawable(fragment.fallbackArt);
          } else {
            holder.secondaryIcon.setBackgroundDrawable(
                new InsetDrawable(result.drawable, fragment.thumbPadding));
          }
        } else if (!holder.artworkShown) {
          // The artwork arrived while the progress bar is showing, fade it in
          holder.progress.animate().alpha(0).setDuration(fragment.animTime)
              .setListener(new AdapterFadeOutListener(this, holder));
          if (result.drawable != null) {
            holder.secondaryIcon.setBackgroundDrawable(new InsetDrawable(result.drawable,
                fragment.thumbPadding));
          } else {
            holder.secondaryIcon.setBackgroundDrawable(holder.placeholderBackground);
          }
          holder.secondaryIcon.setVisibility(View.VISIBLE);
          holder.secondaryIcon.animate().alpha(1).setDuration(fragment.animTime).setListener(null);
        } else {
          // Already shown, nothing to do
          return;
        }
        holder.artworkShown = true;
      }
    } else {
      // Folder and parent rows have no video, so -1 here turns MenuItemClickListener's selection
      // toward the folder list.
      holder.videoId = -1;
      String subHeading;
      if (!"PARENT_FOLDER".equals(cursorFileType)) {
        int numVideos = cursor.getInt(numVideosColumn);
        builder.delete(0, builder.length());
        quantityArgs[0] = numVideos;
        builder.append(fragment.resources
            .getQuantityString(R.plurals.Nvideos, numVideos, quantityArgs));
        subHeading = builder.toString();
      } else {
        subHeading = "";
      }
      holder.subtitle.setText(subHeading);
      holder.progress.setVisibility(View.GONE);
      holder.secondaryIcon.setAlpha(1);
      holder.secondaryIcon.setVisibility(View.VISIBLE);
      // The folder art is set as the background and any foreground image is cleared.
      holder.secondaryIcon.setBackgroundDrawable(fragment.placeholderArt);
      holder.secondaryIcon.setImageDrawable(null);
    }
  }

  /**
   * Entering check mode does not redraw the list. Leaving it clears both lists and redraws only if
   * something was checked, so rows drop their checked look.
   */
  public final void setCheckMode(boolean on) {
    if (on) {
      checkMode = true;
    } else {
      checkMode = false;
      boolean hasCheckedItems = getCheckedCount() > 0;
      checkedFolders.clear();
      checkedVideos.clear();
      if (hasCheckedItems) {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Each position/id pair is removed if present and added otherwise, so passing a pair twice
   * leaves it unchanged. rowIds must be at least as long as rowPositions. The list is redrawn once
   * at the end.
   */
  public final void toggleFolders(int[] rowPositions, long[] rowIds) {
    for (int i = 0; i < rowPositions.length; i++) {
      IndexedId checkFind = new IndexedId(rowPositions[i], rowIds[i]);
      if (!checkedFolders.remove(checkFind)) {
        checkedFolders.add(checkFind);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Moves the adapter's cursor to the row and picks the video list for VIDEO_FILE rows and the
   * folder list for all others. It returns true if the row is now checked, and false if it was
   * unchecked or there is no cursor. It does not redraw the list.
   */
  public final boolean toggleItem(int rowPosition, long rowId) {
    Cursor cursor = getCursor();
    if (cursor != null) {
      cursor.moveToPosition(rowPosition);
      String cursorFileType = cursor.getString(fileTypeColumn);
      IndexedId checkFind = new IndexedId(rowPosition, rowId);
      ArrayList checkList = "VIDEO_FILE".equals(cursorFileType)
          ? checkedVideos : checkedFolders;
      if (!checkList.remove(checkFind)) {
        checkList.add(checkFind);
        return true;
      }
    }
    return false;
  }

  /**
   * Column indices are resolved before super.swapCursor so that any bind triggered by the swap
   * reads the new cursor's layout. A missing column throws first, so the old cursor is kept. A
   * null cursor keeps the old indices.
   */
  @Override
  public final Cursor swapCursor(Cursor c) {
    if (c != null) {
      idColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
      videoIdColumn = c.getColumnIndexOrThrow("VIDEO_ID");
      dataColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
      fileNameColumn = c.getColumnIndexOrThrow("FILE_NAME");
      durationColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
      mimeTypeColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
      numVideosColumn = c.getColumnIndexOrThrow("NUMBER_VIDEOS");
      sizeColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
      fileTypeColumn = c.getColumnIndexOrThrow("FILE_TYPE");
      resolutionColumn = c.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);
    }
    return super.swapCursor(c);
  }

  public final void toggleVideos(int[] rowPositions, long[] rowIds) {
    for (int i = 0; i < rowPositions.length; i++) {
      IndexedId checkFind = new IndexedId(rowPositions[i], rowIds[i]);
      if (!checkedVideos.remove(checkFind)) {
        checkedVideos.add(checkFind);
      }
    }
    notifyDataSetChanged();
  }

  public final boolean isCheckMode() {
    return checkMode;
  }

  /**
   * Rows in both lists are counted, so folders and videos together decide when action mode ends.
   */
  public final int getCheckedCount() {
    return checkedVideos.size() + checkedFolders.size();
  }

  /**
   * Ids and positions come from the same list order, so index i in this array and in
   * getCheckedFolderPositions describes the same row.
   */
  public final long[] getCheckedFolderIds() {
    int neededIds = checkedFolders.size();
    long[] ids = new long[neededIds];
    for (int i = 0; i < neededIds; i++) {
      ids[i] = ((IndexedId) checkedFolders.get(i)).id;
    }
    return ids;
  }

  public final int[] getCheckedFolderPositions() {
    int neededPositions = checkedFolders.size();
    int[] targetList = new int[neededPositions];
    for (int i = 0; i < neededPositions; i++) {
      targetList[i] = ((IndexedId) checkedFolders.get(i)).index;
    }
    return targetList;
  }

  public final long[] getCheckedVideoIds() {
    int neededIds = checkedVideos.size();
    long[] ids = new long[neededIds];
    for (int i = 0; i < neededIds; i++) {
      ids[i] = ((IndexedId) checkedVideos.get(i)).id;
    }
    return ids;
  }

  public final int[] getCheckedVideoPositions() {
    int neededPositions = checkedVideos.size();
    int[] targetList = new int[neededPositions];
    for (int i = 0; i < neededPositions; i++) {
      targetList[i] = ((IndexedId) checkedVideos.get(i)).index;
    }
    return targetList;
  }

  /**
   * Folders win over videos, and "first" means earliest checked rather than lowest position. It
   * throws when nothing is checked.
   */
  public final int getFirstCheckedPosition() {
    ArrayList checkToUse = null;
    if (checkedFolders.size() > 0) {
      checkToUse = checkedFolders;
    } else {
      if (checkedVideos.size() > 0) {
        checkToUse = checkedVideos;
      }
    }
    if (checkToUse != null) {
      return ((IndexedId) checkToUse.get(0)).index;
    }
    throw new IllegalStateException("No item is checked");
  }
}
