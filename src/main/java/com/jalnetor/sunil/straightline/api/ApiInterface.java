/*
 * Declares Retrofit calls against the WordPress REST API, with paths relative to the client's base
 * URL. _embed=true asks the server to include embedded data such as the featured media the
 * adapters read. List calls page with a fixed page size.
 */
package com.jalnetor.sunil.straightline.api;

import com.jalnetor.sunil.straightline.models.post.Post;
import com.jalnetor.sunil.straightline.models.post.PostDetails;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("wp-json/wp/v2/posts?per_page=10&_embed=true")
    Call<List<Post>> getLatestPosts(@Query("page") int pageNumber);

    /**
     * Same as getLatestPosts, limited to posts in one category id.
     */
    @GET("wp-json/wp/v2/posts?per_page=10&_embed=true")
    Call<List<Post>> getPostsByCategory(@Query("page") int pageNumber, @Query("categories") int categoryId);

    /**
     * Returns 20 posts per page instead of 10.
     */
    @GET("wp-json/wp/v2/posts?per_page=20&_embed=true")
    Call<List<Post>> getPostsByAds(@Query("page") int pageNumber, @Query("categories") int categoryId);

    /**
     * Fetches one post by id into PostDetails rather than Post.
     */
    @GET("wp-json/wp/v2/posts/{id}?&_embed=true")
    Call<PostDetails> getPostDetails(@Path("id") int id);

    @GET("wp-json/wp/v2/pages/{id}?&_embed=true")
    Call<PostDetails> getPagesDetails(@Path("id") int id);

}
