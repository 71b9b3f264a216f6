/*
 * Small SQLite store in the app's files directory that keeps a list of server names. openDatabase
 * lazily opens the file, creating it with two tables on first use, and every public method calls
 * it first, reusing the connection while it stays open. allServers reads the names back and
 * addServer inserts one.
 */
package com.s9h.megatv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class ServersDb {

    Context context;
    SQLiteDatabase db = null;

    public ServersDb(Context context) {
        this.context = context;
    }

    private boolean openDatabase() {
        boolean ok;

        if (db != null && db.isOpen())
            return true;

        // Table creation depends only on whether the file exists, so the schema is created once,
        // on the call that first creates the file.
        File dbfile = new File(context.getFilesDir(), Constants.databaseFile);
        if (!dbfile.exists()) {
            // New database file: create the tables
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            db.execSQL("CREATE  TABLE main.favourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )");
            db.execSQL("CREATE  TABLE main.loadedserversname (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server VARCHAR(500) NOT NULL  UNIQUE )");
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        }

        ok = db != null && db.isOpen();
        return ok;
    }

    public Vector<String> allServers() {
        Vector<String> servers = new Vector<String>();
        // If the database cannot be opened the result is an empty vector, not null.
        if (openDatabase()) {
            Cursor c = db.rawQuery("SELECT server FROM main.loadedserversname", null);
            while (c.moveToNext()) {
                servers.add(c.getString(c.getColumnIndex("server")));
            }
            c.close();
        }
        return servers;
    }

    public void addServer(String server) {
        if (openDatabase()) {
            // Doubling each single quote keeps the name inside the quoted SQL literal, so O'Neil
            // is written as O''Neil. The server column is UNIQUE, so inserting a name already
            // stored makes execSQL throw.
            server = server.replaceAll("'", "''");
            String query = "INSERT INTO main.loadedserversname (server) VALUES('" + server + "')";
            db.execSQL(query);
        }
    }

}
