/*
 * Shows a home feed of posts fetched page by page through Retrofit, with the first post featured
 * in a card above a list and an auto-advancing ad slider built from links in a second set of
 * posts. onCreateView wires views, starts both requests through initFunctionality, then attaches
 * click and scroll listeners. The scroll listener and updateRecyclerView raise mPageNo and call
 * loadRecentPosts again, whose callback appends to mCategoryWisePostList and hides the bottom
 * loader. refreshData cancels the pending page request, clears the list and state, and restarts
 * from page 1.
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

public class Home_fragment extends Fragment {
    public static View.OnClickListener myOnClickListener;
    FragmentManager fm;
    FragmentTransaction ft;
    public static final String National_PostDetails_Id = "com.example.appuser.channel1.JKspecial_fragment.PostDetals_Id";
    /**
     * Lazily captures the quoted value after href=, so on href="/ad.png" group 1 is /ad.png.
     */
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    /**
     * Matches an anchor opening tag from <a up to the end of its quoted href value, never crossing
     * a closing angle bracket.
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    private RecyclerView recyclerView;
    private static ArrayList<DataModel> RecentPostList;
    /**
     * Page number for the next getLatestPosts call; raised before each scroll load and stepped
     * back by pageNotLoaded when that page fails.
     */
    private int mPageNo = 1;
    private Post mRelatedModel = null;
    private Home_fragmentAdapter mAdapter = null;
    private LinearLayoutManager mLayoutManager;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    /**
     * Gate for infinite scroll: cleared once the end of the list is reached, set again by a drag
     * or when a page load finishes.
     */
    private boolean mUserScrolled = true;
    private List<Post> mRelatedList;
    private BottomNavigationView mBottomNavigationView;
    private LinearLayout mLoadingView;
    private LinearLayout mNoDataView;
    private ImageView post_img;
    private TextView title_text;
    private CardView postList_CardView;
    private String post_ImgURL = null;
    private RelativeLayout mBottomLayout;
    private ArrayList<String> post_ImageUrls;
    private ArrayList<String>allMatches;
    private Context context;
    private ViewPager image_ads;
    private ImageSliderAdapter adapter;
    private Button refresh;
    private RelativeLayout Lyt_recent;
    private ArrayList<Post> mCategoryWisePostList;
    private CardView card_view_top;
    /**
     * Drives the ad slider from a background thread; it is cancelled on refresh and when the view
     * is destroyed.
     */
    Timer timer;
    private int mCategoryId;
    /** The page request under way, cancelled by refreshData and when the view goes. */
    private Call<List<Post>> mPostsCall;

    /**
     * Inflates the layout and runs setup in a fixed order: views must exist before functionality
     * and listeners use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVar();
        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        initVar();
        initView(view);
        initFunctionality();
        initListener();
        implementScrollListener();
        return view;
    }

    private void initVar() {
         mPageNo = 1;
        RecentPostList = new ArrayList<>();
        mRelatedList = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches = new ArrayList<>();
        mCategoryWisePostList = new ArrayList<>();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);//recycleview
        post_img = view.findViewById(R.id.post_img);
        title_text = view.findViewById(R.id.title_text);
        mLoadingView = view.findViewById(R.id.loadingView);
        mNoDataView = view.findViewById(R.id.noDataView);
        postList_CardView = view.findViewById(R.id.postList_CardView);
        image_ads = view.findViewById(R.id.image_ads);
        refresh = view.findViewById(R.id.refresh);
        Lyt_recent = view.findViewById(R.id.Lyt_recent);
        setupBottomNavigation(view);
        mBottomLayout =view.findViewById(R.id.rv_itemload);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Built over mCategoryWisePostList, which the callbacks fill before calling
        // notifyDataSetChanged.
        mAdapter = new Home_fragmentAdapter(getActivity(), mCategoryWisePostList ,post_img,title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);

    }
    /**
     * Shows the full-screen loader, then starts the post page request and the ad request, which
     * finish independently.
     */
    public void initFunctionality() {
        showLoader();
        loadRecentPosts();
        loadRelatedPosts();

    }
    public void setupBottomNavigation(View view) {
        mBottomNavigationView = view.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_report:
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:" +"feedback@newsapp.example"));
                        startActivity(Intent.createChooser(emailIntent, "Send feedback"));
                        break;
                    case R.id.action_home:
                        // A visible bottom loader means a page request is under way, so Home only
                        // refreshes when no page is loading.
                        if(mBottomLayout.getVisibility()==View.GONE){
                            refreshData();
                        }

                        break;
                    case R.id.action_contact_us:
                        ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class,
                                getString(R.string.contact_us), Integer.parseInt(getString(R.string.contact_us_id)), false);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Requests page mPageNo and keeps the call in mPostsCall so refreshData and onDestroyView can
     * cancel it.
     */
    private void loadRecentPosts() {
        Call<List<Post>> call = ApiUtilities.getApiInterface().getLatestPosts(mPageNo);
        mPostsCall = call;
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {
                    // New posts are appended, so pages accumulate in order: page 1, then page 2
                    // below it, and so on.
                    mCategoryWisePostList.addAll(response.body());
                    // The featured card is filled from the first post only after page 1 arrives,
                    // not on later pages.
                    if(mPageNo==1 && !mCategoryWisePostList.isEmpty()){
                        updatePostImg();
                    }
                    updateUI();
                    Lyt_recent.setVisibility(View.VISIBLE);
                    // Hides the bottom loader and reopens the scroll gate so the next end-of-list
                    // scroll can fetch another page.
                    hideMoreItemLoader();
                } else {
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
                // As for an unsuccessful response: the posts already shown stay.
                pageNotLoaded();
            }
        });
    }
    /**
     * Fetches posts for the ads id, pulls href values out of their rendered HTML, and, when any
     * are found, shows them in a ViewPager that a timer advances.
     */
    private void loadRelatedPosts() {
        Log.e("TAG","inside related");
        // The ads id comes from a string resource; Integer.parseInt throws if that resource is not
        // numeric.
        Call<List<Post>> call = ApiUtilities.getApiInterface().getPostsByAds(mPageNo,    Integer.parseInt(getString(R.string.ads_id)));
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.e("TAG","inside related"+response.code());
                if (response.isSuccessful()) {
                    // Restarts the slider at its first page whenever a new ad response arrives.
                    currentPage = 0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());
                for( int i=0 ; i<mRelatedList.size();i++){
                    mRelatedModel = mRelatedList.get(i);
                    String  mPostContent = mRelatedModel.getContent().getRendered();
                    // A fresh URL list for each post; the slider uses the list left after the last
                    // post is scanned.
                    post_ImageUrls = new ArrayList<>();
                    Pattern pat_tag = Pattern.compile(HTML_A_TAG_PATTERN);
                    Matcher matcher = pat_tag.matcher(mPostContent);
                    // Each anchor tag found is added to allMatches, and the href value is
                    // extracted from every entry collected so far.
                    while (matcher.find()) {
                        allMatches.add(matcher.group());
                        Log.e("allMatches ", " " + allMatches);
                        for (int j = 0; j < allMatches.size(); j++) {
                            Matcher matcher1 = Pattern.compile(HTML_HREF_SRC_PATTERN).matcher(allMatches.get(j));
                            while (matcher1.find()) {
                                post_ImageUrls.add(matcher1.group(1));
                            }
                        }
                    }
                }
                    Log.e("First Img urls is ", " " + post_ImageUrls);
                    // With no URLs, the slider stays as it was and no timer starts.
                    if (!post_ImageUrls.isEmpty()) {
                        image_ads.setVisibility(View.VISIBLE);
                        adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                            image_ads.setAdapter(adapter);
                        // The Handler is created in the Retrofit callback, which runs on the main
                        // thread, so posting Update lets the timer thread move the ViewPager
                        // safely.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Wraps around the pages: with 3 URLs the slider shows 0, 1, 2,
                                // then currentPage hits 3 and resets to 0.
                                if (currentPage == post_ImageUrls.size()) {
                                    currentPage = 0;
                                }
                                image_ads.setCurrentItem(currentPage++, true);
                            }
                        };
                        timer = new Timer();
                        // First advance after 1000 ms, then one every 3000 ms until the timer is
                        // cancelled.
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

    /**
     * Next slider page index, shared between the ad callback and the timer's Runnable.
     */
    int currentPage = 0;

    /**
     * Stops the slider timer and cancels the page request before the views go, so later callbacks
     * and ticks do not touch a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        Log.e("TAG", "Inside destroyView");
        if (timer != null) {
            timer.cancel();
        }
        mPostsCall.cancel();
        super.onDestroyView();
    }

    /**
     * Fills the featured card from the first post's full-size featured image and title, falling
     * back to a bundled image when any link of the media chain is missing.
     */
    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        post_ImgURL = null;
        // Each step of the chain is checked before the next is read, so a post without media
        // details or sizes gets the fallback image instead of a null dereference.
        if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0 && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null &&
                mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
            post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
        }
        if (post_ImgURL != null) {
            GlideApp.with(getContext()).load(post_ImgURL).fitCenter().placeholder(R.color.white).into(post_img);
        } else {
            GlideApp.with(getContext()).load(R.drawable.no_image_available).fitCenter().into(post_img);

        }
        // Html.fromHtml turns the rendered title's entities and tags into plain text for the
        // TextView.
        if (mCategoryWisePostList.get(0).getTitle() != null) {
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
        }
    }

    /**
     * Shows the bottom loader first, which also blocks further triggers, then raises the page
     * number and loads it.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                mPageNo++;
                loadRecentPosts();
            }
        };
        // A zero delay still runs the load on a later pass of the main loop, after the current
        // scroll callback returns.
        handler.postDelayed(r, 0);
    }


    public void hideLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);

        }
    }

    public void showEmptyView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);

        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty list after a successful response swaps the loader for the no-data view; otherwise
     * the adapter is told the list changed.
     */
    private void updateUI() {
        if (mCategoryWisePostList.size() == 0) {
            showEmptyView();
        } else {
            mAdapter.notifyDataSetChanged();
            hideLoader();
        }
    }

    private void hideMoreItemLoader() {
        mBottomLayout.setVisibility(View.GONE);
        // Reopens the scroll gate even without a new drag, so the user can reach the end again and
        // load more.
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
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }
    private void initListener() {
        mAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                // The position indexes mCategoryWisePostList, the same list the adapter was built
                // with.
                Post postModel = mCategoryWisePostList.get(pos);
                // Only clicks on the row's constraintLayout open details; other child views are
                // ignored.
                switch (v.getId()) {
                    case R.id.constraintLayout:
                        ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(),
                                PostDetailsActivity.class, postModel.getID(), false);
                        break;
                }
            }
        });

        // The featured card opens the first post, the same one updatePostImg shows.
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
     * Resets to page 1 and reloads both requests, hiding the sections that the new responses show
     * again.
     */
    private void refreshData() {
        // Cancelling first keeps a late page response from appending to the cleared list; its
        // onFailure sees isCanceled and returns without changes.
        mPostsCall.cancel();
        if(!mCategoryWisePostList.isEmpty()) {
            mCategoryWisePostList.clear();
            mAdapter.notifyDataSetChanged();
        }
        mPageNo=1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        // Cleared so anchor tags from the previous ad response are not reused.
        allMatches.clear();
        if (timer!=null){
            timer.cancel();
        }
        initFunctionality();
    }

    /**
     * Loads the next page when the last item becomes visible during a scroll that the gate allows.
     */
    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A new drag reopens the gate, allowing another load attempt after an earlier
                    // trigger.
                    mUserScrolled = true;
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("Constant", "mVisibleItemCount" + mVisibleItemCount + "\n mTotalItemCount" + mTotalItemCount + "\n mPastVisibleItems" + mPastVisibleItems);
                if (mUserScrolled) {
                    // Reached when the last item is on screen: with 5 children shown and the first
                    // at position 15, 5 + 15 equals 20 items in total.
                    if ((mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                        mUserScrolled = false;
                        // Skips the load while the bottom loader shows an earlier page request
                        // still running.
                        if(mBottomLayout.getVisibility()!=View.VISIBLE) {
                            updateRecyclerView();
                        }
                    }
                }

            }

        });
    }

}
