/*
 * Both methods log at debug level, and a null message is printed as "null".
 */
package com.jalvezo.visualtourism.utils;

import android.util.Log;

/**
 * Log wrapper.
 */
public class LogF {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
