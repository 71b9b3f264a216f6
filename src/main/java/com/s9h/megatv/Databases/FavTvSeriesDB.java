/*
 * Stores favourite TV series in one SQLite database, with a separate table for each list name the
 * caller passes. Each public operation first strips separator characters from the list name and
 * creates the table if sqlite_master lacks it. It then opens the database, runs one query or
 * write, and closes it again. insertCatData writes the series fields as text, and
 * getFavChannelsData rebuilds them into SeriesChannel objects. getFavTvSeriesIdData and
 * checkSeriesAlreadyExist read only the vodId column.
 */
package com.s9h.megatv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.s9h.megatv.SeriesChannel;

import java.util.Vector;

public class FavTvSeriesDB extends SQLiteOpenHelper {
    /**
     * Raising this calls onUpgrade, which only runs the empty onCreate, so existing per-list
     * tables and their rows are kept.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "FavTvSeriesDB";
    private static final String DATABASE_NAME = "FavtvseriesDB";


    /**
     * createTable and insertCatData use these column names, while the read methods look up the
     * same names as string literals, so a rename must change both places.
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



    public FavTvSeriesDB(Context context) {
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
     * Expects a name already passed through correctTableString. CREATE TABLE has no IF NOT EXISTS
     * here, so execSQL throws if the table is already there, which is why every caller checks
     * isTableExist first.
     */
    public void createTable(String mTableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // id is the only generated value; every other column, including vodHasFiles, is declared
        // TEXT.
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
     * Looks the name up in sqlite_master, ignoring letter case as SQLite does. Returns false when
     * no row matches.
     */
    public boolean isTableExist(String tableName) {
        boolean isExist = false;
        String TABLE_NAME = tableName;
        // The ? binds the name as a value, so no quoting is needed here, unlike the table names
        // spliced into the other statements.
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
        // The check, the creation and the insert all use the same cleaned name; for example
        // "Top-Rated.List" becomes TopRatedList in all three.
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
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
        // Nothing here prevents duplicates: inserting the same series twice stores two rows with
        // the same vodId.
        db.insert(quoteIdentifier(correctTableString(mTableName)), null, values);
        db.close();
    }

    /**
     * Returns every row of the list table in scan order as new SeriesChannel objects; an empty or
     * just-created table gives an empty Vector rather than null.
     */
    public Vector<SeriesChannel> getFavChannelsData(String mTableName) {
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
                    // Fields are set from columns found by name, so the column order of the table
                    // does not matter.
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
                    // vodHasFiles is stored as TEXT but read back with getInt, which relies on
                    // SQLite converting the stored value to an integer.
                    movieChannel.hasFiles = (cursor.getInt(cursor.getColumnIndex("vodHasFiles")));
                    // Every series loaded from favourites gets useTmpLink set to true.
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
     * Runs the same full-table scan as getFavChannelsData but keeps only vodId, in row order,
     * duplicates included.
     */
    public Vector<String> getFavTvSeriesIdData(String mTableName) {
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        Vector<String> movieIdsList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        movieIdsList.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM " + quoteIdentifier(correctTableString(mTableName)), new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String movieId = cursor.getString(cursor.getColumnIndex("vodId"));
                    movieIdsList.add(movieId);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return movieIdsList;
    }

    /**
     * Reads the whole table and compares each vodId with seriesId using equals, stopping at the
     * first match; an empty table returns false.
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
     * Rows are matched on vodName against channelName(), not on the series id, so every stored
     * series with that name is removed; the logged channelId plays no part in the match.
     */
    public void deleteFavChannel(SeriesChannel seriesChannel, String mTableName) {
        Log.d(TAG, "deleteFavChannel: " + seriesChannel.channelId());
        if (!isTableExist(correctTableString(mTableName))) {
            createTable(correctTableString(mTableName));
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(quoteIdentifier(correctTableString(mTableName)), "vodName = ?", new String[]{String.valueOf(seriesChannel.channelName())});
        db.close();
    }

    /**
     * Deletes all rows but keeps the table, so later calls do not need to recreate it.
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
        // The leading - in the character class is literal, so only - , . : / + and _ are removed,
        // and spaces and other characters stay in the name; for example "my_fav.list" becomes
        // "myfavlist".
        String regex = "[-,.:/+_]";
        return incomingString.replaceAll(regex, "");
    }

    // Wraps a table name in double quotes for use in SQL text
    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled so that the name stays a single SQL identifier: a"b
        // becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
