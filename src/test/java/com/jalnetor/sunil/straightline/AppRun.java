package com.jalnetor.sunil.straightline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.jalnetor.sunil.straightline.activities.Home_Activity;
import com.jalnetor.sunil.straightline.api.ApiUtilities;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wordpress.StubSite;

/**
 * Runs the app under Robolectric against the stand-in site, as Android would: the launcher, the main
 * thread's messages, what the screen shows. Shared by the start (Launcher) and the tests.
 */
public final class AppRun {

    private AppRun() {
    }

    /** The stand-in site, started on a free port around each test with the app pointed at it. */
    public static class Site extends ExternalResource {

        public StubSite site;

        @Override
        protected void before() throws Exception {
            site = StubSite.start(0);
            ApiUtilities.BASE_URL = site.url();
        }

        @Override
        protected void after() {
            site.stop();
        }

        /** Starts the site again, after a test stopped it, with the app pointed at it. */
        public void restart() throws Exception {
            before();
        }
    }

    /** Runs the main thread's messages until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Lets the answers under way arrive, and the main thread handle them. */
    public static void settle() throws InterruptedException {
        waitUntil(() -> true);
        Thread.sleep(300);
        waitUntil(() -> true);
    }

    /**
     * Does the launcher's part: starts the app's launcher activity (the splash), and when the splash asks
     * for the next screen, starts that one and pauses the splash beneath it.
     */
    public static Home_Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launchIntent).setup();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class, next[0]).setup().get();
        splash.pause();
        if (!splash.get().isFinishing()) {
            throw new AssertionError("the splash did not finish");
        }
        return home;
    }

    /** The home screen's list fragment at a tab, once its first page is shown. */
    public static Fragment tab(Home_Activity home, int position) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        Fragment fragment = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        waitUntil(() -> loaded(fragment));
        return fragment;
    }

    /** Whether a list has handled its first page: it shows its rows or its empty view. */
    public static boolean loaded(Fragment fragment) {
        return fragment.getView() != null && (fragment.getView().findViewById(R.id.Lyt_recent).isShown()
                || fragment.getView().findViewById(R.id.noDataView).isShown());
    }

    /** The titles of the list rows on screen, the hidden first row left out. */
    public static List<String> rowTitles(View list) {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView title = recyclerView.getChildAt(i).findViewById(R.id.item_recycler_title);
            if (title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** What Glide was last asked to load into an image view ("[model=...]": a URL or a drawable's id). */
    public static String imageModel(ImageView view) {
        Request request = new DrawableImageViewTarget(view).getRequest();
        return request == null ? null : request.toString();
    }
}
