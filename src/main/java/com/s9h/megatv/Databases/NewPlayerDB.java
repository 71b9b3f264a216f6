/*
 * Records playback times for movies, keyed by name, in a SQLite file under the app's files
 * directory, opened directly rather than through a helper. openDatabase opens the file on first
 * use and keeps the handle in db for later calls, creating the recent table only when the file did
 * not exist yet. Callers add a row with a time and a total time, update the time, and read either
 * value back by name.
 */
package com.s9h.megatv.Databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.s9h.megatv.Constants;

import java.io.File;
import java.util.Vector;

public class NewPlayerDB {
    private static final String TAG = "PlayerDB";
    Context context;
    /**
     * Once opened this stays open, since no method here closes it; openDatabase returns early
     * while it is still open.
     */
    SQLiteDatabase db = null;

    public NewPlayerDB(Context c) {
        context = c;
    }

    private boolean openDatabase() {
        if ((db!=null) && (db.isOpen())) {
            return true;
        }

        File dbFile = new File(context.getFilesDir(), Constants.newPlayerDatabaseFile);
        // The table is created only for a new file; an existing file is assumed to hold it
        // already.
        if (!dbFile.exists()) {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            db.execSQL("CREATE TABLE recent (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL,NAME        \tTEXT, TIME        \tTEXT, TOTALTIME        \tTEXT)");
        }
        else {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }

        if ((db!=null) && (db.isOpen()))
            return true;

        return false;
    }

    public void addMovie(String movieName, String movieTime, String movieTotalTime) {
        try{
            if (openDatabase()) {
                String q = "INSERT INTO recent (NAME,TIME,TOTALTIME) VALUES(?,?,?)";
                // There is no check for an existing name, so adding the same name twice stores two
                // rows.
                db.execSQL(q, new Object[]{movieName, movieTime, movieTotalTime});
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    public void updateMovie(String movieName, String movieTime) {
        try{
        if (openDatabase()) {
            // Updates every row with that NAME; nothing changes if none match.
            String q = "UPDATE recent SET TIME=? WHERE NAME=?";
            db.execSQL(q, new Object[]{movieTime, movieName});
        }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public String getMovieTime(String mName) {
        // This default is returned when the database cannot be opened or no row exists. With no
        // match, moveToFirst fails and getString(0) throws; the finally closes the cursor, and the
        // catch leaves mTime at this value.
        String mTime = "60000";
        try{
        if (openDatabase()) {
            String q = "SELECT TIME FROM recent WHERE NAME=?";
            Cursor c = db.rawQuery(q, new String[]{mName});
            if (c != null) {
                try {
                    c.moveToFirst();
                    mTime = c.getString(0);
                } finally {
                    c.close();
                }
                return mTime;
            }
        }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return mTime;
    }


    public String getMovieTotalTime(String mName) {
        // Uses the same lookup and fallback as getMovieTime, reading TOTALTIME instead.
        String mTime = "60000";
        try{
        if (openDatabase()) {
            String q = "SELECT TOTALTIME FROM recent WHERE NAME=?";
            Cursor c = db.rawQuery(q, new String[]{mName});
            if (c != null) {
                try {
                    c.moveToFirst();
                    mTime = c.getString(0);
                } finally {
                    c.close();
                }
                return mTime;
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }

        return mTime;
    }



    /**
     * Returns every stored NAME, duplicates included; unlike the getters this method has no catch,
     * so query errors reach the caller.
     */
    public Vector<String> checkExist() {
        Vector<String> cats = new Vector<String>();
        if (openDatabase()) {
            Cursor c = db.rawQuery("SELECT NAME FROM recent", null);
            while(c.moveToNext()){
                String catName = c.getString(c.getColumnIndex("NAME"));
                cats.add(catName);
            }
            c.close();
        }
        return cats;
    }

    public void removeMovie(String mName) {
        // Deletes all rows with that name.
        if (openDatabase()) {
            String q = "DELETE FROM recent WHERE NAME=?";
            db.execSQL(q, new Object[]{mName});
        }
    }

}
