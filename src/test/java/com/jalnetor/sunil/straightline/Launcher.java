package com.jalnetor.sunil.straightline;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnetor.sunil.straightline.activities.Home_Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app as Android's launcher would, against the stand-in site, and prints
 * what the home screen shows, on a phone-sized screen (robolectric.properties). Run with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Rule
    public final AppRun.Site stub = new AppRun.Site();

    @Test
    public void start() throws Exception {
        Home_Activity home = AppRun.launch();
        System.out.println("Toolbar: " + home.getSupportActionBar().getTitle());
        TabLayout tabs = home.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + titles);
        ViewPager pager = home.findViewById(R.id.viewpager);
        Fragment first = AppRun.tab(home, pager.getCurrentItem());
        ViewPager ads = first.getView().findViewById(R.id.image_ads);
        AppRun.waitUntil(ads::isShown);
        System.out.println("Ad banners: " + ads.getAdapter().getCount());
        System.out.println("Header: " + AppRun.text(first.getView(), R.id.title_text));
        for (String row : AppRun.rowTitles(first.getView())) {
            System.out.println("  " + row);
        }
    }
}
