// Stand-in for AMap location's com.amap.api.location.AMapLocationClient (a device): after
// startLocation it delivers one fix to its listener through the main looper. The fix is taken from
// system properties amap.latitude, amap.longitude, amap.city, amap.province and amap.address; unset
// ones default to a fix by the West Lake in Hangzhou. A non-zero amap.error (e.g. 12, no location
// permission) makes it a failed locate, delivered as the SDK does: that error code, at 0,0, no place.
// onDestroy ends the client: it drops its listener, so nothing is delivered after it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        handler.removeCallbacks(deliver);
        listener = null;
    }

    private static AMapLocation currentFix() {
        AMapLocation fix = new AMapLocation("lbs");
        int error = Integer.parseInt(System.getProperty("amap.error", "0"));
        if (error != 0) {
            fix.setError(error);
            return fix;
        }
        fix.setLatitude(Double.parseDouble(System.getProperty("amap.latitude", "30.2592")));
        fix.setLongitude(Double.parseDouble(System.getProperty("amap.longitude", "120.1500")));
        fix.setAccuracy(30f);
        fix.setTime(System.currentTimeMillis());
        fix.setPlace(System.getProperty("amap.city", "杭州市"),
                System.getProperty("amap.province", "浙江省"),
                System.getProperty("amap.address", "浙江省杭州市上城区湖滨路"));
        return fix;
    }
}
