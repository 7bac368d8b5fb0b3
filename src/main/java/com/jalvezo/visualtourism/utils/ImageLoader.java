package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image into an ImageView through Glide. errorRes is shown when loading fails; 0 means
 * none.
 */
public class ImageLoader {

    public static void loadImage(Context context, int resId, int errorRes, ImageView imageView) {
        if (errorRes != 0) {
            Glide.with(context).load(resId).error(errorRes).into(imageView);
        } else {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    public static void loadImage(Context context, String url, int errorRes, ImageView imageView) {
        if (errorRes != 0) {
            Glide.with(context).load(url).error(errorRes).into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }
}
