/*
 * Runs the launch screen: after an optional first-launch storage permission prompt, it fetches one
 * combined splash payload and then routes the app onward. The response is split into signed-in
 * user, recommended videos, splash ads and version info, handled in that order because video
 * filtering reads the user stored just before, and the version step runs last to decide between an
 * update dialog and the ad step. A downloaded ad not yet recorded as played is picked at random
 * and played. Tapping the ad opens its link, and finishing or skipping opens MainActivity with the
 * video list. An update download writes the APK on the network thread and reports back through a
 * weak-referenced Handler, which drives the progress ring, installs the file, or shows the dialog
 * again on failure.
 */
package com.jalvezo.visualtourism.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.FirstSplashAdapter;
import com.jalvezo.visualtourism.bean.AdBean;
import com.jalvezo.visualtourism.bean.AdResponse;
import com.jalvezo.visualtourism.bean.RecommendVideoListBean;
import com.jalvezo.visualtourism.bean.VersionBean;
import com.jalvezo.visualtourism.bean.VersionResponse;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.bean.ViewerResponse;
import com.jalvezo.visualtourism.request.DownloadListener;
import com.jalvezo.visualtourism.service.DownloadAdService;
import com.jalvezo.visualtourism.utils.AssetsFileUtils;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.jalvezo.visualtourism.view.CircleProgressBar;
import com.jalvezo.visualtourism.view.ResizableImageView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Message codes that MyHandler switches on; the download listener and the okhttp callback post
     * them from the download thread.
     */
    private static final int UPDATE_DOWNLOAD_PERCENT = 1;
    private static final int DOWNLOAD_COMPLEATE = 2;
    private static final int DOWNLOAD_FAIL = 3;
    Gson gson = new Gson();

    ViewPager pager;
    FirstSplashAdapter pagerAdapter;
    ImageView secondImg;
    View dot1, dot2, dot3;

    int[] bgArr = new int[]{
            R.mipmap.start_page_00,
    };
    LinearLayout dot_root;

    RelativeLayout first_bg_rl;

    RelativeLayout splash_ad_rl;
    TextView splash_skip_text;
    /**
     * The ad chosen in playAd; jumpToAd does nothing while this is still null, so taps on the ad
     * area before an ad is picked are ignored.
     */
    AdBean ad;
    boolean haveVerUpdate = true;
    TextView countDownText;

    /**
     * adList holds the unexpired ads kept by dealWithAd; indexList holds positions into adList
     * that may still play, and deletePlayedAd shrinks it, so its values are adList indices rather
     * than ads.
     */
    List<AdBean> adList = new ArrayList<>();
    List<Integer> indexList = new ArrayList<>();
    /**
     * Recommended videos handed to MainActivity or HotActivity; this stays null until
     * dealWithVideos runs, so a toNext before the response arrives passes null.
     */
    private List<VideoItemBean> videoList;
    PLVideoView videoView;
    ResizableImageView cover;

    /**
     * Set once jumpToAd has launched the ad's target; it stops the completion listener from
     * navigating and makes onResume go straight on when the user comes back.
     */
    boolean isJump = false;

    private String log_from = SplashActivity.class.getSimpleName();
    RelativeLayout update_download_progress_rl;
    CircleProgressBar update_download_progress;
    /**
     * The last update dialog shown, kept so that a failed download can show it again for a retry.
     */
    AlertDialog updateDialog;
    /**
     * Created in onCreate on the main thread, so messages posted from download threads are handled
     * on the UI thread.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ZhugeHelper.getInstance().showPage("启动页");
        handler = new MyHandler(this);

        // The storage permission is requested only on a first launch, and not when Build.BRAND
        // equals that string; the first-launch flag is cleared before asking, so any later start
        // goes directly to initView.
        if (Utils.getIsFirstIn(this) && !Build.BRAND.equals("vivo")) {
            Utils.setIsFirstIn(this, false);

            List<String> listPermission = new ArrayList<>();
            List<String> PermissionKey = new ArrayList<>();
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PermissionKey.add("访问内部存储");

            // initView runs at once when isPermissionOK returns true, or later from the dialog's
            // button; when the system prompt is shown instead, onRequestPermissionsResult
            // continues the flow.
            if (Utils.isPermissionOK(this, null, listPermission, PermissionKey, "为了保证视频正常播放", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initView();
                }
            }))
                initView();
        } else {
            initView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogF.d("VisualTourism_log", log_from + " requestCode = " + requestCode + ", permissions = " + permissions.toString() + ", grantResults = " + grantResults.toString());

        // The launch continues here only when the first-launch flag reads false, which onCreate
        // sets before requesting; grantResults is not checked, so a granted and a denied prompt
        // both lead to initView.
        if (!Utils.getIsFirstIn(this)) {
            initView();
        }
    }

    /**
     * Builds the three-page intro pager with indicator dots, and the adapter's start button leads
     * to toNext. Data is fetched only when online, and unlike initView there is no offline call to
     * toNext here.
     */
    private void initFirstView() {
        if (!AssetsFileUtils.getInstance(getApplicationContext()).isPathExist("/Android/data/com.jalvezo.visualtourism/ShortVideo/music"))
            AssetsFileUtils.getInstance(getApplicationContext()).copyAssetsToSD("music", "/Android/data/com.jalvezo.visualtourism/ShortVideo/music");
        if (Utils.getTeenagerOperationState(this))
            Utils.setTeenagerOperationOpenTime(this);

        update_download_progress_rl = findViewById(R.id.update_download_progress_rl);
        update_download_progress = findViewById(R.id.update_download_progress);
        first_bg_rl = findViewById(R.id.first_bg_rl);
        dot_root = findViewById(R.id.dot_root);
        dot1 = findViewById(R.id.first_dot);
        dot1.setActivated(true);
        dot2 = findViewById(R.id.second_dot);
        dot3 = findViewById(R.id.third_dot);
        pager = findViewById(R.id.first_bg_pager);
        // Keeps two pages on each side in memory, which is enough to hold all three intro pages at
        // once.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = new FirstSplashAdapter();
        pagerAdapter.setOnStartClickListener(() -> toNext());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Activates exactly one dot, the one matching the selected page; a position above
                // 2 leaves the dots as they were.
                if (position == 0) {
                    dot1.setActivated(true);
                    dot2.setActivated(false);
                    dot3.setActivated(false);
                } else if (position == 1) {
                    dot1.setActivated(false);
                    dot2.setActivated(true);
                    dot3.setActivated(false);
                } else if (position == 2) {
                    dot1.setActivated(false);
                    dot2.setActivated(false);
                    dot3.setActivated(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (Utils.isNetworkConnected(this)) {
            getAllData();
        }
    }

    private void initView() {
        // The music assets are copied to external storage only when the target folder does not
        // exist yet, so later launches skip the copy.
        if (!AssetsFileUtils.getInstance(getApplicationContext()).isPathExist("/Android/data/com.jalvezo.visualtourism/ShortVideo/music"))
            AssetsFileUtils.getInstance(getApplicationContext()).copyAssetsToSD("music", "/Android/data/com.jalvezo.visualtourism/ShortVideo/music");
        // While that mode state is on, the open time is recorded again at every launch.
        if (Utils.getTeenagerOperationState(this))
            Utils.setTeenagerOperationOpenTime(this);

        update_download_progress_rl = findViewById(R.id.update_download_progress_rl);
        update_download_progress = findViewById(R.id.update_download_progress);
        secondImg = findViewById(R.id.second_bg);
        secondImg.setVisibility(View.VISIBLE);
        splash_ad_rl = findViewById(R.id.splash_ad_rl);
        videoView = findViewById(R.id.splash_ad_player);
        cover = findViewById(R.id.splash_ad_cover);
        splash_skip_text = findViewById(R.id.splash_skip_text);
        splash_skip_text.setOnClickListener(v -> toNext());
        initVideoView();
        // Without a network the ad and version steps are skipped and the app moves straight on.
        if (Utils.isNetworkConnected(this)) {
            getAllData();
        } else {
            toNext();
        }
    }

    /**
     * Configures the player for one-shot ad playback: looping is off, so the completion listener
     * fires once and moves on unless the user has already jumped to the ad's link.
     */
    private void initVideoView() {
        AVOptions options = new AVOptions();
        options.setInteger("open-retry-times", 5);
        options.setInteger("fast-open", 1);
        options.setInteger("prefer-format", 2);
        options.setInteger("open-retry-times", 3);
        options.setInteger("cache-buffer-duration", 5000);
        options.setInteger("max-cache-buffer-duration", 10000);
        videoView.setAVOptions(options);
        videoView.setLooping(false);

        // The cover image stays visible until the info listener reports the first rendered frame,
        // which hides the blank player while the file opens.
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoView.setDisplayAspectRatio(2);
        videoView.setOnInfoListener((what, extra) -> {
            // first video frame rendered: hide the cover
            if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                cover.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(() -> {
            if (!isJump) {
                toNext();
            }
        });

        // Any tap on the ad area opens the current ad's link.
        splash_ad_rl.setOnClickListener(v -> {
            jumpToAd();
        });
    }

    /**
     * Opens the current ad's target according to its link type: NORMAL and PRODUCT links with a
     * non-empty URL go to a matching installed app or to any ACTION_VIEW handler, and ROUTE opens
     * HotActivity in the app. isJump is set only when no exception was thrown, so a missing
     * handler app leaves the splash free to continue normally.
     */
    private void jumpToAd() {
        if (ad != null) {
            try {
                if ((ad.linkType == AdBean.LinkType.NORMAL || ad.linkType == AdBean.LinkType.PRODUCT) && !ad.link.isEmpty()) {
                    // 判断是否是淘宝或天猫
                    if (ad.link.indexOf("taobao.com") > -1 || ad.link.indexOf("tmall.com") > -1) {
                        // Links containing either marketplace host open in the app package named
                        // in setClassName when it is installed, and otherwise in whatever app
                        // handles ACTION_VIEW for the URL.
                        if (Utils.isTaobaoAvailable(SplashActivity.this)) {
                            Intent intent = new Intent();
                            intent.setAction("Android.intent.action.VIEW");
                            Uri uri = Uri.parse(ad.link);
                            intent.setData(uri);
                            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                            startActivity(intent);

                        } else {
                            Uri uri = Uri.parse(ad.link);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }

                    // 判断是否是京东
                    else if (ad.link.indexOf("item.jd.com") > -1) {
                        if (Utils.isJingDongAvailable(SplashActivity.this)) {
                            // The item id is the last path segment minus its final five
                            // characters; for example, a link ending in /12345.html gives
                            // 12345.html and then 12345, which is inserted into the app deep-link
                            // parameters.
                            String skuId = ad.link.substring(ad.link.lastIndexOf("/") + 1);
                            skuId = skuId.substring(0, skuId.length() - 5);
                            String call_url = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22" + skuId + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";

                            Intent calls = new Intent();
                            calls.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(call_url);
                            calls.setData(uri);
                            startActivity(calls);
                        } else {
                            Uri uri = Uri.parse(ad.link);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                    } else {
                        Uri uri = Uri.parse(ad.link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                // ROUTE is checked on its own and finishes the splash itself, so the isJump branch
                // in onResume never runs for it.
                if (ad.linkType == AdBean.LinkType.ROUTE) {
                    Intent intent = new Intent(SplashActivity.this, HotActivity.class);
                    intent.putExtra("id", ad.link);
                    intent.putExtra("videoList", (Serializable) videoList);
                    startActivity(intent);
                    finish();
                }

                isJump = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Only a missing target app gets a toast; other failures are just printed.
                if (e instanceof ActivityNotFoundException) {
                    ToastUtils.s(SplashActivity.this, "您未安装对应的程序");
                }
            }

        }
    }

    /**
     * Returns 0 to 3 inclusive, because the bound passed to nextInt is exclusive.
     */
    private int getSrc() {
        Random random = new Random();
        return random.nextInt(4);
    }

    private void toNext() {
        // Playback is stopped before leaving, so the ad's sound does not carry on while
        // MainActivity opens; the current videoList is passed along as a Serializable extra.
        videoView.stopPlayback();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("videoList", (Serializable) videoList);
        startActivity(intent);
        finish();
    }

    private void getAllData() {
        // Requests all splash data in one call with the channel, sizes and the SPLASH position as
        // parameters.
        DataManager.getSplashData(this, Utils.getChannel(this), 10, "SPLASH", 999, (Response.Listener<JSONObject>) object -> {
            LogF.a("VisualTourism_log", "splash get all data = " + object.toString());
            // The order matters: dealWithVideos reads the user that dealWithViewer stores, and
            // dealWithVersion runs last because its ad branch needs adList already filled by
            // dealWithAd.
            dealWithViewer(object);
            dealWithVideos(object);
            dealWithAd(object);
            dealWithVersion(object);
        }, volleyError -> {
            // On any request error the app moves on without ads or an update check.
            Utils.writeLog(volleyError, log_from);
            Utils.formatError(volleyError, this);
            toNext();
        });
    }

    private void dealWithVersion(JSONObject data) {
        String value = Utils.parseOutData("appVersionQuery", data);
        VersionResponse versionResponse = gson.fromJson(value, VersionResponse.class);
        // A null version skips the update check and goes straight to the ad step.
        if (versionResponse.getVersion != null) {
            checkVersionUpdate(versionResponse.getVersion);
        } else {
            checkAdDownloadState();
        }
    }

    private void checkAdDownloadState() {
        // When Utils reports the ads in adList as downloaded, they play now; otherwise
        // DownloadAdService is started with the list so they can be fetched in the background, and
        // this launch continues without an ad.
        if (Utils.isSplashAdDownloaded(adList)) {
            playAd();
        } else {
            Intent intent = new Intent(this, DownloadAdService.class);
            intent.putExtra("ad_list", (Serializable) adList);
            startService(intent);
            toNext();
        }
    }

    private void playAd() {
        // On the first launch of a new day, by the stored time, the time is replaced and
        // setPlayedSplashAd is called with 0 and true before filtering, so deletePlayedAd reads
        // the played record as it stands after that call.
        long currentTime = System.currentTimeMillis();
        long lastTime = Utils.getSplashAdTime(this);
        boolean isAnotherDay = Utils.isAnotherDay(lastTime, currentTime);
        if (isAnotherDay) {
            Utils.setSplashAdTime(this, currentTime);
            Utils.setPlayedSplashAd(this, 0, true);
        }
        deletePlayedAd();
        if (indexList.size() > 0) {
            splash_ad_rl.setVisibility(View.VISIBLE);
            Random random = new Random();
            // Example: with three ads and index 1 recorded as played, indexList is [0, 2];
            // nextInt(2) returning 1 picks adList.get(2), plays Config.AD_PATH plus its first
            // resource's first id plus .mp4, and records index 2 as played.
            int index = random.nextInt(indexList.size());
            ad = adList.get(indexList.get(index));
            videoView.setVideoPath(Config.AD_PATH + ad.resources.get(0).ids.get(0) + ".mp4");
            videoView.start();
            Utils.setPlayedSplashAd(this, indexList.get(index), false);
        } else {
            // No ad kept, or every kept ad already played, means no ad on this launch.
            toNext();
        }
    }

    /**
     * Removes from indexList each entry that appears in the stored played list; j runs backwards
     * so that a removal never shifts an unchecked element into the slot just passed.
     */
    private void deletePlayedAd() {
        List<Integer> playedList = Utils.getPlayedSplashAd(this);
        for (int i = 0; i < playedList.size(); i++) {
            for (int j = indexList.size() - 1; j >= 0; j--) {
                if (indexList.get(j) == playedList.get(i)) {
                    indexList.remove(j);
                }
            }
        }
    }

    /**
     * Keeps only ads whose first resource has at least one path and whose end time has not passed,
     * then fills indexList with 0 to n-1 for the kept ads; for example, three kept ads give [0, 1,
     * 2]. Both lists are appended to and never reset here.
     */
    private void dealWithAd(JSONObject data) {
        String value = Utils.parseOutData("adQuery", data);
        AdResponse adResponse = gson.fromJson(value, AdResponse.class);
        if (adResponse.adList != null && adResponse.adList.size() > 0) {
            for (int i = 0; i < adResponse.adList.size(); i++) {
                if (adResponse.adList.get(i).resources != null && adResponse.adList.get(i).resources.size() > 0) {
                    if (adResponse.adList.get(i).resources.get(0).paths != null && adResponse.adList.get(i).resources.get(0).paths.size() > 0) {
                        if (!getIsAdOutTime(adResponse.adList.get(i).endTime))
                            adList.add(adResponse.adList.get(i));
                    }
                }
            }
        }

        if (adList.size() > 0) {
            for (int i = 0; i < adList.size(); i++) {
                indexList.add(i);
            }
        }
    }

    private boolean getIsAdOutTime(String end) {
        // The end time is parsed as yyyy-MM-dd'T'HH:mm:ss in the device's default time zone, and
        // the ad counts as expired from that instant on; an unparseable string also counts as
        // expired, so that ad is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date endDate = simpleDateFormat.parse(end);
            long endTime = endDate.getTime();
            long currentTime = System.currentTimeMillis();
            return currentTime >= endTime;

        } catch (ParseException e) {
            e.printStackTrace();
            LogF.d("VisualTourism_log", "error = " + e.getMessage());
            return true;
        }
    }

    private void dealWithViewer(JSONObject data) {
        String value = Utils.parseOutData("userQuery", data);
        ViewerResponse viewerResponse = gson.fromJson(value, ViewerResponse.class);
        // The signed-in user is stored globally only when present; a missing viewer leaves any
        // earlier MyApplication.userBean in place.
        if (viewerResponse.viewer != null) {
            MyApplication.userBean = viewerResponse.viewer;
        }
    }

    private void dealWithVideos(JSONObject data) {
        String value = Utils.parseOutData("videoQuery", data);
        RecommendVideoListBean bean = gson.fromJson(value, RecommendVideoListBean.class);
        // With a known user, drops the user's own videos and then applies the uninterested and
        // blacklist filters from Utils.
        if (MyApplication.userBean != null && bean.aggregate != null) {
            List<VideoItemBean> videos = new ArrayList<>();
            for (int i = 0; i < bean.aggregate.size(); i++) {
                VideoItemBean videoItemBean = bean.aggregate.get(i);
                if (!videoItemBean.userId.equals(MyApplication.userBean.id))
                    videos.add(videoItemBean);
            }

            videos = Utils.filteringUninterestedVideo(videos, this);
            bean.aggregate = Utils.filteringBlackVideo(videos, MyApplication.userBean.blackList.list);
        }

        // After this, videoList is never null: an absent or empty aggregate becomes an empty list.
        if (bean.aggregate != null && bean.aggregate.size() > 0) {
            this.videoList = bean.aggregate;
        } else {
            this.videoList = new ArrayList<>();
        }
    }

    private void checkVersionUpdate(VersionBean versionBean) {
        // Compares the dotted version strings part by part as integers. Example with 1.2.3
        // installed: 2.0.0 or 1.3.0 forces an update; 1.2.5 offers an optional one unless 1.2.5
        // was stored as ignored; 1.2.3 or any older version goes on to the ads.
        String[] current = Utils.getVerName(this).split("\\.");
        String[] latest = versionBean.version.split("\\.");

        // && binds tighter than ||, so this reads: a newer major, or the same major with a newer
        // minor.
        if (Integer.parseInt(latest[0]) > Integer.parseInt(current[0]) || Integer.parseInt(latest[0]) == Integer.parseInt(current[0]) && Integer.parseInt(latest[1]) > Integer.parseInt(current[1])) {
            showForceUpdateDialog(versionBean);

        } else if (Integer.parseInt(latest[0]) == Integer.parseInt(current[0]) && Integer.parseInt(latest[1]) == Integer.parseInt(current[1]) && Integer.parseInt(latest[2]) > Integer.parseInt(current[2])) {
            SharedPreferences sp = getSharedPreferences("video_operation", MODE_PRIVATE);
            // The default 1.0.0 applies when no version has been ignored yet.
            String ignoreVersion = sp.getString("ignore_version", "1.0.0");
            boolean isNeedToUpdate = !ignoreVersion.equals(versionBean.version);
            if (isNeedToUpdate) {
                showSelectUpdateDialog(versionBean);
            } else {
                checkAdDownloadState();
            }
        } else {
            checkAdDownloadState();
        }
    }

    /**
     * Optional-update dialog: cancel continues to the ads for this launch, ignore stores this
     * version so checkVersionUpdate skips its prompt later, and confirm clears old APKs and
     * downloads the new one.
     */
    private void showSelectUpdateDialog(VersionBean version) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_update, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        updateDialog = dialog;
        TextView description = view.findViewById(R.id.select_update_desc);
        description.setText(version.description);
        TextView cancel_btn = view.findViewById(R.id.select_update_cancel_btn);
        TextView sure_btn = view.findViewById(R.id.select_update_sure_btn);
        TextView ignore_btn = view.findViewById(R.id.select_update_ignore_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkAdDownloadState();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteLastApk();
                downloadAPK(Utils.getUrl(version.path));
            }
        });
        ignore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("video_operation", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("ignore_version", version.version);
                // commit writes synchronously, so the ignored version is stored before the ad step
                // runs.
                edit.commit();
                dialog.dismiss();
                checkAdDownloadState();
            }
        });
        dialog.show();
        // The width is 7/8 of the display, with the integer division done first; for example, 1080
        // / 8 * 7 gives 945 pixels.
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 8 * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Mandatory-update dialog: declining closes the splash instead of continuing, and taps outside
     * the dialog do not dismiss it.
     */
    private void showForceUpdateDialog(VersionBean version) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_force_update, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        updateDialog = dialog;
        TextView description = view.findViewById(R.id.force_update_desc);
        description.setText(version.description);
        TextView cancel_btn = view.findViewById(R.id.force_update_cancel_btn);
        TextView sure_btn = view.findViewById(R.id.force_update_sure_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteLastApk();
                downloadAPK(Utils.getUrl(version.path));
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 8 * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Deletes the files Utils.getFiles lists under the download directory, so the fixed-name APK
     * written by downloadAPK starts as a new file rather than being written over an older, longer
     * one.
     */
    private void deleteLastApk() {
        List<File> list = Utils.getFiles(Config.APK_DOWNLOAD_DIR, new ArrayList<>());
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).exists()) {
                    list.get(i).delete();
                }
            }
        }
    }

    /**
     * Cancelled in onDestroy when set.
     */
    MyCountDownTimer timer;

    /**
     * Shows the whole seconds left, rounded down: 4300 ms left gives 4s跳过, and onFinish shows
     * 0s跳过.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countDownText.setText(millisUntilFinished / 1000 + "s跳过");
        }

        @Override
        public void onFinish() {
            countDownText.setText("0s跳过");
        }
    }

    Runnable countRunnable;

    /**
     * Bridges download events to the UI: loading, complete and loadfail post messages to handler
     * because they can be called off the main thread, while fail only logs. complete ignores its
     * path argument, since MyHandler always installs the fixed file name.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void start(long fileSize) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener start " + fileSize);
        }

        @Override
        public void loading(int percent) {
            Message message = Message.obtain();
            message.what = UPDATE_DOWNLOAD_PERCENT;
            message.obj = percent;
            handler.sendMessage(message);
        }

        @Override
        public void complete(String downLoadurl) {
            Message message = Message.obtain();
            message.what = DOWNLOAD_COMPLEATE;
            handler.sendMessage(message);
        }

        @Override
        public void fail(int errorCode, String error) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener fail msg = " + error + ",code = " + errorCode);
        }

        @Override
        public void loadfail(String errorInfo) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener loadfail " + errorInfo);
            handler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    };

    /**
     * Static with a weak reference, so queued messages do not keep a finished SplashActivity
     * alive; messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<SplashActivity> weakReference;

        public MyHandler(SplashActivity splashActivity) {
            weakReference = new WeakReference<>(splashActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity currentActivity = weakReference.get();
            if (currentActivity == null)
                return;


            if (msg.what == UPDATE_DOWNLOAD_PERCENT) {
                // msg.obj carries the boxed percent posted by loading.
                currentActivity.update_download_progress.setProgress((Integer) msg.obj);

            } else if (msg.what == DOWNLOAD_COMPLEATE) {
                currentActivity.update_download_progress_rl.setVisibility(View.GONE);
                currentActivity.update_download_progress.setProgress(0);

                ToastUtils.s(MyApplication.context, "下载完成");
                // The install path is fixed and matches the file name that downloadAPK writes.
                currentActivity.install(Config.APK_DOWNLOAD_DIR + "视觉旅行.apk");
            } else if (msg.what == DOWNLOAD_FAIL) {
                // The update dialog comes back, so the user can try again or cancel.
                currentActivity.update_download_progress_rl.setVisibility(View.GONE);
                currentActivity.update_download_progress.setProgress(0);
                ToastUtils.s(MyApplication.context, "下载失败，请稍后重试");
                // The stored dialog is shown again with its buttons still wired, so the user can
                // retry the download or decline.
                currentActivity.updateDialog.show();
            }
        }
    }

    /**
     * Shows the progress overlay and starts the request. The okhttp callbacks run off the main
     * thread, so every result reaches the UI only through handler messages; a network failure
     * posts DOWNLOAD_FAIL, which hides the overlay and shows the update dialog again.
     */
    private void downloadAPK(String url) {
        update_download_progress_rl.setVisibility(View.VISIBLE);

        DataManager.downloadVideo(url, downloadListener, 0, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogF.d("VisualTourism_log", log_from + " download onFailure " + e.toString());
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                RandomAccessFile savedFile = null;
                BufferedInputStream in = null;
                long total = response.body().contentLength();
                // contentLength is -1 when unknown, so only an explicit zero length takes this
                // shortcut, which reports completion without writing anything.
                if (total == 0) {
                    downloadListener.complete(getFile(url).getAbsoluteFile() + "");
                    return;
                }
                downloadListener.start(total);
                try {
                    is = response.body().byteStream();
                    in = new BufferedInputStream(is);

                    File file = getFile("视觉旅行.apk");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // rwd mode writes each chunk's content synchronously to storage, and seeking
                    // to 0 starts writing at the beginning of the file.
                    savedFile = new RandomAccessFile(file, "rwd");
                    savedFile.seek(0);
                    // Copies up to 2048 bytes at a time until the end of the stream; any exception
                    // here reports loadfail, which shows the retry dialog.
                    while ((len = in.read(buf)) != -1) {
                        savedFile.write(buf, 0, len);
                    }
                    downloadListener.complete(file.getAbsoluteFile() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    // The streams and the file are closed whether or not the copy succeeded;
                    // errors while closing are only printed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        if (savedFile != null) {
                            savedFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Creates the download directory when needed and returns a File under it; the file itself is
     * not created here.
     */
    private File getFile(String fileName) {
        String path = Config.APK_DOWNLOAD_DIR;
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        return new File(path, fileName);
    }

    /**
     * Starts the system installer for the APK and closes the splash. On Android N and later a
     * FileProvider content URI with authority com.jalvezo.visualtourism is used, because plain
     * file URIs cannot be handed to other apps there; older versions use the file URI directly.
     */
    private void install(String PATH) {
        LogF.d("VisualTourism_log", log_from + " 开始执行安装: " + PATH);
        File file = new File(PATH);
        //安装文件类型
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断版本大于等于Android N
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogF.d("VisualTourism_log", log_from + " 版本大于 N ，开始使用 fileProvider 进行安装");
            //对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, "com.jalvezo.visualtourism", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            LogF.d("VisualTourism_log", log_from + " 正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from an ad's external target goes straight on to MainActivity.
        if (isJump)
            toNext();
    }

    @Override
    protected void onPause() {
        // Stops the ad whenever the splash leaves the foreground, for example when an ad link
        // opens another app.
        super.onPause();
        LogF.d("VisualTourism_log", "停止播放广告");
        if (videoView != null)
            videoView.stopPlayback();

    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that it cannot keep ticking after the activity is destroyed.
        if (timer != null)
            timer.cancel();

        super.onDestroy();
    }

}
