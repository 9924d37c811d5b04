/*
 * Shows a category's posts as a paged list. loadRecentPosts asks the API for page mPageNo of the
 * category whose ID is in the sportsID string, appends the results to mCategoryWisePostList and
 * refreshes the adapter; on page 1 it also fills a top card with the first post's featured image
 * and title. Scrolling to the last row raises mPageNo and loads the next page, and mUserScrolled
 * plus the bottom loader's visibility keep a further page request from starting while one shows as
 * loading. A second request fetches ad posts, pulls href URLs out of their HTML content and cycles
 * them through a ViewPager on a timer. refreshData and the home tab clear this state and start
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

public class Sports_fragment extends Fragment {
    private RecyclerView recyclerView;
    public static View.OnClickListener myOnClickListener;
    private static ArrayList<DataModel> RecentPostList;
    /**
     * The first pattern matches an anchor's opening tag up to the closing quote of its href, e.g.
     * <a class="x" href="a.jpg" out of <a class="x" href="a.jpg">; the second pattern then takes
     * group 1, a.jpg, from that match.
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\""; // for fetching urls if the rendered text contains anchor tag
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\""; // for fetching the url inside the href quotes
    private ImageView post_img;
    private TextView title_text;
    private LinearLayout mLoadingView;
    private LinearLayout mNoDataView;
    private Post mRelatedModel = null;
    /**
     * Every post loaded so far, page after page in order; the list adapter is built on it, and
     * position 0 also feeds the top card.
     */
    private ArrayList<Post> mCategoryWisePostList;
    private List<Post> mRelatedList;
    private Home_fragmentAdapter mAdapter= null;
    private String post_ImgURL = null;
    private CardView postList_CardView,card_view_top;
    private RelativeLayout Lyt_recent;
    private Button refresh;
    private LinearLayoutManager mLayoutManager;
    /**
     * Filled from the layout manager on each scroll and compared in onScrolled to find when the
     * last row is on screen.
     */
    private int mPastVisibleItems;
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private RelativeLayout mBottomLayout;
    private BottomNavigationView mBottomNavigationView;
    /**
     * Gate for loading the next page: set false once the end is reached, and true again when the
     * user drags or a page load ends.
     */
    private boolean mUserScrolled = true;
    /**
     * 1-based page number of the category request; raised before each further page and lowered
     * again when that page fails.
     */
    private int mPageNo = 1;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;
    private int mCategoryId;
    private Context context;
    FragmentManager fm;
    FragmentTransaction ft;
    private ViewPager image_ads;
    private ImageSliderAdapter adapter;
    private ArrayList<String> post_ImageUrls;
    public static final String World_PostDetails_Id = "com.example.devuser.channel1.Sports_fragment.PostDetals_Id";
    /**
     * Index of the slider page to show next; the slider runnable wraps it to 0 once it reaches the
     * URL count.
     */
    int currentPage = 0;
    List<String>allMatches;
    /**
     * Drives the ad slider; cancelled on refresh and in onDestroyView so it stops moving the
     * pager.
     */
    Timer timer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        initVar();
        View view = inflater.inflate(R.layout.tab_fragment,container, false);
        // Order matters: the lists must exist before initView builds the adapter over
        // mCategoryWisePostList, and the views must be bound before the requests, listeners and
        // scroll listener touch them.
        initVar();
        initView(view);
        initFunctionality();
        initListener();
        implementScrollListener();
        return view;
    }


    /**
     * Starts from page 1 with new, empty lists, dropping any posts and URLs from an earlier view.
     */
    private void initVar()
    {
        mPageNo=1;
        RecentPostList =new ArrayList<>();
        mRelatedList=new ArrayList<>();
        post_ImageUrls=new ArrayList<>();
        allMatches=new ArrayList<>();
        mCategoryWisePostList=new ArrayList<>();
    }

    private void initView(View view)
    {


        recyclerView= view.findViewById(R.id.recyclerView);
        post_img=view.findViewById(R.id.post_img);
        title_text=view.findViewById(R.id.title_text);
        mLoadingView=view.findViewById(R.id.loadingView);
        mNoDataView =  view.findViewById(R.id.noDataView);
        postList_CardView=view.findViewById(R.id.postList_CardView);
        image_ads=view.findViewById(R.id.image_ads);
        refresh=view.findViewById(R.id.refresh);
        Lyt_recent=view.findViewById(R.id.Lyt_recent);
        setupBottomNavigation(view);
        mBottomLayout=view.findViewById(R.id.rv_itemload);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives mPageNo's value at this moment, 1, as an int; later page changes
        // here do not reach it.
        mAdapter = new Home_fragmentAdapter(getActivity(),mCategoryWisePostList,post_img,title_text, mPageNo);
        recyclerView.setAdapter(mAdapter);

    }

    public void initFunctionality()
    {
        // The loading view covers the screen until updateUI or pageNotLoaded replaces it; both
        // requests then run at once, and neither waits for the other.
        showLoader();
        loadRecentPosts();
        loadRelatedPosts();

    }




    private void loadRecentPosts() {
        // The page number and category ID go to the API; the ID string must hold an integer, or
        // parseInt throws NumberFormatException.
        mPostsCall = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo,Integer.parseInt(getString(R.string.sportsID)));
        mPostsCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                if (response.isSuccessful()) {
                    // New posts are appended, so page 2 follows page 1 in the list.
                    mCategoryWisePostList.addAll(response.body());
                    // Only the first page sets the top card, from post 0; later pages leave it
                    // unchanged.
                    if (mPageNo == 1 && !mCategoryWisePostList.isEmpty()) {
                        updatePostImg();
                        Lyt_recent.setVisibility(View.VISIBLE);

                    }
                    updateUI();
                    // Clears the bottom loader and re-arms mUserScrolled so the next scroll to the
                    // end can fetch another page.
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
                // On a network failure, as on an unsuccessful response.
                pageNotLoaded();

            }
        });
    }




    public void setupBottomNavigation(View view)
    {

        mBottomNavigationView= view.findViewById(R.id.bottom_navigation);

        // Each case returns true to mark its item as the selected tab.
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {@Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_home:
                    // Home refreshes only when no further page is shown as loading.
                    if (mBottomLayout.getVisibility() == View.GONE) {
                        refreshData();
                    }
                    return true;
                case R.id.action_contact_us:
                    // Opens the disclaimer screen, titled with the contact-us string and given the
                    // integer ID from contact_us_id.
                    ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class, getString(R.string.contact_us), Integer.parseInt(getString(R.string.contact_us_id)), false);
                    return true;


                case R.id.action_report:
                    // ACTION_SENDTO with a mailto URI keeps the chooser to apps that send email,
                    // with the feedback address filled in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@newsdesk.example"));
                    startActivity(Intent.createChooser(intent, "Send feedback"));
                    return true;
            }
            // Items without a case are not marked as selected.
            return false;
        }


        });
    }


    private void loadRelatedPosts() {
        Log.e("TAG","inside related");
        // Loads the ad posts whose content holds the slider image links, for the category ID in
        // ads_id.
        ApiUtilities.getApiInterface().getPostsByAds(mPageNo,Integer.parseInt(getString(R.string.ads_id))).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.e("TAG","inside related"+response.code());

                if (response.isSuccessful()) {
                    // Each successful ads load starts the slider from its first page and replaces
                    // the previous ads list.
                    currentPage=0;
                    mRelatedList.clear();

                    mRelatedList.addAll(response.body());

                    for (int i=0;i< mRelatedList.size();i++)
                    {
                        mRelatedModel = mRelatedList.get(i);
                        String content=mRelatedModel.getContent().getRendered();
                        post_ImageUrls=new ArrayList<>();

                        // Anchor tags are found first and the href value is then cut out of each
                        // match, as traced at the pattern constants.
                        Pattern pattern = Pattern.compile(HTML_A_TAG_PATTERN);  // Look for the desired pattern...

                        Matcher matcher = pattern.matcher(content);        // .. in input string

                        while ( matcher.find() )     // Loop over all anchor tag matches
                        {

                            allMatches.add( matcher.group() );
                            Log.e("allMatches "," "+allMatches);

                            for (int j=0;j<allMatches.size();j++)
                            {
                                String FirstUrl=allMatches.get(j);
                                Pattern Urlpattern=Pattern.compile(HTML_HREF_SRC_PATTERN);
                                Matcher Urlmatcher = Urlpattern.matcher(FirstUrl);// Look for the desired pattern...

                                while ( Urlmatcher.find() ) {   // Loop over all href matches

                                    post_ImageUrls.add(Urlmatcher.group(1));
                                }

                            }

                        }

                    }
                    Log.e("First Img urls is "," "+post_ImageUrls);


                    // With no URLs found, the slider is left as it was and no timer starts.
                    if(!post_ImageUrls.isEmpty())
                    {
                        image_ads.setVisibility(View.VISIBLE);
                        adapter=new ImageSliderAdapter(getContext(),post_ImageUrls);
                        image_ads.setAdapter(adapter);

                        // The Handler binds to the thread running this callback, the main thread
                        // for Retrofit on Android, so Update moves the pager on the UI thread
                        // while the Timer fires on its own thread.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // With 3 URLs the pager shows pages 0, 1 and 2; currentPage then
                                // reaches 3 and is reset to 0.
                                if (currentPage == post_ImageUrls.size()) {
                                    currentPage = 0;
                                }
                                image_ads.setCurrentItem(currentPage++, true);
                            }
                        };

                        timer = new Timer(); // This will create a new Thread

                        // The first move comes after 1000 ms, then one every 3000 ms.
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
        Log.e("TAG","Inside destroyView");
        // The timer stays null when no ads load has produced any URLs.
        if (timer!=null)
        {
            timer.cancel();
        }
        // Stops the page request in flight; its onFailure sees the cancellation and returns
        // without touching the views.
        mPostsCall.cancel();
        super.onDestroyView();
    }


    /**
     * Fills the top card from post 0: its full-size featured image, or the no-image drawable, plus
     * its title as plain text.
     */
    private void updatePostImg()

    {
        postList_CardView.setVisibility(View.VISIBLE);
        post_ImgURL = null;
        // Each link of the chain is checked in turn, so a post without featured media, media
        // details, sizes or a full-size source URL leaves post_ImgURL null.
        if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0 &&
                mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null
                && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
            post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();

        }


        if (post_ImgURL != null)
        {
            // The white placeholder shows until the image arrives.
            GlideApp.with(getContext()).load(post_ImgURL).fitCenter()
                    .placeholder(R.color.white)
                    .into(post_img);


        } else {
            GlideApp.with(getContext()).load(R.drawable.no_image_available).fitCenter()
                    .into(post_img);
        }

        if (mCategoryWisePostList.get(0).getTitle() != null) {
            // The rendered title is HTML; Html.fromHtml turns its tags and entities into plain
            // text.
            title_text.setText(Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString());
        }
    }


    /**
     * Shows the bottom loader, then requests the next page.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);

        // Posting with zero delay runs the page change after the current scroll callback returns,
        // not inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageNo = mPageNo + 1;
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

    public void showEmptyView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * An empty list after a response shows the empty view; otherwise the adapter redraws and the
     * loader goes.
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
            public void onItemClick(int position, View viewClicked) {
                // position indexes mCategoryWisePostList, the list the adapter shows; only a click
                // on the row's constraintLayout opens the post.
                Post post = mCategoryWisePostList.get(position);
                if (viewClicked.getId() == R.id.constraintLayout) {
                    ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, post.getID(),false);
                }
            }
        });

        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens post 0, the one shown in the top card.
                ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, mCategoryWisePostList.get(0).getID(),false);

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
        // Stops the old page request before the list is cleared and the page number goes back to
        // 1.
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        allMatches.clear();
        if (timer!=null)
        {
            timer.cancel();
        }
        // Shows the loader and reloads the first page and the ads, which starts a new slider
        // timer.
        initFunctionality();
    }

    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // If scroll state is dragging then set userScrolled
                // true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With 20 rows, the first visible one at position 16 and 4 rows on screen, 4 + 16
                // equals 20, so the end has been reached.
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("Constant","mVisibleItemCount"+mVisibleItemCount+"\n mTotalItemCount"+mTotalItemCount+"\n mPastVisibleItems"+mPastVisibleItems);
                // Now check if userScrolled is true and also check if
                // the item is end then update recycler view and set
                // userScrolled to false
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                    mUserScrolled = false;
                    // A visible bottom loader means a page is already on its way, so no second one
                    // starts.
                    if(mBottomLayout.getVisibility()!= View.VISIBLE)
                        updateRecyclerView();
                }

            }
        });
    }

}
