/*
 * Shows a paged list of posts from one category, fetched through a Retrofit API, with the first
 * post featured in a top card and an auto-advancing image slider built from links inside a second
 * set of posts. onCreateView resets the state, binds the views, starts both requests, and wires
 * the click listeners and the endless-scroll listener. Each successful page is appended to the
 * list the adapter displays. Reaching the end of the list raises the page number and requests
 * again, and the bottom loading layout's visibility serves as the "page in progress" flag. A
 * refresh, from the button or the home tab, cancels the pending page request and the slider timer
 * and starts again from page one.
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

public class LatestNews_fragment extends Fragment  {


    /**
     * Matches an opening anchor tag up to and including its double-quoted href value; only the
     * whole match is kept by loadRelatedPosts.
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    /**
     * Applied to a whole anchor match to capture the href value alone, non-greedily, in group 1.
     */
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    FragmentManager fm;
    FragmentTransaction ft;

    private TextView title_text;
    private Button refresh;
    private int mCategoryId;
    private Post mRelatedModel = null;
    private Context context;
    private LinearLayout mLoadingView;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout mNoDataView;
    private RelativeLayout mBottomLayout,Lyt_recent;
    private List<Post> mRelatedList;
    /**
     * Handed to the adapter in initView; after that it is only changed in place with addAll and
     * clear, so the adapter is told about changes through notifyDataSetChanged.
     */
    private ArrayList<Post> mCategoryWisePostList;
    private static ArrayList<DataModel> RecentPostList;

    private Home_fragmentAdapter mAdapter = null;

    public final static String World_PostDetails_Id = "com.example.newsapp.channel1.Sports_fragment.PostDetals_Id";

    private RecyclerView recyclerView;
    private ImageView post_img;
    private String post_ImgURL = null;

    private BottomNavigationView mBottomNavigationView;
    private CardView card_view_top,postList_CardView;
    /**
     * One-based page number for the category request; updateRecyclerView raises it before each
     * further page, and pageNotLoaded steps it back when that page fails.
     */
    private int mPageNo = 1;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;
    private int mVisibleItemCount, mTotalItemCount, mPastVisibleItems;
    /**
     * Armed by a drag or by hideMoreItemLoader, and disarmed once the end of the list triggers a
     * load, so one arrival at the end asks for at most one page.
     */
    private boolean mUserScrolled = true;


    /**
     * Drives the ad slider from its own thread; it is replaced on each successful ads response
     * that yields links, and cancelled by refreshData and onDestroyView.
     */
    Timer timer;
    /**
     * Index of the next slider page to show; reset to 0 with each ads response and wrapped back to
     * 0 by the slider task.
     */
    int currentPage = 0;
    private ArrayList<String> post_ImageUrls;
    private ViewPager image_ads;
    private ImageSliderAdapter adapter;
    /**
     * Anchor tags collected from the ads posts' content; only refreshData clears it.
     */
    List<String> allMatches;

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

    /**
     * Resets the page number and replaces every list, so a recreated view starts with empty data.
     */
    private void initVar() {
        mPageNo = 1;
        RecentPostList = new ArrayList<>();
        mRelatedList = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches = new ArrayList<String>();
        mCategoryWisePostList = new ArrayList<>();

    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        post_img = view.findViewById(R.id.post_img);
        title_text=view.findViewById(R.id.title_text);


        mLoadingView = view.findViewById(R.id.loadingView);
        mNoDataView = view.findViewById(R.id.noDataView);
        postList_CardView = view.findViewById(R.id.postList_CardView);
        image_ads=view.findViewById(R.id.image_ads);
        refresh=view.findViewById(R.id.refresh);
        Lyt_recent=view.findViewById(R.id.Lyt_recent);

        setupBottomNavigation(view);

        mBottomLayout = view.findViewById(R.id.rv_itemload);

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter is built over mCategoryWisePostList while that list is still empty; rows
        // appear as pages arrive and notifyDataSetChanged runs.
        mAdapter = new Home_fragmentAdapter(getActivity(),mCategoryWisePostList,post_img,
                title_text,mPageNo);

        recyclerView.setAdapter(mAdapter);




    }


    /**
     * Shows the full-screen loader and starts the two independent requests: the category page and
     * the ads posts for the slider.
     */
    public void initFunctionality() {
        showLoader();
        loadRecentPosts();
        loadRelatedPosts();
    }

    private void loadRecentPosts() {
        // The category id comes from a string resource parsed as an int. The call is kept so
        // refreshData and onDestroyView can cancel it.
        mPostsCall = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo,Integer.parseInt(getString(R.string.latestNewsID)));
        mPostsCall
                .enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                        if (response.isSuccessful()) {
                            mCategoryWisePostList.addAll(response.body());
                            // Only the first page fills the featured card and reveals the recent
                            // section; later pages only extend the list.
                            if (mPageNo == 1 && !mCategoryWisePostList.isEmpty()) {
                                updatePostImg();
                                Lyt_recent.setVisibility(View.VISIBLE);
                            }
                            updateUI();
                            // Hides the bottom loader and re-arms the scroll trigger so the next
                            // arrival at the end can fetch another page.
                            hideMoreItemLoader();

                        }
                        else {
                            pageNotLoaded();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Post>> call, Throwable t) {
                        // A request cancelled by a refresh or by leaving the screen has nothing
                        // to show.
                        if (call.isCanceled()) {
                            return;
                        }
                        t.printStackTrace();
                        // A network failure is handled as an unsuccessful response.
                        pageNotLoaded();
                    }
                });
    }

    public void setupBottomNavigation(View view) {
        mBottomNavigationView=view.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_home:{
                        // Selecting home refreshes only when no further page is loading, as marked
                        // by the bottom layout's visibility.
                        if(mBottomLayout.getVisibility()==View.GONE)
                        {
                            refreshData();
                        }

                        return true;
                    }
                    case R.id.action_contact_us:{


                        // Opens the disclaimer screen, passing a title and a numeric id read from
                        // string resources.
                        ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class,getString(R.string.contact_us), Integer.parseInt(getString(R.string.contact_us_id)), false);
                        return true;
                    }
                    case R.id.action_report:{


                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:feedback@mail.example"));
                        startActivity(Intent.createChooser(intent, "Send feedback"));
                        return true;
                    }

                }
                return false;
            }
        });


    }


    /**
     * Fetches the ads posts for the current page number and turns the links in their rendered
     * content into slider image URLs. A failed request leaves the slider as it was.
     */
    private void loadRelatedPosts() {
        Log.e("TAG", "inside related");
        ApiUtilities.getApiInterface().getPostsByAds(mPageNo,Integer.parseInt(getString(R.string.ads_id)))
                .enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                        Log.e("TAG", "inside related"+response.code());
                        if (response.isSuccessful()) {
                            // Each response restarts the slider at its first page and replaces the
                            // previous ads list.
                            currentPage = 0;
                            mRelatedList.clear();
                            mRelatedList.addAll(response.body());

                            for (int i = 0; i < mRelatedList.size(); i++) {

                                mRelatedModel = mRelatedList.get(i);
                                String content = mRelatedModel.getContent().getRendered();

                                post_ImageUrls=new ArrayList<String>();

                                // Scans the post's rendered HTML for anchor tags; each tag found
                                // is then searched with the href pattern to pull out the URL.
                                Matcher matcher = Pattern.compile(HTML_A_TAG_PATTERN).matcher(content);
                                while (matcher.find()) {
                                    allMatches.add(matcher.group());
                                    Log.e("allMatches ", " " + allMatches);
                                    for(int j=0;j<allMatches.size();j++)
                                    {
                                        Matcher matcher1 = Pattern.compile(HTML_HREF_SRC_PATTERN).matcher(allMatches.get(j));
                                        while (matcher1.find())
                                        {
                                            post_ImageUrls.add(matcher1.group(1));
                                        }
                                    }

                                }


                            }
                            Log.e("First Img urls is ", " " + post_ImageUrls);
                            // The slider is shown only when at least one URL was extracted;
                            // otherwise the ViewPager keeps its current visibility.
                            if (!post_ImageUrls.isEmpty())
                            {
                                image_ads.setVisibility(View.VISIBLE);
                                adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                                image_ads.setAdapter(adapter);



                                // A Handler created here is bound to the callback's thread, the
                                // main thread for Retrofit on Android. The timer thread therefore
                                // posts Update to it instead of touching the ViewPager itself.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        if (currentPage == post_ImageUrls.size()) {
                                            currentPage = 0;
                                        }

                                        // Shows currentPage with a smooth scroll, then advances
                                        // it. With 3 URLs the ticks show 0, 1 and 2; on the next
                                        // tick currentPage equals 3, is reset, and 0 is shown
                                        // again.
                                        image_ads.setCurrentItem(currentPage++, true);
                                    }
                                };

                                timer = new Timer(); // This will create a new Thread
                                // The first tick comes after 1 second, then one every 3 seconds
                                // until the timer is cancelled.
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
                    public void onFailure(Call<List<Post>> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onDestroyView() {
        Log.e("TAG", "Inside destroyView");
        if (timer != null)
            timer.cancel();
        // A cancelled call reaches onFailure with isCanceled true, which returns at once, so no
        // callback touches the destroyed views.
        mPostsCall.cancel();
        super.onDestroyView();
    }

    /**
     * Fills the top card from the first post in the list; it runs only after page one has made
     * that list non-empty.
     */
    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        post_ImgURL = null;
        // From the featured-media list down, each step is checked before use. Any gap leaves
        // post_ImgURL null, and the placeholder drawable is shown instead.
        if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0 &&
                mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null &&
                mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
            post_ImgURL = mCategoryWisePostList.get(0)
                    .getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
        }

        if (post_ImgURL != null) {
            // Glide loads the full-size image fitted inside the view, with white shown until it
            // arrives.
            GlideApp.with(getContext())
                    .load(post_ImgURL).fitCenter()
                    .placeholder(R.color.white)
                    .into(post_img);
        } else {
            GlideApp.with(getContext())
                    .load(R.drawable.no_image_available)
                    .fitCenter()
                    .into(post_img);
        }
        if (mCategoryWisePostList.get(0).getTitle() != null) {
            // Html.fromHtml turns the rendered title's markup and entities into plain text for the
            // card.
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
        }


    }

    /**
     * Shows the bottom loader, which also blocks further triggers from the scroll listener and the
     * home tab until the page finishes.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);

            // A zero delay still defers the increment and request to a later pass of the main
            // loop, after the scroll callback returns. The page number rises first so the request
            // asks for the next page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPageNo++;
                    loadRecentPosts();
                }
            }, 0);

    }

    /**
     * Every page outcome ends here, successful or not, so the loading flag is always cleared and
     * scrolling can trigger again.
     */
    private void hideMoreItemLoader() {
        mBottomLayout.setVisibility(View.GONE);
        mUserScrolled=true;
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




    /**
     * The null checks cover calls made before initView has found these layouts.
     */
    public void hideLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading view and keeps the empty view hidden so only one of them is visible.
     */
    public void showLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }


    }

    /**
     * Replaces the loader with the no-data view, used when there are no posts to show.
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
     * An empty list after a response means there is nothing to show; otherwise the adapter redraws
     * from the shared list.
     */
    private void updateUI() {

        if (mCategoryWisePostList.size() == 0) {
            showEmptyView();
        } else {
            mAdapter.notifyDataSetChanged();
            hideLoader();
        }

    }

    private void initListener() {

        // The position indexes mCategoryWisePostList directly, matching the adapter's rows.
        mAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                final Post model = mCategoryWisePostList.get(position);
                switch (v.getId()) {
                    // Only taps on the row's constraintLayout open the post details; other child
                    // views are ignored here.
                    case R.id.constraintLayout:

                        ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, model.getID(), false);
                        break;
                }
            }
        });

        // The featured card always opens the first post, the same one updatePostImg shows.
        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, mCategoryWisePostList.get(0).getID(), false);
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });

    }

    /**
     * Resets to the state of a fresh view and reloads both the category page and the slider.
     */
    private void refreshData() {
        // Cancelling first means a late response from the old page cannot append to the list
        // cleared below.
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        allMatches.clear();
        // Cancelling the old timer keeps two timers from advancing the slider once
        // loadRelatedPosts starts a new one.
        if (timer != null)
            timer.cancel();
        initFunctionality();
    }




    private void implementScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Check if user still wants to scroll
                super.onScrollStateChanged(recyclerView, newState);
                // A drag re-arms the trigger, so the end of the list can start a load even if it
                // was already reached once.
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

                Log.e("Constant","mVisibleItemCount"+mVisibleItemCount+"\n mTotalItemCount"+mTotalItemCount+"\n mPastVisibleItems"+mPastVisibleItems);
                // The last item is on screen when the visible count plus the first visible
                // position equals the total. With 10 items, 4 on screen and the first at position
                // 6, 4 + 6 = 10, so the next page is requested.
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                    mUserScrolled = false;
                    // A visible bottom layout means a page load is already under way, so no second
                    // one is started.
                    if(mBottomLayout.getVisibility()!= View.VISIBLE) {
                        updateRecyclerView();
                    }
                }

            }
        });
    }

}
