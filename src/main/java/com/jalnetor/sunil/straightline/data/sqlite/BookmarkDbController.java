/*
 * Wraps the shared SQLite database from DbHelper to add, list and remove rows of the favourites
 * table. The constructor opens one writable handle, and every method of the instance reuses it.
 * insertData writes one row. getAllData reads all rows in descending _id order and hands the
 * cursor to fetchData, which turns each row into a BookmarkModel and closes the cursor. The two
 * delete methods remove rows by post id or clear the table.
 */
package com.jalnetor.sunil.straightline.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetor.sunil.straightline.models.bookmark.BookmarkModel;

import java.util.ArrayList;

public class BookmarkDbController {

    private SQLiteDatabase db;

    public BookmarkDbController(Context context) {
        DbHelper dbHelper = DbHelper.getInstance(context);
        this.db = dbHelper.getWritableDatabase();
    }

    public int insertData(int id, String image, String title, String url, String category, String date) {
        int insertId = 0;

        ContentValues values = new ContentValues();
        values.put("post_id", id);
        values.put("post_image", image);
        values.put("post_title", title);
        values.put("post_url", url);
        values.put("post_category", category);
        values.put("post_date", date);

        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure, and the cast
        // keeps -1 as -1. The nullColumnHack argument only matters when values is empty, and six
        // columns are always put here.
        insertId = (int)db.insert("favourites", DbConstants.COLUMN_NAME_NULLABLE, values);
        return insertId;
    }

    public ArrayList<BookmarkModel> getAllData() {

        String[] allColumns = {
                "_id",
                "post_image",
                "post_id",
                "post_title",
                "post_url",
                "post_category",
                "post_date"
        };

        String sortOrder = "_id DESC";

        Cursor cursor = db.query(
                "favourites",
                allColumns,
                null,
                null,
                null,
                null,
                sortOrder
        );

        ArrayList<BookmarkModel> rowData = fetchData(cursor);

        return rowData;

    }

    private ArrayList<BookmarkModel> fetchData(Cursor cursor) {

        ArrayList<BookmarkModel> rowData = new ArrayList<>();

        if (cursor != null) {
            // moveToFirst returns false on an empty table, so the caller gets an empty list rather
            // than null.
            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent
                    // from the cursor, so every name read here must stay in getAllData's column
                    // list.
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    int postId = cursor.getInt(cursor.getColumnIndexOrThrow("post_id"));
                    String postImage = cursor.getString(cursor.getColumnIndexOrThrow("post_image"));
                    String postTitle = cursor.getString(cursor.getColumnIndexOrThrow("post_title"));
                    String postUrl = cursor.getString(cursor.getColumnIndexOrThrow("post_url"));
                    String postCategory = cursor.getString(cursor.getColumnIndexOrThrow("post_category"));
                    String postDate = cursor.getString(cursor.getColumnIndexOrThrow("post_date"));

                    rowData.add(new BookmarkModel(id, postId, postImage, postTitle, postUrl, postCategory, postDate));
                } while (cursor.moveToNext());
            }
            // Closing here frees the cursor, so callers only ever hold plain BookmarkModel
            // objects.
            cursor.close();
        }

        return rowData;
    }

    public void deleteEachFav(int postId) {

        // Matches every row with this post_id, so repeated inserts of one post are all removed.
        // The id is passed as a bound argument for the placeholder.
        String selection = "post_id=?";

        String[] selectionArgs = { String.valueOf(postId) };

        // Issue SQL statement.
        db.delete("favourites", selection, selectionArgs);

    }

    /**
     * A null where-clause makes delete remove every row of the table.
     */
    public void deleteAllFav() {

        // Issue SQL statement.
        db.delete("favourites", null, null);

    }

}
