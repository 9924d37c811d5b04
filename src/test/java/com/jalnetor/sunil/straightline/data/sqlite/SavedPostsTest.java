/*
 * Works on the app's SQLite tables through their controllers, using the Robolectric application
 * context. The tests rely on each one starting with empty tables. BookmarkDbController and
 * ScreenshotDbController are checked to read and delete the same rows, in newest-first order.
 * OrderedDbController adds a track text and a screenshot blob that can be changed later.
 */
package com.jalnetor.sunil.straightline.data.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalnetor.sunil.straightline.models.bookmark.BookmarkModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved-post tables: "favourites" through both of its controllers, and "ordered". */
@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the list order, so assertArrayEquals checks both which rows come back and their order.
     */
    private static int[] postIds(List<BookmarkModel> rows) {
        return rows.stream().mapToInt(BookmarkModel::getPostId).toArray();
    }

    @Test
    public void favouritesListNewestFirstAndDelete() {
        BookmarkDbController bookmarks = new BookmarkDbController(context);
        ScreenshotDbController screenshots = new ScreenshotDbController(context);
        // A positive result from insertData counts as a saved row.
        assertTrue(bookmarks.insertData(3, "img3", "Three", "url3", "Politics", "2026-11-02") > 0);
        assertTrue(screenshots.insertData(7, "img7", "Seven", "url7", "Opinion", "2026-11-04") > 0);
        bookmarks.insertData(5, "img5", "Five", "url5", "National", "2026-11-03");

        // both controllers read the one table, the last saved first
        assertArrayEquals(new int[]{5, 7, 3}, postIds(bookmarks.getAllData()));
        assertArrayEquals(new int[]{5, 7, 3}, postIds(screenshots.getAllData()));

        // A delete made through one controller must show up when reading through the other.
        bookmarks.deleteEachFav(7);
        assertArrayEquals(new int[]{5, 3}, postIds(screenshots.getAllData()));
        // deleteAllFav through screenshots also empties what bookmarks reads.
        screenshots.deleteAllFav();
        assertEquals(0, bookmarks.getAllData().size());
    }

    @Test
    public void orderedUpdatesTrackAndScreenshot() {
        OrderedDbController ordered = new OrderedDbController(context);
        // A null screenshot is accepted on insert.
        ordered.insertData(3, "img3", "Three", "url3", "Politics", "2026-11-02", "placed", null);
        ordered.insertData(5, "img5", "Five", "url5", "National", "2026-11-03", "placed", new byte[]{1});

        // The update methods return the number of rows changed: 1 for post 3, and 0 for post 99,
        // which was never saved.
        assertEquals(1, ordered.updateTrack(3, "shipped"));
        assertEquals(1, ordered.updateScreenshot(3, new byte[]{4, 2}));
        assertEquals(0, ordered.updateTrack(99, "lost"));
        List<BookmarkModel> rows = ordered.getAllData();
        // Newest first puts post 5 before post 3, so rows.get(1) is post 3, the row that was
        // updated.
        assertArrayEquals(new int[]{5, 3}, postIds(rows));
        assertEquals("shipped", rows.get(1).getPostTrack());
        assertArrayEquals(new byte[]{4, 2}, rows.get(1).getPostScreenshot());
        assertEquals("placed", rows.get(0).getPostTrack());

        ordered.deleteEachFav(5);
        assertArrayEquals(new int[]{3}, postIds(ordered.getAllData()));
        ordered.deleteAllFav();
        assertEquals(0, ordered.getAllData().size());
    }
}
