/*
 * Keeps category titles in a SQLite database with three tables that share one schema, one table
 * per section. Every public method takes the table name from its caller and opens, uses and closes
 * its own connection. A row holds only an autoincrement id and the title, so inserting the same
 * title twice stores two rows.
 */
package com.s9h.megatv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * Hidden Stalker categories, stored as server name + category title. Same shape as
 * PlayerCatDatabase: three tables, one per section, chosen by the caller.
 */
public class CatDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    private static final String KEY_TV_CAT = "tvcategory";

    // Database Name
    private static final String DATABASE_NAME = "categories";

    private static final String TABLE_CAT = "cattable";
    private static final String TABLE_MOVIE_CAT = "movietable";
    private static final String TABLE_SER_CAT = "seriestable";


    public CatDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets the same two columns, so callers can pass any of the three names to
        // every method.
        for (String table : new String[]{TABLE_CAT, TABLE_MOVIE_CAT, TABLE_SER_CAT}) {
            db.execSQL("CREATE TABLE " + table + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + KEY_TV_CAT + " TEXT)");
        }
    }

    /**
     * Runs only when DATABASE_VERSION rises; every stored title is dropped, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVIE_CAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SER_CAT);

        // create new tables
        onCreate(db);
    }


    public void insertCatData(String tvCatId, String dbTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TV_CAT, tvCatId);
        db.insert(dbTable, null, values);
        db.close();
    }


    public Vector<String> getCategoryData(String dbTable) {
        Vector<String> categoriesList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // An empty table yields an empty Vector, never null.
        Cursor cursor = db.rawQuery("SELECT * FROM " + dbTable, new String[]{});
        while (cursor.moveToNext()) {
            categoriesList.add(cursor.getString(cursor.getColumnIndex(KEY_TV_CAT)));
        }
        cursor.close();
        db.close();
        return categoriesList;
    }

    public void deleteCategory(String category, String dbTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row whose title equals the given one exactly, duplicates included; an
        // unknown title deletes nothing.
        db.delete(dbTable, KEY_TV_CAT + " = ?", new String[]{category});
        db.close();
    }


    public void truncateTable(String dbTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table but keeps it; SQLite's AUTOINCREMENT counter is not reset, so new ids
        // continue from the old highest.
        db.execSQL("delete from " + dbTable);
        db.close();
    }

}
