/*
 * Stores favourite names for live channels, VOD items and series in a SQLite file under the app's
 * files directory, one table per list. Each public method first calls openDatabase, which opens
 * the file on first use and keeps the handle in db for later calls; no method in this class closes
 * it. Lists are read back in full. Add and remove build SQL text with the name embedded as a
 * quoted literal.
 */
package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.s9h.megatv.Constants;

import java.io.File;
import java.util.Vector;

public class PlayerFavoriteDB {
    /**
     * Cached handle; null until the first successful openDatabase call.
     */
    SQLiteDatabase db = null;
    Context context;

    public PlayerFavoriteDB(Context context) {
        this.context = context;
    }

    /**
     * Returns true when db is open. An already open handle is reused, so after the first call this
     * does no file work.
     */
    private boolean openDatabase() {
        if (db != null && db.isOpen()) {
            return true;
        }

        File databaseFile = new File(context.getFilesDir(), Constants.databaseFile2);

        // Tables are created only when the file did not exist before this call; an existing file
        // is opened as it stands, without checking which tables it has.
        if (!databaseFile.exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
            // The UNIQUE constraint on channel means each list holds a given name at most once.
            db.execSQL("CREATE  TABLE main.favourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
            db.execSQL("CREATE  TABLE main.loadedserversname (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server VARCHAR(500) NOT NULL  UNIQUE )");
            db.execSQL("CREATE  TABLE main.vodfavourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
            db.execSQL("CREATE  TABLE main.seriesfavourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        }

        if (db != null && db.isOpen())
            return true;

        return false;
    }

    /**
     * Returns an empty vector, not null, when the database cannot be opened or the table has no
     * rows. Rows come back without ORDER BY.
     */
    public Vector<String> allChannels() {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.favourite", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                String c = fetchChannels.getString(columnIndex);
                channels.add(c);
            }
            fetchChannels.close();
        }
        return channels;
    }

    public void addChannel(String name) {
        if (openDatabase()) {
            // Doubling each single quote keeps the name inside one SQL string literal: Rock'n'Roll
            // becomes Rock''n''Roll. Only this method's copy of the parameter changes.
            name = name.replaceAll("'", "''");
            // Adding a name that is already stored breaks the UNIQUE constraint, so execSQL
            // throws, and nothing here catches it.
            db.execSQL("INSERT INTO main.favourite (channel) VALUES('" + name + "')");
        }
    }

    public void removeChannel(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            // Deleting a name that is not stored matches no row and changes nothing.
            db.execSQL("DELETE FROM main.favourite WHERE channel='" + name + "'");
        }
    }


    /**
     * Same reading rules as allChannels, applied to the VOD list.
     */
    public Vector<String> allVodChannels() {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.vodfavourite", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                String c = fetchChannels.getString(columnIndex);
                channels.add(c);
            }
            fetchChannels.close();
        }
        return channels;
    }

    public void addVodChannel(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            db.execSQL("INSERT INTO main.vodfavourite (channel) VALUES('" + name + "')");
        }
    }

    public void removeVodChannel(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            db.execSQL("DELETE FROM main.vodfavourite WHERE channel='" + name + "'");
        }
    }

    /**
     * Same reading rules as allChannels, applied to the series list.
     */
    public Vector<String> allSeriesChannels() {
        Vector<String> channels = new Vector<>();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT channel FROM main.seriesfavourite", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("channel");
                String c = fetchChannels.getString(columnIndex);
                channels.add(c);
            }
            fetchChannels.close();
        }
        return channels;
    }

    public void addSeriesChannel(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            db.execSQL("INSERT INTO main.seriesfavourite (channel) VALUES('" + name + "')");
        }
    }

    public void removeSeriesChannel(String name) {
        if (openDatabase()) {
            name = name.replaceAll("'", "''");
            db.execSQL("DELETE FROM main.seriesfavourite WHERE channel='" + name + "'");
        }
    }

    /**
     * Clears the VOD and series lists only; live channel favourites in main.favourite are kept,
     * and the tables themselves stay.
     */
    public void emptyVodAndSeriesTables() {
        if (openDatabase()) {
            db.execSQL("delete from main.vodfavourite");
            db.execSQL("delete from main.seriesfavourite");
        }
    }
}
