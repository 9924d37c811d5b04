/*
 * Hosts the main screen: a swipeable pager of seven category fragments with a tab strip linked to
 * it, a navigation drawer opened by the hamburger button, and a back press handled by
 * AppUtilities.tapPromptToExit instead of the default.
 */
package com.jalnetor.sunil.straightline.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.adapter.ViewPagerAdapter;
import com.jalnetor.sunil.straightline.fragments.Home_fragment;
import com.jalnetor.sunil.straightline.fragments.JKspecial_fragment;
import com.jalnetor.sunil.straightline.fragments.LatestNews_fragment;
import com.jalnetor.sunil.straightline.fragments.National_fragment;
import com.jalnetor.sunil.straightline.fragments.Opinion_fragment;
import com.jalnetor.sunil.straightline.fragments.Politics_fragment;
import com.jalnetor.sunil.straightline.fragments.Sports_fragment;
import com.jalnetor.sunil.straightline.utility.AppUtilities;

public class Home_Activity extends BaseActivity {
    private TabLayout tabLayout;
    private Activity mActivity;
    private ViewPager viewPager;
    private ImageButton hamberger;
    private BottomNavigationView mBottomNavigationView;
    private ViewPagerAdapter adapter;
    private FragmentManager fm;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_);
        mActivity = this;
        viewPager = findViewById(R.id.viewpager);
        // The pager gets its adapter before setupWithViewPager, which builds one tab per page from
        // the adapter's titles.
        setupViewPager(viewPager);
        hamberger = findViewById(R.id.hamberger);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.BLACK);
        // Unselected tab labels are white and the selected one is black.
        tabLayout.setTabTextColors(Color.WHITE,Color.BLACK);


        initToolbar(true);
        // initDrawer runs here, before the hamburger listener below can call openDrawer.
        initDrawer();
        initLoader();
        hamberger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer();

            }
        });
    }
    @Override
    public void onBackPressed() {
        AppUtilities.tapPromptToExit(mActivity);
    }

    /**
     * Tabs follow the order of these addFrag calls, each titled from a string resource, starting
     * with the home category.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Home_fragment(), getString(R.string.homecategory));
        adapter.addFrag(new JKspecial_fragment(), getString(R.string.jkspecialcategory));
        adapter.addFrag(new Politics_fragment(), getString(R.string.politicscategory));
        adapter.addFrag(new Sports_fragment(), getString(R.string.sportscategory));
        adapter.addFrag(new National_fragment(), getString(R.string.national));
        adapter.addFrag(new LatestNews_fragment(), getString(R.string.Latest_News));
        adapter.addFrag(new Opinion_fragment(), getString(R.string.opinioncategory));
        viewPager.setAdapter(adapter);
    }
}
