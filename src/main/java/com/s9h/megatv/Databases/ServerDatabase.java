/*
 * Holds the list of configured servers in a SQLite file that starts with five empty slots, and
 * turns its rows into Server objects. One instance is shared through createInstance and
 * getInstance. Every public method is synchronized on that instance, so calls from different
 * threads run one at a time over the one cached handle. A row whose server column is empty counts
 * as a free slot: getServerIdPlease looks for one, while getActiveServers and
 * getAllServerHostNames leave such rows out. The reading methods also call Server.clear and
 * Server.addServer for the rows they read. Writes go straight to SQL, mostly with bound arguments.
 */
package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.s9h.megatv.Models.Server;

import java.io.File;
import java.util.Vector;

public class ServerDatabase {

    /**
     * Shared instance; stays null until createInstance is first called.
     */
    static ServerDatabase instance;
    SQLiteDatabase db = null;
    Context context;
    private static final String TAG = "ServerDatabase";

    /**
     * Only the first call creates the instance; later calls return it and ignore their context
     * argument.
     */
    public static ServerDatabase createInstance(Context context) {
        if (instance == null)
            instance = new ServerDatabase(context);
        return instance;
    }

    /**
     * Returns null if createInstance has not run yet.
     */
    public static ServerDatabase getInstance() {
        return instance;
    }

    public ServerDatabase(Context context) {
        this.context = context;
    }


    /**
     * Synchronized like the public methods. Java monitors are reentrant, so a public method that
     * already holds the lock enters here without blocking.
     */
    private synchronized boolean openDatabase() {
        if (db != null && db.isOpen()) {
            return true;
        }

        File databaseFile = new File(context.getFilesDir(), "bsmarttv2.db");


        if (!databaseFile.exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);

            // pk_id has no AUTOINCREMENT here; the add methods take it from the caller, so slot
            // numbers are chosen outside this table.
            db.execSQL("CREATE  TABLE main.servers (pk_id INTEGER PRIMARY KEY NOT NULL , server VARCHAR(100) NOT NULL, servername VARCHAR(100) NOT NULL, mac VARCHAR(50), user VARCHAR(100), password VARCHAR(100), use_credential INTEGER, is_active INTEGER )");
            db.execSQL("CREATE  TABLE main.channels (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server_id INTEGER NOT NULL, channel VARCHAR(100) NOT NULL )");

            // default table values
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(1,'','PORTAL ', '', '', '', 0, 0)");
            // Together these rows make slots 1 to 5, each with an empty server and every flag at
            // 0. On a new file every slot therefore counts as free.
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(2,'','PORTAL ', '', '', '', 0, 0)");
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(3,'','PORTAL ', '', '', '', 0, 0)");
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(4,'','PORTAL ', '', '', '', 0, 0)");
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(5,'','PORTAL ', '', '', '', 0, 0)");

        } else {
            db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        }

