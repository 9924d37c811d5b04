/*
 * Shows one category's posts as a list that grows page by page, with the first post in a header
 * card and an image slider built from links in a separate ads feed. onCreate reads the tags_name
 * title and post_id from the intent and wires the views. initFunctionality then starts two
 * independent requests: loadRecentPosts appends pages to mCategoryWisePostList, which the adapter
 * draws, and loadRelatedPosts fills post_ImageUrls for the slider. Reaching the end of the list
 * raises mPageNo and requests the next page, and mUserScrolled plus the footer's visibility hold
 * that to one request at a time. Refresh cancels the pending page, clears state and the timer, and
 * starts again from page 1.
 */
package com.jalnetor.sunil.straightline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalnetor.sunil.straightline.Glide.GlideApp;
import com.jalnetor.sunil.straightline.Model.DataModel;
import com.jalnetor.sunil.straightline.R;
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

public class CategoryActivity extends BaseActivity {
    private ArrayList<String> allMatches;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    public static View.OnClickListener myOnClickListener;
    /**
     * Matches an anchor's opening tag up to the end of its quoted href value; for <a
     * href="x.jpg">, the match is <a href="x.jpg".
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    /**
     * Run over each anchor match found by the pattern above; the lazy .*? stops at the first
     * closing quote, so group 1 is the bare href value, x.jpg in that example.
     */
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    private static ArrayList<DataModel> RecentPostList;
    public static final String National_PostDetails_Id ="com.example.demo.channel1.JKspecial_fragment.PostDetals_Id";
    private Activity mActivity;
    private LinearLayout mLoadingView;
    private BottomNavigationView mBottomNavigationView;
    private RelativeLayout Lyt_recent,mBottomLayout;

    private LinearLayout mNoDataView;
    private CardView postList_CardView,card_view_top;
    private Home_fragmentAdapter mAdapter = null;
    private List<Post> mRelatedList;
    /**
     * mVisibleItemCount, mTotalItemCount and mPastVisibleItems are read again from the layout
     * manager on every scroll event.
     */
    private int mTotalItemCount,mCategoryId,mVisibleItemCount, mPastVisibleItems;
    /**
     * Armed when true: the next time the last row shows, one page load starts and this becomes
     * false; a finished load or a new drag sets it back to true.
     */
    private boolean mUserScrolled = true;
    private Button refresh;
    private TextView title_text;
    private ImageView post_img;
    private String post_ImgURL = null;
    private ArrayList<Post> mCategoryWisePostList;
    private Context context;
    private Post mRelatedModel = null;
    private ViewPager image_ads;
    private ImageSliderAdapter adapter;
    Timer timer;
    private ArrayList<String> post_ImageUrls;
    /**
     * Index of the next slider page to show; reset to 0 on each ads response and wrapped to 0 when
     * it reaches the URL count.
     */
    int currentPage=0;
    /**
     * 1-based page of the category to request next; raised before each extra page, stepped back by
     * pageNotLoaded, and reset to 1 on refresh.
     */
    private int mPageNo = 1;
    // The page request under way, cancelled by a refresh.
    private Call<List<Post>> mPostsCall;
    FragmentManager fm;
    FragmentTransaction ft;

