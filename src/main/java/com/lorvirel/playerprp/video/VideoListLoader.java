package com.lorvirel.playerprp.video;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Loads one folder level: a ".." row, then one row per subfolder holding videos, then the videos
 * directly in the folder.
 */
public final class VideoListLoader extends android.support.v4.content.AsyncTaskLoader {
  private final boolean showTitles;

  private Cursor cursor;

  private final File folder;

  private final String selection;

  VideoListLoader(Context context, File folder, String selection, boolean showTitles) {
    super(context);
    this.folder = folder;
    this.selection = selection;
    this.showTitles = showTitles;
  }

  @Override
  public final void onCanceled(final Object dataObj) {
    final Cursor data = (Cursor) dataObj;
    super.onCanceled(data);

    // Make sure the discarded cursor is closed
    closeCursor(data);
  }

  @Override
  public final void deliverResult(Object data) {
    swapCursor((Cursor) data);
  }

  @Override
  public final Object loadInBackground() {
    Cursor videoCursor = VideoListFragment.buildFolderCursor(getContext(), folder, selection);

    String folder_s = folder.getPath();

    Long minusOne = (long) -1;
    Long zeroLong = (long) 0;
    Integer zeroInt = 0;
    Integer oneInt = 1;

    int startPos;
    /*
     * Use a matrix cursor to mix folder data and media data in the result
     */
    MatrixCursor mcursor = new MatrixCursor(VideoListFragment.folderProjection);
    if (folder.getParentFile() != null) {
      // Not the file system root, offer a way up
      mcursor.addRow(new Object[] {zeroLong, minusOne, null, null, "..", null, null, zeroLong,
          null, zeroInt, "PARENT_FOLDER"});
    }
    // Without a media cursor, only the ".." row (if any) is returned.
    if (videoCursor == null) {
      return mcursor;
    }
    // startPos is the index just past the folder prefix. E.g. "/x/Movies" (9 chars) gives 10, and
    // the root "/" gives 1.
    if (folder_s.endsWith(File.separator)) {
      startPos = folder_s.length();
    } else {
      startPos = folder_s.length() + 1;
    }

    Long folderDuration = zeroLong;

    int videoCulumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
    int artistCulumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
    int durationColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
    int idColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
    int titleColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
    int mimeTypeColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
    int videoSizeColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
    int resolutionColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION);

    String filepath, artist, mimeType, resolution;
    String title = null;
    Long duration = zeroLong;
    Long size = zeroLong;

    TreeMap<String, Object[]> folders = new TreeMap<>();
    ArrayList<Object[]> videos = new ArrayList<>();

    while (videoCursor.moveToNext()) {
      filepath = videoCursor.getString(videoCulumn);
      // Paths not longer than the folder prefix have no name past startPos and are skipped.
      if (startPos < filepath.length()) {
        // We are under the root folder
        size = videoCursor.getLong(videoSizeColumn);
        mimeType = videoCursor.getString(mimeTypeColumn);
        artist = videoCursor.getString(artistCulumn);
        resolution = videoCursor.getString(resolutionColumn);
        duration = videoCursor.getLong(durationColumn);
        // The filepath has the root folder in front, but we only need the path from the root
        // folder on
        int slash = filepath.indexOf(File.separatorChar, startPos);
        // With showTitles the TITLE column is shown; otherwise the file name after startPos is
        // used.
        if (showTitles) {
          title = videoCursor.getString(titleColumn);
        }
        // For "/x/Movies/Trips/a.mp4" with startPos 10, slash is 15 and folderName is "Trips".
        if (slash != -1) {
          // Found a "/" meaning that it is a file in a sub folder
          // The name of the folder is what is between startPos and slash
          String folderName = filepath.substring(startPos, slash);
          // But there could be two folders name Bar and bar, make a case-insensitive match
          String folderMatch = folderName.toLowerCase();
          // Entries are keyed by lowercase name. "Bar" and "bar" merge into one entry that keeps
          // the first-seen spelling and path, and the TreeMap orders folders by lowercase name.
          Object[] folder_data = folders.get(folderMatch);
          if (folder_data != null) {
            // Found an entry, update the total duration and increase the video count
            folderDuration = (Long) folder_data[6];
            // Index 6 holds the summed duration and index 9 the video count, per the row layout
            // below.
            folderDuration += duration;
            folder_data[6] = folderDuration;
            folder_data[9] = (Integer) folder_data[9] + 1;
          } else {
            // Create a new entry, put in the folder name and what ever information that might be
            // of good use for someone who gets this cursor
            folderDuration = duration;
            filepath = filepath.substring(0, slash);
            // Column 0 is one more than the media cursor position of the first video found in this
            // folder.
            folders.put(folderMatch, new Object[] {videoCursor.getPosition() + 1, // Real position
                minusOne, // No video id
                filepath, // Path to the folder + folder name
                null, // No mime type
                folderName, // The folder name
                null, // No artist
                folderDuration, // Total duration on 1 file
                zeroLong, // No size
                null, // No resolution
                oneInt, // Number of videos
                "FOLDER"});
          }
        } else {
          // It is a video file in the root folder, no processing required
          if (!showTitles) {
            title = filepath.substring(startPos);
          }
          videos.add(new Object[] {videoCursor.getPosition() + 1,
              videoCursor.getLong(idColumn),
              filepath,
              mimeType,
              title, // The file name or the title
              artist,
              duration,
              size,
              resolution,
              zeroInt, // No number
              "VIDEO_FILE"});
        }
      }
    }
    // Get the sorted set of entries
    Set<Map.Entry<String, Object[]>> entries = folders.entrySet();
    // Folders come first, in lowercase-name order, then the folder's own videos in media cursor
    // order.
    for (Map.Entry<String, Object[]> entry : entries) {
      mcursor.addRow(entry.getValue());
    }
    // Add the videos in the root folder
    for (int j = 0; j < videos.size(); j++) {
      mcursor.addRow(videos.get(j));
    }
    // The media cursor is closed here; the returned MatrixCursor belongs to the caller.
    videoCursor.close();
    return mcursor;
  }

  @Override
  protected final void onStartLoading() {
    // If we currently have a result available, deliver it
    // immediately.
    if (cursor != null) {
      swapCursor(cursor);
    }

    if (takeContentChanged() || cursor == null) {
      // Reload if the content changed or there is no data yet
      forceLoad();
    }
  }

  @Override
  protected final void onStopLoading() {
    // Attempt to cancel the current load task if possible.
    cancelLoad();
  }

  @Override
  protected final void onReset() {
    super.onReset();

    // Ensure the loader is stopped
    cancelLoad();

    // Clearing cursor makes the next start load again, as it reloads whenever cursor is null.
    closeCursor(cursor);

    cursor = null;
  }

  private void swapCursor(Cursor c) {
    // Close the new cursor if the loader was reset
    if (isReset()) {
      closeCursor(c);
      return;
    }

    // The old cursor is held until the new one is stored and delivered. It is then closed only if
    // it differs, so the cursor just stored is never closed here.
    final Cursor oldCursor = cursor;
    cursor = c;

    if (isStarted()) {
      super.deliverResult(c);
    }

    // Close the old cursor if not the same as the new cursor
    if (oldCursor != cursor) {
      closeCursor(oldCursor);
    }
  }

  private static void closeCursor(Cursor c) {
    if (c != null) {
      c.close();
    }
  }
}
