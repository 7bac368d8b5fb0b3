/*
 * Static helpers shared across the app: network clients, screen and device queries, time and
 * number formatting, file cache cleanup, feed filtering, share requests, and preference storage.
 * State is kept in static fields: an HTTP client and a Volley queue created on first request, one
 * Gson instance, and an installed-package list refreshed at most every five minutes. Every
 * preference getter and setter uses the same private SharedPreferences file, "video_operation", so
 * their keys share one namespace; list values such as played splash indexes and per-user
 * uninterested ids are stored there as JSON strings via Gson. Timestamps from the server use the
 * "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" pattern, which getLongTime, formatTime, isNowYear and getDay each
 * parse, and getTime combines the last three. The feed filters remove entries from the caller's
 * list in place.
 */
package com.jalvezo.visualtourism.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.AdBean;
import com.jalvezo.visualtourism.bean.ErrorResponse;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.bean.VideoSizeBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Created by the first call to getOkHttpClient and reused by every later call.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Built from the Context passed to the first getRequestQueue call that finds it null.
     */
    private static RequestQueue requestQueue;
    /**
     * One Gson instance serves every method here: serializing index and id lists into preferences,
     * reading them back, and parsing error bodies in formatError.
     */
    private static Gson gson = new Gson();


    /**
     * Returns the stored client when one exists; otherwise it creates a client inside the class
     * lock, stores it, and returns it, so callers normally share one connection pool.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }else {
            synchronized (Utils.class){
                okHttpClient = new OkHttpClient();
            }
        }
        return okHttpClient;
    }

    /**
     * The null check is repeated inside the lock so two threads racing past the first check still
     * create only one queue. Only the Context of the creating call is used; Contexts passed later
     * are ignored.
     */
    public static RequestQueue getRequestQueue(Context context){
        if (requestQueue != null){
            return requestQueue;
        }else {
            synchronized (Utils.class){
                if (requestQueue == null){
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    /**
     * Returns the text of data.<startStr> as a JSON object string. If "data" or that key is
     * missing, or is not an object, org.json throws, the error is logged, and the whole response
     * is returned unchanged. Example: {"data":{"user":{"id":1}}} with "user" gives {"id":1}.
     */
    public static String parseOutData(String startStr, JSONObject object) {
        String json = "";
        try {
            json = object.getJSONObject("data").getJSONObject(startStr).toString();
        }catch (JSONException e){
            LogF.d("VisualTourism_log", "Utils parseOutData err = " + e.toString());
            e.printStackTrace();
            return object.toString();
        }
        return json;
    }

    /**
     * The result depends on whether the lookup of data.statStr.endStr succeeds for the requested
     * kind: org.json getters throw JSONException on a missing key or wrong type, and that
     * exception is turned into false. For BOL_TYPE, any boolean value, including false, gives
     * true. A type matching none of the three constants also gives false.
     */
    public static boolean getResponseType(String statStr, String endStr, JSONObject object, int type){
        try {
            if (type == Config.OBJ_TYPE){
                JSONObject json = object.getJSONObject("data").getJSONObject(statStr).getJSONObject(endStr);
                if (json == null){
                    return false;
                }else {
                    return true;
                }
            }else if (type == Config.ARR_TYPE){
                JSONArray arr = object.getJSONObject("data").getJSONObject(statStr).getJSONArray(endStr);
                if(arr == null){
                    return false;
                }else {
                    return true;
                }
            }else if (type == Config.BOL_TYPE){
                object.getJSONObject("data").getJSONObject(statStr).getBoolean(endStr);
                return true;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    public static String getUrl(String url){
        String resultUrl;
        if (url == null || url.isEmpty()){
            return "";
        }else {
            String prefix = url.substring(0,2);
            String replaceUrl = Config.urlMap.get(prefix);
            if (replaceUrl != null){
                resultUrl = "https://" + url.replace(prefix + ":/", replaceUrl);
            }else {
                resultUrl = url;
            }
        }
        return resultUrl;
    }


    /**
     * Reads the "InstallChannel" meta-data string from the application manifest. Returns "normal"
     * when the value is absent or the package lookup fails.
     */
    public static String getChannel(Context context) {
        String str = "normal";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if(appInfo.metaData.getString("InstallChannel") == null){
                return str;
            }else {
                return appInfo.metaData.getString("InstallChannel");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 判断手机是否是全面屏
     * height/width > 1920/1080 判定为全面屏
     */
    public static boolean isFullScreen(Context context){
        // Reads the metrics through the window manager's default display each call, so the values
        // follow the current orientation.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);


        int width=metric.widthPixels;
        int height=metric.heightPixels;

        Log.d("getDefaultDisplay","width: "+width);
        Log.d("getDefaultDisplay","height: "+height);
        // These logs use integer division, so they show truncated ratios such as 2 or 1. The
        // decision below uses floats.
        Log.d("getDefaultDisplay","height / width: "+height / width);

        Log.d("getDefaultDisplay","1920 / 1080: "+1920 / 1080);

        // Compares the height/width ratio in floats against 16:9. Example: 1080x2340 gives 2.1667
        // > 1.7778, so true; exactly 1080x1920 is not greater, so false. In landscape the ratio is
        // below 1 and the result is false.
        return ((float)height) / ((float)width) > ((float)1920 / (float)1080);
    }


    /**
     * Pixel width of the default display as the metrics report it at call time; it swaps with
     * DisplayHeight when the orientation changes.
     */
    public static int DisplayWdith(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);


        return metric.widthPixels;
    }

    public static int DisplayHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);


        return metric.heightPixels;
    }

    /**
     * Checks one fixed package name through the cached package list.
     */
    public static boolean isTaobaoAvailable(Context context) {
        return isPackageAvailable(context, "com.taobao.taobao");
    }

    /**
     * Checks one fixed package name the same way as the method above.
     */
    public static boolean isJingDongAvailable(Context context){
        return isPackageAvailable(context, "com.jingdong.app.mall");
    }

    /**
     * Installed names are lowercased before comparison but the argument is not, so packageName
     * must already be lowercase to ever match. The lookup goes through getCachedList, so an app
     * installed or removed in the last five minutes may not be reflected yet.
     */
    public static boolean isPackageAvailable(Context context, String packageName) {
        List<PackageInfo> packageInfos = getCachedList(context);
        if(null!=packageInfos) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if(packageInfos.get(i).packageName.toLowerCase().equals(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Last result of getInstalledPackages; shared by every isPackageAvailable call.
     */
    private static List<PackageInfo> cachedList;
    /**
     * Wall-clock millis of the last refresh of cachedList.
     */
    private static long lastDetectTime;

    /**
     * Refreshes when the cache is null or empty, or older than 5 * 60 * 1000 = 300000 ms. Because
     * an empty list always counts as stale, a device reporting no packages triggers a fresh query
     * on every call.
     */
    public static List<PackageInfo> getCachedList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean needRefresh = false;
        if (cachedList == null || cachedList.size() == 0) {
            needRefresh = true;
        } else {
            if (System.currentTimeMillis() - lastDetectTime > 5 * 60 * 1000) {
                needRefresh = true;
            }
        }
        if (needRefresh) {
            cachedList = packageManager.getInstalledPackages(0);
            lastDetectTime = System.currentTimeMillis();
        }
        return cachedList;
    }

    /**
     * Display density scale factor, such as 2.0 or 3.0, used to convert dp to pixels.
     */
    public static  float getDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metric);
        return metric.density;
    }

    /**
     * 判断是否有导航栏
     */
    public static boolean hasNavigationBarFun(Context context) {
        // Starts from the platform's config_showNavigationBar resource, defaulting to false when
        // that resource cannot be found.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The system property qemu.hw.mainkeys, read by reflection, overrides the resource: "1"
        // means hardware keys and no bar, and "0" forces a bar. Any other value keeps the resource
        // result. Any reflection failure returns false, not the resource value.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                return false;
            } else if ("0".equals(navBarOverride)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return hasNavigationBar;
    }


    /**
     * 获取导航栏的高度
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns the platform navigation_bar_height dimension in pixels only when a bar is
        // reported. It returns 0 when there is no bar or the dimension resource cannot be found.
        if (hasNavigationBarFun(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return  0;
    }

    /**
     * @return 屏幕高宽比(整数除法)小于2时返回true
     */
    public static boolean isTabTrans(Context context){
        // Uses integer division of height by width. Example: 1080x2159 gives 1, so true; 1080x2340
        // gives 2, so false. Any ratio of 2.0 or more returns false.
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int wdith = metric.widthPixels;
        int height = metric.heightPixels;
        Log.d("VisualTourism_log", "wdith=" + wdith + ",height=" + height);
        if ((height / wdith) < 2){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 拼接标题和内容，并分别设置颜色和字号
     */
    public static SpannableStringBuilder getContent(String title, String content, int replyNameLength){
        // The text is title, two spaces, then content. The title spans cover 0 to
        // title.length()+1, which is the title plus the first space. The content spans start at
        // title.length()+2. With replyNameLength != 0, the title is coloured in three runs: characters
        // 0-3 white, 3 to 4+replyNameLength dimmed, then white again. Example: replyNameLength = 2 dims
        // characters 3 and 4 and the first space after them (indices 3-5). The title must be long
        // enough that 4+replyNameLength does not pass title.length()+1, or setSpan throws.
        String text = title + "  " + content;

        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        if (replyNameLength == 0){
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#a4ffffff")), title.length() + 2, title.length() + 2 + content.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // AbsoluteSizeSpan with dip=true sets sizes in dp: 14dp for the title run and 12dp for
            // the content run.
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, title.length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), title.length() + 2, title.length() + 2 + content.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }else {
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#a4ffffff")), 3, 4 + replyNameLength,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 4 + replyNameLength, title.length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#a4ffffff")), title.length() + 2, title.length() + 2 + content.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, title.length() + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), title.length() + 2, title.length() + 2 + content.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }

         return spannableString;
    }

    /**
     * The text must match "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"; its offset already places the instant,
     * so it is compared with now as parsed. Buckets: under 1 minute "刚刚", then whole
     * minutes, hours and days, each truncated; 365 days or more gives "". Example: a gap of 90
     * minutes gives 5400000 / 3600000 = "1小时前". If parsing fails, timeMillis stays 0, the gap spans
     * decades, and "" is returned. A negative gap also lands in "刚刚".
     */
    public static String getLongTime(String timeStr){
        //时间格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        long timeMillis = 0;
        try {
            Date date = df.parse(timeStr);
            timeMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        long longTime  = System.currentTimeMillis() - timeMillis;

        if(longTime < 60000L){
            return "刚刚";
        }else if(longTime >= 60000L && longTime < 3600000L){
            return (longTime / 60000L) + "分钟前";
        }else if(longTime >= 3600000L && longTime < 86400000L){
            return (longTime / 3600000L) + "小时前";
        }else if(longTime >= 86400000L && longTime < 31536000000L){
            return (longTime / 86400000L) + "天前";
        }
        return "";
    }

    /**
     * 删除单个文件
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath) {
        // Only existing regular files are deleted. Missing paths and directories return false
        // without a delete attempt.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The id is the name of the directory holding the file. Only the part between the last two
     * dots is used: "x.y/v/ID/f.mp4" splits on dots into "x", "y/v/ID/f" and "mp4", and the middle
     * part's second-to-last slash segment is "ID". The path needs at least one dot and a parent
     * directory in that part, or an index exception is thrown.
     */
    public static String getVideoId(String path){
        String[] dotParts = path.split("\\.");
        String[] segments = dotParts[dotParts.length-2].split("/");
        return segments[segments.length-2];
    }


    /**
     * 全屏播放条件检查
     */
    public static boolean ifFullPlay(Context context, int videoWidth, int videoHeight){
        // A zero dimension returns false before any division. The video's width/height is compared
        // with the screen's height/width, so the result is true when the video is at least as
        // elongated as the screen. Example: a 1920x1080 video gives 1.778; a 1080x1920 screen
        // gives 1.778, so true (>=); a 1080x2340 screen gives 2.167, so false.
        if(videoWidth != 0 && videoHeight != 0){
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metric);

            if((float)videoWidth / videoHeight >= (float)metric.heightPixels / metric.widthPixels){
                return true;
            }
        }
        return false;
    }


    /**
     * The zero defaults never reach the caller: either both metadata strings parse, or
     * setDataSource or Integer.parseInt throws out of this method, for example when the file has
     * no video track and the metadata comes back null.
     */
    public static VideoSizeBean getVideoSize(String videoPath){
        VideoSizeBean sizeBean = new VideoSizeBean();
        sizeBean.height = 0;
        sizeBean.width = 0;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        sizeBean.height = Integer.parseInt(height);
        sizeBean.width = Integer.parseInt(width);
        return sizeBean;
    }

    /**
     * 判断WIFI是否连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and its type is Wi-Fi. No active network returns
        // false.
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断是否有可用的网络
     */
    public static boolean isNetConnected(Context con){
        ConnectivityManager connManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取当前网络状态信息
        NetworkInfo info = connManager.getActiveNetworkInfo();

        // Any active network counts, whatever its connected state. isNetworkConnected below
        // additionally requires isAvailable().
        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * true为4G下播放视频弹出框不在显示 false 反之
     */
    public static void setPlayVideoOperation(Context con, boolean playWith4G, long openTime){
        // commit() writes synchronously and its result is ignored. The time stored with the choice
        // lets getPlayVideoOperation expire it after Config.SETTING_TIME.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("playWith4G", playWith4G);
        editor.putLong("set_time", openTime);
        editor.commit();
    }


    /**
     * True only when the flag is set and fewer than Config.SETTING_TIME ms have passed since the
     * stored time. A never-written file gives false, because the flag defaults to false.
     */
    public static boolean getPlayVideoOperation(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        boolean is4G = sp.getBoolean("playWith4G", false);
        long editTime = sp.getLong("set_time", 0);
        long now = System.currentTimeMillis();
        if(is4G && (now - editTime < Config.SETTING_TIME)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * @return 返回true说明开启了青少年模式 false则没开启
     */
    public static boolean getTeenagerOperationState(Context con){
        // Defaults to false, so teenager mode is off until setTeenagerOperationState stores true.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getBoolean("teenager_operation", false);
    }

    /**
     * Read by checkIsTimeToCloseApp to decide whether the usage limit applies.
     */
    public static void setTeenagerOperationState(Context con, boolean isAllow){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("teenager_operation", isAllow);
        editor.commit();
    }

    /**
     * 当前开启青少年模式的时间戳
     */
    public static void setTeenagerOperationOpenTime(Context con){
        // Stores the current wall-clock millis, overwriting any earlier value.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("teenager_operation_open_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 0 when never set.
     */
    public static long getTeenagerOperationOpenTime(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getLong("teenager_operation_open_time", 0);
    }

    /**
     * 记录进入/退出青少年模式对话框的时间戳
     */
    public static void setTeenagerDialogOutTime(Context con){
        // Stores the current wall-clock millis under its own key in the shared preference file.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("teenager_dialog_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 0 when never set.
     */
    public static long getTeenagerDialogOutTime(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getLong("teenager_dialog_time", 0);
    }

    /**
     * Stores the string exactly as given under "teenager_password".
     */
    public static void setTeenagerPassword(Context con, String str){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("teenager_password", str);
        editor.commit();
    }


    /**
     * Returns "" when no password has been stored.
     */
    public static String getTeenagerPassword(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getString("teenager_password", "");
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean getTeenagerIsCanUseAgain(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getBoolean("teenager_can_use_again", true);
    }

    /**
     * Writes the value that getTeenagerIsCanUseAgain reads.
     */
    public static void setTeeangerIsCanUseAgain(Context con, boolean isCanUse){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("teenager_can_use_again", isCanUse);
        editor.commit();
    }
    /**
     * 记录检查崩溃的时间戳
     */
    public static void setCheckCrashTime(Context con){
        // Stores the current millis; getCheckCrashTime reads it back.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("check_crash_time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * 0 when never set.
     */
    public static long getCheckCrashTime(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getLong("check_crash_time", 0);
    }

    /**
     * 青少年模式检测程序定时退出
     */
    public static void checkIsTimeToCloseApp(Context con, long openTime){
        // Acts only while teenager mode is on and more than 2400000 ms (40 minutes) have passed
        // since openTime. It then shows a toast and posts System.exit(0) 15000 ms (15 s) later.
        // Each qualifying call posts another exit. new Handler() binds to the calling thread's
        // Looper, so this must run on a thread that has one, such as the main thread.
        long currentTime = System.currentTimeMillis();

        if(Utils.getTeenagerOperationState(con)){
            if((currentTime - openTime) > 2400000L){
                ToastUtils.l(con, "您当前处于青少年保护模式，使用时间已到，稍后程序将自动退出");
                //延迟这段时间后 程序自动退出
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 15000L);
            }
        }
    }

    /**
     * 保存应用是否是第一次登入的状态
     */
    public static void setIsFirstIn(Context con, boolean state){
        // commit() writes synchronously; getIsFirstIn reads the value back.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_first_in", state);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first entry until false is stored.
     */
    public static boolean getIsFirstIn(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getBoolean("is_first_in", true);
    }

    /**
     * 记录最后一次请求splash的时间
     */
    public static void setSplashAdTime(Context con, long time){
        // Stores the caller-supplied time rather than the current time.
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("splash_ad_time", time);
        editor.commit();
    }

    /**
     * 0 when never set.
     */
    public static long getSplashAdTime(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        return sp.getLong("splash_ad_time", 0);
    }

    /**
     * Compares calendar year and day-of-year in the default time zone, not elapsed time. Example:
     * 23:59 and 00:01 on the next day gives true even though two minutes apart, while two times on
     * the same date give false, as does an end earlier on the same day.
     */
    public static boolean isAnotherDay(long sTime, long eTime){
        Date startTime = new Date(sTime);
        Date endTime = new Date(eTime);

        Calendar startDay = Calendar.getInstance();
        startDay.setTime(startTime);
        int syear = startDay.get(Calendar.YEAR);
        int sday = startDay.get(Calendar.DAY_OF_YEAR);

        Calendar endDay = Calendar.getInstance();
        endDay.setTime(endTime);
        int eyear = endDay.get(Calendar.YEAR);
        int eday = endDay.get(Calendar.DAY_OF_YEAR);

        if(eyear - syear > 0){
            return true;
        }else if(eday - sday > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Clearing writes "", which getPlayedSplashAd reads back as an empty list. Otherwise the
     * stored list is read, the index is appended, and the list is written back as JSON. Duplicate
     * indexes are kept, and the read-modify-write is not guarded against concurrent callers.
     */
    public static void setPlayedSplashAd(Context con, int index, boolean isClear){
        if(isClear){
            SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("splash_ad_indexs", "");
            editor.commit();
        }else {
            List<Integer> playedIndexs = getPlayedSplashAd(con);
            playedIndexs.add(index);
            String str = gson.toJson(playedIndexs);

            SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("splash_ad_indexs", str);
            editor.commit();
        }
    }


    /**
     * Gson returns null for the empty default string, so a missing or cleared key yields a new
     * empty mutable list.
     */
    public static List<Integer> getPlayedSplashAd(Context con){
        SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
        String str = sp.getString("splash_ad_indexs", "");

        Type type = new TypeToken<List<Integer>>(){}.getType();
        List<Integer> list = gson.fromJson(str, type);

        return list == null ? new ArrayList<Integer>() : list;
    }

    /**
     * 判断闪屏广告是否都下载完成
     */
    public static boolean isSplashAdDownloaded(List<AdBean> list){
        // Each ad is expected at Config.AD_PATH + its first resource's first id + ".mp4". The
        // first missing file returns false, and an empty list returns true.
        for(int i = 0; i < list.size(); i++){
            File file = new File(Config.AD_PATH + list.get(i).resources.get(0).ids.get(0) + ".mp4");
            if(!file.isFile() || !file.exists()){
                return false;
            }
        }
        return true;
    }

    /**
     * 以某个用户的userId为key保存这个用户点击不感兴趣的视频，这样能将这些视屏
     * 从某个用户的video_feed的列表中过滤掉，下次进入的时候也不会出现这些视频
     */
    public static void setUninterestedVideoId(Context con, String videoId){
        // Does nothing unless a user is signed in with a non-empty id. The list is keyed by the
        // user id itself in the shared preference file, so each user keeps a separate list.
        // Repeated ids are appended again.
        if(MyApplication.userBean != null && !"".equals(MyApplication.userBean.id)){
            List<String> uninterestedVideoId = getUninterestedVideoId(con);

            uninterestedVideoId.add(videoId);

            String str = gson.toJson(uninterestedVideoId);
            SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(MyApplication.userBean.id, str);
            editor.commit();
        }


    }

    /**
     * Returns a fresh empty list when no user is signed in or nothing is stored, so callers can
     * always iterate.
     */
    public static List<String> getUninterestedVideoId(Context con){
        if(MyApplication.userBean != null && !"".equals(MyApplication.userBean.id)){
            SharedPreferences sp = con.getSharedPreferences("video_operation", Context.MODE_PRIVATE);
            String str = sp.getString(MyApplication.userBean.id, "");

            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> list = gson.fromJson(str, type);

            list = list == null ? new ArrayList<String>() : list;
            LogF.d("VisualTourism_log", "uninterested video id = " + list.toString());
            return list;
        }else {
            return new ArrayList<>();
        }

    }

    /**
     * The inner loop walks the feed backwards so removing index j does not shift entries not yet
     * visited; every occurrence of a matching id is removed. The caller's list is changed in place
     * and the same list is returned.
     */
    public static List<VideoItemBean> filteringUninterestedVideo(List<VideoItemBean> feed, Context context){
        //获取保存过的不感兴趣视频id
        List<String> videoIds = getUninterestedVideoId(context);

        //倒序遍历移除feed里的数据
        LogF.d("VisualTourism_log", "interest before size = " + feed.size());
        for(int i = 0; i < videoIds.size(); i ++){
            for(int j = feed.size() - 1; j >= 0; j--){
                if(videoIds.get(i).equals(feed.get(j).id)){
                    feed.remove(j);
                }
            }
        }
        LogF.d("VisualTourism_log", "interest after size = " + feed.size());
        return feed;
    }


    /**
     * Removes every feed item whose userId equals the id of any user in the list, walking
     * backwards for the same reason as filteringUninterestedVideo. The feed is changed in place
     * and returned.
     */
    public static List<VideoItemBean> filteringBlackVideo(List<VideoItemBean> feed, List<UserBean> list){

        LogF.d("VisualTourism_log", "black before size = " + feed.size());
        for(int i = 0; i < list.size(); i ++){
            for(int j = feed.size() - 1; j >= 0; j--){
                if(feed.get(j).userId.equals(list.get(i).id)){
                    feed.remove(j);
                }
            }
        }
        LogF.d("VisualTourism_log", "black after size = " + feed.size());
        return feed;
    }



    /**
     * Encodes the whole bitmap with no resizing; WXShare and WXShareTimeline use it for thumbnail
     * bytes.
     */
    public static byte[] bitmap2Byte(Bitmap bitmap){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG是无损的 会忽略100
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }


    public static boolean showNIWDialog = true;

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 检查网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the result is the network's
        // isAvailable().
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Sends a web-page card to a chat session: fixed title, msgText as description (or the default
     * text when msgText is blank after trim), and the given bitmap or the app icon as thumbnail.
     * MyApplication.iwxapi must already be set up before this is called.
     */
    public static void WXShare(Context context, String url, String msgText, Bitmap bitmap){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "视觉旅行";

        if(msgText.trim().equals("")){
            msg.description = "探索真实的世界，感受美好的旅程。";
        }else {
            msg.description = msgText;
        }

        if(bitmap == null){
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.vision_icon);
            msg.thumbData = Utils.bitmap2Byte(thumb);
        }else {
            msg.thumbData = Utils.bitmap2Byte(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("appshare");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        MyApplication.iwxapi.sendReq(req);
    }

    /**
     * Same card as WXShare but posted to the timeline scene. Here msgText goes into the title and
     * the description is always the fixed text.
     */
    public static void WXShareTimeline(Context context, String url, String msgText, Bitmap bitmap){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = "探索真实的世界，感受美好的旅程。";
        if(msgText.trim().equals("")){
            msg.title = "探索真实的世界，感受美好的旅程。";
        }else {
            msg.title = msgText;
        }

        if(bitmap == null){
            Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.vision_icon);
            msg.thumbData = Utils.bitmap2Byte(thumb);
        }else {
            msg.thumbData = Utils.bitmap2Byte(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("appshare");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        MyApplication.iwxapi.sendReq(req);
    }

    /**
     * Tags the request with the type followed by the current millis, so successive shares carry
     * different transaction strings.
     */
    private static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }



    /**
     * Adds only the files directly inside the directory; subdirectories are skipped, not descended
     * into. Non-directory paths leave the list unchanged. Returns the same list that was passed
     * in.
     */
    public static List<File> getFiles(String filePath, List<File> fileList){
        File file = new File(filePath);
        if(file.isDirectory()){
            //获取文件夹下的所有文件
            File[] files = file.listFiles();
            for(File child : files){
                //判断是否是文件夹
                if(!child.isDirectory()){
                    fileList.add(child);
                }
            }
        }
        return fileList;
    }

    /**
     * Sums File.length() over the direct children only, so the contents of subdirectories are not
     * counted.
     */
    public static String getCacheSize(String cachePath){
        File projectFile = new File(cachePath);
        long cachesize = 0;
        if(projectFile.isDirectory()){
            File[] files = projectFile.listFiles();
            for(File f : files){
                cachesize += f.length();
            }
        }

        return formatCacheSize(cachesize);
    }

    /**
     * Every unit truncates. Example: 1536 bytes gives "1KB", and 5000000 bytes gives 5000000 /
     * 1048576 = 4, so "4MB". 1024 * 1024 * 1024 still fits in an int; the terabyte bound uses
     * 1024L to avoid overflow. Sizes of 1 TB or more fall through to "0MB".
     */
    private static String formatCacheSize(long cacheSize){
        if(cacheSize < 1024){
            return cacheSize + "B";
        }else if(cacheSize < 1024 * 1024){
            return (cacheSize / 1024) + "KB";
        }else if(cacheSize < 1024 * 1024 * 1024){
            return (cacheSize / (1024 * 1024)) + "MB";
        }else if(cacheSize < 1024L * 1024 * 1024 * 1024){
            return (cacheSize / (1024 * 1024 * 1024)) + "GB";
        }
        return "0MB";
    }



    /**
     * Sorts the top-level files of the directory oldest first by lastModified; equal times keep
     * their relative order, since Collections.sort is stable.
     */
    public static List<File> sortFilesByModifyime(String dirStr){
        List<File> fileList = getFiles(dirStr, new ArrayList<File>());
        if(fileList != null && fileList.size() > 0){
            //按照时间由小到大排序
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if(o1.lastModified() < o2.lastModified()){
                        return -1;
                    }else if(o1.lastModified() == o2.lastModified()){
                        return 0;
                    }else {
                        return 1;
                    }
                }
            });
        }
        return fileList;
    }

    /**
     * Files are sorted oldest first, and the oldest are deleted until fileNum remain. Example: 12
     * files with fileNum 10 deletes the two oldest. Only the top level is touched. fileCount counts
     * down after each delete call whatever its result. fileNum of 0 or less deletes every file.
     */
    public static void deleteCacheFile(String dirStr, int fileNum){
        List<File> fileList = sortFilesByModifyime(dirStr);
        int fileCount = fileList.size();
        for(int i = 0; i < fileList.size(); i ++){
            if(fileCount > fileNum){
                File file = fileList.get(i);
                if(file.exists() && file.isFile()){
                    file.delete();
                    fileCount --;
                }
            }
        }


    }

    /**
     * Deletes only the top-level files and ignores each delete result, so subdirectories and their
     * contents remain. It returns true in every path, including when the path is not a directory.
     */
    public static boolean deleteAllCache(String dirStr){
        File file = new File(dirStr);
        if(file.isDirectory()){
            File[] files = file.listFiles();
            if(files.length == 0){
                return true;
            }

            for(File f : files){
                if(f.exists() && f.isFile()){
                    f.delete();
                }
            }
        }
        return true;
    }

    /**
     * Runtime permission checks apply only from API 23, so older versions return true at once.
     * Otherwise the result is PermissionChecker.checkPermission(), which receives the prompt text
     * and click listener.
     */
    public static boolean isPermissionOK(Activity context, Fragment fragment, List<String> promises, List<String> permissions
            , String tips, DialogInterface.OnClickListener onClickListener) {
        PermissionChecker permissionChecker = new PermissionChecker(context, fragment, promises,
                permissions, tips, onClickListener);
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionChecker.checkPermission()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Collects the colors row by row with alpha forced to opaque, dropping pure white and pure
     * black. A fully transparent pixel stored as 0x00000000 therefore becomes opaque black and is
     * dropped as well. The list can hold up to width × height entries.
     */
    public static ArrayList<Integer> getPicturePixel(Bitmap bitmap){
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        int[] pixel = new int[h * w];
        bitmap.getPixels(pixel, 0, w, 0, 0, w, h);
        ArrayList<Integer> allColor = new ArrayList<>();

        for(int i = 0; i < pixel.length; i ++){
            int color = pixel[i];
            int mr = (color & 0x00ff0000) >> 16;
            int mg = (color & 0x0000ff00) >> 8;
            int mb = color & 0x000000ff;
            color = Color.rgb(mr, mg, mb);
            if(color != 0xffffffff && color != 0xff000000){
                allColor.add(color);
            }
        }

        return allColor;
    }

    /**
     * 返回手机品牌、型号和系统版本
     */
    public static  String getDeviceInfo(){
        // Builds one line from brand, model and OS release, for example
        // "android-品牌：X-型号：Y-系统版本：Z".
        String deviceInfo = "android-品牌：" + Build.BRAND +
                "-型号：" + Build.MODEL +
                "-系统版本：" + Build.VERSION.RELEASE;

        return deviceInfo;
    }


    /**
     * Scales each axis on its own, so aspect ratio is not kept. Example: 100x50 to 200x200 uses
     * factors 2 and 4. The filter flag enables bilinear filtering.
     */
    public static Bitmap bitmapScale(Bitmap mBitmap, int newWidth, int newHeight){
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        return Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Decodes the error response body as UTF-8 for the log. A null error or one without a network
     * response logs the "is null" message instead.
     */
    public static void writeLog(VolleyError error, String tag){
        try{
            if(error != null && error.networkResponse != null){
                String errStr = new String(error.networkResponse.data, "utf-8");
                LogF.d("VisualTourism_log", tag + " error msg = " + errStr);
            }else {
                LogF.d("VisualTourism_log", tag + " error obj is null");
            }
        }catch (UnsupportedEncodingException e){
            LogF.d(tag, "write log error");
            e.printStackTrace();
        }
    }


    /**
     * Any failure is caught and only printed: no network response, a body that is not JSON, or a
     * null errors list. A single error shows its message, several errors show an empty message,
     * and an empty list shows nothing.
     */
    public static void formatError(VolleyError error, Context context){
        try{
            String json = new String(error.networkResponse.data, "utf-8");


            ErrorResponse response = gson.fromJson(json, ErrorResponse.class);
            if(response.errors.size() > 0){

                if(response.errors.size() == 1){
                    ToastUtils.toastErrorMsg(context, response.errors.get(0).message);
                }else {
                    ToastUtils.toastErrorMsg(context, "");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel. Example: 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }

    /**
     * Below 10000 the number is returned as is. Otherwise it is divided by 10000, rounded half-up
     * to one decimal, and printed as a float. Example: 12345 gives "1.2w" and 20000 gives "2.0w".
     */
    public static String formatNum(long num){
        if(num < 1e4){
            return "" + num;
        }else {
            float tempNum = num/1e4f;
            float fNum = (new BigDecimal(tempNum)).setScale(1, RoundingMode.HALF_UP).floatValue();
            return fNum + "w";
        }
    }

    /**
     * Below 1000 the result is whole metres. Otherwise the distance is divided by 1000 and rounded
     * half-up to one decimal. Example: 1250 gives 1.25, which rounds to "1.3km", and 1000 gives
     * "1.0km".
     */
    public static String formatDistance(int distance){
        if(distance < 1000){
            return distance + "m";
        }else {
            float tempNum = (float)distance/1e3f;
            float fDistance = (new BigDecimal(tempNum)).setScale(1, RoundingMode.HALF_UP).floatValue();
            return fDistance + "km";
        }
    }

    /**
     * Uses the current year and day-of-year differences: 0 days shows "HH:mm", 1 day shows "昨天",
     * any other difference shows "MM-dd", and other years show the full date. An unparsable time
     * makes isNowYear false, and formatTime then returns "".
     */
    public static  String getTime(String time){
        if(isNowYear(time)){
            if(getDay(time) == 0){
                return formatTime("HH:mm", time);
            }else if(getDay(time) == 1){
                return "昨天";
            }else {
                return formatTime("MM-dd", time);
            }
        }else {
            return formatTime("yyyy-MM-dd", time);
        }
    }


    /**
     * Parses the server pattern, then formats with the given pattern in the default time zone.
     * Returns "" when parsing fails.
     */
    public static String formatTime(String format, String time){
        //格式化时间
        SimpleDateFormat oldformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        SimpleDateFormat realformat = new SimpleDateFormat(format);
        String formatted = "";
        try {
            Date date = oldformat.parse(time);
            formatted = realformat.format(date); //转换为要保留的格式
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * True when the time's year is the current year or later, so future years also count. Parse
     * failure gives false.
     */
    public static boolean isNowYear(String time){
        //时间格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        try {
            Date date = df.parse(time);

            Calendar nowCalendar = Calendar.getInstance();
            int nowYear = nowCalendar.get(Calendar.YEAR);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);

            if(nowYear <= year){
                return true;
            }else {
                return false;
            }

        }catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the current day-of-year minus the time's day-of-year, with the year ignored; a later
     * day gives a negative number. Parse failure gives 0, which getTime reads as today.
     */
    public static int getDay(String time){
        //时间格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        try {
            Date date = df.parse(time);

            Calendar nowCalendar = Calendar.getInstance();
            int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_YEAR);

            return nowDay - day;
        }catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Linear search by id that also logs the whole list each call; id must be non-null, since
     * equals is called on it.
     */
    public static boolean isInBlack(List<UserBean> users,String id) {
        Log.e("VisualTourism_log", "users = " + users.toString() + ",  id = "+id);
        for (int i = 0; i < users.size(); i++) {
            if (id.equals(users.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search as isInBlack without the log line.
     */
    public static boolean isInOthersBlack(List<UserBean> users,String id){
        for (int i = 0; i < users.size(); i++) {
            if (id.equals(users.get(i).id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only changes the in-memory list of the signed-in user; with no user it does nothing. Adding
     * appends a new UserBean holding copies of id, fullName and avatar, even if that id is already
     * present. Removing deletes entries whose id matches author.id.
     */
    public static void updateLocalBlackList(boolean isAdd, UserBean author){
        if(MyApplication.userBean != null){
            if(isAdd){
                UserBean userBean = new UserBean();
                userBean.id = author.id;
                userBean.fullName = author.fullName;
                userBean.avatar = author.avatar;
                MyApplication.userBean.blackList.list.add(userBean);
            }else {
                for(int i = 0; i < MyApplication.userBean.blackList.list.size(); i++){
                    if(MyApplication.userBean.blackList.list.get(i).id.equals(author.id)){
                        MyApplication.userBean.blackList.list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 获取视频的元数据 主要用于获取地理位置参数
     */
    public static String getVideoLocationInfo(String path){
        // Returns "" when the source cannot be opened. Otherwise extractMetadata gives the
        // location string, or null when the file has none.
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        try {
            media.setDataSource(path);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        String locationInfo = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        //目前直接把获取的参数作为地理参数存储， key 为METADATA_KEY_LOCATION
        return locationInfo;
    }


    /**
     * Removes five fixed single-file caches and the top-level files under
     * Config.RECORD_PARTS_PATH. Each single delete returns false quietly when its file is absent.
     */
    public static void deleteCache() {
        //删除视频编辑页的缓存
        Utils.deleteSingleFile(Config.EDITED_FILE_PATH);
        //删除配音页的音频缓存
        Utils.deleteSingleFile(Config.DUB_FILE_PATH);


        //删除转码缓存
        Utils.deleteSingleFile(Config.TRANSCODE_FILE_PATH);
        //删除录制文件缓存
        Utils.deleteSingleFile(Config.RECORD_FILE_PATH);
        //删除 截取 的分段视频
        Utils.deleteSingleFile(Config.TRIM_FILE_PATH);
        //删除 拼接 的分段视频缓存部分
        Utils.deleteAllCache(Config.RECORD_PARTS_PATH);
    }

    /**
     * 返回一个随机的颜色代码
     */
    public static String getRandColor(){
        // 生成随机对象
        Random random = new Random();
        // 生成红色颜色代码
        String red = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // 生成绿色颜色代码
        String green = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // 生成蓝色颜色代码
        String blue = Integer.toHexString(random.nextInt(256)).toUpperCase();

        // 判断红色代码的位数
        red = red.length()==1 ? "0" + red : red ;

        // 判断绿色代码的位数
        green = green.length()==1 ? "0" + green : green ;

        // 判断蓝色代码的位数
        blue = blue.length()==1 ? "0" + blue : blue ;

        // 生成十六进制颜色值
        String color = "#" + red + green + blue;

        // Each channel is 0-255 in uppercase hex, left-padded to two digits. Example: 10, 255 and
        // 0 give "0A", "FF" and "0", padded to "00", so "#0AFF00".
        return color;

    }



}
