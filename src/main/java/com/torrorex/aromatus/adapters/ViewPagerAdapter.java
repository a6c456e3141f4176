/*
 * Backs a ViewPager with one full-size, centre-cropped ImageView per list entry, built when the
 * pager asks for it. Picasso loads each image in the background and shows the placeholder while
 * loading and on failure. The ImageView itself is the key of its page, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package com.torrorex.aromatus.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.R;

import java.util.ArrayList;

/**
 * Pages of images, one for each address in the list.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The list is kept by reference and getCount reads its current size, so the pager adapter must
     * be notified after the list changes.
     */
    private ArrayList<String> imageUrls;

    public ViewPagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(imageUrls.get(position)).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
