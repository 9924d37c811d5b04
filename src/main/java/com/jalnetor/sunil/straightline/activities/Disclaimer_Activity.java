/*
 * Shows one page, chosen by the post_id intent extra and titled with tags_name, in a WebView, and
 * builds plain text from its title and content for a text-to-speech engine. onCreate reads the
 * extras, sets up the views and the web engine, then initFunctionality shows the loader, makes a
 * new TtsEngine and starts the request. The web engine's callbacks drive the loader: it shows
 * while the page loads and hides once loaded, and a network error shows the empty view. The
 * refresh button repeats the whole load.
 */
package com.jalnetor.sunil.straightline.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.api.ApiUtilities;
import com.jalnetor.sunil.straightline.listeners.WebListener;
import com.jalnetor.sunil.straightline.models.post.PostDetails;
import com.jalnetor.sunil.straightline.utility.TtsEngine;
import com.jalnetor.sunil.straightline.webengine.PostWebEngine;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Disclaimer_Activity extends BaseActivity {
    private WebView mWebView;
    private PostWebEngine mPostWebEngine;
    private Activity mActivity;
    private PostDetails mModel = null;
    private TtsEngine mTtsEngine;
    private String mTtsText;
    private Button refresh;

    private String name;
    private int postId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initFunctionality, because loadPostDetails hands its HTML to
        // mPostWebEngine, which initView creates.
        initVar();
        initView();
        initFunctionality();
        initListener();
    }
    private void initVar()
    {
        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("tags_name");
            // post_id defaults to 0 when the extra is absent; it is the page that gets requested.
            postId = intent.getIntExtra("post_id", 0);
            Log.e("TAG", "postName " + name);
        }
    }
    private void initView()
    {
        // The content view is set here, before any findViewById call.
        setContentView(R.layout.activity_disclaimer);
        mActivity = Disclaimer_Activity.this;

        mWebView = findViewById(R.id.webView);
        refresh = findViewById(R.id.refresh);

        // The engine and its listener exist before any HTML is loaded, so onStart and onLoaded can
        // reach the loader.
        initWebEngine();
        initLoader();
        initToolbar(true);
        setToolbarTitle(name);
        enableUpButton();
    }
    private void initFunctionality()
    {
        showLoader();
        // A refresh makes a new engine, so the one before it is shut down first.
        if (mTtsEngine != null) {
            mTtsEngine.shutdown();
        }
        mTtsEngine = new TtsEngine(this);
        loadPostDetails();
    }
    /**
     * Fetches the page, builds the text to speak, and wraps the content in CSS that fits images
     * and videos to the screen width. A non-success response shows the empty view, as a network
     * failure does.
     */
    private void loadPostDetails() {
        ApiUtilities
                .getApiInterface()
                .getPagesDetails(postId)
                .enqueue(new Callback<PostDetails>() {
                    @Override
                    public void onResponse(@NonNull Call<PostDetails> call, @NonNull Response<PostDetails> response) {

                        if (response.isSuccessful()) {

                            mModel = response.body();

                            String data = mModel.getContent().getRendered();

                            // Title and content are turned from HTML into plain text and joined by
                            // a period, so a title About and content Hi give About.Hi.
                            mTtsText = new StringBuilder(Html.fromHtml(mModel.getTitle().getRendered()))
                                    .append(".")
                                    .append(Html.fromHtml(mModel.getContent().getRendered()))
                                    .toString();

                            String cssStyle = "<style>" +
                                    "body{width:100%;margin:0;}" +
                                    "img {max-width:100%;height:auto;} " +
                                    ".wp-video,\n" +
                                    ".mejs-container,\n" +
                                    ".wp-video-shortcode video, video.wp-video-shortcode { width:100%!important; height:auto!important;} " +
                                    "</style>";

                            // The style block goes in front of the content, so its rules come
                            // before the elements they size.
                            StringBuilder bodyText = new StringBuilder(cssStyle);
                            bodyText.append(data);

                            // Every '#' becomes '%23', because in HTML loaded into a WebView as
                            // encoded data a bare '#' would start a URL fragment and cut off the
                            // rest.
                            data = bodyText.toString().replace("#", "%23");

                            mPostWebEngine.loadHtml(data);

                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<PostDetails> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        showEmptyView();
                    }
                });
    }
    private void initListener()
    {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFunctionality();
            }
        });
    }
    private void initWebEngine() {
        mPostWebEngine = new PostWebEngine(mWebView, this);
        mPostWebEngine.initWebView();

        mPostWebEngine.initListeners(new WebListener() {
            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onLoaded() {
                hideLoader();
            }

            @Override
            public void onNetworkError() {
                showEmptyView();
            }

            // The page title and progress are not used; the toolbar keeps the name from the
            // intent.
            @Override
            public void onPageTitle(String title) {
            }

            @Override
            public void onProgress(int progressValue) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // mTtsEngine is set by the time this runs, since onCreate ran initFunctionality.
        mTtsEngine.shutdown();
        super.onDestroy();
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
