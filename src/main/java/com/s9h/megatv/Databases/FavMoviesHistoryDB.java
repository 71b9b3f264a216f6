package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.s9h.megatv.Constants;
import com.s9h.megatv.VodChannel;

import java.util.Vector;

/**
 * Watched movies per server, newest last, capped at Constants.historyLimit rows per server: at the
 * cap the oldest row of that server is dropped before the new one is added.
 */
public class FavMoviesHistoryDB extends FavMoviesDB {

    public FavMoviesHistoryDB(Context context) {
        super(context, "FavmovieshistoryDB");
    }

    @Override
    public void insertCatData(VodChannel vodChannel, String serverName) {
        if (getFavMoviesId(serverName).size() >= Constants.historyLimit) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE, "id = (SELECT MIN(id) FROM " + TABLE + " WHERE server = ?)", new String[]{serverName});
            db.close();
        }
        super.insertCatData(vodChannel, serverName);
    }

    public Vector<VodChannel> getHistoryChannelsData(String serverName) {
        return getFavChannelsData(serverName);
    }

    public void deleteHistoryChannel(VodChannel vodChannel, String serverName) {
        deleteFavChannel(vodChannel, serverName);
    }
}
