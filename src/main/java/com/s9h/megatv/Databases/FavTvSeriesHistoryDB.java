/*
 * Keeps a per-list viewing history of TV series in its own SQLite database, using the same table
 * layout, name cleaning and on-demand table creation as the favourites store. insertCatData counts
 * the rows first, and once the count reaches Constants.historyLimit it deletes rows before adding
 * the new one, so the table stays around that size. Readers rebuild SeriesChannel objects or look
 * up ids, and rows can be deleted by name or by numeric id. Each method opens the database for a
 * single operation and closes it afterwards.
 */
package com.s9h.megatv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.s9h.megatv.Constants;
import com.s9h.megatv.SeriesChannel;

import java.util.Vector;

public class FavTvSeriesHistoryDB extends SQLiteOpenHelper {
    /**
     * Raising this leads to onUpgrade, which calls the empty onCreate, so stored history tables
     * are left untouched.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "FavTvSeriesHistoryDB";
    private static final String DATABASE_NAME = "FavtvserieshistoryDB";


    /**
     * createTable and both insert branches use these column names, while the readers use the same
     * names as literals.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_MOVIE_ID = "vodId";
    private static final String KEY_MOVIE_NAME = "vodName";
    private static final String KEY_MOVIE_LOGO = "chLogo";
    private static final String KEY_MOVIE_RATING = "vodRating";
    private static final String KEY_MOVIE_AGE = "vodAge";
    private static final String KEY_MOVIE_GENRE = "vodGenre";
    private static final String KEY_MOVIE_YEAR = "vodYear";
    private static final String KEY_MOVIE_DATE = "chDate";
    private static final String KEY_MOVIE_DIRECTOR = "vodDirector";
    private static final String KEY_MOVIE_ACTOR = "vodActor";
    private static final String KEY_MOVIE_DESCRIPTION = "vodDesc";
    private static final String KEY_MOVIE_HAS_FILES = "vodHasFiles";



    public FavTvSeriesHistoryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tables are created on demand, one per list name
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    /**
     * Callers pass a cleaned name and check isTableExist first, because this CREATE TABLE throws
     * if the table already exists.
     */
    public void createTable(String mTableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every column except the autoincrement id is TEXT, including vodId, which
        // getFirstHistorySeriesId and deleteHistoryChannelWithId treat as a number.
        String CREATE_TABLE_WITH_DATA = "CREATE TABLE " + quoteIdentifier(mTableName) + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_MOVIE_ID + " TEXT, "
                + KEY_MOVIE_NAME + " TEXT, "
                + KEY_MOVIE_LOGO + " TEXT, "
                + KEY_MOVIE_RATING + " TEXT,"
                + KEY_MOVIE_AGE + " TEXT, "
                + KEY_MOVIE_GENRE + " TEXT,"
                + KEY_MOVIE_YEAR + " TEXT,"
                + KEY_MOVIE_DATE + " TEXT,"
                + KEY_MOVIE_DIRECTOR + " TEXT,"
                + KEY_MOVIE_ACTOR + " TEXT,"
                + KEY_MOVIE_DESCRIPTION + " TEXT,"
                + KEY_MOVIE_HAS_FILES + " TEXT)";
        db.execSQL(CREATE_TABLE_WITH_DATA);
        db.close();
    }

