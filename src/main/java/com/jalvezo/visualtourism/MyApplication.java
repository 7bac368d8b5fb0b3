package com.jalvezo.visualtourism;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.utils.PrefsCookieStore;
import com.jalvezo.visualtourism.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class MyApplication extends Application {

    /** WeChat open platform app id. */
    public static final String APP_ID = "wx0123456789abcdef";

    /** Allowed use in teenager mode, counted from the open time: 40 minutes. */
    private static final long TEENAGER_USE_TIME = 2400000L;

    public static Context context;
    public static MyApplication instance;
    /** The logged-in user; null when logged out. */
    public static UserBean userBean;
    public static IWXAPI iwxapi;
    /** 1 = WeChat login, 2 = WeChat bind. */
    public static int WX_OPERATION;
    /** The location fix taken at start. */
    public static AMapLocation aMapLocation;

    private AMapLocationClient locationClient;
    private final Handler teenagerHandler = new Handler(Looper.getMainLooper());
    private final Runnable teenagerTimeUp = new Runnable() {
        @Override
        public void run() {
            Utils.setTeeangerIsCanUseAgain(context, false);
            EventBus.getDefault().post(Boolean.TRUE);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Keeps the session cookie for every request, and across starts of the app.
        CookieHandler.setDefault(new CookieManager(new PrefsCookieStore(this), CookiePolicy.ACCEPT_ALL));

        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        iwxapi.registerApp(APP_ID);

        startLocation();
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                aMapLocation = location;
                locationClient.stopLocation();
            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /** Posts the time-up event when the teenager-mode use time since the open time has passed. */
    public void startTeenagerTimer() {
        teenagerHandler.removeCallbacks(teenagerTimeUp);
        long used = System.currentTimeMillis() - Utils.getTeenagerOperationOpenTime(context);
        teenagerHandler.postDelayed(teenagerTimeUp, Math.max(0, TEENAGER_USE_TIME - used));
    }

    public void stopTeenagerTimer() {
        teenagerHandler.removeCallbacks(teenagerTimeUp);
    }
}
