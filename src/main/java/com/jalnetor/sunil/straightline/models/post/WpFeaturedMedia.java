/*
 * Mirrors the JSON nesting media_details.sizes.full.source_url with one class per level, so a
 * reader walks getMediaDetails().getSizes().getFullSize().getSourceUrl(). Gson leaves any level
 * that is missing from the JSON null, as with a video whose media has no sizes.
 */
package com.jalnetor.sunil.straightline.models.post;

import com.google.gson.annotations.SerializedName;

/**
 * A post's featured image as _embed gives it; only the full-size source URL is read.
 */
public class WpFeaturedMedia {

    @SerializedName("media_details")
    private MediaDetails mMediaDetails;

    public MediaDetails getMediaDetails() {
        return mMediaDetails;
    }

    public static class MediaDetails {

        @SerializedName("sizes")
        private Sizes mSizes;

        public Sizes getSizes() {
            return mSizes;
        }
    }

    public static class Sizes {

        @SerializedName("full")
        private FullSize mFullSize;

        public FullSize getFullSize() {
            return mFullSize;
        }
    }

    public static class FullSize {

        @SerializedName("source_url")
        private String mSourceUrl;

        public String getSourceUrl() {
            return mSourceUrl;
        }
    }
}