    /**
     * Looks the name up in sqlite_master case-insensitively, matching SQLite's own
     * case-insensitive table names; returns true if any row matches and false otherwise.
     */
    public boolean isTableExist(String tableName) {
        boolean isExist = false;
        String TABLE_NAME = tableName;
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ? COLLATE NOCASE";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{TABLE_NAME});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isExist = true;
                cursor.close();
                return isExist;
            }
            cursor.close();
        }
        return isExist;
    }

    public void insertCatData(SeriesChannel seriesChannel, String mTableName) {
        Log.d(TAG, "insertCatData: " + seriesChannel.getSeries_id());
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        // The count is taken after the table is ensured, so a new list starts at 0 and takes this
        // branch. For example, with a limit of 20 and 19 stored rows the row is simply added,
        // giving 20, and the next insert takes the else branch.
        if (getSeriesHistoryCount(correctTableString(mTableName)) < Constants.historyLimit) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_MOVIE_ID, seriesChannel.getSeries_id());
            values.put(KEY_MOVIE_NAME, seriesChannel.channelName());
            values.put(KEY_MOVIE_LOGO, seriesChannel.logoUrl());
            values.put(KEY_MOVIE_RATING, seriesChannel.getRatingImdb());
            values.put(KEY_MOVIE_AGE, seriesChannel.getAge());
            values.put(KEY_MOVIE_GENRE, seriesChannel.channelCategory());
            values.put(KEY_MOVIE_YEAR, seriesChannel.getYear());
            values.put(KEY_MOVIE_DATE, seriesChannel.getPubDate());
            values.put(KEY_MOVIE_DIRECTOR, seriesChannel.getDirector());
            values.put(KEY_MOVIE_ACTOR, seriesChannel.getActors());
            values.put(KEY_MOVIE_DESCRIPTION, seriesChannel.channelDescription());
            values.put(KEY_MOVIE_HAS_FILES, seriesChannel.getHasFiles());
            db.insert(quoteIdentifier(correctTableString(mTableName)), null, values);
            db.close();
        } else {
            // History is full: drop the oldest entry before adding the new one
            SQLiteDatabase wdb = this.getWritableDatabase();
            // The subquery picks the vodId of whichever row SQLite returns first, and the outer
            // DELETE removes every row with that vodId, so a single call removes more than one row
            // when the same series was stored twice.
            wdb.delete(quoteIdentifier(correctTableString(mTableName)), KEY_MOVIE_ID + " = (SELECT " + KEY_MOVIE_ID + " FROM " + quoteIdentifier(correctTableString(mTableName)) + " LIMIT 1)", null);
            wdb.close();
            // A fresh writable handle is fetched because the one used for the delete has just been
            // closed.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_MOVIE_ID, seriesChannel.getSeries_id());
            values.put(KEY_MOVIE_NAME, seriesChannel.channelName());
            values.put(KEY_MOVIE_LOGO, seriesChannel.logoUrl());
            values.put(KEY_MOVIE_RATING, seriesChannel.getRatingImdb());
            values.put(KEY_MOVIE_AGE, seriesChannel.getAge());
            values.put(KEY_MOVIE_GENRE, seriesChannel.channelCategory());
            values.put(KEY_MOVIE_YEAR, seriesChannel.getYear());
            values.put(KEY_MOVIE_DATE, seriesChannel.getPubDate());
            values.put(KEY_MOVIE_DIRECTOR, seriesChannel.getDirector());
            values.put(KEY_MOVIE_ACTOR, seriesChannel.getActors());
            values.put(KEY_MOVIE_DESCRIPTION, seriesChannel.channelDescription());
            values.put(KEY_MOVIE_HAS_FILES, seriesChannel.getHasFiles());
            db.insert(quoteIdentifier(correctTableString(mTableName)), null, values);
            db.close();
        }
    }

    /**
     * Returns all history rows in scan order, each as a new SeriesChannel with useTmpLink set to
     * true; an empty table yields an empty Vector.
     */
    public Vector<SeriesChannel> getHistoryChannelsData(String mTableName) {
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        Vector<SeriesChannel> cList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        cList.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(correctTableString(mTableName)), new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    SeriesChannel movieChannel = new SeriesChannel();
                    movieChannel.series_id = (cursor.getString(cursor.getColumnIndex("vodId")));
                    movieChannel.name = (cursor.getString(cursor.getColumnIndex("vodName")));
                    movieChannel.logoUrl = (cursor.getString(cursor.getColumnIndex("chLogo")));
                    movieChannel.rating_imdb = (cursor.getString(cursor.getColumnIndex("vodRating")));
                    movieChannel.age = (cursor.getString(cursor.getColumnIndex("vodAge")));
                    movieChannel.category = (cursor.getString(cursor.getColumnIndex("vodGenre")));
                    movieChannel.year = (cursor.getString(cursor.getColumnIndex("vodYear")));
                    movieChannel.pubDate = (cursor.getString(cursor.getColumnIndex("chDate")));
                    movieChannel.director = (cursor.getString(cursor.getColumnIndex("vodDirector")));
                    movieChannel.actors = (cursor.getString(cursor.getColumnIndex("vodActor")));
                    movieChannel.description = (cursor.getString(cursor.getColumnIndex("vodDesc")));
                    // The TEXT vodHasFiles value is read with getInt, relying on SQLite's
                    // conversion to integer.
                    movieChannel.hasFiles = (cursor.getInt(cursor.getColumnIndex("vodHasFiles")));
                    movieChannel.useTmpLink = true;
                    cList.add(movieChannel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return cList;
    }

    /**
     * Scans the table, comparing each stored vodId to seriesId with equals; stops at the first
     * match and returns false for an empty table.
     */
    public boolean checkSeriesAlreadyExist(String seriesId, String mTableName) {
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getReadableDatabase();
        boolean idFound = false;
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(correctTableString(mTableName)), new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String tempSeriesId = cursor.getString(cursor.getColumnIndex("vodId"));
                    if (tempSeriesId.equals(seriesId)) {
                        idFound = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return idFound;
    }


    /**
     * Removes every row whose vodName equals channelName(); the channelId written to the log is
     * not used in the match.
     */
    public void deleteHistoryChannel(SeriesChannel seriesChannel, String mTableName) {
        Log.d(TAG, "deleteFavChannel: " + seriesChannel.channelId());
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(quoteIdentifier(correctTableString(mTableName)), "vodName = ?", new String[]{String.valueOf(seriesChannel.channelName())});
        db.close();
    }

    /**
     * The int is turned into text for the comparison, so it matches only rows whose stored vodId
     * text is exactly that number: 42 matches "42" but not "042".
     */
    public void deleteHistoryChannelWithId(int seriesId, String mTableName) {
        Log.d(TAG, "deleteFavChannelWithId: " + seriesId);
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(quoteIdentifier(correctTableString(mTableName)), "vodId = ?", new String[]{String.valueOf(seriesId)});
        db.close();
    }

    /**
     * Empties the history table but keeps it, so the next insert starts counting from 0.
     */
    public void truncateTable(String mTableName) {
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + quoteIdentifier(correctTableString(mTableName)));
        db.close();
    }

    // Removes characters that are not usable in a table name
    private String correctTableString(String incomingString) {
        // Only - , . : / + and _ are stripped, since the leading - in the class is literal.
        // Cleaning twice gives the same result, which matters because getSeriesHistoryCount
        // receives an already cleaned name and cleans it again.
        String regex = "[-,.:/+_]";
        return incomingString.replaceAll(regex, "");
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries on the quoted table name; insertCatData uses
     * the count to choose between a plain insert and delete-then-insert.
     */
    private long getSeriesHistoryCount(String mTableName) {
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, quoteIdentifier(correctTableString(mTableName)));
        Log.d(TAG, "getSeriesHistoryCount: " + count);
        db.close();
        return count;
    }

    /**
     * Returns the vodId of the first row the scan yields, converted by getInt, or 0 when the table
     * is empty.
     */
    public int getFirstHistorySeriesId(String mTableName) {
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getReadableDatabase();
        int firstId = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(correctTableString(mTableName)), new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                firstId = cursor.getInt(cursor.getColumnIndex("vodId"));
                Log.d(TAG, "getFirstHistoryMovieId: " + firstId);
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return firstId;
    }

    // Wraps a table name in double quotes for use in SQL text
    private static String quoteIdentifier(String name) {
        // Doubling embedded quotes keeps the name a single identifier, so x"y becomes "x""y".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
