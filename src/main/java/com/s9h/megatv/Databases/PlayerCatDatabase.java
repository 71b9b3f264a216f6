/*
 * Keeps lists of category strings in three SQLite tables of identical shape, one each for TV,
 * movie and series categories, all created by onCreate. Each public method takes the target table
 * name, opens the database, does one insert, read or delete, and closes it.
 */
package com.s9h.megatv.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class PlayerCatDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "PlayerCatDatabase";
    private static final String KEY_ID = "id";
    private static final String KEY_TV_CAT = "tvcategory";

    // Database Name
    private static final String DATABASE_NAME = "playercategories";

    /**
     * These three names are the only tables this helper creates; dbTable arguments are
     * concatenated into SQL unquoted, so they are expected to be one of these names.
     */
    public static final String TABLE_CAT = "catptable";
    public static final String TABLE_MOVIE_CAT = "movieptable";
    public static final String TABLE_SER_CAT = "seriesptable";


    public PlayerCatDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_CAT = "CREATE TABLE " + TABLE_CAT + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_TV_CAT + " TEXT)";
        db.execSQL(CREATE_TABLE_CAT);

        String CREATE_MOVIE_TABLE_CAT = "CREATE TABLE " + TABLE_MOVIE_CAT + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_TV_CAT + " TEXT)";
        db.execSQL(CREATE_MOVIE_TABLE_CAT);

        String CREATE_SERIES_TABLE_CAT = "CREATE TABLE " + TABLE_SER_CAT + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_TV_CAT + " TEXT)";
        db.execSQL(CREATE_SERIES_TABLE_CAT);
    }

    /**
     * Raising DATABASE_VERSION drops all three tables with their rows, and onCreate then recreates
     * them empty.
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


    /**
     * Nothing stops duplicates: inserting the same category twice gives two rows.
     */
    public void insertCatData(String tvCatId, String dbTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TV_CAT, tvCatId);
        db.insert(dbTable, null, values);
        db.close();
    }


    /**
     * Returns the tvcategory column of every row in scan order; an empty table gives an empty
     * Vector.
     */
    public Vector<String> getCategoryData(String dbTable) {
        Vector<String> categoriesList = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        categoriesList.clear();
        Cursor cursor = db.rawQuery("SELECT * FROM " + dbTable, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String tmpCat = cursor.getString(cursor.getColumnIndex("tvcategory"));
                    categoriesList.add(tmpCat);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursor.close();
        db.close();
        return categoriesList;
    }

    /**
     * Removes every row whose tvcategory equals the given string, so any duplicates are removed
     * together.
     */
    public void deleteCategory(String category, String dbTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(dbTable, "tvcategory = ?", new String[]{String.valueOf(category)});
        db.close();
    }


    /**
     * Deletes all rows but keeps the table for later inserts.
     */
    public void truncateTable(String dbTable) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + dbTable);
        db.close();
    }

}
