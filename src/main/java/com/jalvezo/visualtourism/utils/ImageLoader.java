package com.jalvezo.visualtourism.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image into an ImageView through Glide. errorRes is shown when loading fails; 0 means
 * none. Nothing is loaded for a screen that is gone (an answer arriving after it was destroyed).
 */
public class ImageLoader {

    private static boolean isGone(Context context) {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    public static void loadImage(Context context, int resId, int errorRes, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        if (errorRes != 0) {
            Glide.with(context).load(resId).error(errorRes).into(imageView);
        } else {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    public static void loadImage(Context context, String url, int errorRes, ImageView imageView) {
        if (isGone(context)) {
            return;
        }
        if (errorRes != 0) {
            Glide.with(context).load(url).error(errorRes).into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }
}
