/*
 * Stores player server slots in a SQLite file in the app's files directory, opened lazily by
 * openDatabase from each public method. When the file does not yet exist, the first open creates
 * the serversplayer and channelsplayer tables and seeds five empty slots with ids 1 to 5. Later
 * opens just reopen the file. The read methods build PlayerServer objects from every row and,
 * after PlayerServer.clear, register each one with PlayerServer.addServer, so that static registry
 * mirrors the latest read. The write methods update, insert or delete single rows by pk_id.
 * createInstance must run before getInstance returns anything but null.
 */
package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.s9h.megatv.Models.PlayerServer;

import java.io.File;
import java.util.Vector;

public class ServerPlayerDatabase {
    private static final String TAG = "ServerPlayerDatabase";

    /**
     * Shared instance, set by the first createInstance call only; later calls return that same
     * object whatever context they pass.
     */
    static  ServerPlayerDatabase instance;
    public static ServerPlayerDatabase createInstance(Context context){
        if(instance == null){
            instance = new ServerPlayerDatabase(context);
        }
        return instance;
    }

    /**
     * Returns null until createInstance has run once.
     */
    public static ServerPlayerDatabase getInstance(){
        return instance;
    }

    Context context;
    /**
     * Stays null until the first openDatabase call, then is reused while it remains open.
     */
    SQLiteDatabase db = null;

    public ServerPlayerDatabase(Context context) {
        this.context = context;
    }

    /**
     * Returns true when a usable handle exists. Every public method is synchronized on this
     * object, so the check-then-open sequence here cannot interleave between callers.
     */
    private synchronized boolean openDatabase() {

        if(this.db != null && this.db.isOpen()){
            return true;
        }

        File dbFile = new File(this.context.getFilesDir(), "bsmarttv12.db");
        // The existence check happens before openOrCreateDatabase creates the file, so the schema
        // and seed rows are written only for a brand-new file, never for an existing one.
        if(!dbFile.exists()) {

            this.db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

            this.db.execSQL("CREATE  TABLE main.serversplayer (pk_id INTEGER PRIMARY KEY NOT NULL , server VARCHAR(100) NOT NULL, servername VARCHAR(100) NOT NULL, " +
                    "mac VARCHAR(50), user VARCHAR(100), password VARCHAR(100), use_credential INTEGER, is_active INTEGER )");

            this.db.execSQL("CREATE  TABLE main.channelsplayer (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server_id INTEGER NOT NULL, channel VARCHAR(100) NOT NULL )");

            // Seeds fixed slots 1 to 5 with an empty server and is_active 0. getActiveServers and
            // getAllServersHostNames skip them until a host is written into the slot.
            this.db.execSQL("INSERT INTO main.serversplayer (pk_id, server,servername, mac, user, password, use_credential, is_active) " +
                    "VALUES(1,'','PORTAL', '', '', '', 0, 0)");
            this.db.execSQL("INSERT INTO main.serversplayer (pk_id, server,servername, mac, user, password, use_credential, is_active) " +
                    "VALUES(2,'','PORTAL', '', '', '', 0, 0)");
            this.db.execSQL("INSERT INTO main.serversplayer (pk_id, server,servername, mac, user, password, use_credential, is_active) " +
                    "VALUES(3,'','PORTAL', '', '', '', 0, 0)");
            this.db.execSQL("INSERT INTO main.serversplayer (pk_id, server,servername, mac, user, password, use_credential, is_active) " +
                    "VALUES(4,'','PORTAL', '', '', '', 0, 0)");
            this.db.execSQL("INSERT INTO main.serversplayer (pk_id, server,servername, mac, user, password, use_credential, is_active) " +
                    "VALUES(5,'','PORTAL', '', '', '', 0, 0)");
        }
        else {
            this.db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }

        return this.db != null && this.db.isOpen();
    }

