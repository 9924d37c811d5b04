/*
 * Drives the home screen's post-list fragments against the local WordPress-like server and checks
 * both what they request and what they show. setUp builds Home_Activity after the rule has started
 * the server. The helpers pick a tab's fragment, scroll its RecyclerView and poll until StubSite's
 * request log and the views agree. Paging is measured by counting requests that start with the
 * ten-per-page prefix, so the ads slider's twenty-per-page requests never change the counts. Tests
 * that need every list at once use allLists, which keeps all tabs alive and adds a
 * Straightline_fragment that no screen places.
 */
package com.jalnetor.sunil.straightline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalnetor.sunil.straightline.AppRun;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.activities.Disclaimer_Activity;
import com.jalnetor.sunil.straightline.activities.Home_Activity;
import com.jalnetor.sunil.straightline.activities.PostDetailsActivity;
import com.jalnetor.sunil.straightline.api.ApiUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import wordpress.StubSite;

/** The home screen's tabs of post lists, their paging, taps and bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class PostListTest {

    @Rule
    public final AppRun.Site stub = new AppRun.Site();
    /**
     * Kept in a field because the paging test reassigns it after stub.restart, and postRequests
     * must then read the new server's log.
     */
    private StubSite site;
    private Home_Activity home;

    @Before
    public void setUp() {
        site = stub.site;
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
    }

    /** The requests for pages of a post list; the ads slider's requests (per_page=20) left out. */
    private List<String> postRequests() {
        // For example, the third page of category 3 ends in "page=3&categories=3", and the first
        // tab's first page ends in "page=1".
        return site.requestsStartingWith("/wp-json/wp/v2/posts?per_page=10&");
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recyclerView);
    }

    /** Scrolls to the last row, and waits until the answer to the page it asks for is handled. */
    private void scrollToEnd(Fragment fragment) throws InterruptedException {
        RecyclerView recyclerView = list(fragment);
        // The request count is taken before scrolling, so the wait below needs at least one new
        // request.
        int requests = postRequests().size();
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        View footer = fragment.getView().findViewById(R.id.rv_itemload);
        // The footer must also be hidden again, which shows that the answer was handled and not
        // merely sent. This also holds for a 400 answer past the last page.
        AppRun.waitUntil(() -> postRequests().size() > requests && footer.getVisibility() == View.GONE);
    }

    @Test
    public void eachCategoryTabAsksForItsCategory() throws Exception {
        // Tabs 1 to 6 map in order to categories 2 to 7. Tab 0 asks with no category.
        String[] categories = {"2", "3", "4", "5", "6", "7"};
        for (int tab = 1; tab <= categories.length; tab++) {
            AppRun.tab(home, tab);
            String category = "categories=" + categories[tab - 1];
            // The category string serves as the failure message, naming the tab that asked
            // wrongly.
            assertTrue(category, postRequests().stream().anyMatch(request -> request.endsWith(category)));
        }
    }

    @Test
    public void categoryTabShowsFirstPostInHeaderAndPagesToTheEnd() throws Exception {
        // Tab 2 is Politics, which is category 3.
        Fragment politics = AppRun.tab(home, 2);
        // the newest politics post (22) heads the list, and its row is hidden
        assertEquals("Local club wins league title", AppRun.text(politics.getView(), R.id.title_text));
        assertTrue(politics.getView().findViewById(R.id.postList_CardView).isShown());
        assertTrue(AppRun.imageModel(politics.getView().findViewById(R.id.post_img)).contains("uploads/2026/11/post-22.png"));
        assertEquals("Winter schedule for schools", AppRun.rowTitles(politics.getView()).get(0));
        // The first page gives 10 rows, and the hidden header row counts among them.
        assertEquals(10, list(politics).getAdapter().getItemCount());

        scrollToEnd(politics);
        assertEquals(20, list(politics).getAdapter().getItemCount());
        scrollToEnd(politics);
        // With 22 posts at 10 per page, the server's page count is (22 + 9) / 10 = 3. The pages
        // give 10, 10 and then 2 rows.
        assertEquals(22, list(politics).getAdapter().getItemCount());
        List<String> requests = postRequests();
        assertTrue(requests.get(requests.size() - 1).contains("page=3&categories=3"));

        // past the last page the site answers 400: the rows stay and nothing more is asked for
        scrollToEnd(politics);
        // Page 4 is more than 3, so StubSite answers 400.
        assertTrue(postRequests().get(postRequests().size() - 1).contains("page=4&categories=3"));
        int asked = postRequests().size();
        AppRun.settle();
        // After the 400, waiting further must add no request, so the list does not retry in a
        // loop.
        assertEquals(asked, postRequests().size());
        assertEquals(22, list(politics).getAdapter().getItemCount());
        assertFalse(politics.getView().findViewById(R.id.noDataView).isShown());
    }

    @Test
    public void refreshAndHomeReloadFromFirstPage() throws Exception {
        Fragment latest = AppRun.tab(home, 0);
        scrollToEnd(latest);
        assertEquals(20, list(latest).getAdapter().getItemCount());

        // back at the top, as a reader who reloads would be
        list(latest).scrollToPosition(0);
        // A refresh must reset the list to the first page's 10 rows and ask for page=1 again.
        latest.getView().findViewById(R.id.refresh).performClick();
        AppRun.waitUntil(() -> latest.getView().findViewById(R.id.Lyt_recent).isShown());
        assertEquals(10, list(latest).getAdapter().getItemCount());
        assertTrue(postRequests().get(postRequests().size() - 1).endsWith("page=1"));

        scrollToEnd(latest);
        list(latest).scrollToPosition(0);
        BottomNavigationView navigation = latest.getView().findViewById(R.id.bottom_navigation);
        // Choosing Home in the bottom navigation must do the same reload as the refresh.
        navigation.setSelectedItemId(R.id.action_home);
        AppRun.waitUntil(() -> latest.getView().findViewById(R.id.Lyt_recent).isShown());
        assertEquals(10, list(latest).getAdapter().getItemCount());
        assertEquals("Editorial: a year of reforms", AppRun.text(latest.getView(), R.id.title_text));
        // post 26 has no featured image
        assertTrue(AppRun.imageModel(latest.getView().findViewById(R.id.post_img))
                .contains("model=" + R.drawable.no_image_available + ","));
    }

    @Test
    public void rowAndHeaderTapsOpenThatPost() throws Exception {
        Fragment latest = AppRun.tab(home, 0);
        RecyclerView recyclerView = list(latest);
        // the second row is post 25; the header card is post 26
        recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.constraintLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so the call below sees only the
        // header tap.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(25, opened.getIntExtra("post_id", 0));

        latest.getView().findViewById(R.id.postList_CardView).performClick();
        assertEquals(26, shadowOf(home).getNextStartedActivity().getIntExtra("post_id", 0));
    }

    @Test
    public void bottomNavigationReportsAndOpensContactPage() throws Exception {
        Fragment latest = AppRun.tab(home, 0);
        BottomNavigationView navigation = latest.getView().findViewById(R.id.bottom_navigation);

        // Report must open a chooser that wraps a SENDTO mailto intent.
        navigation.setSelectedItemId(R.id.action_report);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@newsapp.example", email.getDataString());

        // Contact Us opens page 100 under the title "Contact Us", the same extras that
        // PostAndPageTest opens the page with.
        navigation.setSelectedItemId(R.id.action_contact_us);
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals(Disclaimer_Activity.class.getName(), contact.getComponent().getClassName());
        assertEquals("Contact Us", contact.getStringExtra("tags_name"));
        assertEquals(100, contact.getIntExtra("post_id", 0));
    }

    @Test
    public void tabShowsAdBannersThatSlideOn() throws Exception {
        // Tab 6 is Opinion. Its ads come from category 8 at twenty per page.
        Fragment opinion = AppRun.tab(home, 6);
        ViewPager ads = opinion.getView().findViewById(R.id.image_ads);
        AppRun.waitUntil(ads::isShown);
        assertTrue(site.requests.contains("/wp-json/wp/v2/posts?per_page=20&_embed=true&page=1&categories=8"));
        // the three ads posts (14, 9, 4) each link one banner
        assertEquals(3, ads.getAdapter().getCount());
        // The current item reaching 1 without any swipe shows that the slider moves on by itself.
        AppRun.waitUntil(() -> ads.getCurrentItem() == 1);

        // a refresh loads the ads again, without doubling them
        Object shown = ads.getAdapter();
        opinion.getView().findViewById(R.id.refresh).performClick();
        AppRun.waitUntil(() -> ads.getAdapter() != shown);
        assertEquals(3, ads.getAdapter().getCount());
    }

    @Test
    public void siteDownOrAnsweringErrorsShowsEmptyView() throws Exception {
        // a site that answers every route with 404
        ApiUtilities.BASE_URL = site.url() + "gone/";
        home = Robolectric.buildActivity(Home_Activity.class).setup().get();
        for (Fragment fragment : allLists()) {
            assertTrue(fragment.getView().findViewById(R.id.noDataView).isShown());
            assertFalse(fragment.getView().findViewById(R.id.loadingView).isShown());
        }

        site.stop();
        // With the server stopped, the requests fail to connect instead of getting an error
        // answer.
        Home_Activity offline = Robolectric.buildActivity(Home_Activity.class).setup().get();
        Fragment latest = AppRun.tab(offline, 0);
        assertTrue(latest.getView().findViewById(R.id.noDataView).isShown());
        assertFalse(latest.getView().findViewById(R.id.loadingView).isShown());
    }

    /**
     * Every post list with its first page handled: the seven tabs, all kept alive, and the
     * Straightline copy that no screen places, put over the home screen here.
     */
    private List<Fragment> allLists() throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // A limit of 7 covers all six neighbours of any tab, so the pager keeps all seven
        // fragments created at once.
        pager.setOffscreenPageLimit(7);
        List<Fragment> lists = new ArrayList<>();
        for (int tab = 0; tab < 7; tab++) {
            lists.add(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab));
        }
        lists.add(new Straightline_fragment());
        // commitNow attaches the extra fragment immediately, so its view exists before the waits
        // below.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lists.get(7)).commitNow();
        for (Fragment fragment : lists) {
            // Each list must have its first page handled before callers scroll or refresh it.
            AppRun.waitUntil(() -> AppRun.loaded(fragment));
        }
        return lists;
    }

    @Test
    @Config(qualifiers = "w411dp-h600dp") // a short screen, where no list shows its end at first
    public void failedLaterPageKeepsTheRowsAndPagingGoesOn() throws Exception {
        List<Fragment> lists = allLists();
        // The server stops after the first pages have loaded, so every next-page request fails.
        site.stop();
        for (Fragment fragment : lists) {
            int rows = list(fragment).getAdapter().getItemCount();
            list(fragment).scrollToPosition(rows - 1);
            AppRun.settle();
            // A failed later page must leave the rows, hide the footer, keep the list shown and
            // never switch to the empty view.
            assertEquals(rows, list(fragment).getAdapter().getItemCount());
            assertEquals(View.GONE, fragment.getView().findViewById(R.id.rv_itemload).getVisibility());
            assertTrue(fragment.getView().findViewById(R.id.Lyt_recent).isShown());
            assertFalse(fragment.getView().findViewById(R.id.noDataView).isShown());
        }

        stub.restart();
        site = stub.site;
        for (Fragment fragment : lists) {
            // Returning to the top makes the move to the last row a fresh scroll. scrollToEnd then
            // requires a new request and a hidden footer, so paging must work again after the
            // failure.
            list(fragment).scrollToPosition(0);
            AppRun.waitUntil(() -> true);
            scrollToEnd(fragment);
        }
    }

    @Test
    public void refreshWhileLoadingShowsEachPostOnce() throws Exception {
        for (Fragment fragment : allLists()) {
            int rows = list(fragment).getAdapter().getItemCount();
            fragment.getView().findViewById(R.id.refresh).performClick();
            // The second click comes while the first reload is still pending. The final count must
            // equal the first page's rows, so no answer is added twice.
            fragment.getView().findViewById(R.id.refresh).performClick();
            AppRun.waitUntil(() -> fragment.getView().findViewById(R.id.Lyt_recent).isShown());
            AppRun.settle();
            assertEquals(rows, list(fragment).getAdapter().getItemCount());
        }
    }

    @Test
    public void leavingBeforeTheAnswerComesIsSafe() throws Exception {
        List<Fragment> lists = allLists();
        // A single transaction removes every list right after its refresh, so any answers reach
        // fragments that are already gone. The test passes as long as nothing throws.
        FragmentTransaction leave = home.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : lists) {
            fragment.getView().findViewById(R.id.refresh).performClick();
            leave.remove(fragment);
        }
        leave.commitNow();
        // the answers, if asked for, arrive after the lists have gone
        AppRun.settle();
    }

    @Test
    public void postWhoseMediaHasNoImageSizesShowsPlaceholder() throws Exception {
        // post 25, first of JK Special, has a video file as its featured media
        String placeholder = "model=" + R.drawable.no_image_available + ",";
        Fragment jkSpecial = AppRun.tab(home, 1);
        assertEquals("Interview on video: the new mayor", AppRun.text(jkSpecial.getView(), R.id.title_text));
        // The header of JK Special must fall back to the placeholder drawable.
        assertTrue(AppRun.imageModel(jkSpecial.getView().findViewById(R.id.post_img)).contains(placeholder));
        // The same post is row 1 in the first tab, where its image view is item_recycler_ImageView
        // and must also show the placeholder.
        View row = list(AppRun.tab(home, 0)).findViewHolderForAdapterPosition(1).itemView;
        assertTrue(AppRun.imageModel(row.findViewById(R.id.item_recycler_ImageView)).contains(placeholder));
    }
}
