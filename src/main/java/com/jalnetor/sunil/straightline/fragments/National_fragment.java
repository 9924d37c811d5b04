/*
 * Shows one category's posts as a paged list, with the first post in a top card and an
 * auto-advancing image slider fed by links found in a second set of posts. onCreateView builds the
 * shared lists, binds the views and adapter, then starts both Retrofit requests. Each page's
 * response is appended to mCategoryWisePostList, the same list the adapter draws from. Scrolling
 * to the end asks for the next page, and refreshData cancels any pending request and starts again
 * from page 1. The visibility of mBottomLayout doubles as the marker that a later-page load is
 * under way.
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

public class National_fragment extends Fragment {
    public static final String National_PostDetails_Id ="com.example.appdev.channel1.JKspecial_fragment.PostDetals_Id";
    public static View.OnClickListener myOnClickListener;
    private Post mRelatedModel = null;
    private Home_fragmentAdapter mAdapter = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager ;
    /**
     * Set false once a scroll reaches the end, and true again when the user drags or a page
     * finishes. This stops one end-of-list position from firing more than one page request.
     */
    private boolean mUserScrolled = true;

    private static ArrayList<DataModel> RecentPostList;
    private List<Post> mRelatedList;

    private ImageView post_img;
    private TextView title_text;
    private LinearLayout mLoadingView;
    private LinearLayout mNoDataView;
    FragmentManager fm;
    FragmentTransaction ft;
    private RelativeLayout Lyt_recent;
    private CardView postList_CardView,card_view_top;
    private Button refresh;
    private String post_ImgURL = null;
    private RelativeLayout mBottomLayout;
    private BottomNavigationView mBottomNavigationView;
    private ViewPager image_ads;
    private ImageSliderAdapter adapter;
    private ArrayList<String> post_ImageUrls;

    private ArrayList<String> allMatches;
    private Context context;

    private int mPastVisibleItems, mVisibleItemCount, mTotalItemCount;
    private int mCategoryId;
    /**
     * The adapter is given this exact list, so appending to it and calling notifyDataSetChanged is
     * how new posts reach the screen. It must exist before initView builds the adapter.
     */
    private ArrayList<Post> mCategoryWisePostList;

    int currentPage = 0;
    /**
     * Page number for the next category request. It is raised before each later page and lowered
     * again when that page fails.
     */
    private int mPageNo = 1;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;
    private static final  String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";

    /**
     * Drives the slider. It is replaced each time the ads posts load, and cancelled on refresh and
     * when the view is destroyed.
     */
    Timer timer;




    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initVar has to run before initView, because the adapter is built around
        // mCategoryWisePostList.
        initVar();
        View rootView = inflater.inflate(R.layout.tab_fragment, container, false);
        initVar();
        initView(rootView);
        initFunctionality();
        initListener();
        implementScrollListener();
        return rootView;
    }

    private void initVar() {
        mPageNo = 1;
        RecentPostList = new ArrayList<>();
        mRelatedList = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches= new ArrayList<String>();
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
        // The adapter gets mPageNo by value, so it only ever sees the starting page number of 1.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new Home_fragmentAdapter(getActivity(), mCategoryWisePostList, post_img, title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);

    }

    public void initFunctionality() {
        // The loader stays up until the first category response arrives, whether it succeeds or
        // fails.
        showLoader();
        loadRecentPosts();
        loadRelatedPosts();
    }
    public void setupBottomNavigation(View view){
        mBottomNavigationView = view.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.action_home:
                        // Home reloads from page 1, but only when no later-page load is showing. A
                        // refresh in the middle of such a load is ignored.
                        if (mBottomLayout.getVisibility() == View.GONE)
                            refreshData();
                        return true;
                    case R.id.action_report:
                        Intent email = new Intent(Intent.ACTION_SENDTO);
                        email.setData(Uri.parse("mailto:feedback@newsapp.example"));
                        startActivity(Intent.createChooser(email, "Send feedback"));
                        return true;
                    case R.id.action_contact_us:
                        // The contact id is held as a string resource and parsed here, so a
                        // non-numeric value throws NumberFormatException.
                        ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class, getString(R.string.contact_us),Integer.parseInt(getString(R.string.contact_us_id)), false);
                        return true;
                }
                return false;
            }
        });
    }


    private void loadRecentPosts() {
        // The call is kept in mPostsCall so that refreshData and onDestroyView can cancel it.
        mPostsCall = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo,Integer.parseInt(getString(R.string.National_ID)));
        mPostsCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {
                if (response.isSuccessful()) {
                    // Pages are appended in order, so page 2's posts follow page 1's in the list.
                    mCategoryWisePostList.addAll(response.body());
                    // Only the first page fills the top card, from the post at index 0. An empty
                    // first page leaves the card untouched.
                    if( mPageNo == 1 && !mCategoryWisePostList.isEmpty() ) {
                        updatePostImg();
                    }
                    updateUI();
                    Lyt_recent.setVisibility(View.VISIBLE);
                    // Hiding the bottom loader and setting mUserScrolled again lets the next
                    // scroll to the end ask for another page.
                    hideMoreItemLoader();
                } else {
                    pageNotLoaded();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Post>> call, Throwable t) {
                // A request cancelled by a refresh or by leaving the screen has nothing to show.
                if (call.isCanceled()) {
                    return;
                }
                t.printStackTrace();
                // A network failure with no posts yet shows the no-data view, from which the
                // refresh button restarts at page 1; a failed later page can be asked for again.
                pageNotLoaded();
            }
        });

    }
    private void loadRelatedPosts() {
        Log.e("TAG", "inside related");
        ApiUtilities.getApiInterface().getPostsByAds(mPageNo,Integer.parseInt(getString(R.string.ads_id))).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {
                Log.e("TAG", "inside related"+response.code());
                if (response.isSuccessful()) {
                    // Each successful load restarts the slider at its first image and replaces the
                    // ads posts with the new response.
                    currentPage = 0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());
                    for (int j = 0; j < mRelatedList.size(); j++) {
                        mRelatedModel = mRelatedList.get(j);
                    String content = mRelatedModel.getContent().getRendered();
                    // post_ImageUrls is recreated for every post, so after the loop it holds only
                    // what the last post's scan added.
                    post_ImageUrls = new ArrayList<String>();
                    // The first pattern finds each anchor start up to its quoted href. The second
                    // pulls out just the URL inside href="…" as group 1.
                    Pattern pa = Pattern.compile(HTML_A_TAG_PATTERN);
                    Matcher ma = pa.matcher(content);
                    while (ma.find()) {
                        allMatches.add(ma.group());
                        Log.e("allMatches ", " " + allMatches);
                        // Each time an anchor is found, every entry in allMatches is scanned
                        // again, including entries kept from earlier posts and earlier loads.
                        // allMatches is cleared only by refreshData.
                        for (int i = 0; i < allMatches.size(); i++) {
                            Pattern p = Pattern.compile(HTML_HREF_SRC_PATTERN);
                            Matcher matcher = p.matcher(allMatches.get(i));
                            while (matcher.find()) {
                                post_ImageUrls.add(matcher.group(1));

                            }
                        }
               }
                    }

                    Log.e("First Img urls is ", " " + post_ImageUrls);

                    // With no links found, the slider is neither shown nor given an adapter, and
                    // no timer starts.
                    if (!post_ImageUrls.isEmpty()) {
                        image_ads.setVisibility(View.VISIBLE);
                         adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                        image_ads.setAdapter(adapter);
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Shows pages 0, 1, 2 and so on, wrapping back to 0. With 3 images
                                // the sequence is 0, 1, 2, then currentPage reaches 3, equals the
                                // size, resets, and 0 shows again.
                                if (currentPage  == post_ImageUrls.size()) {
                                    currentPage  = 0;
                                }
                                image_ads.setCurrentItem(currentPage ++, true);
                            }
                        };
                         timer = new Timer(); // This will create a new Thread
                        // The TimerTask runs on the timer's own thread. It only posts Update to
                        // the handler, so the ViewPager is changed on the thread that created the
                        // handler, the callback's thread. The first step comes after 1 second and
                        // then one every 3 seconds.
                        timer.schedule(new TimerTask() { // task to be scheduled
                            @Override
                            public void run() {
                                handler.post(Update);
                            }
                        }, 1000, 3000);
                    }
            }
            }

            @Override
            public void onFailure(@NonNull Call<List<Post>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.e("TAG", "Inside destroyView");
        // The timer is created only when links are found, so it may still be null here.
        if (timer != null) {
            timer.cancel();
        }
        // Cancelling stops a late response from touching views that are going away. The cancelled
        // call's onFailure returns without acting.
        mPostsCall.cancel();
        super.onDestroyView();
    }

    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        // Each step is checked so a post without featured media leaves post_ImgURL null, rather
        // than failing.
        post_ImgURL = null;
        // The top card always comes from the post at index 0. The caller makes sure the list is
        // not empty first.
        if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0) {
            if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null) {
                if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
                    post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
                }
            }
        }
        if (post_ImgURL != null) {
            // Loads the full-size image. A white placeholder shows while it arrives, and the
            // no-image drawable is used when no URL was found.
            GlideApp.with(getContext()).load(post_ImgURL).fitCenter().placeholder(R.color.white).into(post_img);
        } else {
            GlideApp.with(getContext()).load(R.drawable.no_image_available).fitCenter().into(post_img);
        }
        if (mCategoryWisePostList.get(0).getTitle() != null) {
            // The rendered title may hold HTML entities and tags, and fromHtml turns them into
            // plain text.
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
        }
    }

    private void updateRecyclerView() {
        // Showing the bottom loader first marks a load as under way. The scroll listener and the
        // Home item both check this before starting another.
        mBottomLayout.setVisibility(View.VISIBLE);
        // A zero delay runs the request on a later message-loop turn, after the current onScrolled
        // call has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageNo++;
                loadRecentPosts();
            }
        }, 0);
    }

    public void hideLoader() {
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.GONE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.VISIBLE);
    }

    private void updateUI(){
        if (mCategoryWisePostList.size() == 0) {
            showEmptyView();
        } else {
            // The whole list is redrawn, not just the appended range, because the adapter shares
            // mCategoryWisePostList.
            mAdapter.notifyDataSetChanged();
            hideLoader();
        }
    }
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
    public void showLoader(){
        if (mLoadingView != null)
            mLoadingView.setVisibility(View.VISIBLE);
        if (mNoDataView != null)
            mNoDataView.setVisibility(View.GONE);
    }

    private void initListener() {
        mAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // position indexes mCategoryWisePostList directly, since the adapter shows that
                // same list.
                Post post = mCategoryWisePostList.get(position);
                switch (view.getId()) {
                    case R.id.constraintLayout:
                        ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, post.getID(),false);
                        break;
                    default:
                        break;
                }
            }
        });

        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the post at index 0, the same post whose image and title fill the card.
                ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class,mCategoryWisePostList.get(0).getID(),false);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
    }
    private void refreshData() {
        // Cancelling before clearing keeps a late response from an old page out of the new list.
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        // The adapter is told at once that the list is empty, before the new request is sent.
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        // Clearing old anchors and stopping the old timer first means the ads reload builds its
        // slider and timer from scratch.
        allMatches.clear();
        if (timer != null) {
            timer.cancel();
        }
        initFunctionality();
    }


    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last item is in view when the first visible position plus the visible count
                // equals the total. For example, 5 visible, first at 15 and total 20 gives 5 + 15
                // = 20, so the next page is requested.
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("Constant", "mVisibleItemCount"+mVisibleItemCount+"\n mTotalItemCount"+mTotalItemCount+"\n mPastVisibleItems"+mPastVisibleItems);
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems == mTotalItemCount)) {
                    mUserScrolled = false;
                    // A visible bottom loader means a page is already on its way, so no second
                    // request is made.
                    if (mBottomLayout.getVisibility() != View.VISIBLE) {
                        updateRecyclerView();
                        }
                }
            }
        });
    }

}
