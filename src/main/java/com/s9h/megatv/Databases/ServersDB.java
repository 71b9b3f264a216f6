/*
 * Reads server rows from a separate SQLite database named serversDB, managed by SQLiteOpenHelper.
 * onCreate builds the servers table, and getAllOldServers turns every row into an OldServers
 * holding the id, host, mac and active flag. The same createInstance/getInstance singleton pattern
 * applies, so getInstance is null until createInstance runs.
 */
package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.s9h.megatv.Models.OldServers;

import java.util.Vector;

public class ServersDB extends SQLiteOpenHelper {
    public static final String TABLE_SERVERS = "servers";
    private static final String TAG = "ServersDB";

    /**
     * Shared instance. Only the first createInstance call constructs it.
     */
    static ServersDB instance;

    public static ServersDB createInstance(Context context){
        if(instance == null){
            instance = new ServersDB(context);
        }
        return instance;
    }

    public static ServersDB getInstance(){
        return instance;
    }

    private static final String DATABASE_NAME = "serversDB";

    /**
     * The helper compares this with the version stored in the file. Raising it makes the helper
     * call onUpgrade, which here only runs onCreate again.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String KEY_ID = "pk_id";
    private static final String KEY_SERVERS = "server";
    private static final String KEY_MAC_ID = "mac";
    private static final String KEY_IS_ACTIVE = "is_active";
    private static final String KEY_USERNAME = "user";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USE_CREDENTIAL = "use_credential";

    public ServersDB(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String query = "CREATE  TABLE "+TABLE_SERVERS+"(pk_id INTEGER PRIMARY KEY NOT NULL , server VARCHAR(100) NOT NULL, mac VARCHAR(50), user VARCHAR(100), password VARCHAR(100), use_credential INTEGER, is_active INTEGER )";

        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        onCreate(db);

    }

    /**
     * Reads only pk_id, server, mac and is_active; user, password and use_credential are left
     * unread. The database is closed afterwards, so each call opens it again through
     * getReadableDatabase. Returns an empty vector when the table has no rows.
     */
    public Vector<OldServers> getAllOldServers()
    {
        Vector<OldServers> servers = new Vector<>();
        servers.clear();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SERVERS;

        Cursor cursor = db.rawQuery(selectQuery , new String[]{});

        if(cursor != null ){
            while(cursor.moveToNext()){

                int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                String host = cursor.getString(cursor.getColumnIndex(KEY_SERVERS));
                String mac = cursor.getString(cursor.getColumnIndex(KEY_MAC_ID));
                int active = cursor.getInt(cursor.getColumnIndex(KEY_IS_ACTIVE));

                OldServers server = new OldServers(id, host, mac, active);

                servers.add(server);
            }
        }
        cursor.close();
        db.close();

        return servers;
    }
}
