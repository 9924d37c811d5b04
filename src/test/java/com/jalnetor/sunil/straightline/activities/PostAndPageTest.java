/*
 * Checks the post details screen and the page screen against the local WordPress-like server that
 * the AppRun.Site rule starts for each test. Each test builds a screen with an intent carrying
 * "post_id" and "tags_name" and runs it through setup. Loading is asynchronous, so each test then
 * polls with AppRun.waitUntil until a view is shown or the WebView has data, and only then
 * asserts. It checks the views, the HTML last given to a WebView, the recorded requests and the
 * speech engines.
 */
package com.jalnetor.sunil.straightline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnetor.sunil.straightline.AppRun;
import com.jalnetor.sunil.straightline.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The post screen and the page screen, opened with the extras the lists and the navigation give. */
@RunWith(RobolectricTestRunner.class)
public class PostAndPageTest {

    /**
     * Each test gets its own rule. siteDownShowsEmptyView stops the rule's site, and
     * pageShowsUnderItsTitleAndRefreshes counts the requests that site recorded.
     */
    @Rule
    public final AppRun.Site stub = new AppRun.Site();

    /**
     * Sets up the screen with the same two extras that the lists and the navigation send. Posts
     * pass a null name because only the id matters to them. An id that no data holds, such as 999,
     * drives the empty-view case.
     */
    private static <T extends Activity> T open(Class<T> screen, String name, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("post_id", id).putExtra("tags_name", name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns only after lyt_secondary is shown. This lets callers read the title, date, image and
     * body without racing the load. The unknown-post test shows that lyt_secondary stays hidden
     * when nothing loads.
     */
    private static PostDetailsActivity openPost(int id) throws InterruptedException {
        PostDetailsActivity post = open(PostDetailsActivity.class, null, id);
        AppRun.waitUntil(() -> post.findViewById(R.id.lyt_secondary).isShown());
        return post;
    }

    /** The HTML last handed to a WebView. */
    private static String html(Activity screen, int webViewId) {
        // getLastLoadData is null until loadData has run, so callers must wait for the load first,
        // as pageShowsUnderItsTitleAndRefreshes does.
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadData().data;
    }

    /**
     * The fragment in R.id.videoView is read as a TextView that holds the cued video id. Empty
     * text means that no id was cued.
     */
    private static String cuedVideo(PostDetailsActivity post) {
        return ((TextView) post.getSupportFragmentManager().findFragmentById(R.id.videoView).getView()).getText().toString();
    }

    @Test
    public void standardPostShowsTitleDateImageAndBody() throws Exception {
        PostDetailsActivity post = openPost(3);
        assertEquals("Budget talks run late & resume today", AppRun.text(post.findViewById(android.R.id.content), R.id.title_text));
        assertEquals("02 Nov 2026", AppRun.text(post.findViewById(android.R.id.content), R.id.date_text));
        assertTrue(AppRun.imageModel(post.findViewById(R.id.post_img)).contains("uploads/2026/11/post-3.png"));
        String body = html(post, R.id.web_view);
        assertTrue(body.contains("<p>Report 3: Budget talks run late.</p>"));
        // The HTML reaches the WebView percent-encoded, so the colour #333 arrives as %23333 and
        // no raw '#' is left. In a data URL, a '#' would start the fragment and cut off everything
        // after it.
        assertTrue(body.contains("color:%23333") && !body.contains("#"));

        // the WebView's page events drive the loader
        assertTrue(post.findViewById(R.id.loadingView).isShown());
        // Robolectric loads no page and never fires onPageFinished, so the test calls the screen's
        // own client by hand to drive the loader.
        shadowOf((WebView) post.findViewById(R.id.web_view)).getWebViewClient().onPageFinished(post.findViewById(R.id.web_view), null);
        assertFalse(post.findViewById(R.id.loadingView).isShown());
    }

    @Test
    public void standardPostWithoutImageShowsPlaceholder() throws Exception {
        PostDetailsActivity post = openPost(2);
        // The trailing comma stops a drawable id such as 123 from also matching 1234.
        assertTrue(AppRun.imageModel(post.findViewById(R.id.post_img))
                .contains("model=" + R.drawable.no_image_available + ","));
    }

    @Test
    public void videoPostCuesItsYouTubeVideo() throws Exception {
        PostDetailsActivity post = openPost(24);
        assertEquals(View.GONE, post.findViewById(R.id.post_img).getVisibility());
        assertTrue(post.findViewById(R.id.youtubeLayout).isShown());
        // Post 24's link yields the cued id, and the post image is hidden in favour of the video
        // layout.
        assertEquals("M7lc1UVf-VE", cuedVideo(post));
    }

    @Test
    public void videoPostWithOtherLinkStillShowsThePost() throws Exception {
        PostDetailsActivity post = openPost(25);
        assertEquals("Interview on video: the new mayor", AppRun.text(post.findViewById(android.R.id.content), R.id.title_text));
        // A video post whose link gives no id still shows its title and cues nothing.
        assertEquals("", cuedVideo(post));
    }

    @Test
    public void unknownPostOrPageShowsEmptyView() throws Exception {
        // No post or page has id 999, so the server's lookup finds nothing and it answers 404. The
        // screen must end with neither content nor loader showing.
        PostDetailsActivity post = open(PostDetailsActivity.class, null, 999);
        AppRun.waitUntil(() -> post.findViewById(R.id.noDataView).isShown());
        assertFalse(post.findViewById(R.id.lyt_secondary).isShown());
        assertFalse(post.findViewById(R.id.loadingView).isShown());
        Disclaimer_Activity page = open(Disclaimer_Activity.class, "Contact Us", 999);
        AppRun.waitUntil(() -> page.findViewById(R.id.noDataView).isShown());
        assertFalse(page.findViewById(R.id.loadingView).isShown());
    }

    @Test
    public void leftScreensShutTheirSpeechEnginesDown() throws Exception {
        ActivityController<Disclaimer_Activity> page = Robolectric.buildActivity(Disclaimer_Activity.class,
                new Intent().putExtra("post_id", 100).putExtra("tags_name", "Contact Us")).setup();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The refresh creates a second TextToSpeech. Both the first engine and the replacement
        // must be shut down once the screen is destroyed.
        page.get().findViewById(R.id.refresh).performClick();
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        page.pause().stop().destroy();
        assertTrue(shadowOf(first).isShutdown());
        assertTrue(shadowOf(second).isShutdown());

        // The post screen is built without "tags_name" and checks that its single engine is shut
        // down.
        ActivityController<PostDetailsActivity> post = Robolectric.buildActivity(PostDetailsActivity.class,
                new Intent().putExtra("post_id", 3)).setup();
        post.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void siteDownShowsEmptyView() throws Exception {
        // With the server stopped, every request fails to connect. Both screens must still settle
        // on the empty view rather than loading forever.
        stub.site.stop();
        PostDetailsActivity post = open(PostDetailsActivity.class, null, 3);
        AppRun.waitUntil(() -> post.findViewById(R.id.noDataView).isShown());
        Disclaimer_Activity page = open(Disclaimer_Activity.class, "Contact Us", 100);
        AppRun.waitUntil(() -> page.findViewById(R.id.noDataView).isShown());
    }

    @Test
    public void pageShowsUnderItsTitleAndRefreshes() throws Exception {
        Disclaimer_Activity page = open(Disclaimer_Activity.class, "Contact Us", 100);
        AppRun.waitUntil(() -> shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData() != null);
        assertEquals("Contact Us", page.getSupportActionBar().getTitle());
        String body = html(page, R.id.webView);
        // The '#' in the page's "#1234" arrives as %23, as in the post body.
        assertTrue(body.contains("desk@news.example") && body.contains("Call %231234"));

        page.findViewById(R.id.refresh).performClick();
        // Exactly two requests must reach pages/100: the first load and the refresh.
        AppRun.waitUntil(() -> stub.site.requestsStartingWith("/wp-json/wp/v2/pages/100").size() == 2);
    }
}
