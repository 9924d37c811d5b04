/*
 * Opens posts.db through one instance shared across the process and creates both tables the first
 * time the file is made. The two tables share the same post columns, and ordered adds two more.
 */
package com.jalnetor.sunil.straightline.data.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of saved posts: "favourites" (bookmarks) and "ordered" (with a track and a screenshot).
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "posts.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * This shared column list keeps both tables alike: _id is assigned by SQLite, while post_id
     * holds the site's post id.
     */
    private static final String POST_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER, post_image TEXT, "
            + "post_title TEXT, post_url TEXT, post_category TEXT, post_date TEXT";

    private static DbHelper sInstance;

    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context means the helper never holds on to the activity that
            // first asked for it.
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so both tables are made
        // together.
        db.execSQL("CREATE TABLE favourites (" + POST_COLUMNS + ")");
        db.execSQL("CREATE TABLE ordered (" + POST_COLUMNS + ", post_track TEXT, post_screenshot BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
