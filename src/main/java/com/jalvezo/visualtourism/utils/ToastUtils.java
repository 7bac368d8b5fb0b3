/*
 * Static wrappers that show a toast with Toast.makeText in one call: s uses the short duration, l
 * the long one, and toastErrorMsg shows its message exactly as s does.
 */
package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers.
 */
public class ToastUtils {

    public static void s(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void l(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Shows a server error message. */
    public static void toastErrorMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
