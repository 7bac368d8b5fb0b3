/*
 * Supplies the pages of the first-launch ViewPager, one per image in bgArr. instantiateItem
 * inflates each page, adds it to the container and returns the view itself as the page key. For
 * that reason isViewFromObject compares by identity and destroyItem removes that same view. The
 * last page shows a start button that forwards taps to the registered OnStartClickListener.
 */
package com.jalvezo.visualtourism.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;

public class FirstSplashAdapter extends PagerAdapter {

    /**
     * The page count comes from this array, so adding an image adds a page.
     */
    private int[] bgArr = {R.mipmap.start_page_02, R.mipmap.start_page_03, R.mipmap.start_page_04};
    private OnStartClickListener onStartClickListener;

    public void setOnStartClickListener(OnStartClickListener onStartClickListener) {
        this.onStartClickListener = onStartClickListener;
    }

    @Override
    public int getCount() {
        return bgArr.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_first_splash, container, false);
        ImageView iv = view.findViewById(R.id.splash_item_img);
        iv.setImageResource(bgArr[position]);

        // start button is only shown on the last page
        TextView startBtn = view.findViewById(R.id.start_btn);
        startBtn.setOnClickListener(v -> {
            onStartClickListener.onStartClick();
        });
        // Index 2 is the third and last page of the three images; this is a fixed number and does
        // not follow bgArr.length.
        if (position == 2) {
            startBtn.setVisibility(View.VISIBLE);
        }

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public interface OnStartClickListener {
        void onStartClick();
    }
}
