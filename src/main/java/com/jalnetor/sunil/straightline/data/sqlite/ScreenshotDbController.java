/*
 * Reads and writes the favourites table in the shared SQLite database through one writable handle
 * opened in the constructor. It uses the same columns and steps as BookmarkDbController. Rows are
 * added by insertData and read back in descending _id order as BookmarkModel objects by getAllData
 * and fetchData. They are deleted by post id or all together.
 */
package com.jalnetor.sunil.straightline.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetor.sunil.straightline.models.bookmark.BookmarkModel;

import java.util.ArrayList;

public class ScreenshotDbController {

	private SQLiteDatabase db;

	public ScreenshotDbController(Context context) {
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

		// Writes to favourites, the same table BookmarkDbController uses, so rows added through
		// either class show up in both. Returns the new row id, or -1 on failure.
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
			// An empty table makes moveToFirst return false, leaving the list empty rather than
			// null.
			if (cursor.moveToFirst()) {
				do {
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
			// Closing here frees the cursor before the list is returned.
			cursor.close();
		}

		return rowData;
	}

	public void deleteEachFav(int postId) {

		String selection = "post_id=?";

		// The post id is bound to the placeholder, and every favourites row with that id is
		// removed.
		String[] selectionArgs = { String.valueOf(postId) };

		// Issue SQL statement.
		db.delete("favourites", selection, selectionArgs);

	}

	/**
	 * A null where-clause deletes every row in favourites, including rows added through
	 * BookmarkDbController.
	 */
	public void deleteAllFav() {

		// Issue SQL statement.
		db.delete("favourites", null, null);

	}

}
