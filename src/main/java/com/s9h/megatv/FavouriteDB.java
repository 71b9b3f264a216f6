/*
 * Keeps favourite channel names in an SQLite file in the app's private files directory and opens
 * it lazily before each operation. Both tables are created only when the file did not exist
 * beforehand; an existing file is opened as is.
 */
package com.s9h.megatv;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

public class FavouriteDB
{
    /**
     * Reopened by openDatabase whenever it is null or closed, and never closed in this class.
     */
    SQLiteDatabase db=null;
    Context context;
    public FavouriteDB(Context _context) {

        context=_context;

    }


    private boolean openDatabase()
    {
        if(db == null || !db.isOpen())
        {
            File file=new File(context.getFilesDir(), Constants.databaseFile);
            if(!file.exists())
            {
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                String sql = "CREATE  TABLE main.favourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )";
                db.execSQL(sql);
                sql = "CREATE  TABLE main.loadedserversname (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server VARCHAR(500) NOT NULL  UNIQUE )";
                db.execSQL(sql);
            }
            else
                db = SQLiteDatabase.openOrCreateDatabase(file, null);

        }
        if(db != null && db.isOpen())
            return true;
        else
            return false;
    }

    public Vector<String> allChannels()
    {
        Vector<String> vec = new Vector<String>();
        // Returns an empty vector when the database cannot be opened.
        if(openDatabase())
        {
            Cursor cursor = db.rawQuery("SELECT channel FROM main.favourite", null);
            while (cursor.moveToNext()) {

                String name = cursor.getString(cursor.getColumnIndex("channel"));
                vec.add(name);
            }
            cursor.close();
        }
        return vec;
    }

    public void addChannel(String name)
    {
        if(openDatabase())
        {
            // Doubling each single quote keeps a name like "it's" inside the SQL string literal.
            name = name.replaceAll("'", "''");
            // The channel column is UNIQUE, so adding a name that is already stored makes execSQL
            // throw SQLiteConstraintException up to the caller.
            db.execSQL("INSERT INTO main.favourite (channel) VALUES('" + name + "')");
        }
    }

    public void removeChannel(String name)
    {
        if(openDatabase())
        {
            name = name.replaceAll("'", "''");
            // Removing a name that isn't stored deletes no rows and raises no error.
            db.execSQL("DELETE FROM main.favourite WHERE channel='" + name + "'");
        }
    }

}