        return db != null && db.isOpen();
    }

    /* Server DB */

    public synchronized Vector<Server> getServers() {
        // Returns every row as a Server, empty slots included, in the order SQLite returns them.
        // Returns null, not an empty vector, when the file cannot be opened.
        Vector<Server> channels = new Vector<>();
        // Server.clear runs before the open, so it also runs on the null path.
        Server.clear();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT * FROM main.servers", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("pk_id");
                int id = fetchChannels.getInt(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("server");
                String server = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("servername");
                String serverName = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("user");
                String user = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("password");
                String pass = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("use_credential");
                int usecredential = fetchChannels.getInt(columnIndex);


                columnIndex = fetchChannels.getColumnIndex("is_active");
                int isactive = fetchChannels.getInt(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("mac");
                String mac = fetchChannels.getString(columnIndex);

                Server serverObject = new Server(id, server, serverName, mac);
                // Credentials are attached only when both user and password are non-empty, and
                // use_credential counts only then. A row with a user but an empty password gets
                // neither, whatever use_credential holds.
                if (!user.isEmpty() && !pass.isEmpty()) {
                    serverObject.setCredential(user, pass);
                    if (usecredential != 0) {
                        serverObject.useCredential(true);
                    }
                }
                // Any non-zero is_active marks the server active.
                if (isactive != 0) {
                    serverObject.setActive(true);
                }

                channels.add(serverObject);
                Server.addServer(serverObject);
            }
            fetchChannels.close();
            return channels;
        }
        return null;
    }

    /**
     * Never null. Index 0 always holds a placeholder Server with id 0 and empty fields. It is
     * followed by the rows whose server is non-empty, whatever their is_active. With one filled
     * slot and four empty ones the result has two entries.
     */
    public synchronized Vector<Server> getActiveServers() {
        Vector<Server> channels = new Vector<>();
        Server.clear();
        channels.clear();
        channels.add(0, new Server(0, "", "", "", "", false, false));
        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT * FROM main.servers", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("pk_id");
                int id = fetchChannels.getInt(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("server");
                String server = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("servername");
                String serverName = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("user");
                String user = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("password");
                String pass = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("use_credential");
                int usecredential = fetchChannels.getInt(columnIndex);


                columnIndex = fetchChannels.getColumnIndex("is_active");
                int isactive = fetchChannels.getInt(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("mac");
                String mac = fetchChannels.getString(columnIndex);

                Server serverObject = new Server(id, server, serverName, mac);
                if (!user.isEmpty() && !pass.isEmpty()) {
                    serverObject.setCredential(user, pass);
                    if (usecredential != 0) {
                        serverObject.useCredential(true);
                    }
                }
                if (isactive != 0) {
                    serverObject.setActive(true);
                }

                // Every row reaches Server.addServer, empty slots included; only the returned
                // vector is filtered.
                Server.addServer(serverObject);

                if (!server.isEmpty()) {
                    channels.add(serverObject);
                }
            }
            fetchChannels.close();
        }
        return channels;
    }

    /**
     * Host strings of the non-empty slots, in cursor order, with duplicates kept. Returns an empty
     * vector when the file cannot be opened.
     */
    public synchronized Vector<String> getAllServerHostNames() {
        Vector<String> channel = new Vector<>();
        channel.clear();

        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT * FROM main.servers", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("server");
                String server = fetchChannels.getString(columnIndex);
                if (!server.isEmpty())
                    channel.add(server);
            }
            fetchChannels.close();
        }
        return channel;
    }

    /**
     * Returns 0 when every slot is filled or the file cannot be opened. With slot 1 filled and
     * slots 2 to 5 empty, the loop reaches row 2 and returns 2.
     */
    public synchronized int getServerIdPlease() {
        int serverId = 0;
        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT * FROM main.servers", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("pk_id");
                int id = fetchChannels.getInt(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("server");
                String server = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("servername");
                String serverName = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("user");
                String user = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("password");
                String pass = fetchChannels.getString(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("use_credential");
                int usecredential = fetchChannels.getInt(columnIndex);


                columnIndex = fetchChannels.getColumnIndex("is_active");
                int isactive = fetchChannels.getInt(columnIndex);

                columnIndex = fetchChannels.getColumnIndex("mac");
                String mac = fetchChannels.getString(columnIndex);

                Server serverObject = new Server(id, server, serverName, mac);
                if (!user.isEmpty() && !pass.isEmpty()) {
                    serverObject.setCredential(user, pass);
                    if (usecredential != 0) {
                        serverObject.useCredential(true);
                    }
                }
                if (isactive != 0) {
                    serverObject.setActive(true);
                }

                // first free slot has an empty server address
                if (server.isEmpty()) {
                    serverId = id;
                    break;
                }

            }
            fetchChannels.close();
            return serverId;
        }
        return 0;
    }

    /**
     * Sets is_active to 0 on every row, one UPDATE per pk_id read from the cursor. The nested
     * updateStalkerServer call takes the lock this thread already holds.
     */
    public synchronized void inActiveStalkerServers() {
        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT * FROM main.servers", null);

            while (fetchChannels.moveToNext()) {
                int columnIndex = fetchChannels.getColumnIndex("pk_id");
                int id = fetchChannels.getInt(columnIndex);
                updateStalkerServer(id, 0);
            }
            fetchChannels.close();
        }
    }

    /**
     * Changes only is_active. Both arguments are ints, so they are concatenated straight into the
     * SQL text.
     */
    public synchronized void updateStalkerServer(int id, int active) {
        if (openDatabase()) {
            db.execSQL("UPDATE main.servers SET is_active=" + active + "  WHERE pk_id=" + id);
        }
    }

    /**
     * Overwrites every column of the row with this pk_id; when no row has that id, nothing
     * changes. String.valueOf turns a null argument into the text "null", so the text columns
     * never get SQL NULL from here.
     */
    public synchronized void updateStalkerServer(int id, String server, String servername, String mac, String user, String pass, int use_credential, int active) {
        if (openDatabase()) {
            db.execSQL("UPDATE main.servers SET server=?,servername=?,mac=?,user=?,password=?,use_credential=?,is_active=?  WHERE pk_id=?",
                    new Object[]{String.valueOf(server), String.valueOf(servername), String.valueOf(mac), String.valueOf(user), String.valueOf(pass), use_credential, active, id});
        }
    }

    /**
     * Deletes the row outright rather than emptying its server, so the slot disappears.
     * getServerIdPlease cannot return that id again until a row with it is inserted.
     */
    public synchronized void removeServer(int id) {
        if (openDatabase()) {
            db.execSQL("DELETE FROM main.servers WHERE pk_id=" + id);
        }
    }

    /**
     * Inserts with the caller's pk_id, and use_credential and is_active fixed at 0. An id already
     * in the table breaks the primary key, so execSQL throws.
     */
    public synchronized void addStalkerServer(int id, String server, String servername, String mac, String user, String password) {
        if (openDatabase()) {
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(?,?,?,?,?,?, 0 , 0 )",
                    new Object[]{id, String.valueOf(server), String.valueOf(servername), String.valueOf(mac), String.valueOf(user), String.valueOf(password)});
        }
    }

    /**
     * Like addStalkerServer, except that use_credential and is_active come from the caller.
     */
    public synchronized void addPureStalkerServer(int id, String server, String servername, String mac, String user, String password, int use_credential, int active) {
        if (openDatabase()) {
            db.execSQL("INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(?,?,?,?,?,?,?,? )",
                    new Object[]{id, String.valueOf(server), String.valueOf(servername), String.valueOf(mac), String.valueOf(user), String.valueOf(password), use_credential, active});
        }
    }

    /**
     * Returns pk_id of the first row SQLite returns, with no ORDER BY, or 0 when the table is
     * empty or the file cannot be opened.
     */
    public synchronized int getFirstRowIdOfServer() {
        if (openDatabase()) {
            Cursor fetchChannels = db.rawQuery("SELECT * FROM main.servers", null);
            int id = 0;
            if (fetchChannels.moveToNext()) {
                id = fetchChannels.getInt(fetchChannels.getColumnIndex("pk_id"));
            }
            fetchChannels.close();
            return id;
        }
        return 0;
    }
}
