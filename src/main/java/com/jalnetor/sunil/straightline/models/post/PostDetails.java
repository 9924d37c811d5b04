package com.jalnetor.sunil.straightline.models.post;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A single post or page, with the fields that the details screen reads beyond those of a list row.
 */
public class PostDetails extends Post {

    @SerializedName("date")
    private String mDate;

    @SerializedName("format")
    private String mFormat;

    @SerializedName("post_meta_fields")
    private PostMetaFields mPostMetaFields;

    public String getmFormat() {
        return mFormat;
    }

    public PostMetaFields getmPostMetaFields() {
        return mPostMetaFields;
    }

    /**
     * The WordPress date ("2026-12-01T09:30:00") in a readable form ("01 Dec 2026"); a date in another
     * form is returned as it came.
     */
    public String getFormattedDate() {
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(mDate));
        } catch (ParseException e) {
            return mDate;
        }
    }

    /**
     * The post's custom fields; "video" holds the post's video links.
     */
    public static class PostMetaFields {

        @SerializedName("video")
        private List<String> mPostVideo;

        public List<String> getmPostVideo() {
            return mPostVideo;
        }
    }
}
