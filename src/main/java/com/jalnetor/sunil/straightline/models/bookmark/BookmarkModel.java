/*
 * Holds one saved row. The seven-argument constructor fits a favourites row; the nine-argument one
 * fits an ordered row and chains to the first before setting the track and screenshot. The fields
 * have no setters, and only the post id, track and screenshot have getters.
 */
package com.jalnetor.sunil.straightline.models.bookmark;

/**
 * One saved post as the bookmark tables hold it; the "ordered" table adds a track and a screenshot.
 */
public class BookmarkModel {

    /**
     * This is the row's own _id, separate from mPostId, which is the site's post id.
     */
    private int mId;
    private int mPostId;
    private String mPostImage;
    private String mPostTitle;
    private String mPostUrl;
    private String mPostCategory;
    private String mPostDate;
    /**
     * These two stay null for a row built with the seven-argument constructor.
     */
    private String mPostTrack;
    private byte[] mPostScreenshot;

    public BookmarkModel(int id, int postId, String postImage, String postTitle, String postUrl, String postCategory, String postDate) {
        mId = id;
        mPostId = postId;
        mPostImage = postImage;
        mPostTitle = postTitle;
        mPostUrl = postUrl;
        mPostCategory = postCategory;
        mPostDate = postDate;
    }

    public BookmarkModel(int id, int postId, String postImage, String postTitle, String postUrl, String postCategory, String postDate,
                         String postTrack, byte[] postScreenshot) {
        this(id, postId, postImage, postTitle, postUrl, postCategory, postDate);
        mPostTrack = postTrack;
        mPostScreenshot = postScreenshot;
    }

    public int getPostId() {
        return mPostId;
    }

    public String getPostTrack() {
        return mPostTrack;
    }

    /**
     * This returns the stored array itself, so a caller that changes it also changes this model.
     */
    public byte[] getPostScreenshot() {
        return mPostScreenshot;
    }
}
