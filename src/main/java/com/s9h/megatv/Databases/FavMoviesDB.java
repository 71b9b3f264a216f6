/*
 * Stores VodChannel movies in one SQLite table, with a server name on each row so that one
 * database file holds the lists of several servers. Every public method opens the database itself,
 * runs one insert, query or delete, and closes it before returning, so callers need no open or
 * close order. insertCatData flattens each movie into columns and getFavChannelsData rebuilds
 * VodChannel objects from them. The package-private constructor lets a subclass reuse the same
 * schema and methods under another database file name.
 */
package com.s9h.megatv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.s9h.megatv.VodChannel;

import java.util.Arrays;
import java.util.Vector;

/**
 * Favourite movies, kept per server name (the column "server") and told apart by movie id.
 * FavMoviesHistoryDB keeps the watched movies in the same shape.
 */
public class FavMoviesDB extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run, which drops the table and every saved row.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Package-visible so a subclass can run its own statements against the same table name.
     */
    static final String TABLE = "movies";


    /**
     * Opens the file named "FavmoviesDB".
     */
    public FavMoviesDB(Context context) {
        this(context, "FavmoviesDB");
    }

    /**
     * Lets a subclass keep the same table and version in a separate database file.
     */
    FavMoviesDB(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id records insertion order for ORDER BY id. Nothing makes server plus
        // vodId unique, so inserting the same movie twice gives two rows; checkAlreadyExist is the
        // query that tells whether one is already there.
        db.execSQL("CREATE TABLE " + TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, server TEXT, "
                + "vodId INTEGER, vodName TEXT, vodCmd TEXT, chLogo TEXT, vodDesc TEXT, vodGenre TEXT, "
                + "vodRating TEXT, vodMpaa TEXT, vodAge TEXT, vodYear TEXT, vodTime TEXT, chDate TEXT, "
                + "vodDirector TEXT, vodActor TEXT, vodHasFiles INTEGER, vodSeries TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row is discarded on upgrade and the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Adds one row per call for serverName; it does not check for an existing row with the same
     * vodId.
     */
    public void insertCatData(VodChannel vodChannel, String serverName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("server", serverName);
        values.put("vodId", vodChannel.channelId());
        values.put("vodName", vodChannel.channelName());
        values.put("vodCmd", vodChannel.streamUrl());
        values.put("chLogo", vodChannel.logoUrl());
        values.put("vodDesc", vodChannel.channelDescription());
        values.put("vodGenre", vodChannel.channelCategory());
        values.put("vodRating", vodChannel.getRatingImdb());
        values.put("vodMpaa", vodChannel.getRatingMpaa());
        values.put("vodAge", vodChannel.getAge());
        values.put("vodYear", vodChannel.getYear());
        values.put("vodTime", vodChannel.getTime());
        values.put("chDate", vodChannel.getPubDate());
        values.put("vodDirector", vodChannel.getDirector());
        values.put("vodActor", vodChannel.getActors());
        values.put("vodHasFiles", vodChannel.getHasFiles());
        // The series list is stored as one comma-joined string, which getFavChannelsData splits on
        // the same comma. For example, ["1","2"] is stored as "1,2" and read back as two entries,
        // an empty list is stored as "", and an entry that itself holds a comma comes back as
        // separate entries.
        values.put("vodSeries", TextUtils.join(",", vodChannel.getSeries()));
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Rows in the order they were added, oldest first.
     */
    public Vector<VodChannel> getFavChannelsData(String serverName) {
        Vector<VodChannel> cList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The server name is a bound argument, and ORDER BY id returns the rows oldest first.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE server = ? ORDER BY id", new String[]{serverName});
        while (cursor.moveToNext()) {
            VodChannel movieChannel = new VodChannel();
            movieChannel.id = cursor.getInt(cursor.getColumnIndex("vodId"));
            // The display number is the movie id as text, so 1234 becomes "1234".
            movieChannel.number = String.valueOf(movieChannel.id);
            movieChannel.name = cursor.getString(cursor.getColumnIndex("vodName"));
            movieChannel.streamUrl = cursor.getString(cursor.getColumnIndex("vodCmd"));
            movieChannel.logoUrl = cursor.getString(cursor.getColumnIndex("chLogo"));
            movieChannel.description = cursor.getString(cursor.getColumnIndex("vodDesc"));
            movieChannel.category = cursor.getString(cursor.getColumnIndex("vodGenre"));
            movieChannel.rating_imdb = cursor.getString(cursor.getColumnIndex("vodRating"));
            movieChannel.rating_mpaa = cursor.getString(cursor.getColumnIndex("vodMpaa"));
            movieChannel.age = cursor.getString(cursor.getColumnIndex("vodAge"));
            movieChannel.year = cursor.getString(cursor.getColumnIndex("vodYear"));
            movieChannel.elapsed = cursor.getString(cursor.getColumnIndex("vodTime"));
            movieChannel.pubDate = cursor.getString(cursor.getColumnIndex("chDate"));
            movieChannel.director = cursor.getString(cursor.getColumnIndex("vodDirector"));
            movieChannel.actors = cursor.getString(cursor.getColumnIndex("vodActor"));
            movieChannel.hasFiles = cursor.getInt(cursor.getColumnIndex("vodHasFiles"));
            String series = cursor.getString(cursor.getColumnIndex("vodSeries"));
            // An empty string stands for no series; without this check, splitting "" would add one
            // empty entry.
            if (!series.isEmpty())
                movieChannel.series.addAll(Arrays.asList(series.split(",")));
            cList.add(movieChannel);
        }
        cursor.close();
        db.close();
        return cList;
    }

    /**
     * Returns the vodId of each row for the server, with no ordering. The subclass uses its size
     * as the row count for its cap.
     */
    public Vector<Integer> getFavMoviesId(String serverName) {
        Vector<Integer> idList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT vodId FROM " + TABLE + " WHERE server = ?", new String[]{serverName});
        while (cursor.moveToNext()) {
            idList.add(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        return idList;
    }

    /**
     * True when at least one row has this server and vodId.
     */
    public boolean checkAlreadyExist(int vodId, String serverName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM " + TABLE + " WHERE server = ? AND vodId = ?",
                new String[]{serverName, String.valueOf(vodId)});
        boolean idFound = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return idFound;
    }

    /**
     * Removes every row that matches the server and the movie's id, including duplicates.
     */
    public void deleteFavChannel(VodChannel vodChannel, String serverName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE, "server = ? AND vodId = ?", new String[]{serverName, String.valueOf(vodChannel.channelId())});
        db.close();
    }
}
