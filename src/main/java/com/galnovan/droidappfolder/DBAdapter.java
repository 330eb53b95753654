/*
 * Keeps folder widgets in a SQLite database with two tables keyed by widget id: one row of style
 * and name per folder, and any number of app rows per folder. Callers construct the adapter, call
 * open() to put the writable database in mDb, run their queries or writes, then call close().
 * Every query and write goes through mDb, so open() must come first. Each per-widget filter uses
 * the shared WHERE_WIDGET_ID clause with the id bound as an argument by whereArgs. Replacing a
 * folder's apps deletes and re-inserts them in one transaction.
 */
package com.galnovan.droidappfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores each folder widget's general info (style and name) and the apps it holds. Callers read
 * the returned cursors by column index, so the column order of both tables is fixed.
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "droid_app_folder.db";
    /**
     * Raising this makes the helper call onUpgrade, which is empty, so existing tables would keep
     * their current schema and data.
     */
    private static final int DATABASE_VERSION = 1;

    // Columns: 0 id, 1 widget id, 2 folder style, 3 folder name.
    private static final String TABLE_WIDGET_GENERAL_INFO = "widget_general_info";
    // Columns: 0 id, 1 widget id, 2 package name, 3 app name.
    private static final String TABLE_WIDGET_APPS_INFO = "widget_apps_info";

    /**
     * The autoincrement row key; queries that sort by it return rows in the order they were
     * inserted.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_WIDGET_ID = "widget_id";
    private static final String KEY_FOLDER_STYLE = "folder_style";
    private static final String KEY_FOLDER_NAME = "folder_name";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_APP_NAME = "app_name";

    /**
     * Shared by every per-widget query, update and delete; the ? is bound from whereArgs, so
     * widget ids never go into the SQL text.
     */
    private static final String WHERE_WIDGET_ID = KEY_WIDGET_ID + " = ?";

    private final DatabaseHelper mDbHelper;
    /**
     * Null until open() assigns it; each later open() assigns it again.
     */
    private SQLiteDatabase mDb;

    public DBAdapter(Context context) {
        mDbHelper = new DatabaseHelper(context);
    }

    public void open() {
        // On first use this creates the database file and runs DatabaseHelper.onCreate to build
        // both tables.
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    // Column 0 is the widget id.
    public Cursor getWidgetIds() {
        // Sorting by _id returns ids in the order folders were first stored, not numeric order;
        // inserting 7 and then 3 yields 7, 3.
        return mDb.query(TABLE_WIDGET_GENERAL_INFO, new String[]{KEY_WIDGET_ID}, null, null, null,
                null, KEY_ID);
    }

    public Cursor getWidgetGeneralInfo(int widgetId) {
        // Null columns selects all four in table order, matching the indices callers read;
        // widget_id is UNIQUE, so the cursor holds zero or one row.
        return mDb.query(TABLE_WIDGET_GENERAL_INFO, null, WHERE_WIDGET_ID, whereArgs(widgetId), null,
                null, null);
    }

    // A folder's apps, in the order they were saved.
    public Cursor getWidgetAppsInfo(int widgetId) {
        return mDb.query(TABLE_WIDGET_APPS_INFO, null, WHERE_WIDGET_ID, whereArgs(widgetId), null,
                null, KEY_ID);
    }

    // Stores a newly placed folder.
    public long insertWidgetGeneralInfo(int widgetId, int folderStyle, String folderName) {
        ContentValues values = new ContentValues();
        values.put(KEY_WIDGET_ID, widgetId);
        values.put(KEY_FOLDER_STYLE, folderStyle);
        values.put(KEY_FOLDER_NAME, folderName);
        // insert returns the new row id, or -1 on failure; a second insert for a widget id already
        // stored breaks the UNIQUE constraint and returns -1.
        return mDb.insert(TABLE_WIDGET_GENERAL_INFO, null, values);
    }

    // Replaces the folder's apps with the given ones, keyed as InstalledAppAdapter.getCheckedAppsList
    // builds them.
    public void updateDisplayAppsList(int widgetId, ArrayList<HashMap<String, String>> appsList) {
        // The delete and every insert commit together: if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, leaving the old list
        // in place.
        mDb.beginTransaction();
        try {
            // Deleting first makes this a replace; an empty list leaves the folder with no app
            // rows.
            deleteFolderAppInfo(widgetId);
            for (HashMap<String, String> app : appsList) {
                ContentValues values = new ContentValues();
                values.put(KEY_WIDGET_ID, widgetId);
                values.put(KEY_PACKAGE_NAME, app.get(FolderManage.KEY_APP_PACKAGE_NAME));
                // app_name is the only nullable column, so a map with no name still stores its
                // row.
                values.put(KEY_APP_NAME, app.get(FolderManage.KEY_APP_NAME));
                mDb.insert(TABLE_WIDGET_APPS_INFO, null, values);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    public int deleteFolderAppInfo(int widgetId) {
        // Returns how many app rows were deleted; the folder's row in the general table stays.
        return mDb.delete(TABLE_WIDGET_APPS_INFO, WHERE_WIDGET_ID, whereArgs(widgetId));
    }

    public int setFolderStyle(int widgetId, int folderStyle) {
        ContentValues values = new ContentValues();
        values.put(KEY_FOLDER_STYLE, folderStyle);
        // Returns 1 for a stored widget and 0 for an unknown one, since widget_id is unique.
        return mDb.update(TABLE_WIDGET_GENERAL_INFO, values, WHERE_WIDGET_ID, whereArgs(widgetId));
    }

    // Returns the number of rows changed.
    public int changeFolderName(int widgetId, String folderName) {
        ContentValues values = new ContentValues();
        values.put(KEY_FOLDER_NAME, folderName);
        return mDb.update(TABLE_WIDGET_GENERAL_INFO, values, WHERE_WIDGET_ID, whereArgs(widgetId));
    }

    private static String[] whereArgs(int widgetId) {
        // SQLite applies the column's INTEGER affinity to the bound text, so widget 7 bound as "7"
        // still matches the stored integer.
        return new String[]{String.valueOf(widgetId)};
    }

    /**
     * The column order of both CREATE statements is the order callers' fixed indices depend on.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // widget_id is UNIQUE here, one row per folder; in the apps table it repeats, one row
            // per app.
            db.execSQL("CREATE TABLE " + TABLE_WIDGET_GENERAL_INFO + " (" + KEY_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_WIDGET_ID + " INTEGER NOT NULL UNIQUE, "
                    + KEY_FOLDER_STYLE + " INTEGER NOT NULL, " + KEY_FOLDER_NAME + " TEXT NOT NULL)");
            db.execSQL("CREATE TABLE " + TABLE_WIDGET_APPS_INFO + " (" + KEY_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_WIDGET_ID + " INTEGER NOT NULL, "
                    + KEY_PACKAGE_NAME + " TEXT NOT NULL, " + KEY_APP_NAME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
