package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes; its page changes only through setCurrentItem (the tab bar).
 */
public class NoSrcollViewPager extends ViewPager {

    public NoSrcollViewPager(Context context) {
        super(context);
    }

    public NoSrcollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
