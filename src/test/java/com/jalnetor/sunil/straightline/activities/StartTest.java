package com.jalnetor.sunil.straightline.activities;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalnetor.sunil.straightline.AppRun;
import com.jalnetor.sunil.straightline.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import wordpress.StubSite;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubSite site;

    @Before
    public void setUp() throws Exception {
        site = AppRun.startSite();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    @Test
    public void splashOpensHomeWithTabsAndLatestPosts() throws Exception {
        Home_Activity home = AppRun.launch();

        TabLayout tabs = home.findViewById(R.id.tabs);
        List<String> titles = Arrays.asList("Home", "JK Special", "Politics", "Sports", "National", "Latest News", "Opinion");
        assertEquals(titles.size(), tabs.getTabCount());
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(titles.get(i), tabs.getTabAt(i).getText());
        }
        Fragment latest = AppRun.tab(home, 0);
        // post 26 is the site's newest; 25, 24 ... follow it
        assertEquals("Editorial: a year of reforms", AppRun.text(latest.getView(), R.id.title_text));
        assertEquals("Interview on video: the new mayor", AppRun.rowTitles(latest.getView()).get(0));
    }
}
