/*
 * Pages through a list of image URLs in a ViewPager. Each page is a fresh ImageView that Glide
 * fills from the URL at that position. The ImageView also serves as the page's key object, so
 * isViewFromObject matches it by identity and destroyItem removes that same view from the
 * container.
 */
package com.jalnetor.sunil.straightline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jalnetor.sunil.straightline.Glide.GlideApp;
import com.jalnetor.sunil.straightline.R;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, and getCount reads that
     * list.
     */
    private ArrayList<String> post_imageUrls = new ArrayList<>();

    public ImageSliderAdapter(Context context, ArrayList<String> post_imageUrls) {
        this.context = context;
        this.post_imageUrls = post_imageUrls;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // LayoutParams take pixels, so the height is a fixed 80 pixels whatever the screen
        // density.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        String url = post_imageUrls.get(position);
        GlideApp.with(context)
                .load(url)
                .fitCenter()
                .placeholder(R.color.white)
                .into(imageView);
        // The page must be added to the container before it is returned, or the pager has nothing
        // to show.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public int getCount() {
        return post_imageUrls.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
