/*
 * Shows one category's posts as a paged list, with the first post as a large card above it and an
 * auto-advancing slider of link targets taken from a second category's posts. onCreateView resets
 * the lists, binds views and the adapter, then initFunctionality shows the loader and starts both
 * requests. loadRecentPosts appends each page to mCategoryWisePostList, which the adapter and the
 * top card both read. The scroll listener asks for the next page when the list end comes into
 * view, with mUserScrolled and the bottom loader's visibility holding back a repeat request while
 * a page is loading. refreshData cancels the running request and the slider timer, clears the list
 * and starts again from page 1.
 */
package com.jalnetor.sunil.straightline.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalnetor.sunil.straightline.Glide.GlideApp;
import com.jalnetor.sunil.straightline.Model.DataModel;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.activities.Disclaimer_Activity;
import com.jalnetor.sunil.straightline.activities.PostDetailsActivity;
import com.jalnetor.sunil.straightline.adapter.Home_fragmentAdapter;
import com.jalnetor.sunil.straightline.adapter.ImageSliderAdapter;
import com.jalnetor.sunil.straightline.api.ApiUtilities;
import com.jalnetor.sunil.straightline.listeners.ListItemClickListener;
import com.jalnetor.sunil.straightline.models.post.Post;
import com.jalnetor.sunil.straightline.models.post.WpFeaturedMedia;
import com.jalnetor.sunil.straightline.utility.ActivityUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class Opinion_fragment extends Fragment {

    public static final String Business_PostDetails_Id = "com.example.sunil.channel1.Opinion_fragment.PostDetals_Id";

    private RecyclerView recyclerView;

    public static View.OnClickListener myOnClickListener;
    List<String> allMatches;
    FragmentManager fm;
    FragmentTransaction ft;
    Timer timer;
    private Context context;
    private RelativeLayout mBottomLayout;
    private RelativeLayout Lyt_recent;
    private LinearLayout mNoDataView;
    private LinearLayout mLoadingView;
    private ImageView post_img;
    private TextView title_text;
    private CardView postList_CardView;
    private CardView card_view_top;
    private ViewPager image_ads;
    private Button refresh;
    private LinearLayoutManager mLayoutManager;
    /**
     * Permits the next end-of-list page request; cleared when one is made, set again when the page
     * finishes or the user starts dragging.
     */
    private boolean mUserScrolled = true;
    private ImageSliderAdapter adapter;
    private BottomNavigationView mBottomNavigationView;
    private static ArrayList<DataModel> RecentPostList;
    /**
     * These three are refreshed from the layout manager on every onScrolled call and only feed the
     * end-of-list test there.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    /**
     * Page number sent with both category requests; starts at 1, is raised before each further
     * page and stepped back when that page fails.
     */
    private int mPageNo = 1;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;

    /**
     * Posts from the ads category; their rendered content is scanned for link targets shown in the
     * slider.
     */
    private List<Post> mRelatedList;
    private Post mRelatedModel = null;
    private int mCategoryId;
    private ArrayList<Post> mCategoryWisePostList;
    private Home_fragmentAdapter mAdapter = null;
    /**
     * The first pattern finds an opening anchor tag up to its quoted href; the second takes the
     * value between the href quotes as group 1. For <a class="x" href="u"> the first matches up to
     * the quote after u and the second yields u.
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    private ArrayList<String> post_ImageUrls;


    private String post_ImgURL = null;
    /**
     * Index of the slider page the timer shows next; reset to 0 on each ads response and wrapped
     * at the end of the link list.
     */
    int currentPage = 0;

    public Opinion_fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVar();
        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        initVar();
        // initView builds the adapter on the lists made by initVar, initListener needs that
        // adapter, and the requests start last because their responses write into these views.
        initView(view);
        initFunctionality();
        initListener();
        implementScrollListener();
        return view;
    }

    private void initVar() {
        mPageNo = 1;
        RecentPostList = new ArrayList<DataModel>();
        mRelatedList = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches = new ArrayList<>();
        mCategoryWisePostList = new ArrayList<>();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        post_img = view.findViewById(R.id.post_img);
        title_text = view.findViewById(R.id.title_text);
        mLoadingView = view.findViewById(R.id.loadingView);
        mNoDataView = view.findViewById(R.id.noDataView);
        postList_CardView = view.findViewById(R.id.postList_CardView);
        image_ads = view.findViewById(R.id.image_ads);
        refresh = view.findViewById(R.id.refresh);
        Lyt_recent = view.findViewById(R.id.Lyt_recent);
        setupBottomNavigation(view);
        mBottomLayout = view.findViewById(R.id.rv_itemload);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the same list object that responses append to, so notifyDataSetChanged
        // is enough to show a new page.
        mAdapter = new Home_fragmentAdapter(getActivity(), mCategoryWisePostList,post_img,title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);
    }

    public void initFunctionality() {
        // The loader stays up until updateUI or pageNotLoaded replaces it with the list or the
        // empty view.
        showLoader();
        loadRecentPosts();
        loadRelatedPosts();
    }

    public void setupBottomNavigation(View view) {
        mBottomNavigationView = view.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_home:
                        // Home only reloads when no further page is loading, which the hidden
                        // bottom loader marks.
                        if (mBottomLayout.getVisibility() == View.GONE)
                            refreshData();
                        return true;
                    case R.id.action_report:
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:" + "feedback@mail.example"));
                        startActivity(Intent.createChooser(emailIntent, "Send feedback"));
                        return true;
                    case R.id.action_contact_us:
                        // The id comes from a string resource parsed as an int; a non-numeric
                        // value would throw NumberFormatException here.
                        ActivityUtilities.getInstance().invokeDisclaimerActivity
                                (getActivity(), Disclaimer_Activity.class, getString(R.string.contact_us)
                                        , Integer.parseInt(getString(R.string.contact_us_id)), false);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }


    private void loadRecentPosts() {
        // Kept in mPostsCall so refreshData and onDestroyView can cancel the request under way.
        mPostsCall = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo, Integer.parseInt(getString(R.string.opinionID)));
        mPostsCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {
                    // Appended rather than replaced, so pages accumulate; only refreshData and
                    // initVar empty the list.
                    mCategoryWisePostList.addAll(response.body());
                    // Only the first page fills the top card, always from element 0.
                    if (mPageNo == 1 && !mCategoryWisePostList.isEmpty()) {
                        updatePostImg();
                    }
                    updateUI();
                    Lyt_recent.setVisibility(View.VISIBLE);
                    hideMoreItemLoader();
                } else {
                    // A non-success HTTP status is handled like a network failure.
                    pageNotLoaded();
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
                // A request cancelled by a refresh or by leaving the screen has nothing to show.
                if (call.isCanceled()) {
                    return;
                }
                t.printStackTrace();
                // A network failure with no posts yet swaps the loading view for the empty view;
                // on a later page the posts shown stay.
                pageNotLoaded();
            }
        });
    }

    private void loadRelatedPosts() {
        Log.e("TAG", "inside related");
        // Uses the same page number as the category list; a failure is ignored and the slider
        // stays as it is.
        ApiUtilities.getApiInterface().getPostsByAds(mPageNo, Integer.parseInt(getString(R.string.ads_id))).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.e("TAG", "inside related" + response.code());
                if (response.isSuccessful()) {
                    // A fresh response restarts the slider at its first page and replaces the
                    // earlier ads posts.
                    currentPage = 0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());
                    for (int i = 0; i < mRelatedList.size(); i++) {
                        mRelatedModel = mRelatedList.get(i);
                        String data = mRelatedModel.getContent().getRendered();
                        // Rebuilt for each post, so the slider list is the one collected while
                        // scanning the last post.
                        post_ImageUrls = new ArrayList<>();
                        Matcher m = Pattern.compile(HTML_A_TAG_PATTERN).matcher(data);
                        while (m.find()) {
                            // allMatches lives across responses and is emptied only by
                            // refreshData; the inner loop takes the href value out of each stored
                            // anchor tag.
                            allMatches.add(m.group());
                            Log.e("allMatches ", " " + allMatches);
                            for (int j = 0; j < allMatches.size(); j++) {
                                Matcher matcher = Pattern.compile(HTML_HREF_SRC_PATTERN).matcher(allMatches.get(j));
                                while (matcher.find()) {
                                    post_ImageUrls.add(matcher.group(1));
                                }
                            }
                        }
                    }
                    Log.e("First Img urls is ", " " + post_ImageUrls);
                    // With no link found the slider gets no adapter and no timer, and timer stays
                    // as it was.
                    if (!post_ImageUrls.isEmpty()) {
                        image_ads.setVisibility(View.VISIBLE);
                        adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                        image_ads.setAdapter(adapter);
                        // Auto start of viewpager
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // With three links the timer shows pages 0, 1 and 2, then
                                // currentPage reaches 3 and wraps back to 0.
                                if (currentPage == post_ImageUrls.size()) {
                                    currentPage = 0;
                                }
                                image_ads.setCurrentItem(currentPage++, true);
                            }
                        };

                        // A new Timer on every successful response with links; refreshData and
                        // onDestroyView cancel the current one.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, 1000, 3000);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.e("TAG", "Inside destroyView");
        // timer stays null when no ads response has produced links.
        if (timer != null) {
            timer.cancel();
        }
        mPostsCall.cancel();
        super.onDestroyView();
    }

    /**
     * Fills the top card from the first post; needs a non-empty list, which the caller checks.
     */
    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        post_ImgURL = null;

        // Each step from the featured media down to the full-size source URL is checked; if any is
        // missing post_ImgURL stays null and the no-image drawable is shown.
        if ((mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0) &&
                mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null &&
                (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null)) {
            post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
        }
        if (post_ImgURL != null) {
            GlideApp.with(getContext()).load(post_ImgURL).fitCenter().placeholder(R.color.white)
                    .into(post_img);
        } else {
            GlideApp.with(getContext()).load(R.drawable.no_image_available).fitCenter()
                    .into(post_img);
        }
        // The rendered title is HTML, so it is parsed and shown as plain text.
        if (mCategoryWisePostList.get(0).getTitle() != null)
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
    }


    /**
     * Showing the bottom loader marks a page as loading, which the scroll listener and Home button
     * check before asking again.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);

        // A zero delay still defers the page increment and request to a later pass of the message
        // loop instead of running inside the scroll callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageNo++;
                loadRecentPosts();
            }
        }, 0);
    }

    /**
     * Null checks let these run even if the views were never found.
     */
    public void hideLoader() {
        if (mLoadingView != null) mLoadingView.setVisibility(View.GONE);
        if (mNoDataView != null) mNoDataView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        if (mLoadingView != null) mLoadingView.setVisibility(View.GONE);
        if (mNoDataView != null) mNoDataView.setVisibility(View.VISIBLE);
    }


    /**
     * An empty list after a response means the category has no posts, so the empty view replaces
     * the loader.
     */
    private void updateUI() {
        if (mCategoryWisePostList.size() == 0) {
            showEmptyView();
        } else {
            mAdapter.notifyDataSetChanged();
            hideLoader();
        }
    }

    /**
     * Ends a page load: hides the bottom loader and lets the next scroll to the end request again.
     */
    private void hideMoreItemLoader() {

        mBottomLayout.setVisibility(View.GONE);
        mUserScrolled = true;
    }

    /**
     * A page that failed to load leaves the posts shown and steps the page number back, so the next
     * scroll to the end asks for the same page. With no posts yet, the empty view replaces the
     * loader.
     */
    private void pageNotLoaded() {
        if (mCategoryWisePostList.isEmpty()) {
            showEmptyView();
        } else {
            mPageNo--;
        }
        hideMoreItemLoader();
    }

    public void showLoader() {
        if (mLoadingView != null) mLoadingView.setVisibility(View.VISIBLE);
        if (mNoDataView != null) mNoDataView.setVisibility(View.GONE);
    }


    private void initListener() {
        mAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The position indexes the shared list; only taps whose view is the
                // constraintLayout open the post.
                Post post = mCategoryWisePostList.get(position);
                if (v.getId() == R.id.constraintLayout) {
                    ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(),
                            PostDetailsActivity.class, post.getID(), false);
                }
            }
        });
        // The top card always opens the first post, which updatePostImg shows.
        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(),
                        PostDetailsActivity.class, mCategoryWisePostList.get(0).getID(), false);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }


    /**
     * The request is cancelled before the list is cleared, so a late old page cannot append to the
     * fresh list; its onFailure sees the cancel and returns.
     */
    private void refreshData() {
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        // The adapter is told at once so the RecyclerView holds no positions into removed items.
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        // Clearing the stored anchor tags keeps the new ads response from rescanning old links.
        allMatches.clear();
        // initFunctionality starts a new ads request that may make its own timer, so the old one
        // must stop first.
        if (timer != null) {
            timer.cancel();
        }
        initFunctionality();
    }

    // Implementing Scroll listener
    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // If scroll state is dragging then set User Scolled true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Here get the child count, item count and visibleitems
                // from layout manager
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                // The first visible position counts how many items lie above the visible ones.
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("Constant", "mVisibleItemCount" + mVisibleItemCount + "\n" + " mTotalItemCount" + mTotalItemCount
                        + "\n mPastVisibleItems" + mPastVisibleItems);
                // Now check if userScrolled is true and also check if
                // the item is end then update recycler view and set
                // userScrolled to false
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                    mUserScrolled = false;
                    // A visible bottom loader means a page is already loading, so no second
                    // request starts.
                    if (mBottomLayout.getVisibility() != View.VISIBLE)
                        updateRecyclerView();
                }
            }
        });
    }
}
