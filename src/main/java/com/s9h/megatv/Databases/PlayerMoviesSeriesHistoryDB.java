/*
 * Keeps a bounded, ordered history of watched VOD and series names in its own SQLite file, one
 * table per kind. openDatabase opens the file lazily and caches the handle in db for every later
 * call. Adding a name first removes any earlier copy of it. It then evicts the oldest row when the
 * table has reached Constants.historyLimit. Each table therefore acts as a most-recent list, read
 * back oldest first. Names are embedded as quoted SQL literals after their single quotes are
 * doubled.
 */
package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.s9h.megatv.Constants;

import java.io.File;
import java.util.Vector;

public class PlayerMoviesSeriesHistoryDB {
    SQLiteDatabase db = null;
    Context context;
    private static final String TAG = "PlayerMoviesSeriesHisto";

    public PlayerMoviesSeriesHistoryDB(Context context) {
        this.context = context;
    }

    /**
     * Same lazy pattern as the favourites store: the handle is reused while open, and the two
     * history tables are created only when the file is new.
     */
    private boolean openDatabase() {
        if (db != null && db.isOpen()) {
            return true;
        }

        File databaseFile = new File(context.getFilesDir(), Constants.databaseFile5);

        if (!databaseFile.exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // AUTOINCREMENT makes pk_id grow with every insert and never reuse an id, so ordering
            // by pk_id gives insertion order even after deletions.
            db.execSQL("CREATE  TABLE main.vodhistory (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
            db.execSQL("CREATE  TABLE main.serieshistory (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        }

        if (db != null && db.isOpen())
            return true;

        return false;
    }

    /**
     * Oldest entry first, newest last. Returns an empty vector when the file cannot be opened or
     * nothing is stored.
     */
    public Vector<String> allVodHistory() {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.vodhistory ORDER BY pk_id", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                String c = fetchChannels.getString(columnIndex);
                channels.add(c);
            }
            fetchChannels.close();
        }
        return channels;
    }

    /**
     * Below the limit the name is simply inserted. At or above it, one row is deleted first: with
     * a limit of 10 and 10 rows stored, one row goes and the new name is added, leaving 10. A name
     * already present is removed first, so it is stored again as the newest row.
     */
    public void addVodHistory(String name) {
        if (openDatabase()) {
            // removeVodHistory doubles quotes in its own copy of the parameter, so name here is
            // still raw and gets escaped exactly once below.
            removeVodHistory(name);
            // The count is taken after the removal. Re-adding one of 10 stored names first drops
            // the count to 9, so no eviction happens.
            long entries = DatabaseUtils.queryNumEntries(db,"main.vodhistory");
            Log.d(TAG, "addVodHistory: " + entries);
            if (entries < Constants.historyLimit) {
                name = name.replaceAll("'", "''");
                db.execSQL("INSERT INTO main.vodhistory (channel) VALUES('" + name + "')");
            } else {
                String lastMovieName = getFirstVodHistory();
                // The name is not stored at all if no oldest row is found even though the count
                // reached the limit. Only a limit of zero or less allows that, since the table is
                // then empty.
                if (lastMovieName != null && !lastMovieName.isEmpty()) {
                    // Drops the oldest entry, which pk_id order puts first, making room for the
                    // new one.
                    removeVodHistory(lastMovieName);
                    name = name.replaceAll("'", "''");
                    db.execSQL("INSERT INTO main.vodhistory (channel) VALUES('" + name + "')");
                }
            }
        }
    }

    public void removeVodHistory(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            // Matches the whole stored name exactly; SQLite compares text case-sensitively by
            // default, so "Movie" does not remove "movie".
            db.execSQL("DELETE FROM main.vodhistory WHERE channel='" + name + "'");
        }
    }

    /**
     * The first row is the oldest one, by insertion id. Returns "" for an empty table or an
     * unopened database, never null.
     */
    public String getFirstVodHistory() {
        // Starts as "" so that a failed open and an empty table give the same result to the
        // caller's isEmpty check.
        String channel = "";

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.vodhistory ORDER BY pk_id", null);

            if (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                channel = fetchChannels.getString(columnIndex);
            }
            fetchChannels.close();
        }

        return channel;
    }


    /**
     * Same reading rules as allVodHistory, applied to the series table.
     */
    public Vector<String> allSeriesHistory() {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.serieshistory ORDER BY pk_id", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                String c = fetchChannels.getString(columnIndex);
                channels.add(c);
            }
            fetchChannels.close();
        }
        return channels;
    }

    public void addSeriesHistory(String name) {
        if (openDatabase()) {
            // As in addVodHistory: any earlier copy is removed first, so the name moves to the
            // newest position and the count below excludes it.
            removeSeriesHistory(name);
            long entries = DatabaseUtils.queryNumEntries(db,"main.serieshistory");
            Log.d(TAG, "addSeriesHistory: " + entries);
            if (entries < Constants.historyLimit) {
                name = name.replaceAll("'", "''");
                db.execSQL("INSERT INTO main.serieshistory (channel) VALUES('" + name + "')");
            } else {
                // Evicts the oldest series entry to make room; nothing is inserted when no such
                // entry is found.
                String lastSeriesName = getFirstSeriesHistory();
                if (lastSeriesName != null && !lastSeriesName.isEmpty()) {
                    removeSeriesHistory(lastSeriesName);
                    name = name.replaceAll("'", "''");
                    db.execSQL("INSERT INTO main.serieshistory (channel) VALUES('" + name + "')");
                }
            }
        }
    }

    public void removeSeriesHistory(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            db.execSQL("DELETE FROM main.serieshistory WHERE channel='" + name + "'");
        }
    }

    /**
     * Same rules as getFirstVodHistory: the oldest row, and "" when there is no row.
     */
    public String getFirstSeriesHistory() {
        String channel = "";

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.serieshistory ORDER BY pk_id", null);

            if (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                channel = fetchChannels.getString(columnIndex);
            }
            fetchChannels.close();
        }
        return channel;
    }

    /**
     * Clears both histories; the tables themselves stay.
     */
    public void emptyVodAndSeriesTables() {
        if (openDatabase()) {
            db.execSQL("delete from main.vodhistory");
            db.execSQL("delete from main.serieshistory");
        }
    }

}
