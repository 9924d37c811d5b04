/*
 * Shows a paginated list of posts from one category, plus a slider of linked images taken from a
 * second category. onCreateView resets state, binds views and starts two Retrofit requests. The
 * category page fills mCategoryWisePostList, which backs the RecyclerView adapter and, on page 1,
 * the headline card. The ads request pulls href URLs out of each post's HTML and feeds an
 * auto-advancing ViewPager. Scrolling to the last row asks for the next page, a failed page steps
 * mPageNo back, and refreshData cancels the pending page call and the slider timer before starting
 * again from page 1.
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

public class JKspecial_fragment extends Fragment {

    public static final String National_PostDetails_Id = "com.example.sunil.channel1.JKspecial_fragment.PostDetals_Id" ;
    private ImageView post_img;
    private TextView title_text;
    private CardView postList_CardView;
    private LinearLayout mLoadingView, mNoDataView;
    private Context context;
    private RelativeLayout Lyt_recent, mBottomLayout;
    private CardView card_view_top;

    private ViewPager image_ads;


    FragmentManager fm;
    FragmentTransaction ft;

    private int mCategoryId;
    /**
     * The adapter is built on this list in initView, so later code only clears it or appends to
     * it; giving the field a new list would leave the adapter showing the old one.
     */
    private ArrayList<Post> mCategoryWisePostList;


    private BottomNavigationView mBottomNavigationView;

    private Button refresh;
    private ImageSliderAdapter adapter;
    /**
     * Drives the slider; a new one is made on each successful ads response, and refreshData and
     * onDestroyView cancel it.
     */
    Timer timer;
    private List<Post> mRelatedList;
    private Post mRelatedModel = null;
    /**
     * Slider image URLs, the href values taken from the ads posts' content.
     */
    private ArrayList<String> post_ImageUrls;

    //for pagination
    private LinearLayoutManager mLayoutManager;
    private Home_fragmentAdapter mAdapter = null;
    /**
     * Gate for loading the next page: cleared when a load is triggered, and set again by a drag or
     * when a page response is handled.
     */
    private boolean mUserScrolled = true;
    /**
     * Matches from "<a" up to the closing quote of its href value; for <a class="x"
     * href="img.jpg"> the match is <a class="x" href="img.jpg".
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    /**
     * Captures the quoted href value in group 1, so the match from the pattern above yields
     * img.jpg.
     */
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    private ArrayList<String>  allMatches;
    private String post_ImgURL = null ;

    /**
     * Index of the next slider page; reset on each ads response and wrapped back to 0 by the
     * slider's Runnable.
     */
    int currentPage = 0;

    public static View.OnClickListener myOnClickListener;
    private RecyclerView recyclerView;

    //Scroll
    private int mVisibleItemCount,mTotalItemCount,mPastVisibleItems;

    private static ArrayList<DataModel> RecentPostList;

    /**
     * 1-based page number for the category request; raised before each next-page load and lowered
     * again if that page fails.
     */
    private int mPageNo =1;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;


    public JKspecial_fragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initVar();

        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        // The lists must exist before initView, because the adapter is built on
        // mCategoryWisePostList.
        initVar();
        // Must run before the calls below, which use the views, mAdapter and recyclerView it
        // creates.
        initView(view);
        initFunctionality();
        initListener();
        implementScrollListener();
        return view;
    }

    private void initVar() {
        mPageNo =1;
        RecentPostList = new ArrayList<DataModel>();
        mRelatedList = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches = new ArrayList<>();
        mCategoryWisePostList = new ArrayList<>();
    }

    // Init the views
    private void initView(View parentView) {

        recyclerView = parentView.findViewById(R.id.recyclerView);
        post_img = parentView.findViewById(R.id.post_img);
        title_text = parentView.findViewById(R.id.title_text);
        mLoadingView = parentView.findViewById(R.id.loadingView);
        mNoDataView = parentView.findViewById(R.id.noDataView);
        postList_CardView = parentView.findViewById(R.id.postList_CardView);
        image_ads = parentView.findViewById(R.id.image_ads);
        refresh = parentView.findViewById(R.id.refresh);
        Lyt_recent = parentView.findViewById(R.id.Lyt_recent);
        setupBottomNavigation(parentView);
        mBottomLayout = parentView.findViewById(R.id.rv_itemload);
        // pagination
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // mCategoryWisePostList is the list the callbacks append to before updateUI calls
        // notifyDataSetChanged.
        mAdapter = new Home_fragmentAdapter(getActivity(), mCategoryWisePostList,post_img,title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);

    }

    // Init the functionalities
    public void initFunctionality() {
        // The loader stays up until updateUI or pageNotLoaded replaces it; both requests use the
        // current mPageNo.
        showLoader();

        loadRecentPosts();
        loadRelatedPosts();
    }

    public void setupBottomNavigation(View parentView) {
        mBottomNavigationView = parentView.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_home:
                        // Refreshes only while the bottom loader is hidden, that is, while no
                        // next-page load started by scrolling is pending.
                        if (mBottomLayout.getVisibility() == View.GONE) {
                            refreshData();
                        }
                        return true;

                    case R.id.action_contact_us:
                        ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class,
                                getString(R.string.contact_us), Integer.parseInt(getString(R.string.contact_us_id)), false);
                        return true;

                    case R.id.action_report:
                        Intent email = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                        email.setData(Uri.parse("mailto:feedback@newsdesk.example"));
                        startActivity(Intent.createChooser(email, "Send feedback"));
                        return true;
                }
                // Unhandled item ids return false, so the navigation view does not mark them as
                // selected.
                return false;
            }
        });
    }

    private void loadRecentPosts() {
        // Kept in mPostsCall so refreshData and onDestroyView can cancel it; the category id comes
        // from a string resource and must parse as an int.
        mPostsCall = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo,Integer.parseInt(getString(R.string.jkspecialID)));
        mPostsCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {
                     // Pages are appended, so the list grows page by page: if page 1 gives 10
                     // posts, page 2's posts follow as rows 11 onward.
                     mCategoryWisePostList.addAll(response.body());
                    // The headline card is filled only from the first page's first post.
                    if (mPageNo == 1 && !mCategoryWisePostList.isEmpty()) {
                        updatePostImg();

                    }
                    // updateUI chooses between the empty view and a list refresh;
                    // hideMoreItemLoader then reopens the scroll gate.
                    updateUI();
                    Lyt_recent.setVisibility(View.VISIBLE);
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
                // After a network failure, as after an unsuccessful response.
                pageNotLoaded();
            }
        });
    }



    private void loadRelatedPosts() {
        Log.e("TAG","inside related");
        // Uses the ads category id from a string resource and the same mPageNo; onFailure does
        // nothing.
        ApiUtilities.getApiInterface().getPostsByAds(mPageNo,Integer.parseInt(getString(R.string.ads_id))).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.e("TAG","inside related"+response.code());
                if (response.isSuccessful()) {
                    // A fresh response restarts the slider from its first page.
                    currentPage=0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());
                    for ( int index = 0; index < mRelatedList.size(); index++) {
                        mRelatedModel = mRelatedList.get(index);
                        String content= mRelatedModel.getContent().getRendered();
                        post_ImageUrls = new ArrayList<String>();

                        // Each anchor found is then cut down to its href value by the second
                        // pattern.
                        Pattern p = Pattern.compile(HTML_A_TAG_PATTERN);
                        Matcher m = p.matcher(content);
                        while (m.find()) {
                            allMatches.add(m.group());
                            Log.e("allMatches "," "+allMatches);

                            for (int i=0; i<allMatches.size(); i++){
                                Pattern p2 = Pattern.compile(HTML_HREF_SRC_PATTERN);
                                Matcher m2 = p2.matcher(allMatches.get(i));
                                while (m2.find())
                                    post_ImageUrls.add(m2.group(1));

                            }

                        }

                    }

                    Log.e("First Img urls is "," "+post_ImageUrls);
                    // The slider is shown and started only when at least one URL was found.
                    if(!post_ImageUrls.isEmpty()){
                        image_ads.setVisibility(View.VISIBLE);
                        adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                        image_ads.setAdapter(adapter);
                        // Created on the main thread, where Retrofit delivers callbacks on
                        // Android, so Update runs there and may change image_ads.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            @Override
                            public void run() {
                                // Wraps after the last page: with 3 URLs the pages go 0, 1, 2,
                                // then currentPage reaches 3 and is reset, so page 0 comes next.
                                if (currentPage == post_ImageUrls.size()) {
                                    currentPage = 0;
                                }
                                image_ads.setCurrentItem(currentPage++, true);
                            }
                        };
                        // The Timer runs its task on a background thread: the first tick comes
                        // after 1 second, then one every 3 seconds, each posting Update to the
                        // handler.
                        timer = new Timer(); // This will create a new Thread
                        timer .schedule(new TimerTask() { // task to be scheduled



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
        Log.e("TAG","Inside destroyView");
        // Stops further slider ticks, and cancels the pending page request so its callback returns
        // early instead of touching the destroyed views.
        if(timer!=null)
            timer.cancel();
        // initFunctionality sets mPostsCall during onCreateView, so it is not null here.
        mPostsCall.cancel();
        super.onDestroyView();
    }

    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        post_ImgURL = null;

        // Walks first featured media, media details, sizes, full size and source URL, stopping at
        // the first null; post_ImgURL stays null if any part is missing.
        if(mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size()>0){
            if(mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails()!=null){
                if(mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes()!=null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize()!=null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl()!=null){
                    post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
                }
            }
        }
        if (post_ImgURL != null) {
            GlideApp.with(getContext()).load(post_ImgURL)
                    .fitCenter()
                    .placeholder(R.color.white)
                    .into(post_img);
        } else {
            // Without a full-size URL, the no-image drawable is shown instead.
            GlideApp.with(getContext()).load(R.drawable.no_image_available)
                    .fitCenter()
                    .into(post_img);
        }
        if (mCategoryWisePostList.get(0).getTitle() != null) {
            // The rendered title is HTML; Html.fromHtml followed by toString turns it into plain
            // text for the card.
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
        }
    }




    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);

        // A delay of 0 puts the page increment and request on the message queue, so they run after
        // the current scroll callback returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The increment comes before the request; pageNotLoaded undoes it if the page
                // fails.
                mPageNo++;
                loadRecentPosts();
            }
        }, 0);
    }

    // Hide loader
    public void hideLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    // Show no data view.
    public void showEmptyView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.VISIBLE);
        }

    }

    // Update UI depending upon Posts available
    private void updateUI() {
        // The list is empty only when no page has given any posts.
        if (mCategoryWisePostList.size() == 0) {
            showEmptyView();
        } else {
            mAdapter.notifyDataSetChanged();
            hideLoader();

        }
    }

    private void hideMoreItemLoader() {
        mBottomLayout.setVisibility(View.GONE);
        // Reopens the gate so the next scroll to the end can request another page.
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

    // Show loader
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
            public void onItemClick(int position, View v) {
                Post currentModel = mCategoryWisePostList.get(position);

                // Only clicks on the constraintLayout view open the post's details.
                if (v.getId() == R.id.constraintLayout) {
                    ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(),
                            PostDetailsActivity.class, currentModel.getID(),
                            false);
                }
            }
        });

        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The headline card always shows post 0, the post that updatePostImg used.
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
        // Cancelling first makes the old call's onFailure return early, so a late page cannot
        // append to the cleared list.
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);

        mBottomLayout.setVisibility(View.GONE);
        // Cleared so that anchors from the previous ads response are not scanned again.
        allMatches.clear();
        // Cancels the old slider timer before initFunctionality can create a new one; otherwise
        // both timers would advance the slider.
        if(timer != null)
            timer.cancel();
        initFunctionality();
    }

    // Implement scroll listener
    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A new drag reopens the gate even while a load is pending; the visibility check
                // in onScrolled then prevents a second request.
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

                Log.e("Constant", "mVisibleItemCount" + mVisibleItemCount+"\n"
                +" mTotalItemCount"+mTotalItemCount+"\n"
                +" mPastVisibleItems"+mPastVisibleItems);

                // Fires when the last row is on screen: with 10 items, the first visible at 6 and
                // 4 on screen, 6 + 4 = 10, so the next page is requested. Closing the gate at once
                // makes further onScrolled calls do nothing.
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount){
                    mUserScrolled = false;
                    if (mBottomLayout.getVisibility() != View.VISIBLE) {
                        updateRecyclerView();
                    }
                }
            }
        });
    }







}
