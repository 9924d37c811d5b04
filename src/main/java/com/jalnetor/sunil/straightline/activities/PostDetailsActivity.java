/*
 * Shows one post, fetched by the id passed in the launching intent, along with an auto-scrolling
 * slider of link targets pulled from a list of posts. onCreate runs initVar, initView,
 * initFunctionality and initListener in that order. That way the id and lists exist before views
 * are found, and the views exist before the two Retrofit requests start. The details callback
 * picks a header (Glide image, YouTube player or placeholder) from the post format, fills in the
 * title and date, builds the text for TtsEngine and hands styled HTML to PostWebEngine, whose
 * listener drives the loader. The related-posts callback feeds href values to the ViewPager
 * adapter and starts a Timer that pages it; onDestroy cancels that timer and shuts down the speech
 * engine.
 */
package com.jalnetor.sunil.straightline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalnetor.sunil.straightline.Glide.GlideApp;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.adapter.ImageSliderAdapter;
import com.jalnetor.sunil.straightline.api.ApiUtilities;
import com.jalnetor.sunil.straightline.listeners.WebListener;
import com.jalnetor.sunil.straightline.models.comment.Comments;
import com.jalnetor.sunil.straightline.models.post.Post;
import com.jalnetor.sunil.straightline.models.post.PostDetails;
import com.jalnetor.sunil.straightline.models.post.PostReport;
import com.jalnetor.sunil.straightline.models.post.WpFeaturedMedia;
import com.jalnetor.sunil.straightline.utility.TtsEngine;
import com.jalnetor.sunil.straightline.webengine.PostWebEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostDetailsActivity extends BaseActivity {

    private Activity mActivity;
    private Context mContext;
    /**
     * Defaults to 0 when the "post_id" extra is absent, and that 0 is sent unchanged to the
     * details request.
     */
    private int mPostId;
    private ImageView mPostImage;
    private AppBarLayout appbar;
    private TextView mTvTitle, mTvDate, mTvComment, mTvRelated,activity_post_details_reporting,order_textView,activity_post_details_custom_title,activity_post_details_coupon;
    private LinearLayout mLytSecondary,youtubeLayout,mLytThird,activity_post_details_cartLayout;
    private RelativeLayout mLytContainer;
    private Button mBtnViewALlComments, mBtnWriteAComment;
    private FloatingActionButton mFab;
    private Button mTagFab;
    private WebView mWebView;
    private TextView activity_post_details_cartTextView;
    private PostWebEngine mPostWebEngine;
    private LinearLayout mLoadingView, mNoDataView;
    private TtsEngine mTtsEngine;
    /**
     * Set only after the details response arrives: the title, a period, then the content, both
     * converted from HTML to plain text.
     */
    private String mTtsText;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private int mTagsid;
    private String mTagsname;
    private YouTubePlayerSupportFragment videoViewer;
    private String VideoID=null; // YouTube video ID
    private PostDetails mModel = null;
    private Post mRelatedModel = null;
    private PostReport mPostReport = null;
    private ArrayList<Comments> mCommentList;
    /**
     * mPageNo is the page number sent with the related-posts request; nothing in this class
     * changes it from 1.
     */
    private int mItemCount = 5, mPageNo = 1;
    private List<Post> mRelatedList;
    private String mCommentsLink,imgUrl=null;
    Timer timer;
    private ViewPager image_ads;
    /**
     * The URLs shown in the slider; the related-posts loop replaces this list with a new empty one
     * for each post it scans.
     */
    private ArrayList<String> post_ImageUrls;
    private ImageSliderAdapter adapter;
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    private Button refresh;
    List<String> allMatches;
    private Bitmap bitmap;
    /**
     * Index of the next slider page; only the main-thread Runnable reads and advances it, and each
     * related-posts response resets it to 0.
     */
    int currentPage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar();
        initView();
        initFunctionality();
        initListener();
    }

    private void initVar() {
        mActivity = this;
        mContext = getApplicationContext();
        Intent intent = getIntent();
        if (intent != null) {
            mPostId = intent.getIntExtra("post_id", 0);
            Log.e("TAG", "postId " + mPostId);
        }
        mRelatedList = new ArrayList<>();
        post_ImageUrls = new ArrayList<>();
        allMatches= new ArrayList<>();
    }

    private void initView() {
        // Must come before every findViewById below, which search this layout and would return
        // null without it.
        setContentView(R.layout.activity_post_details);
        mPostImage = findViewById(R.id.post_img);
        mPostImage.setVisibility(View.VISIBLE);
        image_ads = findViewById(R.id.image_ads);
        mTvTitle = findViewById(R.id.title_text);
        mLytSecondary = findViewById(R.id.lyt_secondary);
        youtubeLayout = findViewById(R.id.youtubeLayout);
        refresh= findViewById(R.id.refresh);
        refresh.setVisibility(View.GONE);
        // The player is a fragment declared in the layout and looked up by id; it is only
        // initialized for video posts.
        videoViewer = (YouTubePlayerSupportFragment)getSupportFragmentManager().findFragmentById(R.id.videoView) ;
        mTvDate = findViewById(R.id.date_text);
        initWebEngine();
        initLoader();
        initToolbar(true);
        setToolbarTitle("news");
        enableUpButton();
    }

    private void initFunctionality() {
        // The loader stays up until the web engine reports onLoaded, or is replaced by the empty
        // view on failure.
        showLoader();
        // Created before the requests so it exists when the details arrive; onDestroy shuts it
        // down.
        mTtsEngine = new TtsEngine(this);
        loadPostDetails();
        loadRelatedPosts();

    }

    /**
     * Asynchronous. Retrofit delivers the callback on the main thread, so views can be touched
     * there. An unsuccessful HTTP status, like a transport failure, reaches showEmptyView.
     */
    private void loadPostDetails() {
        ApiUtilities.getApiInterface().getPostDetails(mPostId).enqueue(new Callback<PostDetails>() {
            @Override
            public void onResponse(Call<PostDetails> call, Response<PostDetails> response) {
                // Logs the round trip in milliseconds, taken from the raw OkHttp response
                // timestamps.
                Log.e("TAG", "response success postDetails " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
                if (response.isSuccessful()) {
                    mLytSecondary.setVisibility(View.VISIBLE);
                    mModel = response.body();

                    // The checks run left to right, so a post lacking embedded media, sizes, a
                    // full-size entry or its URL leaves imgUrl null and gets the placeholder.
                    if (mModel.getEmbedded() != null && mModel.getEmbedded().getWpFeaturedMedias().size() > 0 && mModel.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null && mModel.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && mModel.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && mModel.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
                        imgUrl = mModel.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
                    }
                    // Format "standard" shows the featured image or the placeholder; "video" with
                    // at least one meta video link shows the player; any other format gets the
                    // placeholder.
                    if(mModel.getmFormat().equals("standard")) {
                        if (imgUrl != null) {
                            GlideApp.with(getApplicationContext())
                                    .load(imgUrl)
                                    .fitCenter()
                                    .into(mPostImage);
                        } else {
                            GlideApp.with(getApplicationContext())
                                    .load(R.drawable.no_image_available)
                                    .fitCenter()
                                    .into(mPostImage);
                        }
                    }

                    else if(mModel.getmFormat().equals("video")&&!mModel.getmPostMetaFields().getmPostVideo().isEmpty())
                    {

                        mPostImage.setVisibility(View.GONE);
                        youtubeLayout.setVisibility(View.VISIBLE);

                        String link=mModel.getmPostMetaFields().getmPostVideo().get(0);
                        Log.e("TAG","video is in url"+mModel.getmPostMetaFields().getmPostVideo().get(0));
                        // extracts the video ID from a YouTube link
                        Pattern compiledPattern = Pattern.compile("http(?:s)?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)");
                        Matcher matcher = compiledPattern.matcher(link);

                        // With no match, VideoID keeps its earlier value, null on first load, and
                        // that value is still what gets cued.
                        if (matcher.find()){
                            VideoID = matcher.group(1);
                            // Strips any ";} sequence from the captured id, e.g. abc";} becomes
                            // abc.
                            VideoID=VideoID.replace("\";}","");
                        }

                        Log.e("TAG","video is  "+VideoID );


                        // Initialization is asynchronous; the video is cued only from the success
                        // callback.
                        videoViewer.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
                            @Override
                            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

                                // b is the wasRestored flag; cueVideo loads the video without
                                // playing it, and runs only when the player was not restored.
                                if (!b) {
                                    youTubePlayer.cueVideo(VideoID);
                                }

                            }

                            @Override
                            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                            }
                        });
                    }



                    else
                    {
                        GlideApp.with(getApplicationContext())
                                .load(R.drawable.no_image_available)
                                .fitCenter()
                                .into(mPostImage);
                    }
                    mTvDate.setText(mModel.getFormattedDate());
                    mTvTitle.setText(Html.fromHtml(mModel.getTitle().getRendered()).toString());
                    String content = mModel.getContent().getRendered();
                    // Title and content are converted separately so the period separates them when
                    // spoken.
                    mTtsText = new StringBuilder(Html.fromHtml(mModel.getTitle().getRendered())).append(".").append(Html.fromHtml(mModel.getContent().getRendered())).toString();

                    // The CSS is prepended so body, images and WordPress video elements scale to
                    // the WebView's width instead of overflowing it.
                    String addStyle = "<style>body{width:100%;margin:0;}img {max-width:100%;height:auto;} .wp-video,\n" +
                            ".mejs-container,\n" +
                            ".wp-video-shortcode video, video.wp-video-shortcode { width:100%!important; height:auto!important;} </style>";
                    String finalContent = addStyle + content;
                    // Every # in the combined HTML, CSS included, is percent-encoded, e.g. "#top"
                    // becomes "%23top".
                    finalContent = finalContent.replace("#", "%23");
                    mPostWebEngine.loadHtml(finalContent);
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<PostDetails> call, Throwable t) {
                t.printStackTrace();
                showEmptyView();
            }
        });
    }


    private void loadRelatedPosts() {
        Log.e("TAG", "inside loadRelatedPosts");

        // The ads_id string resource is parsed as an int here, so a non-numeric value throws
        // NumberFormatException before the request is sent.
        ApiUtilities.getApiInterface().getPostsByAds(mPageNo, Integer.parseInt(getString(R.string.ads_id))).enqueue(new Callback<List<Post>>() {
            @Override
            public void onResponse(Call<List<Post>> call, Response<List<Post>> response) {
                Log.e("TAG", "inside related code of Home_fragment " + response.code());
                if (response.isSuccessful()) {
                    // Restarts the slider at its first page on each successful response.
                    currentPage=0;
                    mRelatedList.clear();
                    mRelatedList.addAll(response.body());
                    int len = mRelatedList.size();
                    for (int j = 0; j < len; j++) {
                        mRelatedModel = mRelatedList.get(j);
                        String html = mRelatedModel.getContent().getRendered();

                        post_ImageUrls = new ArrayList<>();


                        Pattern p = Pattern.compile(HTML_A_TAG_PATTERN);
                        Matcher m = p.matcher(html);
                        while (m.find()) {
                            allMatches.add(m.group());
                            Log.e("allMatches ", " " + allMatches);
                            for (int i = 0; i < allMatches.size(); i++) {
                                Pattern hrefp = Pattern.compile(HTML_HREF_SRC_PATTERN);
                                Matcher hrefm = hrefp.matcher(allMatches.get(i));
                                while (hrefm.find()) {
                                    post_ImageUrls.add(hrefm.group(1));//image_urls
                                }
                            }

                        }

                    }

                    Log.e("First Img urls is ", " " + post_ImageUrls);


                    // With no URLs the slider keeps its layout visibility and no timer is started.
                    if(!post_ImageUrls.isEmpty()){
                        image_ads.setVisibility(View.VISIBLE);
                        adapter= new ImageSliderAdapter(getApplicationContext(),post_ImageUrls);
                        image_ads.setAdapter(adapter);
                        // Created on the main thread, so it posts to the main looper; the Timer's
                        // own thread must not touch the ViewPager.
                        final Handler handler = new Handler();
                        final Runnable Update = new Runnable() {
                            public void run() {
                                // Wraps around: with 3 URLs the pages go 0, 1, 2, then currentPage
                                // reaches 3, is reset and page 0 shows again.
                                if (currentPage == post_ImageUrls.size()) {
                                    currentPage = 0;
                                }
                                image_ads.setCurrentItem(currentPage++, true);
                            }
                        };
                        timer = new Timer(); // This will create a new Thread
                        // First tick after 1000 ms, then one every 3000 ms until onDestroy cancels
                        // it.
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
    protected void onDestroy() {
        // Timer is null when no slider was started, for example when the related request failed or
        // found no links.
        if (timer != null) {
            timer.cancel();
        }
        // mTtsEngine is always set by initFunctionality during onCreate, so it is non-null here.
        mTtsEngine.shutdown();
        super.onDestroy();

    }
    private void initWebEngine() {
        mWebView = findViewById(R.id.web_view);
        mPostWebEngine = new PostWebEngine(mWebView, this);
        mPostWebEngine.initWebView();
        // Page start shows the loader, load completion hides it, and a network error switches to
        // the empty view.
        mPostWebEngine.initListeners(new WebListener() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onLoaded() {
                hideLoader();
            }

            @Override
            public void onNetworkError() {
                showEmptyView();
            }

            @Override
            public void onPageTitle(String mTitle) {

            }
        });
    }

    private void initListener() {


    }



    /**
     * The toolbar's up arrow, enabled in initView, closes this screen rather than navigating to a
     * parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
