/*
 * Serves one musicstats table through a content provider, with one SQLite database per volume
 * (internal and external) keyed by the first URI path segment. onCreate always opens the internal
 * database but opens the external one only when storage is mounted; otherwise externalPending lets
 * a later request attach it on demand, and detachVolume closes it again. Every read and write
 * resolves its database through getDatabaseForUri. applyBatch wraps all operations in transactions
 * on both databases, so a failed batch rolls back.
 */
package com.lorvirel.playerprp.music;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.lorvirel.playerprp.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerProProvider extends ContentProvider {

  /** This is used for log messages */
  static String TAG = "PlayerProProvider";

  /** Maps content URIs to match codes */
  private static final UriMatcher uriMatcher = new UriMatcher(-1);

  /**
   * Shared output buffer for applySelection. delete and update lock it while they read first and
   * second, because every call reuses this one instance.
   */
  static final StringPair musicStatsSelection = new StringPair();

  /**
   * Maps a volume name to its open DatabaseHelper; access is synchronized on this map.
   */
  HashMap volumes;
  /**
   * True while the external database is not attached, so getDatabaseForUri may try to attach it on
   * demand.
   */
  boolean externalPending;

  static {
    // Any first segment followed by musicstats matches code 1, e.g. internal/musicstats or
    // external/musicstats; anything else gets the -1 no-match code passed to the constructor.
    uriMatcher.addURI("com.lorvirel.playerprp", "*/musicstats", 1);
  }

  private BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);

  private static final DatabaseHelper openDatabase(Context context, String volume) {
    if ("internal".equals(volume)) {
      return new DatabaseHelper(context, "internalplayerpro.db", true);
    } else if ("external".equals(volume)) {
      String dbFileName = Environment.getExternalStorageDirectory().getPath();
      int volumeId = FileUtils.getVolumeId(context);
      // Each external volume gets its own file named by its hex volume id, so a volume id of 255
      // yields externalplayerpro-ff.db.
      dbFileName = "externalplayerpro-" + Integer.toHexString(volumeId) + ".db";

      Log.v(TAG, "Opening external database: " + dbFileName);
      return new DatabaseHelper(context, dbFileName, false);
    }
    throw new IllegalArgumentException("There is no volume named " + volume);
  }

  private DatabaseHelper getDatabaseForUri(Uri uri) {
    DatabaseHelper helper = null;

    synchronized (volumes) {
      if (uri.getPathSegments().size() > 1) {
        helper = (DatabaseHelper) volumes.get(uri.getPathSegments().get(0));

        if (helper == null && externalPending) {
          // attachVolume rejects callers from other processes, so the caller's identity is cleared
          // to make the lazy attach count as this process. It is restored even if opening fails.
          long ident = Binder.clearCallingIdentity();
          try {
            attachVolume("external");
          } finally {
            Binder.restoreCallingIdentity(ident);
          }
          helper = (DatabaseHelper) volumes.get(uri.getPathSegments().get(0));
        }
      }
    }
    return helper;
  }

  /**
   * Recreates the musicstats table when upgrading from a version before 10.
   */
  static void updateDatabase(SQLiteDatabase db, int fromVersion) {
    // Older schemas are dropped and recreated, so stored statistics are lost on such an upgrade;
    // the index supports lookups by data.
    if (fromVersion < 10) {
      db.execSQL("DROP TABLE IF EXISTS musicstats");
      db.execSQL("CREATE TABLE IF NOT EXISTS musicstats (_id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT NOT NULL,rating TINYINT NOT NULL,play_count INTEGER NOT NULL,skip_count INTEGER NOT NULL,last_played INTEGER NOT NULL,last_update INTEGER NOT NULL,location TEXT);");
      db.execSQL("CREATE INDEX IF NOT EXISTS musicstats_index on musicstats(data);");
    }
  }

  private static void applySelection(Uri uri, int uriMatch, String where, StringPair output) {
    switch (uriMatch) {
      case 1:
        output.first = "musicstats";
        // An empty or null where clause becomes null, which the database treats as matching every
        // row.
        if (!TextUtils.isEmpty(where)) {
          output.second = where;
        } else {
          output.second = null;
        }
        break;

      default:
        throw new UnsupportedOperationException("Unknown or unsupported URL: " + uri.toString());
    }
  }

  void detachVolume(Uri uri) {
    if (Process.supportsProcesses() && Binder.getCallingPid() != Process.myPid())
      throw new SecurityException("Opening and closing databases not allowed.");

    String volume = uri.getPathSegments().get(0);
    if ("internal".equals(volume))
      throw new UnsupportedOperationException("Deleting the internal volume is not allowed");
    if (!"external".equals(volume))
      throw new IllegalArgumentException("There is no volume named " + volume);

    synchronized (volumes) {
      DatabaseHelper helper = (DatabaseHelper) volumes.get(volume);
      if (helper == null)
        return;

      // Touching the file updates its modification time before closing; a failure is logged and
      // does not stop the detach.
      try {
        // Mark the database file as most recently used
        new File(helper.getReadableDatabase().getPath())
            .setLastModified(System.currentTimeMillis());
      } catch (SQLException e) {
        Log.e(TAG, "Can't touch database file", e);
      }

      volumes.remove(volume);
      helper.close();
      // Marking the external volume pending lets a later request reattach it through
      // getDatabaseForUri.
      externalPending = true;
    }

    getContext().getContentResolver().notifyChange(uri, null);
    Log.v(TAG, "Detached volume: " + volume);
  }

  void attachVolume(String volume) {
    if (Process.supportsProcesses() && Binder.getCallingPid() != Process.myPid())
      throw new SecurityException("Opening and closing databases not allowed.");

    synchronized (volumes) {
      // Attaching is idempotent: an already open volume is left as it is.
      if (volumes.get(volume) != null)
        return;

      DatabaseHelper helper = openDatabase(getContext(), volume);
      volumes.put(volume, helper);
      if ("external".equals(volume))
        externalPending = false;
    }

    Log.v(TAG, "Attached volume: " + volume);
  }

  @Override
  public ContentProviderResult[] applyBatch(ArrayList operations)
      throws OperationApplicationException {
    // Both databases start a transaction before super.applyBatch runs each operation through this
    // provider's own methods, so their writes join these transactions. If any operation throws,
    // setTransactionSuccessful is skipped and endTransaction rolls both back.
    DatabaseHelper internalHelper = getDatabaseForUri(MusicStatsUris.INTERNAL_URI);
    DatabaseHelper externalHelper = getDatabaseForUri(MusicStatsUris.EXTERNAL_URI);
    SQLiteDatabase internalDb = internalHelper.getWritableDatabase();
    SQLiteDatabase externalDb = null;
    internalDb.beginTransaction();
    if (externalHelper != null) {
      externalDb = externalHelper.getWritableDatabase();
      externalDb.beginTransaction();
    }
    try {
      ContentProviderResult[] results = super.applyBatch(operations);
      internalDb.setTransactionSuccessful();
      if (externalDb != null) {
        externalDb.setTransactionSuccessful();
      }
      // One change notification on the provider root covers the whole batch.
      Uri uri = Uri.parse("content://com.lorvirel.playerprp/");
      getContext().getContentResolver().notifyChange(uri, null);
      return results;
    } finally {
      internalDb.endTransaction();
      if (externalDb != null) {
        externalDb.endTransaction();
      }
    }
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
    int match = uriMatcher.match(uri);
    DatabaseHelper db = getDatabaseForUri(uri);
    if (db == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }
    SQLiteDatabase database = db.getWritableDatabase();
    database.beginTransaction();
    int inserted = 0;
    try {
      // A null entry is inserted as an empty row; insert returns -1 on failure, and only
      // successful rows are counted.
      for (ContentValues values : valuesArray) {
        if (values == null) {
          values = new ContentValues();
        }
        if (match != 1) {
          throw new UnsupportedOperationException("Invalid URI");
        }
        if (database.insert("musicstats", "rating", values) != -1) {
          inserted++;
        }
      }
      // The whole array commits together, and an exception in any insert rolls back the rows
      // already inserted.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return inserted;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int match = uriMatcher.match(uri);
    DatabaseHelper db = getDatabaseForUri(uri);
    if (db == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }
    SQLiteDatabase database = db.getWritableDatabase();
    // applySelection throws for unmatched URIs, and the lock keeps other threads from overwriting
    // the shared pair before the delete reads it.
    synchronized (musicStatsSelection) {
      applySelection(uri, match, selection, musicStatsSelection);
      int count = database.delete(musicStatsSelection.first, musicStatsSelection.second,
          selectionArgs);
      ContentResolver contentResolver = getContext().getContentResolver();
      contentResolver.notifyChange(uri, null);
      return count;
    }
  }

  @Override
  public String getType(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case 1:
        return "vnd.android.cursor.dir/vnd.com.tbig.playerprp.musicstats";
    }

    throw new IllegalStateException("Unknown URL");
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    int match = uriMatcher.match(uri);
    DatabaseHelper db = getDatabaseForUri(uri);
    if (db == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }
    SQLiteDatabase database = db.getWritableDatabase();
    // Null values become an empty row; rating is named as the null-column hack so the INSERT
    // statement stays valid.
    if (values == null) {
      values = new ContentValues();
    }

    switch (match) {
      case 1:
        Uri newUri = null;
        long rowID = database.insert("musicstats", "rating", values);
        // A row id of 42 gives .../external/musicstats/42. A failed insert returns -1, so no URI
        // is built and observers are not notified.
        if (rowID > 0) {
          newUri = ContentUris.withAppendedId(uri, rowID);
        }

        // notify the Uri so the content observers of each table can be
        // notified.
        if (newUri != null) {
          getContext().getContentResolver().notifyChange(uri, null);
        }

        return newUri;
    }
    throw new UnsupportedOperationException("Invalid URI " + uri);
  }

  @Override
  public boolean onCreate() {
    volumes = new HashMap();
    attachVolume("internal");
    // Set before the mount check so an unmounted volume stays pending and can be attached on a
    // later request.
    externalPending = true;
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)
        || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      attachVolume("external");
    }

    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
    iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
    // Media mount and eject broadcasts carry a file URI as data, so the filter must accept that
    // scheme to receive them.
    iFilter.addDataScheme("file");
    getContext().registerReceiver(mediaReceiver, iFilter);

    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    int uriMatch = uriMatcher.match(uri);
    DatabaseHelper helper = getDatabaseForUri(uri);
    // Unlike the write methods, an unresolved volume yields a null cursor instead of an exception.
    if (helper == null) {
      return null;
    }
    SQLiteDatabase database = helper.getReadableDatabase();
    SQLiteQueryBuilder sqlQueryBuilder = new SQLiteQueryBuilder();
    String groupBy = null;
    // An optional limit query parameter, e.g. ?limit=10, is passed unchanged to the query as its
    // row limit.
    String limit = uri.getQueryParameter("limit");
    switch (uriMatch) {
      case 1:
        String table = "musicstats";
        sqlQueryBuilder.setTables(table);
        break;

      default:
        throw new IllegalStateException("Unknown URL: " + uri.toString());
    }

    Cursor cursor = sqlQueryBuilder.query(database, projection, selection, selectionArgs, groupBy,
        null, sortOrder, limit);

    if (cursor != null) {
      // Registers the cursor for changes, so a notifyChange on this URI from a write method
      // prompts observers to requery.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int match = uriMatcher.match(uri);
    DatabaseHelper db = getDatabaseForUri(uri);
    if (db == null) {
      throw new UnsupportedOperationException("Unknown URI: " + uri);
    }
    SQLiteDatabase database = db.getWritableDatabase();
    int count;
    synchronized (musicStatsSelection) {
      applySelection(uri, match, selection, musicStatsSelection);
      count = database.update(musicStatsSelection.first, values, musicStatsSelection.second,
          selectionArgs);
    }
    // Notify the Uri so the content observers of each table can be notified
    if (count > 0 && !database.inTransaction()) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
    return count;
  }

}
