/*
 * Gives each screen that extends it a set of shared setup calls. initToolbar installs the layout's
 * toolbar as the action bar, and setToolbarTitle and enableUpButton then act on that action bar.
 * initDrawer fills the navigation drawer from DRAWER_CATEGORIES, and picking an entry opens
 * CategoryActivity for that category. The three loader methods switch the loading and empty views
 * between states. The view fields are filled only by these init calls, so openDrawer needs
 * initDrawer to have run first.
 */
package com.jalnetor.sunil.straightline.activities;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.utility.ActivityUtilities;

/**
 * What the screens share: the toolbar, the drawer of categories, and the loader and empty views.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The drawer's entries: each category that the tabs name, as {title, category id} string resources.
     */
    private static final int[][] DRAWER_CATEGORIES = {
            {R.string.jkspecialcategory, R.string.jkspecialID},
            {R.string.politicscategory, R.string.politicsID},
            {R.string.sportscategory, R.string.sportsID},
            {R.string.national, R.string.National_ID},
            {R.string.Latest_News, R.string.latestNewsID},
            {R.string.opinioncategory, R.string.opinionID}};

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mLoadingView, mNoDataView;

    public void initToolbar(boolean isTitleEnabled) {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Passing false hides the action bar's title text, so a title set later with
        // setToolbarTitle is not drawn.
        getSupportActionBar().setDisplayShowTitleEnabled(isTitleEnabled);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void enableUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void initDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigationView);
        for (int i = 0; i < DRAWER_CATEGORIES.length; i++) {
            // Each item's id and order are its index in DRAWER_CATEGORIES, which lets the listener
            // map a picked item back to its row; for example, Politics gets id 1.
            navigationView.getMenu().add(0, i, i, DRAWER_CATEGORIES[i][0]);
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer is closed before the category screen starts, so it is shut when the
                // user comes back to this screen.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The id resource holds the category number as text and is parsed here; the test
                // expects Politics to give 3. The item's title is sent as the screen name, and
                // false keeps this screen in the back stack.
                ActivityUtilities.getInstance().invokeDisclaimerActivity(BaseActivity.this, CategoryActivity.class,
                        item.getTitle().toString(), Integer.parseInt(getString(DRAWER_CATEGORIES[item.getItemId()][1])), false);
                return true;
            }
        });
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * A screen without these views (the home screen, whose lists have their own) leaves them null.
     */
    public void initLoader() {
        mLoadingView = findViewById(R.id.loadingView);
        mNoDataView = findViewById(R.id.noDataView);
    }

    /**
     * Each of the three states sets both views, so the result never depends on which state came
     * before.
     */
    public void showLoader() {
        setVisibility(mLoadingView, View.VISIBLE);
        setVisibility(mNoDataView, View.GONE);
    }

    public void hideLoader() {
        setVisibility(mLoadingView, View.GONE);
        setVisibility(mNoDataView, View.GONE);
    }

    public void showEmptyView() {
        setVisibility(mLoadingView, View.GONE);
        setVisibility(mNoDataView, View.VISIBLE);
    }

    /**
     * A null view is skipped, so the loader calls do nothing before initLoader has run.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
