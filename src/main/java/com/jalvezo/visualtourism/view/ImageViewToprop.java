package com.jalvezo.visualtourism.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Header image at the top of the profile screens. The screens stretch it by changing its layout
 * height and let it spring back with SlideAnimation; it is a plain ImageView otherwise.
 */
public class ImageViewToprop extends ImageView {

    public ImageViewToprop(Context context) {
        super(context);
    }

    public ImageViewToprop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewToprop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
