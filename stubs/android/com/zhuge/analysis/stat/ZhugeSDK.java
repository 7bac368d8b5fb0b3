// Stand-in for Zhuge analytics' com.zhuge.analysis.stat.ZhugeSDK: sends nothing, only logs.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void identify(Context context, String userId, JSONObject properties) {
        Log.d(TAG, "identify " + userId + " " + properties);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    /**
     * flush sends nothing here; the real SDK uploads its queued events.
     */
    public void flush(Context context) {
        Log.d(TAG, "flush");
    }
}
