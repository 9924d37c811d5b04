/*
 * Keeps rows of the ordered table in the shared SQLite database. Each row is a post with a track
 * string and a screenshot blob on top of the bookmark fields. One writable handle from DbHelper,
 * opened in the constructor, serves every call. Rows are added by insertData, and their track or
 * screenshot is later changed by post_id through updateTrack and updateScreenshot. They are read
 * back in descending _id order via getAllData and fetchData into BookmarkModel objects, and
 * removed by post id or all at once.
 */
package com.jalnetor.sunil.straightline.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetor.sunil.straightline.models.bookmark.BookmarkModel;

import java.util.ArrayList;

public class OrderedDbController {

	private SQLiteDatabase db;

	public OrderedDbController(Context context) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		this.db = dbHelper.getWritableDatabase();
	}

	public int insertData(int id, String image, String title, String url, String category, String date, String track, byte[] screenshot) {
		int insertId = 0;

		ContentValues values = new ContentValues();
		values.put("post_id", id);
		values.put("post_image", image);
		values.put("post_title", title);
		values.put("post_url", url);
		values.put("post_category", category);
		values.put("post_date", date);
		values.put("post_track", track);
		values.put("post_screenshot", screenshot);

		// Returns the new row id, or -1 if the insert fails. The byte array is stored as a blob in
		// post_screenshot.
		insertId = (int)db.insert("ordered", DbConstants.COLUMN_NAME_NULLABLE, values);
		return insertId;
	}


	public int updateTrack(int id, String track) {
		ContentValues cv = new ContentValues();
		cv.put("post_track", track);

		// The int id is joined straight into the where-clause, so id 42 gives post_id=42. The
		// return is the number of rows changed: every row with that post_id is changed, and 0
		// means none matched.
		int update = db.update("ordered", cv, "post_id" + "=" + id, null);
		return update;
	}

	public int updateScreenshot(int id, byte[] screenshot) {
		ContentValues cv = new ContentValues();
		cv.put("post_screenshot", screenshot);

		// Same matching as updateTrack, so every row with this post_id gets the new blob and the
		// count of changed rows is returned.
		int update = db.update("ordered", cv, "post_id" + "=" + id, null);
		return update;
	}

	public ArrayList<BookmarkModel> getAllData() {

		String[] allColumns = {
				"_id",
				"post_image",
				"post_id",
				"post_title",
				"post_url",
				"post_category",
				"post_date",
				"post_track",
				"post_screenshot"
		};

		String sortOrder = "_id DESC";

		Cursor cursor = db.query(
				"ordered",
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
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					int postId = cursor.getInt(cursor.getColumnIndexOrThrow("post_id"));
					String postImage = cursor.getString(cursor.getColumnIndexOrThrow("post_image"));
					String postTitle = cursor.getString(cursor.getColumnIndexOrThrow("post_title"));
					String postUrl = cursor.getString(cursor.getColumnIndexOrThrow("post_url"));
					String postCategory = cursor.getString(cursor.getColumnIndexOrThrow("post_category"));
					String postDate = cursor.getString(cursor.getColumnIndexOrThrow("post_date"));
					String postTrack = cursor.getString(cursor.getColumnIndexOrThrow("post_track"));
					// getBlob reads the raw bytes of the screenshot column, which getAllData
					// includes in its projection, and hands them to the nine-argument
					// BookmarkModel constructor.
					byte[] postScreenshot = cursor.getBlob(cursor.getColumnIndexOrThrow("post_screenshot"));

					rowData.add(new BookmarkModel(id, postId, postImage, postTitle, postUrl, postCategory, postDate, postTrack, postScreenshot));
				} while (cursor.moveToNext());
			}
			// Closing here frees the cursor, so callers only ever hold plain BookmarkModel
			// objects.
			cursor.close();
		}

		return rowData;
	}

	/**
	 * The name matches BookmarkDbController's method, but the rows removed here are in the ordered
	 * table, matched by a bound post_id.
	 */
	public void deleteEachFav(int postId) {

		String selection = "post_id=?";

		String[] selectionArgs = { String.valueOf(postId) };

		// Issue SQL statement.
		db.delete("ordered", selection, selectionArgs);

	}

	/**
	 * A null where-clause clears every row of the ordered table.
	 */
	public void deleteAllFav() {

		// Issue SQL statement.
		db.delete("ordered", null, null);

	}

}