    private String name;
    private int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // initVar must run first: initView hands the new list to the adapter and uses name as the
        // toolbar title, and the listeners set up afterwards need that adapter and those views.
        initVar();
        initVar();
        initView();
        initFunctionality();
        initListener();
        implementScrollListener();
    }
    private void initVar()
    {
        mPageNo = 1;
        mActivity = this;
        RecentPostList = new ArrayList<>();
        mRelatedList  = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches = new ArrayList<>();
        mCategoryWisePostList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("tags_name");
            // post_id defaults to 0 when the extra is absent; it is sent with every page request.
            postId = intent.getIntExtra("post_id", 0);
            Log.e("TAG", "postName " + name);
        }
    }
    private void initView()
    {
        recyclerView = findViewById(R.id.recyclerView);

        post_img = findViewById(R.id.post_img);
        title_text = findViewById(R.id.title_text);

        mLoadingView = findViewById(R.id.loadingView);
        mNoDataView = findViewById(R.id.noDataView);
        postList_CardView = findViewById(R.id.postList_CardView);

        image_ads = findViewById(R.id.image_ads);
        refresh = findViewById(R.id.refresh);
        Lyt_recent = findViewById(R.id.Lyt_recent);

        mBottomLayout = findViewById(R.id.rv_itemload);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the same list object that the loads append to, so adding to or clearing
        // that list changes the rows once notifyDataSetChanged is called.
        mAdapter = new Home_fragmentAdapter(CategoryActivity.this,mCategoryWisePostList,post_img,title_text,mPageNo);
        recyclerView.setAdapter(mAdapter);
        initLoader();
        initToolbar(true);
        setToolbarTitle(name);
        enableUpButton();
    }
    public void initFunctionality()
    {
        // The loader is hidden by updateUI when posts arrive, or replaced by the empty view when
        // none do.
        showLoader();
        loadRecentPosts();
        // The two requests are independent, and their callbacks may arrive in either order.
        loadRelatedPosts();
    }
    /**
     * Requests page mPageNo of the category and appends it, so the list grows until refresh clears
     * it. An unsuccessful HTTP response or a network failure shows the empty view when no posts
     * are listed yet; otherwise the posts stay and the page can be asked for again.
     */
    private void loadRecentPosts() {
        // Kept in mPostsCall so refresh can cancel it; each new request replaces the one before.
        mPostsCall = ApiUtilities
                .getApiInterface()
                .getPostsByCategory(mPageNo, postId);
        mPostsCall.enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Post>> call, @NonNull Response<List<Post>> response) {
                        if (response.isSuccessful()) {
                            // Appends rather than replaces, so page 2's posts follow page 1's in
                            // the list.
                            mCategoryWisePostList.addAll(response.body());

                            // The header card shows the first post, so it is filled only from page
                            // 1, and only once at least one post has come back.
                            if (mPageNo == 1 && !mCategoryWisePostList.isEmpty()) {
                                updatePostImg();
                            }

                            // An empty list at this point shows the empty view; otherwise the
                            // adapter redraws and the loader hides.
                            updateUI();

                            // Reveals the list section that refresh hides.
                            Lyt_recent.setVisibility(View.VISIBLE);

                            hideMoreItemLoader();
                        } else {
                            pageNotLoaded();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<Post>> call, @NonNull Throwable t) {
                        // A request cancelled by a refresh has nothing to show.
                        if (call.isCanceled()) {
                            return;
                        }
                        t.printStackTrace();
                        pageNotLoaded();
                    }
                });
    }
    /**
     * Fetches the ads feed and turns links found in its post bodies into slider images. The ads id
     * comes from the ads_id string resource, which must hold a decimal integer or parseInt throws.
     * A failed request leaves the slider as it was.
     */
    private void loadRelatedPosts() {
        Log.e("TAG", "inside related");
        ApiUtilities.getApiInterface()
                .getPostsByAds(mPageNo,Integer.parseInt(getString(R.string.ads_id)))
                .enqueue(new Callback<List<Post>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<Post>> call,  @NonNull Response<List<Post>> response) {
                        Log.e("TAG","inside related"+ response.code());

                        if (response.isSuccessful())
                        {
                            // The slider starts again at its first page for the new set of URLs.
                            currentPage = 0;
                            // Clearing first keeps a later response from adding its posts on top
                            // of an earlier one's.
                            mRelatedList.clear();
                            mRelatedList.addAll(response.body());

                            for (int i = 0; i< mRelatedList.size(); i++)
                            {
                                mRelatedModel = mRelatedList.get(i);

                                String post_Detail = mRelatedModel.getContent().getRendered();


                                post_ImageUrls = new ArrayList<String>();



                                // Two passes: the first finds each anchor's opening tag, the
                                // second pulls the href value out of the collected tags into
                                // post_ImageUrls.
                                Pattern pattern = Pattern.compile(HTML_A_TAG_PATTERN);
                                Matcher matcher = pattern.matcher(post_Detail);
                                while (matcher.find())
                                {
                                    // allMatches keeps the tags found since the last refresh,
                                    // which clears it.
                                    allMatches.add(matcher.group());
                                    Log.e("allMatches ", " " + allMatches);

                                    for(int j = 0; j<allMatches.size(); j++)
                                    {
                                        final Pattern hrefp = Pattern.compile(HTML_HREF_SRC_PATTERN);
                                        final Matcher matcher1 = hrefp.matcher(allMatches.get(j));
                                        while (matcher1.find())
                                        {
                                            post_ImageUrls.add(matcher1.group(1));

                                        }
                                    }

                                }

                            }
                            Log.e("First Img urls is ", " " + post_ImageUrls);
                            if (!post_ImageUrls.isEmpty()){
                                image_ads.setVisibility(View.VISIBLE);

                                adapter = new ImageSliderAdapter(mActivity,post_ImageUrls);
                                image_ads.setAdapter(adapter);
                                // The Handler is made on the callback's thread, which Retrofit on
                                // Android runs as the main thread, so Update changes the pager on
                                // the thread that owns it.
                                final Handler handler = new Handler();
                                final Runnable Update = new Runnable() {
                                    public void run() {
                                        // Wraps the index: with 3 URLs the pager shows pages 0, 1,
                                        // 2, then 0 again.
                                        if (currentPage == post_ImageUrls.size()) {
                                            currentPage = 0;
                                        }
                                        image_ads.setCurrentItem(currentPage++, true);
                                    }
                                };
                                // The Timer ticks on its own thread, first after 1 s and then
                                // every 3 s, and only hands Update to the handler; refresh and
                                // onDestroy cancel it.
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

                    // A failed ads request is ignored; the post list does not depend on it.
                    @Override
                    public void onFailure(@NonNull Call<List<Post>> call, @NonNull Throwable t) {

                    }
                });
    }


    @Override
    protected void onDestroy() {
        Log.e("TAG", "Inside destroyView");
        // Stops the slider ticks so no new Update is posted once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    /**
     * Fills the header card from the first post. It walks embedded media, first featured media,
     * media details, sizes and full size, checks the later links for null, and takes the source
     * URL; with no URL, Glide shows the no_image_available drawable instead. The caller must make
     * sure the list is not empty.
     */
    private void updatePostImg()
    {
        postList_CardView.setVisibility(View.VISIBLE);
        // Cleared first so a URL from an earlier call is not reused when the current post has
        // none.
        post_ImgURL = null;
        /*Set Post Img*/
        if (mCategoryWisePostList.get(0)
                .getEmbedded()
                .getWpFeaturedMedias()
                .size() > 0) {

            if (
                    mCategoryWisePostList.get(0)
                            .getEmbedded()
                            .getWpFeaturedMedias()
                            .get(0)
                            .getMediaDetails()
                            != null
            )
            {
                if (
                        mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null
                        && mCategoryWisePostList.get(0).getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null
                        && mCategoryWisePostList.get(0)
                                .getEmbedded()
                                .getWpFeaturedMedias()
                                .get(0)
                                .getMediaDetails()
                                .getSizes()
                                .getFullSize()
                                .getSourceUrl()
                                != null
                )
                {
                    post_ImgURL = mCategoryWisePostList.get(0)
                            .getEmbedded()
                            .getWpFeaturedMedias()
                            .get(0)
                            .getMediaDetails()
                            .getSizes()
                            .getFullSize()
                            .getSourceUrl();
                }
            }
        }

        // A white placeholder fills the card while the image loads.
        if (post_ImgURL != null) {
            GlideApp.with(mActivity)
                    .load(post_ImgURL)
                    .fitCenter()
                    .placeholder(R.color.white)
                    .into(post_img);
        } else {
            GlideApp.with(mActivity)
                    .load(R.drawable.no_image_available)
                    .fitCenter()
                    .into(post_img);
        }

        if (mCategoryWisePostList.get(0).getTitle() != null)
        {
            // Html.fromHtml drops tags and decodes entities, so a rendered title such as A &amp; B
            // is shown as A & B.
            title_text.setText( Html.fromHtml( mCategoryWisePostList.get(0).getTitle().getRendered() ).toString() );
        }
    }

    /**
     * Shows the footer loader, then on a later pass of the main loop raises mPageNo and requests
     * that page. The visible footer also tells onScrolled that a load is under way.
     */
    private void updateRecyclerView() {
        mBottomLayout.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageNo++;
                loadRecentPosts();
            }
        }, 0);
    }

    @Override
    public void hideLoader() {
        // The view fields stay null until initView finds them, hence the null checks in these
        // loader methods.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyView() {

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void updateUI() {
        // With nothing listed after a load, the empty view takes the loader's place.
        if (mCategoryWisePostList.size() == 0) {
            showEmptyView();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
            hideLoader();
        }
    }

    /**
     * Hides the footer and re-arms mUserScrolled, so reaching the end again starts the next page.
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
            // Example: reaching the end raised mPageNo from 2 to 3; page 3 fails, so it goes back
            // to 2, and the next end-of-list scroll raises it to 3 and asks again.
            mPageNo--;
        }
        hideMoreItemLoader();
    }
    @Override
    public void showLoader() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }
    private void initListener()
    {
        // adapterPosition indexes mCategoryWisePostList, the list the adapter draws. Only taps on
        // the row's constraintLayout open the post; other view ids fall through the switch.
        mAdapter.setItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(int adapterPosition, View view) {
                Post clickedPostItem = mCategoryWisePostList.get(adapterPosition);
                switch (view.getId()) {
                    case R.id.constraintLayout:
                        ActivityUtilities.getInstance()
                                .invokePostDetailsActivity(mActivity, PostDetailsActivity.class,
                                        clickedPostItem.getID(), false);
                        break;
                }
            }
        });

        // The card becomes visible only after page 1 delivered a post, and refresh hides it before
        // clearing, so index 0 exists whenever the card can be tapped.
        postList_CardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtilities.getInstance()
                        .invokePostDetailsActivity(mActivity, PostDetailsActivity.class,
                                mCategoryWisePostList.get(0).getID(), false);// Here 'mActivity' is your current activity.
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first makes the pending call's onFailure return early instead of
                // acting on the cleared list.
                mPostsCall.cancel();
                // Clearing and notifying together keeps the adapter from drawing rows that are
                // gone.
                mCategoryWisePostList.clear();
                mAdapter.notifyDataSetChanged();
                mPageNo = 1;
                Lyt_recent.setVisibility(View.GONE);
                postList_CardView.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                allMatches.clear();
                // The slider timer stops here, and the next ads response starts a new one.
                if (timer!=null)
                {
                    timer.cancel();
                }
                initFunctionality();

            }
        });

    }
    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // A new drag re-arms loading even when the last load left mUserScrolled false.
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
                Log.e("Constant", "mVisibleItemCount" + mVisibleItemCount + "\n" + " mTotalItemCount" + mTotalItemCount + "\n" + " mPastVisibleItems" + mPastVisibleItems);

                // True when the last row is on screen: with 5 rows visible from index 15 out of 20
                // items, 5 + 15 == 20.
                if (mUserScrolled && (mVisibleItemCount + mPastVisibleItems) == mTotalItemCount) {
                    // Disarmed so that further scroll events at the same end do not request again.
                    mUserScrolled = false;

                    // A visible footer means a page is already loading.
                    if (mBottomLayout.getVisibility() != View.VISIBLE) {
                        Log.e("TAG", "inside updateRecyclerView");
                        updateRecyclerView();
                    }
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
