/*
 * Shows one image row for each related post. The image is not the featured media: the URL is the
 * first href found in an anchor tag of the post's rendered HTML content, and the fallback drawable
 * is loaded when there is none. Taps on a row's container go to the listener with the layout
 * position. The listener is captured at holder creation, so setItemClickListener must come first.
 */
package com.jalnetor.sunil.straightline.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnetor.sunil.straightline.Glide.GlideApp;
import com.jalnetor.sunil.straightline.R;
import com.jalnetor.sunil.straightline.listeners.ListItemClickListener;
import com.jalnetor.sunil.straightline.models.post.Post;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelatedAdapter extends RecyclerView.Adapter<RelatedAdapter.ViewHolder> {
    private Context mContext;
    private ListItemClickListener mItemClickListener;
    private ArrayList<Post> mRelatedList;
    /**
     * Captures the text between the quotes after href=; the lazy group stops at the first closing
     * quote.
     */
    private static final String HTML_HREF_SRC_PATTERN = "href=\\\"(.*?)\\\"";
    /**
     * Matches from "<a" through the closing quote of its href, e.g. <a class="x" href="a.jpg">
     * yields <a class="x" href="a.jpg".
     */
    private static final String HTML_A_TAG_PATTERN = "<a[^>]+href=\\\"([^\\\">]+)\\\"";

    public RelatedAdapter(Context context, ArrayList<Post> relatedList) {
        mContext = context;
        mRelatedList = relatedList;
    }

    public void setItemClickListener(ListItemClickListener listItemClickListener) {
        mItemClickListener = listItemClickListener;
    }

    @NonNull
    @Override
    public RelatedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_recent_post_list, parent, false);
        return new RelatedAdapter.ViewHolder(itemView, viewType, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedAdapter.ViewHolder viewHolder, final int position) {
        // Assumes each related post has content; getContent() is not null-checked.
        String content = mRelatedList.get(position).getContent().getRendered();
        List<String> allMatches = new ArrayList<String>();
        ArrayList<String> imgUrl = new ArrayList<>();
        // Collect the link targets of all anchor tags in the post content
        Pattern p = Pattern.compile(HTML_A_TAG_PATTERN);
        Matcher m = p.matcher(content);
        Matcher m1 = null;
        // Each find adds one anchor to allMatches. The for loop ends with m1 on the newest entry,
        // so the inner while extracts only the current anchor's href. With two anchors, pass one
        // adds href1 and pass two adds href2, keeping document order in imgUrl.
        while (m.find()) {
            allMatches.add(m.group());
            Log.e("Adapter allMatches ", " " + allMatches);
            for (int i = 0; i < allMatches.size(); i++) {
                Pattern p1 = Pattern.compile(HTML_HREF_SRC_PATTERN);
                m1 = p1.matcher(allMatches.get(i));
            }
            while (m1.find()) {
                imgUrl.add(m1.group(1));
            }
        }

        // Only the first collected link is loaded. With no links, the fallback image is loaded, so a
        // recycled holder does not keep an earlier post's image.
        Log.e("Adapter 1st Img urls ", " " + imgUrl);
        String url = imgUrl.isEmpty() ? null : imgUrl.get(0);
        if (url != null) {
            GlideApp.with(mContext)
                    .load(url)
                    .fitCenter()
                    .into(viewHolder.imgPost);
        } else {
            GlideApp.with(mContext)
                    .load(R.drawable.no_image_available)
                    .fitCenter()
                    .into(viewHolder.imgPost);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (mRelatedList != null) ? mRelatedList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgPost;
        private ListItemClickListener itemClickListener;
        private RelativeLayout lytContainer;

        public ViewHolder(View itemView, int viewType, ListItemClickListener itemClickListener) {
            super(itemView);
            this.itemClickListener = itemClickListener;

            imgPost = itemView.findViewById(R.id.post_img);
            lytContainer = itemView.findViewById(R.id.lyt_container);
            // Only the container is clickable, not the image on its own.
            lytContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getLayoutPosition(), v);
            }
        }
    }
}
