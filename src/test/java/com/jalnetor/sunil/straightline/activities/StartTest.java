/*
 * Starts the app from its splash screen and checks the home screen it opens: the seven tab titles
 * in order, and the newest posts in the first tab. It also checks that closing the splash before
 * its wait ends starts no other activity.
 */
package com.jalnetor.sunil.straightline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalnetor.sunil.straightline.AppRun;
import com.jalnetor.sunil.straightline.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppRun.Site stub = new AppRun.Site();

    @Test
    public void splashOpensHomeWithTabsAndLatestPosts() throws Exception {
        Home_Activity home = AppRun.launch();

        TabLayout tabs = home.findViewById(R.id.tabs);
        // The expected tab titles, in the order the TabLayout must hold them.
        List<String> titles = Arrays.asList("Home", "JK Special", "Politics", "Sports", "National", "Latest News", "Opinion");
        assertEquals(titles.size(), tabs.getTabCount());
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(titles.get(i), tabs.getTabAt(i).getText());
        }
        Fragment latest = AppRun.tab(home, 0);
        // post 26 is the site's newest; 25, 24 ... follow it
        assertEquals("Editorial: a year of reforms", AppRun.text(latest.getView(), R.id.title_text));
        // The first row is post 25, not 26, so the header's post is not listed again as a row.
        assertEquals("Interview on video: the new mayor", AppRun.rowTitles(latest.getView()).get(0));
    }

    @Test
    public void splashClosedBeforeItsWaitOpensNothing() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed while the splash is still waiting.
        splash.onBackPressed();
        Thread.sleep(3500);
        // After 3.5 s of real time, no activity may have been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
