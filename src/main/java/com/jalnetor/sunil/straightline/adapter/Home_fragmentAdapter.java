/*
 * Binds a list of posts to rows of the item_recyclerview_list layout, one row per post. Each row
 * shows the full-size source URL of the post's first embedded featured media, loaded with Glide,
 * or a fallback drawable when that URL is absent, plus the post title converted from HTML to plain
 * text. A tap on a row's constraint layout is forwarded by the ViewHolder to the listener with the
 * row's layout position. The listener is handed to each holder when the holder is created, so
 * setItemClickListener must be called before the list is first laid out.
 */
package com.jalnetor.sunil.straightline.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetor.sunil.straightline.Glide.GlideApp;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.listeners.ListItemClickListener;
import com.jalnetor.sunil.straightline.models.post.Post;

import java.util.ArrayList;

public class Home_fragmentAdapter extends RecyclerView.Adapter<Home_fragmentAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference, so the caller's later changes show up here once the
     * adapter is notified; getItemCount treats a null list as empty.
     */
    private ArrayList<Post> mCategoryWisePostList = null;
    private Context mContext;
    private ListItemClickListener mItemClickListener;
    private ImageView post_img;
    private TextView title_text;
    /**
     * Only the value 1 changes binding: it hides position 0.
     */
    private int mPageNo;



    public Home_fragmentAdapter(Context context, ArrayList<Post> categoryWisePostList,ImageView post_img,TextView title_text,int pageno) {
        mContext = context;
        mCategoryWisePostList = categoryWisePostList;
        this.post_img = post_img;
        this.title_text = title_text;
        this.mPageNo = pageno;
    }

    /**
     * Holders that already exist keep the listener they were created with.
     */
    public void setItemClickListener(ListItemClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyclerview_list, parent, false);
        return new ViewHolder(itemView, viewType, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // On the first page the first post is shown elsewhere, so its row is hidden
        if (mPageNo == 1) {
            // Only position 0 is hidden, because positions start at 0.
            if (position < 1) {
                viewHolder.cardView.setVisibility(View.GONE);
                viewHolder.item_recycler_title.setVisibility(View.GONE);
            }else{
                viewHolder.cardView.setVisibility(View.VISIBLE);
                viewHolder.item_recycler_title.setVisibility(View.VISIBLE);
            }
        }
        Post post = mCategoryWisePostList.get(position);
        String url = null;
        // getEmbedded() and its media list are dereferenced without checks; only the chain below
        // the first media item is null-checked.
        if (post.getEmbedded().getWpFeaturedMedias().size() > 0) {
            // Checks each level in turn, so url stays null if any level is missing and the
            // fallback branch runs.
            if (post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails() != null
                    && post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes() != null && post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize() != null && post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl() != null) {
                url = post.getEmbedded().getWpFeaturedMedias().get(0).getMediaDetails().getSizes().getFullSize().getSourceUrl();
            }
        }
        if (url != null) {
            // Shows gray while the image downloads.
            GlideApp.with(mContext)
                    .load(url)
                    .fitCenter()
                    .placeholder(R.color.gray)
                    .into(viewHolder.item_recycler_ImageView);
        } else {

            // Loading the fallback explicitly also replaces any image a recycled holder still
            // shows from an earlier post.
            GlideApp.with(mContext)
                    .load(R.drawable.no_image_available)
                    .optionalFitCenter()
                    .into(viewHolder.item_recycler_ImageView);
        }

        if (post.getTitle() != null) {
            // Turns the rendered HTML into plain text, e.g. "Tom &amp; Jerry" becomes "Tom &
            // Jerry".
            viewHolder.item_recycler_title.setText(Html.fromHtml(post.getTitle().getRendered()).toString());

        }

    }

    @Override
    public int getItemCount() {
        return mCategoryWisePostList != null ? mCategoryWisePostList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView item_recycler_title;
        CardView cardView;
        ConstraintLayout constraintLayout;
        ImageView item_recycler_ImageView;
        private ListItemClickListener itemClickListener;

        public ViewHolder(View itemView, int viewType, ListItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;
            cardView = itemView.findViewById(R.id.cardView);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            item_recycler_ImageView = itemView.findViewById(R.id.item_recycler_ImageView);
            item_recycler_title = itemView.findViewById(R.id.item_recycler_title);
            constraintLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The layout position can differ from the adapter position while updates are
                // pending.
                itemClickListener.onItemClick(getLayoutPosition(), v);
            }
        }
    }

}
