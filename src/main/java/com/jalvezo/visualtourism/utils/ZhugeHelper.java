/*
 * Each public event method builds a JSONObject of string properties through props and sends it as
 * one named event via track, which passes MyApplication.context to ZhugeSDK. initUser instead
 * identifies the signed-in user with their id and name. The single instance is created on the
 * first getInstance call and holds no state of its own.
 */
package com.jalvezo.visualtourism.utils;

import com.jalvezo.visualtourism.MyApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics events, sent through the Zhuge SDK: page views, app opens, the signed-in
 * user, hot-card and ad clicks, ad views and video uploads.
 */
public class ZhugeHelper {

    private static ZhugeHelper instance;

    /**
     * Created lazily and without locking; since the class has no fields, any instance behaves the
     * same.
     */
    public static ZhugeHelper getInstance() {
        if (instance == null) {
            instance = new ZhugeHelper();
        }
        return instance;
    }

    public void showPage(String pageName) {
        track("浏览页面", props("页面名称", pageName));
    }

    public void initUser() {
        // With no signed-in user nothing is sent, so calling this before login has no effect.
        if (MyApplication.userBean != null) {
            ZhugeSDK.getInstance().identify(MyApplication.context, MyApplication.userBean.id,
                    props("昵称", MyApplication.userBean.fullName));
        }
    }

    public void openApp() {
        track("打开应用", new JSONObject());
    }

    public void clickHotCard(String routeId, String title) {
        track("点击热门卡片", props("路线id", routeId, "标题", title));
    }

    public void showAd(String adId, String adName) {
        track("广告曝光", props("广告id", adId, "广告名称", adName));
    }

    public void clickAd(String adId, String adName) {
        track("点击广告", props("广告id", adId, "广告名称", adName));
    }

    public void uploadVideo(String path, String title) {
        track("上传视频", props("视频地址", path, "视频标题", title));
    }

    private void track(String event, JSONObject properties) {
        ZhugeSDK.getInstance().track(MyApplication.context, event, properties);
    }

    /**
     * Arguments are read as key, value pairs: ("a", "1", "b") puts only a=1, because the i + 1 <
     * length test drops an unpaired last key.
     */
    private static JSONObject props(String... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
