package com.jalnetor.sunil.straightline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jalnetor.sunil.straightline.AppRun;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.api.ApiUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's drawer, the category screen it opens, and back to exit. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndCategoryTest {

    /**
     * A fresh site per test means a test that stops it cannot affect the next one.
     */
    @Rule
    public final AppRun.Site stub = new AppRun.Site();

    /** Opens the drawer from the home screen and picks the entry at a position. */
    private static Intent pickFromDrawer(int position) {
        // A new home screen for each pick means the drawer always starts closed.
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // Clicking this toolbar view is expected to open the drawer; the assertion after the
        // frames checks that it did.
        home.findViewById(R.id.hamberger).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // the drawer slides in frame by frame, as drawing the screen moves it
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer's scroller as a draw pass would; 60 frames of 16 ms
            // give it about a second to finish opening.
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        // This triggers the item as a tap would, which runs the listener set in
        // BaseActivity.initDrawer.
        menu.performIdentifierAction(menu.getItem(position).getItemId(), 0);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each intent can be
        // read only once.
        return shadowOf(home).getNextStartedActivity();
    }

    private static CategoryActivity openCategory(Intent intent) throws InterruptedException {
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // This waits until the first page has been handled either way: rows shown or the empty
        // view shown.
        AppRun.waitUntil(() -> category.findViewById(R.id.Lyt_recent).isShown() || category.findViewById(R.id.noDataView).isShown());
        return category;
    }

    @Test
    public void drawerListsTheCategoriesAndOpensOne() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        // The expected order matches the drawer table, since each item's order is its index there.
        String[] titles = {"JK Special", "Politics", "Sports", "National", "Latest News", "Opinion"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }

        Intent opened = pickFromDrawer(1);
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Politics", opened.getStringExtra("tags_name"));
        // This is Politics' category id, parsed from its string resource and sent under post_id.
        assertEquals(3, opened.getIntExtra("post_id", 0));
    }

    @Test
    public void categoryScreenListsPagesOnRefreshesAndOpensPosts() throws Exception {
        CategoryActivity politics = openCategory(pickFromDrawer(1));
        View screen = politics.findViewById(android.R.id.content);
        assertEquals("Politics", politics.getSupportActionBar().getTitle());
        // title_text shows the first post as the header; rowTitles leaves out the hidden first
        // row, so its list begins with the next post.
        assertEquals("Local club wins league title", AppRun.text(screen, R.id.title_text));
        assertEquals("Winter schedule for schools", AppRun.rowTitles(screen).get(0));

        RecyclerView list = politics.findViewById(R.id.recyclerView);
        // Reaching the tenth row asks for the next page; with ten posts per page the list grows to
        // 20.
        list.scrollToPosition(9);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 20);

        // a second tap while the first reload is under way: each post still shows once
        list.scrollToPosition(0);
        politics.findViewById(R.id.refresh).performClick();
        politics.findViewById(R.id.refresh).performClick();
        // The list shows again once a reload's page is back; settle then lets the second,
        // overlapping answer arrive before the count is checked.
        AppRun.waitUntil(() -> politics.findViewById(R.id.Lyt_recent).isShown());
        AppRun.settle();
        // Ten means only the first page remains, neither the old 20 rows nor the ten posts twice.
        assertEquals(10, list.getAdapter().getItemCount());

        AppRun.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.constraintLayout).performClick();
        Intent opened = shadowOf(politics).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(21, opened.getIntExtra("post_id", 0));
    }

    @Test
    public void categoryScreenOfAVideoPostShowsPlaceholderImage() throws Exception {
        // JK Special's first post (25) has a video file, with no image sizes, as its featured media
        CategoryActivity jkSpecial = openCategory(pickFromDrawer(0));
        assertEquals("Interview on video: the new mayor", AppRun.text(jkSpecial.findViewById(android.R.id.content), R.id.title_text));
        assertTrue(AppRun.imageModel(jkSpecial.findViewById(R.id.post_img)).contains("model=" + R.drawable.no_image_available + ","));
    }

    @Test
    public void categoryScreenKeepsItsRowsWhenALaterPageFails() throws Exception {
        CategoryActivity politics = openCategory(pickFromDrawer(1));
        RecyclerView list = politics.findViewById(R.id.recyclerView);
        // With the site stopped, the next-page call fails to connect.
        stub.site.stop();
        list.scrollToPosition(9);
        AppRun.settle();
        // The ten rows already shown stay, the row loader is hidden again, and the empty view
        // stays off.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, politics.findViewById(R.id.rv_itemload).getVisibility());
        assertFalse(politics.findViewById(R.id.noDataView).isShown());

        // restart starts a new site on a new port and points BASE_URL at it; getApiInterface then
        // rebuilds Retrofit because the address changed.
        stub.restart();
        list.scrollToPosition(0);
        AppRun.waitUntil(() -> true);
        // Scrolling back up and down again makes the list ask for the next page anew, and this
        // time it succeeds.
        list.scrollToPosition(9);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void categoryScreenWithSiteDownOrAnsweringErrorsShowsEmptyView() throws Exception {
        Intent intent = pickFromDrawer(2);
        // a site that answers every route with 404
        ApiUtilities.BASE_URL = stub.site.url() + "gone/";
        // The changed BASE_URL makes getApiInterface build a new Retrofit, so this screen's calls
        // go to the path that answers 404.
        CategoryActivity failing = openCategory(intent);
        assertTrue(failing.findViewById(R.id.noDataView).isShown());
        assertFalse(failing.findViewById(R.id.loadingView).isShown());

        // The second case has no site at all, a connection failure rather than an error answer;
        // both cases end on the empty view with the loader hidden.
        stub.site.stop();
        CategoryActivity sports = openCategory(intent);
        assertTrue(sports.findViewById(R.id.noDataView).isShown());
        assertFalse(sports.findViewById(R.id.loadingView).isShown());
    }

    @Test
    public void backTwiceInAShortWhileClosesHome() {
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        // The first press only shows the toast and leaves the screen open.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());

        // a press long after the first one only prompts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds exceed the two-second window of AppUtilities.tapPromptToExit, so this
        // press only prompts again.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // This press follows the last one within two seconds, so the activity finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
