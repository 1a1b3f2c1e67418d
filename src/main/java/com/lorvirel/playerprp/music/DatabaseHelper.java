/*
 * Opens the app's SQLite databases at schema version 10 and hands both creation and upgrades to
 * PlayerProProvider.updateDatabase with the version to migrate from. Each open, unless noCleanup
 * is set, refreshes the opened file's timestamp and then prunes databases named with the
 * "externalplayerpro-" prefix: first those untouched for 60 days, then the oldest until at most
 * two remain. File modification times are the only record of use.
 */
package com.lorvirel.playerprp.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

final class DatabaseHelper extends SQLiteOpenHelper {
    final Context context;
    final boolean noCleanup;

    public DatabaseHelper(Context context, String name, boolean noCleanup) {
        // SQLiteOpenHelper compares this version 10 with the stored one to decide whether
        // onUpgrade runs.
        super(context, name, (SQLiteDatabase.CursorFactory)null, 10);
        this.context = context;
        this.noCleanup = noCleanup;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A new file counts as version 0, so updateDatabase builds the full schema through the
        // same path an upgrade takes.
        PlayerProProvider.updateDatabase(db, 0);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        if (this.noCleanup) {
            return;
        } else {
            File db_file = new File(db.getPath());
            long now = System.currentTimeMillis();
            // Touching the opened file marks it as recently used, so the age and oldest-first
            // checks below treat it as current.
            db_file.setLastModified(now);
            String[] databases = this.context.databaseList();
            // 2592000000 ms is 30 days, so the cutoff is 60 days before now.
            long long_time_since = now - 2592000000L * 2;

            /* Delete external databases that haven't been used for 2 months */
            int found = 0;
            for (int ii = 0; ii < databases.length; ++ii) {
                db_file = this.context.getDatabasePath(databases[ii]);
                // Write-ahead log and shared-memory files share the prefix but are not databases,
                // so skipping them keeps found a count of real databases.
                if ((databases[ii].startsWith("externalplayerpro-"))
                        && (!databases[ii].endsWith(".db-wal"))
                        && (!databases[ii].endsWith(".db-shm"))) {

                    if (db_file.lastModified() < long_time_since) {
                        Log.v(PlayerProProvider.TAG, "Deleting old database " + databases[ii]);
                        this.context.deleteDatabase(databases[ii]);
                        // Nulling the entry keeps the oldest-first search below from picking it
                        // again.
                        databases[ii] = null;
                    } else {
                        ++found;
                    }
                }
            }

            /* Keep at most two databases, deleting the oldest first */
            while (found > 2) {
                long first_time = 0;
                int first_db = -1;

                /* Find the least recently modified database */
                for (int i = 0; i < databases.length; i++) {
                    if ((databases[i] != null)
                            && (databases[i].startsWith("externalplayerpro-"))
                            && (!databases[i].endsWith(".db-wal"))
                            && (!databases[i].endsWith(".db-shm"))) {

                        File check = this.context.getDatabasePath(databases[i]);
                        long last_modified_time = check.lastModified();
                        // A zero first_time means no candidate has been seen yet in this pass.
                        if (first_time == 0 || last_modified_time < first_time) {
                            first_time = last_modified_time;
                            first_db = i;
                        }
                    }
                }
                if (first_db != -1) {
                    Log.v(PlayerProProvider.TAG, "Deleting old database "
                            + databases[first_db]);

                    this.context.deleteDatabase(databases[first_db]);
                    databases[first_db] = null;
                    --found;
                }
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PlayerProProvider.updateDatabase(db, oldVersion);
    }
}
