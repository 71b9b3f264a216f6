/*
 * Keeps favourite live channels in SQLite, one row per insert, with enough fields to rebuild a
 * Channel. Every method takes a server string and reads or writes only that server's rows, so one
 * channel id can be a favourite on several servers. getFavChannelsData rebuilds Channel objects
 * and also queues each number into ChannelManager.tvEpgChannels, so each call queues them again.
 * Each method opens and closes its own database handle.
 */
package com.s9h.megatv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.s9h.megatv.Channel;
import com.s9h.megatv.ChannelManager;

import java.util.Vector;

/**
 * Favourite live channels, kept per server name (the column "server") and told apart by channel id.
 */
public class FavChannelsDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "FavchannelsDB";
    private static final String TABLE = "favchannels";


    public FavChannelsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id keeps insertion order, which getFavChannelsData reads back with
        // ORDER BY id.
        db.execSQL("CREATE TABLE " + TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, server TEXT, "
                + "chId INTEGER, chName TEXT, chNumber TEXT, chCmd TEXT, chLogo TEXT, chArchive TEXT, "
                + "chTmpLink INTEGER, chGenreId TEXT, chGenre TEXT, chLinkId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and with it all stored favourites.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Inserts unconditionally, so calling it twice stores two rows; checkAlreadyExist reports
     * whether the server and id pair exists.
     */
    public void insertCatData(Channel channel, String serverName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("server", serverName);
        values.put("chId", channel.channelId());
        values.put("chName", channel.channelName());
        values.put("chNumber", channel.number);
        values.put("chCmd", channel.streamUrl());
        values.put("chLogo", channel.logoUrl());
        values.put("chArchive", channel.getArchive());
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back with == 1.
        values.put("chTmpLink", channel.useTmpLink() ? 1 : 0);
        values.put("chGenreId", channel.categoryNumber());
        values.put("chGenre", channel.channelCategory());
        values.put("chLinkId", channel.getChannelLinkId());
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Rows in the order they were added. Each channel is registered by name and number like a
     * parsed one, and its number is queued for the short EPG fetch.
     */
    public Vector<Channel> getFavChannelsData(String serverName) {
        Vector<Channel> cList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The server name is bound as an argument, not concatenated into the SQL.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE server = ? ORDER BY id", new String[]{serverName});
        while (cursor.moveToNext()) {
            // fromData takes six of the columns; the remaining four are set on the fields directly
            // below.
            Channel channel = Channel.fromData(cursor.getInt(cursor.getColumnIndex("chId")),
                    cursor.getString(cursor.getColumnIndex("chCmd")),
                    cursor.getString(cursor.getColumnIndex("chGenre")),
                    cursor.getString(cursor.getColumnIndex("chGenreId")),
                    cursor.getString(cursor.getColumnIndex("chName")),
                    cursor.getString(cursor.getColumnIndex("chNumber")));
            channel.logoUrl = cursor.getString(cursor.getColumnIndex("chLogo"));
            channel.archive = cursor.getString(cursor.getColumnIndex("chArchive"));
            channel.useTmpLink = cursor.getInt(cursor.getColumnIndex("chTmpLink")) == 1;
            channel.channelLinkId = cursor.getInt(cursor.getColumnIndex("chLinkId"));
            // Queued on every load with no duplicate check, so loading twice queues each number
            // twice.
            ChannelManager.tvEpgChannels.add(channel.number);
            cList.add(channel);
        }
        cursor.close();
        db.close();
        return cList;
    }

    public Vector<Integer> getFavChannelsIdList(String serverName) {
        Vector<Integer> idList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Only chId is selected, hence getInt(0); no ORDER BY, so the order is whatever SQLite
        // returns.
        Cursor cursor = db.rawQuery("SELECT chId FROM " + TABLE + " WHERE server = ?", new String[]{serverName});
        while (cursor.moveToNext()) {
            idList.add(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        return idList;
    }

    public boolean checkAlreadyExist(int channelId, String serverName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM " + TABLE + " WHERE server = ? AND chId = ?",
                new String[]{serverName, String.valueOf(channelId)});
        // Any match counts, so duplicate rows still give true.
        boolean idFound = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return idFound;
    }

    public void deleteFavChannel(Channel channel, String serverName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches by server and channel id, not name, so every duplicate row of that channel for
        // that server is removed.
        db.delete(TABLE, "server = ? AND chId = ?", new String[]{serverName, String.valueOf(channel.channelId())});
        db.close();
    }
}
