package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of the number label above the filter SeekBar. The dialog places the label itself with
 * View.layout() as the thumb moves, so this layout leaves its children where they were put.
 */
public class OnSeekBarView extends RelativeLayout {

    public OnSeekBarView(Context context) {
        super(context);
    }

    public OnSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
