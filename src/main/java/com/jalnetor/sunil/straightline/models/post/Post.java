package com.jalnetor.sunil.straightline.models.post;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One post of the site's wp-json/wp/v2/posts answer, with its _embedded featured media.
 */
public class Post {

    @SerializedName("id")
    private int mID;

    @SerializedName("title")
    private Rendered mTitle;

    @SerializedName("content")
    private Rendered mContent;

    /**
     * WordPress leaves out "_embedded" (and "wp:featuredmedia" in it) when there is nothing to embed; the
     * defaults keep getEmbedded().getWpFeaturedMedias() an empty list then.
     */
    @SerializedName("_embedded")
    private Embedded mEmbedded = new Embedded();

    public int getID() {
        return mID;
    }

    public Rendered getTitle() {
        return mTitle;
    }

    public Rendered getContent() {
        return mContent;
    }

    public Embedded getEmbedded() {
        return mEmbedded;
    }

    /**
     * A field that WordPress sends as {"rendered": "html"}.
     */
    public static class Rendered {

        @SerializedName("rendered")
        private String mRendered;

        public String getRendered() {
            return mRendered;
        }
    }

    public static class Embedded {

        @SerializedName("wp:featuredmedia")
        private List<WpFeaturedMedia> mWpFeaturedMedias = new ArrayList<>();

        public List<WpFeaturedMedia> getWpFeaturedMedias() {
            return mWpFeaturedMedias;
        }
    }
}
