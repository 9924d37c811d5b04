/*
 * Shows one category's posts as an endlessly scrolling list, fetched page by page over Retrofit,
 * with the first post of page one featured in a card above the list. onCreateView builds the
 * lists, then the views and the adapter, and only then starts the first request and wires the
 * listeners, because loading and clicks use those views. mPageNo and mCategoryWisePostList are
 * shared by the loader, the scroll listener, the failure handler and refreshData. The adapter
 * reads that same list object, so new pages appear by appending to it and then notifying the
 * adapter. A bottom navigation bar opens an email chooser or a contact screen.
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

public class Straightline_fragment extends Fragment {
    /**
     * Read on every scroll to tell whether the last row is on screen.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * mBottomLayout is the end-of-list loader; while it is visible a next page is being fetched,
     * and the scroll listener starts no other.
     */
    private RelativeLayout mBottomLayout,Lyt_recent;
    /**
     * mPageNo is the 1-based page asked of the API; the three counts are scratch values refreshed
     * in onScrolled.
     */
    private int mPageNo, mCategoryId, mVisibleItemCount, mTotalItemCount, mPastVisibleItems;
    // The page request under way, cancelled by refreshData and when the view goes.
    private Call<List<Post>> mPostsCall;
    private LinearLayout mLoadingView, mNoDataView;
    /**
     * Starts true so the first scroll to the end can load page two; it is cleared when a load
     * starts and set again by a drag or when a load ends.
     */
    private boolean mUserScrolled = true;
    public static View.OnClickListener myOnClickListener;
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    private RecyclerView recyclerView;
    private CardView postList_CardView, card_view_top;
    private ViewPager image_ads;
    private ImageSliderAdapter adapter;
    private Post mRelatedModel = null;
    private List<Post> mRelatedList;
    private TextView title_text;
    private static ArrayList<DataModel> RecentPostList;
    /**
     * Built over mCategoryWisePostList itself, so it sees every addAll or clear on that list once
     * it is notified.
     */
    private Home_fragmentAdapter mAdapter = null;
    /**
     * All posts loaded so far, in page order; index 0 is the featured post.
     */
    private ArrayList<Post> mCategoryWisePostList;
    private String post_ImgURL=null;
    private ArrayList<String> post_ImageUrls;
    private ImageView post_img;
    private Context context;
    public static final String World_PostDetails_Id = "com.example.app.channel1.Sports_fragment.PostDetals_Id";
    private BottomNavigationView mBottomNavigationView;

    FragmentManager fm ;
    FragmentTransaction ft ;
    List<String> allMatches;
    int currentPage = 0;
    Timer timer;
    private Button refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initVar();
        View view = inflater.inflate(R.layout.tab_fragment, container, false);
        // The lists must exist before initView, because the adapter is handed
        // mCategoryWisePostList and keeps that object.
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
        post_ImageUrls =  new ArrayList<>();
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

        /* Here is My LayoutManager*/
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        /* Here is My RecyclerAdpater*/
        mAdapter = new Home_fragmentAdapter(getActivity(), mCategoryWisePostList,post_img,title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);

    }

    public void initFunctionality() {
        // Shows the full-screen loader, then asks for the page in mPageNo; the later response or
        // failure hides the loader again.
        showLoader();
        loadRecentPosts();
    }


    private void loadRecentPosts() {

        // The category id is parsed from a string resource on each call, and the page number is
        // read now, so updateRecyclerView must step mPageNo before calling this.
        Call<List<Post>> postCall = ApiUtilities.getApiInterface().getPostsByCategory(mPageNo, Integer.parseInt(getString(R.string.sportsID)));
        // Kept so refreshData and onDestroyView can cancel it.
        mPostsCall = postCall;
        postCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {
                if (response.isSuccessful()) {
                    // Appends rather than replaces, so each page lands after the ones before it.
                    mCategoryWisePostList.addAll(response.body());
                    // Only page one fills the featured card and shows the recent section; later
                    // pages just grow the list.
                    if(mPageNo==1)
                    {
                        if(!mCategoryWisePostList.isEmpty()) {
                            updatePostImg();
                            Lyt_recent.setVisibility(View.VISIBLE);

                        }
                    }

                    // updateUI shows the empty view if the list is still empty, and otherwise
                    // refreshes the adapter and hides the loader; hideMoreItemLoader then re-arms
                    // scrolling.
                    updateUI();
                    hideMoreItemLoader();
                } else
                {
                    // A reply with an unsuccessful status is handled the same way as a failed
                    // request.
                    pageNotLoaded();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Post>> call, @NonNull Throwable t) {
                // A request cancelled by a refresh or by leaving the screen has nothing to show.
                if (call.isCanceled()) {
                    return;
                }
                // A failure shows the empty view only when no page is in the list yet.
                t.printStackTrace();
                pageNotLoaded();

            }
        });

    }
    /**
     * Items whose handler returns true are shown as selected; unknown ids fall through to return
     * false.
     */
    public void setupBottomNavigation(View view) {
        mBottomNavigationView = view.findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
         @Override
         public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_home:
        // Already on this screen, so it only accepts the selection.
        return true;
        case R.id.action_report:
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:feedback@news.example"));

            startActivity(Intent.createChooser(intent, "Send feedback"));
                    return true;

                case R.id.action_contact_us:
                    // Opens the disclaimer screen with the contact title and id, both read from
                    // string resources.
                    ActivityUtilities.getInstance().invokeDisclaimerActivity(getActivity(), Disclaimer_Activity.class, getString(R.string.contact_us), Integer.parseInt(getString(R.string.contact_us_id)), false);
                    return true;
                default:
                    break;
            }
            return false;
         }
    });
    }

    private void loadRelatedPosts() {
        Log.e("TAG","inside related");

        Call<List<Post>> postCall = ApiUtilities.getApiInterface().getPostsByAds(mPageNo, Integer.parseInt(getString(R.string.ads_id)));
        postCall.enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {
                Log.e("TAG","inside related"+response.code());
                if (response.isSuccessful()) {
                    currentPage = 0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());
                    for(int i=0;i<mRelatedList.size();i++)
                    {
                        mRelatedModel = mRelatedList.get(i);
                        String postContent = mRelatedModel.getContent().getRendered();
                        post_ImageUrls = new ArrayList<>();
                        Pattern pattern = Pattern.compile(HTML_A_TAG_PATTERN);
                        Matcher matcher = pattern.matcher(postContent);
                        while (matcher.find()) {
                            allMatches.add(matcher.group());
                            Log.e("allMatches "," " + allMatches);

                            for (int i1 = 0; i1 < allMatches.size(); i1++) {
                                Matcher matcher1 = Pattern.compile(HTML_HREF_SRC_PATTERN).matcher(allMatches.get(i1));
                                while (matcher1.find()) {
                                    post_ImageUrls.add(matcher1.group(1));
                                }
                            }

                        }
                    }
                    Log.e("First Img urls is ", " "+post_ImageUrls);
                    if(!post_ImageUrls.isEmpty()) {
                        image_ads.setVisibility(View.VISIBLE);
                        adapter = new ImageSliderAdapter(getContext(), post_ImageUrls);
                        image_ads.setAdapter(adapter);
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                if (currentPage == post_ImageUrls.size()) {
                                    currentPage = 0;
                                }
                                image_ads.setCurrentItem(currentPage++, true);
                            }
                        };


                        timer = new Timer(); // This will create a new Thread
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
            public void onFailure(@NonNull Call<List<Post>> call, @NonNull Throwable t) {

            }
        });

    }
    /**
     * Stops the slider timer if one was started and cancels the page request, so no callback
     * reaches views that are gone; the cancelled call's onFailure returns early.
     */
    @Override
    public void onDestroyView() {
        Log.e("TAG","Inside destroyView");
        if (timer != null) {
            timer.cancel();
        }
        mPostsCall.cancel();
        super.onDestroyView();
    }


    /**
     * Fills the featured card from the first post: it uses the full-size source URL of the post's
     * first featured media when every step of that chain is present, and otherwise a no-image
     * drawable.
     */
    private void updatePostImg() {
        postList_CardView.setVisibility(View.VISIBLE);
        // Reset so that a URL from an earlier refresh never carries over when the new first post
        // has none.
        post_ImgURL = null;
        if (mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().size() > 0 && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
            post_ImgURL = mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
        }

        if (post_ImgURL != null) {
            GlideApp.with(getContext()).load(post_ImgURL).fitCenter().placeholder(R.color.white).into(post_img);
        } else {
            GlideApp.with(getContext()).load(R.drawable.no_image_available).fitCenter().into(post_img);
        }
        if (mCategoryWisePostList.get(0).getTitle() != null) {
            // Html.fromHtml turns the rendered title, which may hold entities or tags, into plain
            // text.
            String TitleName = Html.fromHtml(mCategoryWisePostList.get(0).getTitle().getRendered()).toString();
            title_text.setText(TitleName);
        }

    }

    /**
     * Shows the end-of-list loader at once, then steps the page and fetches it from a Handler
     * post, which runs after the current scroll callback returns. With pages 1 and 2 loaded, for
     * example, mPageNo goes from 2 to 3 and page 3 is requested.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageNo++;
                loadRecentPosts();
            }
        }, 0);
    }
    /**
     * The null checks let this and the two other loader helpers run before initView has found the
     * views.
     */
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
     * An empty list after a successful reply means the category has no posts, so the empty view
     * replaces the loader.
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
     * Re-arms the scroll trigger: hiding the bottom loader and setting mUserScrolled lets the next
     * reach to the end fetch again.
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
    /**
     * Shows the loader and hides the empty view, the reverse of showEmptyView.
     */
    public void showLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /*listview Click Listeners*/
    private void initListener() {

        mAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The position from the adapter indexes the same list that the adapter shows.
                Post mPost = mCategoryWisePostList.get(position);
                switch (view.getId()) {
                    // Only taps on the row's constraintLayout open the post; taps on other views
                    // are ignored.
                    case R.id.constraintLayout:
                        ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, mPost.getID(), false);
                        break;
                    default:
                        break;
                }
            }
        });
        // The card becomes visible only after page one arrived with at least one post, so index 0
        // exists when it is tapped.
        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtilities.getInstance().invokePostDetailsActivity(getActivity(), PostDetailsActivity.class, mCategoryWisePostList.get(0).getID(), false);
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
     * Starts over from page one. Cancelling first means a late reply cannot append to the cleared
     * list, and clearing before notifying keeps the RecyclerView from holding positions of posts
     * that are gone.
     */
    private void refreshData()
    {
        mPostsCall.cancel();
        mCategoryWisePostList.clear();
        mAdapter.notifyDataSetChanged();
        mPageNo = 1;
        // The featured card and recent section stay hidden until the new page one fills them.
        Lyt_recent.setVisibility(View.GONE);
        postList_CardView.setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.GONE);
        allMatches.clear();
        if (timer != null) {
            timer.cancel();
        }
        // Shows the full loader again and requests page one.
        initFunctionality();

    }

    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires when a finger starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mVisibleItemCount = mLayoutManager.getChildCount();
                mTotalItemCount = mLayoutManager.getItemCount();
                mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("Constant", "mVisibleItemCount" + mVisibleItemCount+"\n"+" mTotalItemCount"+ mTotalItemCount + "\n"+" mPastVisibleItems" + mPastVisibleItems);
                // The end is reached when the visible rows plus the index of the first visible row
                // equal the total: 5 rows visible from index 15 of 20 gives 5 + 15 = 20.
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                    // Cleared at once so that the many onScrolled calls of one fling start at most
                    // one load.
                    mUserScrolled = false;
                    // A visible bottom loader means a page is already on its way.
                    if(!(mBottomLayout.getVisibility()==View.VISIBLE)) {
                        updateRecyclerView();

                    }
                }
            }
        });
    }

}
