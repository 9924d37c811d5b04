/*
 * Shows a paged list of one category's posts fetched with Retrofit, with the first post featured
 * in a card above the list and an auto-advancing image slider built from links found in a separate
 * ads request. onCreateView resets the lists, binds the views, starts both requests and wires the
 * click and scroll listeners. Reaching the end of the list raises mPageNo and appends the next
 * page to mCategoryWisePostList, the list the adapter renders; a failed page steps mPageNo back.
 * refreshData and the home tab empty the list and start again at page one after cancelling the
 * pending page request and the slider timer.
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

public class Politics_fragment extends Fragment {


    public static View.OnClickListener myOnClickListener;

    public static final String State_PostDetails_Id = "com.example.app.channel1.Politics_fragment.PostDetals_Id";

    private RecyclerView recyclerView;
    private static ArrayList<DataModel> RecentPostList;
    private Context context;

    /**
     * Lazily captures the quoted value after href=, so group 1 of href="x" is x.
     */
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    /**
     * Matches from <a up to the closing quote of its href value; the value may contain neither a
     * quote nor >.
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    /**
     * Every anchor-tag match found while scanning ad posts; only refreshData clears it.
     */
    List<String> allMatches;


    private CardView card_view_top;

    private TextView title_text;
    private LinearLayout mLoadingView;
    private LinearLayout mNoDataView;
    private RelativeLayout mBottomLayout;
    private LinearLayoutManager mLayoutManager = null;

    private CardView postList_CardView;
    private BottomNavigationView mBottomNavigationView;

    private Button refresh;

    /**
     * The adapter holds this same instance from initView, so it is changed in place with addAll
     * and clear and then followed by notifyDataSetChanged, never replaced.
     */
    private ArrayList<Post> mCategoryWisePostList;
    private Post mRelatedModel = null;
    private Home_fragmentAdapter mAdapter = null;

    /**
     * Lets one arrival at the end of the list request exactly one page: a triggered load clears
     * it, and a drag or hideMoreItemLoader sets it again.
     */
    private boolean mUserScrolled = true;
    private int mTotalItemCount;
    private int mPastVisibleItems;
    private int mVisibleItemCount;

    private int mCategoryId;
    private ImageSliderAdapter adapter;
    private String post_ImgURL = null;
    private ArrayList<String> post_ImageUrls;

    private ViewPager image_ads;
    Timer timer;
    /**
     * Index of the next slider image; it wraps to 0 once it equals the URL count.
     */
    int currentPage = 0;
    private ImageView post_img;
    private RelativeLayout Lyt_recent;
    private List<Post> mRelatedList;
    /**
     * One-based page of the category feed, also sent with the ads request.
     */
    private int mPageNo = 1;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;

    FragmentManager fm;
    FragmentTransaction ft;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVar();
        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        // The lists must exist before initView, because the adapter is built around
        // mCategoryWisePostList.
        initVar();
        initView(view);
        // Runs after initView because the request callbacks and loaders use the bound views.
        initFunctionality();
        initListener();
        implementScrollListener();
        return view;
    }


    /**
     * Fresh empty lists and page 1, so a recreated view shows no posts from an earlier one.
     */
    private void initVar() {
        mPageNo = 1;
        RecentPostList = new ArrayList<>();
        mRelatedList =new ArrayList<>();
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
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the post list, the featured image and title views, and the page number
        // as it is now, which is 1.
        mAdapter = new Home_fragmentAdapter(getActivity(), mCategoryWisePostList,post_img,title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);


    }
    public void setupBottomNavigation(View view) {
        mBottomNavigationView = view.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_home:
                        // The home tab refreshes only while the bottom loader is hidden, that is,
                        // while no page fetch started by scrolling is showing.
                        if(mBottomLayout.getVisibility()==View.GONE) {
                            refreshData();
                        }
                        return true;
                    case R.id.action_contact_us:
                        // The id comes from a string resource parsed as an int, so a non-numeric
                        // value would throw NumberFormatException.
                        ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class, getString(R.string.contact_us),
                                Integer.parseInt(getString(R.string.contact_us_id)),false);
                        return true;
                    case R.id.action_report:
                        // ACTION_SENDTO with a mailto URI resolves only to email apps; the chooser
                        // lets the user pick one.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:feedback@newsapp.example"));
                        startActivity(Intent.createChooser(intent, "Send feedback"));
                        return true;

                    default:
                        return false;
                }
            }
        });

    }

    /**
     * Shows the full-screen loader, then starts both requests; they finish independently and in
     * either order.
     */
    public void initFunctionality() {
        showLoader();
        loadRecentPosts();
        loadRelatedPosts();
    }


    private void loadRecentPosts() {

        // Requests page mPageNo of the category whose id is held in the politicsID string
        // resource.
        Call<List<Post>> call = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo,Integer.parseInt(getString(R.string.politicsID)));
        // Only the latest page request is kept, so refreshData and onDestroyView can cancel it.
        mPostsCall = call;
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {

                    // Pages accumulate: after page 2 arrives, its posts follow those of page 1 in
                    // the same list.
                    mCategoryWisePostList.addAll(response.body());
                    // The featured card is filled only from the first page, so later pages never
                    // change it.
                    if (mPageNo == 1 && !mCategoryWisePostList.isEmpty()) {
                        updatePostImg();
                    }
                    updateUI();
                    Lyt_recent.setVisibility(View.VISIBLE);
                    // Hides the bottom loader and re-arms the scroll trigger for the next page.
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
                // A failed request shows the empty view only when no pages are listed yet.
                pageNotLoaded();
            }
        });
    }


    private void loadRelatedPosts() {
        Log.e("TAG", "inside related");
        // mPageNo is 1 here in practice, since this runs only from initFunctionality after mPageNo
        // has been reset.
        Call<List<Post>> call = ApiUtilities.getApiInterface().getPostsByAds(mPageNo, Integer.parseInt(getString(R.string.ads_id)));
        call.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.e("TAG", "inside related code of state fragment " + response.code());
                if (response.isSuccessful()) {
                    // Restarts the slider at the first image for the new set of URLs.
                    currentPage = 0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());

                    for (int i = 0; i < mRelatedList.size(); i++) {
                        mRelatedModel = mRelatedList.get(i);
                        String contentHTML = mRelatedModel.getContent().getRendered();
                        // A new list per post means only the URLs added while scanning the last
                        // post reach the slider.
                        post_ImageUrls = new ArrayList<String>();
                        final Matcher matcher = Pattern.compile(HTML_A_TAG_PATTERN).matcher(contentHTML);
                        while (matcher.find()) {
                            // Each new anchor makes the inner loop rescan every collected anchor:
                            // with anchors A then B, the URLs become a, then a, a, b.
                            allMatches.add(matcher.group());
                            Log.e("allMatches ", " " + allMatches);
                            for (int index = 0; index < allMatches.size(); index++) {
                                Matcher matchersecond = Pattern.compile(HTML_HREF_SRC_PATTERN).matcher(allMatches.get(index));
                                while (matchersecond.find()) {
                                    // Group 1 is the href value without its quotes.
                                    post_ImageUrls.add(matchersecond.group(1));
                                }
                            }
                        }
                    }
                    Log.e("First Img urls is ", " " + post_ImageUrls);
                    // The slider is shown only when at least one URL was found.
                    if (!post_ImageUrls.isEmpty()) {
                        image_ads.setVisibility(View.VISIBLE);
                        adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                        image_ads.setAdapter(adapter);

                        // Retrofit delivers Android callbacks on the main thread, so this Handler
                        // posts there; the Timer thread hands each step to it so that
                        // setCurrentItem runs on the UI thread.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            @Override
                            public void run() {
                                // With three URLs the pages shown are 0, 1, 2, then currentPage
                                // reaches 3 and wraps to 0.
                                if (currentPage == post_ImageUrls.size())
                                    currentPage = 0;

                                image_ads.setCurrentItem(currentPage++, true);

                            }
                        };
                        timer = new Timer();
                        // First step after one second, then one every three seconds until the
                        // timer is cancelled.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(Update);

                            }
                        }, 1000, 3000);
                    }

                }


            }

            // A failed ads request changes nothing on screen.
            @Override
            public void onFailure(Call<List<Post>> call, Throwable t) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        Log.e("TAG","Inside destroyView");
        // Stops the slider so no further steps are posted to a destroyed pager.
        if(timer!=null){
            timer.cancel();
        }
        // Cancelling makes any late callback reach onFailure with isCanceled set, where it returns
        // without touching views.
        mPostsCall.cancel();
        super.onDestroyView();
    }

    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        // Reset so that an earlier post's image URL is never reused.
        post_ImgURL = null;

        // Only the full-size source URL of the first featured media item is used; each level below
        // the embedded data is null-checked first.
        if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0) {
            if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null) {
                if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
                    post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();

                }
            }
        }
        if (post_ImgURL != null) {
            // White placeholder while the image loads, scaled with fitCenter.
            GlideApp.with(getContext())
                    .load(post_ImgURL).fitCenter().placeholder(R.color.white)
                    .into(post_img);

        } else {
            // With no usable URL, a bundled drawable is shown instead.
            GlideApp.with(getContext())
                    .load(R.drawable.no_image_available).fitCenter()
                    .into(post_img);
        }



        if (mCategoryWisePostList.get(0).getTitle() != null) {
            // The rendered title is HTML, so it is parsed and flattened to plain text with
            // entities decoded.
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
        }
    }

    /**
     * Shows the bottom loader, then raises the page and loads it from a zero-delay post, which
     * runs after the current scroll callback has returned.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Raised before the request; pageNotLoaded lowers it again if the page fails.
                mPageNo++;
                loadRecentPosts();
            }
        }, 0);
    }

    public void hideLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the full-screen loader for the no-data view.
     */
    public void showEmptyView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty list after a successful response means the category has no posts, so the empty view
     * is shown instead.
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
     * Clearing the bottom loader also allows the next end-of-list load.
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
            public void onItemClick(final int position, View v) {
                // The position indexes the same list the adapter renders.
                Post mCurrentPost = mCategoryWisePostList.get(position);
                switch (v.getId()) {
                    // Only taps on the item's constraintLayout open the post details.
                    case R.id.constraintLayout:

                        ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class,
                                mCurrentPost.getID(), false);
                        break;
                }
            }
        });
        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the first post, which is what the featured card shows; the card becomes
                // visible only after a non-empty first page.
                ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class,
                        mCategoryWisePostList.get(0).getID(), false);

            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               refreshData();
            }
        });
    }

    private void refreshData() {
        // Cancelled first so that a stale response cannot append to the list about to be cleared.
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        // Drops collected anchors so the slider is rebuilt from the fresh ads response alone.
        allMatches.clear();
        // Stops the old slider; loadRelatedPosts starts a new timer if URLs are found.
        if(timer!=null){
            timer.cancel();
        }
        // Restarts exactly as on first display: full loader, page 1, ads request.
        initFunctionality();
    }

    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new drag re-arms loading even while the flag is clear.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                final String TAG = "Constant";
                Log.e(TAG, "mVisibleItemCount" + mVisibleItemCount + "\n mTotalItemCount" + mTotalItemCount + "\n mPastVisibleItems" + mPastVisibleItems);
                // The end is reached when the first visible index plus the visible count equals
                // the total: with 10 items, 4 visible and the first at index 6, 4 + 6 = 10
                // triggers a load.
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                    mUserScrolled = false;
                    // A visible bottom loader means a page is already being fetched, so no second
                    // request starts.
                    if (mBottomLayout.getVisibility() != View.VISIBLE)
                        updateRecyclerView();
                }
            }
        });
    }


}