    /**
     * Returns every row, including empty slots, in query order. Returns null only when the
     * database cannot be opened. The static PlayerServer registry is cleared even in that case.
     */
    public synchronized Vector<PlayerServer> getServers()
    {
        Vector<PlayerServer> servers = new Vector<>();

        PlayerServer.clear();

        if(this.openDatabase()) {
            String selectQuery = "SELECT * FROM main.serversplayer";

            Cursor cursor = this.db.rawQuery(selectQuery, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("pk_id"));
                String host = cursor.getString(cursor.getColumnIndex("server"));
                String name = cursor.getString(cursor.getColumnIndex("servername"));
                String user = cursor.getString(cursor.getColumnIndex("user"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                int use_credential = cursor.getInt(cursor.getColumnIndex("use_credential"));
                int is_active = cursor.getInt(cursor.getColumnIndex("is_active"));
                String mac = cursor.getString(cursor.getColumnIndex("mac"));

                PlayerServer pServer = new PlayerServer(id, host, name, mac);

                // Credentials are attached only when both user and password are non-empty, and
                // use_credential is honoured only then. For example, user "a" with an empty
                // password yields no credential even if use_credential is 1.
                if(!user.isEmpty() && !password.isEmpty()){
                    pServer.setCredential(user, password);
                    if(use_credential != 0) pServer.useCredential(true);
                }

                if(is_active != 0)
                {
                    pServer.setActive(true);
                }

                servers.add(pServer);
                PlayerServer.addServer(pServer);
            }
            cursor.close();

            return servers;
        }

        return  null;
    }


    /**
     * The result always starts with a placeholder at index 0 (id 0, empty strings, both flags
     * false), followed by the rows that have a host. For example, with only slot 2 configured the
     * result is [placeholder, slot 2]. If the database cannot be opened, only the placeholder is
     * returned.
     */
    public synchronized  Vector<PlayerServer> getActiveServers()
    {
        Vector<PlayerServer> playerServers = new Vector<>();
        PlayerServer.clear();
        playerServers.clear();
        playerServers.add(0, new PlayerServer(0, "", "", "", "", false, false));

        if(this.openDatabase()) {
            String selectQuery = "SELECT * FROM main.serversplayer";

            Cursor cursor = this.db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("pk_id"));
                String host = cursor.getString(cursor.getColumnIndex("server"));
                String name = cursor.getString(cursor.getColumnIndex("servername"));
                String user = cursor.getString(cursor.getColumnIndex("user"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                int use_credential = cursor.getInt(cursor.getColumnIndex("use_credential"));
                int is_active = cursor.getInt(cursor.getColumnIndex("is_active"));
                String mac = cursor.getString(cursor.getColumnIndex("mac"));

                PlayerServer pServer = new PlayerServer(id, host, name, mac);

                if(!user.isEmpty() && !password.isEmpty()){
                    pServer.setCredential(user, password);
                    if(use_credential != 0) pServer.useCredential(true);
                }

                if(is_active != 0)
                {
                    pServer.setActive(true);
                }

                // Every row is registered, including empty slots, even though only rows with a
                // host go into the returned vector.
                PlayerServer.addServer(pServer);

                if(!host.isEmpty()){
                    playerServers.add(pServer);
                }
            }
            cursor.close();

            return playerServers;
        }

        return playerServers;
    }

    /**
     * Collects the non-empty server values in query order. Returns an empty vector when nothing is
     * configured or the database cannot be opened.
     */
    public synchronized Vector<String> getAllServersHostNames()
    {
        Vector<String> serverHostNames = new Vector<>();
        serverHostNames.clear();

        if(this.openDatabase()) {
            String selectQuery = "SELECT * FROM main.serversplayer";

            Cursor cursor = this.db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                String host = cursor.getString(cursor.getColumnIndex("server"));

                if(!host.isEmpty()){
                    serverHostNames.add(host);
                }
            }
            cursor.close();

            return serverHostNames;
        }

        return serverHostNames;
    }

    /**
     * Sets is_active to 0 row by row through updatePlayerServer. The nested call re-enters the
     * monitor this thread already holds, so it does not block.
     */
    public synchronized void inActivePlayerServers()
    {
        if(this.openDatabase()) {
            String selectQuery = "SELECT * FROM main.serversplayer";

            Cursor cursor = this.db.rawQuery(selectQuery, null);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("pk_id"));
                updatePlayerServer(id, 0);
            }

            cursor.close();
        }
    }

    /**
     * Changes only is_active. An id that matches no row changes nothing, without an error.
     */
    public synchronized void updatePlayerServer(int id, int isActive)
    {
        if(this.openDatabase()) {
            String selectQuery = "UPDATE main.serversplayer SET is_active="+isActive+"  WHERE pk_id="+id;
            this.db.execSQL(selectQuery);
        }
    }

    /**
     * The text fields are bound as parameters. String.valueOf turns a null argument into the text
     * "null", so a null is never stored. The two integer flags and the id are concatenated into
     * the statement.
     */
    public synchronized void updatePlayerServer(int id, String host, String name, String mac, String user, String pass, int credential, int isActive)
    {
        if(this.openDatabase()) {
            String selectQuery = "UPDATE main.serversplayer SET server=?,servername=?,mac=?,user=?," +
                    "password=?,use_credential="+credential+",is_active="+isActive+"  WHERE pk_id="+id;
            this.db.execSQL(selectQuery, new Object[]{String.valueOf(host), String.valueOf(name), String.valueOf(mac),
                    String.valueOf(user), String.valueOf(pass)});
        }
    }

    /**
     * A deleted slot is not re-seeded later, because openDatabase writes seed rows only when the
     * file is new.
     */
    public synchronized void removePlayerServer(int id)
    {
        if(this.openDatabase()) {
            String selectQuery = "DELETE FROM main.serversplayer WHERE pk_id="+id;
            this.db.execSQL(selectQuery);
        }
    }

    /**
     * The caller picks pk_id, and both flags start at 0. Inserting an id that already exists
     * violates the primary key, so execSQL throws an SQLException.
     */
    public synchronized void addPlayerServer(int id, String host, String name, String mac, String user, String pass)
    {
        if(this.openDatabase()) {
            String selectQuery = "INSERT INTO main.serversplayer (pk_id, server,servername, mac, user, password, use_credential, is_active) " +
                    "VALUES(?,?,?,?,?,?, 0 , 0 )";
            this.db.execSQL(selectQuery, new Object[]{String.valueOf(id), String.valueOf(host), String.valueOf(name),
                    String.valueOf(mac), String.valueOf(user), String.valueOf(pass)});
        }
    }

}
