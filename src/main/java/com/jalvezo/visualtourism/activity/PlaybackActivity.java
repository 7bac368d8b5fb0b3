/*
 * Lets the user add a title, tags and an optional point of interest to a recorded video, then
 * uploads it and registers it with the backend. An upload tap first requests a token through
 * DataManager; the token response is posted to a weak-reference handler, which starts the
 * short-video upload and a 10-second watchdog timer. Progress callbacks cancel the watchdog and
 * drive the circular progress view. When the upload succeeds, an addVideo request sends the title,
 * path, location, size and selected tags; its success copies the edited file into the gallery,
 * sets the result code and finishes. The tag grid comes from a separate tag-list request and can
 * switch between the first twelve tags and all of them.
 */
package com.jalvezo.visualtourism.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.TagSelectAdapter;
import com.jalvezo.visualtourism.bean.TagListResponse;
import com.jalvezo.visualtourism.bean.UpTokenBean;
import com.jalvezo.visualtourism.bean.UpTokenResponse;
import com.jalvezo.visualtourism.bean.VideoSizeBean;
import com.jalvezo.visualtourism.utils.AssetsFileUtils;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.MediaScanner;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.jalvezo.visualtourism.view.CircleProgressBar;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadProgressListener;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传短视频界面
 */
public class PlaybackActivity extends BaseActivity implements PLUploadResultListener,
                                                              PLUploadProgressListener {
    /**
     * Prefix added to log lines so entries from this screen can be told apart.
     */
    private String log_from = PlaybackActivity.class.getSimpleName();

    public static final String MP4_PATH = "MP4_PATH";

    public static final String PREVIOUS_ORIENTATION = "PREVIOUS_ORIENTATION";

    private Button mUploadBtn;

    private ProgressBar mProgressBarDeterminate;

    /**
     * True from the moment the handler starts an upload until a later token response cancels it or
     * the failure callback resets it; it decides whether a token response starts or cancels.
     */
    private boolean mIsUpload = false;

    private String mVideoPath;

    private int mSeekingPosition = 0;

    private PLShortVideoUploader mVideoUploadManager;

    /**
     * Restored in finish(); defaults to portrait when the launching intent has no
     * PREVIOUS_ORIENTATION extra.
     */
    private int mPreviousOrientation;
    Gson gson = new Gson();
    /**
     * Server-side path taken from the upload-token response and later passed to addVideo and the
     * tracking call.
     */
    String addVideoPath = "";
    String videoTitle = "";
    String city = "";
    String poiTitle = "";
    String poiId = "";
    RecyclerView fabu_tag_list;
    TagSelectAdapter recycleAdapter;
    RelativeLayout fabu_back_rl;
    ImageView fabu_video_frame;
    EditText fabu_topic_edit;
    TextView tv_location_title;
    TextView fabu_title_edit_size;
    LinearLayout upload_layout, draft_layout;
    RelativeLayout upload_progress_rl;
    CircleProgressBar upload_progress;
    /**
     * Tags the user has picked; may be replaced by the intent's "tagList" extra, and the same list
     * is handed to every new adapter so picks survive switching views.
     */
    List<String> selectData = new ArrayList<>();
    List<String> recycleData = new ArrayList<>();
    List<String> partTag = new ArrayList<>();
    List<String> allTag = new ArrayList<>();
    RelativeLayout rl_getpoi,show_more_tag;
    TextView show_more_tag_text;
    /**
     * recycleData points at partTag while this is false and at allTag while it is true.
     */
    boolean showAllTag = false;
    VideoSizeBean videoSizeBean;
    /**
     * Coordinates read from intent extras (0 when absent) and forwarded to BoundPoiActivity.
     */
    double videoLat = 0;
    double videoLon = 0;

    /**
     * Neither start method sets the videoLat, videoLon or tagList extras, so those fall back to 0
     * and no preselected tags.
     */
    public static void start(Activity activity, String videoPath) {
        Intent i = new Intent(activity, PlaybackActivity.class);
        i.putExtra(MP4_PATH, videoPath);
        activity.startActivity(i);
    }

    public static void start(Activity activity, String videoPath, int previousOrientation) {
        Intent i = new Intent(activity, PlaybackActivity.class);
        i.putExtra(MP4_PATH, videoPath);
        i.putExtra(PREVIOUS_ORIENTATION, previousOrientation);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        // EventBus throws if the same subscriber registers twice, hence the check; onDestroy
        // undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Created before any request is sent, since the token response and the watchdog timer both
        // post to it.
        handler = new MyHandler(this);
        // Tracking call that records a view of this screen.
        ZhugeHelper.getInstance().showPage("发布视频页");//track 页面
        // The result is ignored here; permission is checked again when the location row is tapped.
        getPermission();
        // Uploader configured with connect and response timeouts of 10 and 30, ZONE1 and HTTPS;
        // this activity receives both progress and result callbacks.
        PLUploadSetting setting = new PLUploadSetting();
        setting.setConnectTimeout(10).setResponseTimeout(30).setZone(
                PLUploadSetting.PLUploadZone.ZONE1).setHttpsEnabled(true);

        mVideoUploadManager = new PLShortVideoUploader(getApplicationContext(), setting);
        mVideoUploadManager.setUploadProgressListener(this);
        mVideoUploadManager.setUploadResultListener(this);

        fabu_back_rl = findViewById(R.id.fabu_back_rl);
        fabu_back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mUploadBtn = findViewById(R.id.upload_btn);
        mUploadBtn.setText(R.string.upload);
        mUploadBtn.setOnClickListener(new UploadOnClickListener());
        upload_layout = findViewById(R.id.upload_layout);
        rl_getpoi = findViewById(R.id.rl_getpoi);
        tv_location_title = findViewById(R.id.tv_location_title);
        upload_progress_rl = findViewById(R.id.upload_progress_rl);
        upload_progress = findViewById(R.id.upload_progress);
        show_more_tag = findViewById(R.id.show_more_tag);
        show_more_tag_text = findViewById(R.id.show_more_tag_text);
        // Toggles between the twelve-tag and full lists and rebuilds the adapter, because
        // recycleData is swapped for a different list rather than changed in place.
        show_more_tag.setOnClickListener(v -> {
            if (showAllTag) {
                showAllTag = false;
                recycleData = partTag;
                show_more_tag_text.setText("查看更多");
            } else {
                showAllTag = true;
                recycleData = allTag;
                show_more_tag_text.setText("收起");
            }
            recycleAdapter = new TagSelectAdapter(this, recycleData, selectData);
            recycleAdapter.setOnItemSelectListener(onTagSelectListener);
            fabu_tag_list.setAdapter(recycleAdapter);
        });
        fabu_title_edit_size = findViewById(R.id.fabu_title_edit_size);
        draft_layout = findViewById(R.id.draft_layout);
        /**上传触发*/
        upload_layout.setOnClickListener(new UploadOnClickListener());
        /**草稿箱触发*/
        draft_layout.setOnClickListener(v -> {
            ToastUtils.s(this, "敬请期待");
        });


        fabu_video_frame = findViewById(R.id.fabu_video_frame);
        fabu_topic_edit = findViewById(R.id.fabu_topic_edit);
        fabu_topic_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the raw length while videoTitle is trimmed, so "  ab  " shows
                // 6/60 but stores "ab".
                int len = s.toString().length();
                fabu_title_edit_size.setText(len + "/60");
                videoTitle = s.toString().trim();
                // Only warns; at exactly 60 trimmed characters the toast already appears.
                if (videoTitle.length() >= 60) {
                    ToastUtils.l(PlaybackActivity.this, "标题文字不得多于60字哦！");
                }
            }
        });
        fabu_topic_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes hardware Enter key events so they produce no further action; other
                // editor actions fall through to default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { //是否是回车键
                    return true;
                }
                return false;
            }
        });
        mProgressBarDeterminate = findViewById(R.id.progressBar);
        mProgressBarDeterminate.setMax(100);

        // The path must point to a readable local file, because the preview frame is decoded from
        // it right away.
        mVideoPath = getIntent().getStringExtra(MP4_PATH);
        videoLat = getIntent().getDoubleExtra("videoLat", 0);
        videoLon = getIntent().getDoubleExtra("videoLon", 0);
        Bitmap bitmap = getVideoFrame(mVideoPath);
        fabu_video_frame.setImageBitmap(bitmap);

        mPreviousOrientation = getIntent().getIntExtra(PREVIOUS_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rl_getpoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens point-of-interest selection only once getPermission reports the location
                // permissions as granted.
                if (getPermission()) {
                    showGPSContacts();
                }
            }
        });
        // 初始化标签
        initRecycle();
        // The response arrives in succListener's tagList branch, which fills partTag and allTag.
        DataManager.tagList(this, succListener, errorListener);
    }

    /**
     * 申请定位权限
     */
    private boolean getPermission() {
        // The two permission names line up by index with the two permissions; the result of
        // Utils.isPermissionOK is returned unchanged.
        List<String> permissions = new ArrayList<>();
        List<String> permissionNames = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionNames.add("访问WI-FI位置权限");
        permissionNames.add("访问GPS位置权限");
        return Utils.isPermissionOK(this, null, permissions, permissionNames, "为了发布短视频时能够正确选取位置", null);
    }

    //判断是否包含标签
    private boolean isContain(String tag) {
        // Compares with equals, so the match is by tag text, not by reference.
        for (int x = 0; x < selectData.size(); x++) {
            if (tag.equals(selectData.get(x))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化标签选择列表
     */
    private void initRecycle() {
        fabu_tag_list = findViewById(R.id.fabu_tag_list);
        // Three-column grid with vertical scrolling turned off.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        fabu_tag_list.setLayoutManager(gridLayoutManager);
        // The extra is read twice; when present, it replaces the empty default list.
        if (getIntent().getStringArrayListExtra("tagList") != null) {
            selectData = getIntent().getStringArrayListExtra("tagList");
        }
        recycleAdapter = new TagSelectAdapter(this, recycleData, selectData);
        recycleAdapter.setOnItemSelectListener(onTagSelectListener);
        fabu_tag_list.setAdapter(recycleAdapter);
    }

    private TagSelectAdapter.OnItemSelectListener onTagSelectListener = new TagSelectAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelect(String tag) {
            // Toggle: a tag already picked is removed, otherwise added, so repeated picks never
            // leave duplicates through this path.
            if (isContain(tag)) selectData.remove(tag);
            else selectData.add(tag);
            Log.e("VisualTourism_log", selectData.toString());
        }
    };

    /**
     * Location services must be on before permission is checked; if GPS is off, location settings
     * are opened instead of the picker.
     */
    public void showGPSContacts() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //判断GPS模块是否开启，如果没有则开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            String[] location_permis = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int ac = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Request code 100 is the one onRequestPermissionsResult matches; below Android M,
                // permissions are granted at install, so the picker opens directly.
                if (ac != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(this, location_permis, 100);
                else goGetPoi();

            } else goGetPoi();
        } else {
            Toast.makeText(this, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 1315 is not checked in onActivityResult, which branches on the result
            // code alone.
            startActivityForResult(intent, 1315);//此为设置完成后返回到获取界面

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // On denial, showGPSContacts runs again and requests the permission again while it is
            // still missing, unless the user chose "don't ask again" (the system would deny at
            // once, again and again).
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goGetPoi();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) showGPSContacts();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branches go by result code only, not request code, so data must carry city, poiId
        // and title whenever RESULT_OK comes back.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // city and poiId are sent as-is with the later addVideo request.
            city = bundle.getString("city");
            poiId = bundle.getString("poiId");
            tv_location_title.setText(bundle.getString("title"));
        } else if (resultCode == Config.CODE_RESULT_NOT_SHOW_POSITION) {
            // Clearing to empty strings means addVideo is sent without a location.
            city = "";
            poiId = "";
            tv_location_title.setText("添加位置");
        }

    }

    /**
     * Request code 0; the picked location comes back through onActivityResult.
     */
    private void goGetPoi() {
        Intent intent = new Intent();
        intent.setClass(this, BoundPoiActivity.class);
        intent.putExtra("videoLat", videoLat);
        intent.putExtra("videoLon", videoLon);
        startActivityForResult(intent, 0);
    }

    /**
     * getFrameAtTime with no argument lets the retriever choose the frame used as the preview
     * image.
     */
    private Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);// videoPath 本地视频的路径
        return media.getFrameAtTime();
    }

    @Override
    public void finish() {
        // Restores landscape before closing so the previous screen is shown in the orientation it
        // had.
        if (mPreviousOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.finish();
    }


    // 保存到本地相册
    private void saveToCamera() {
        // Copies Config.EDITED_FILE_PATH, not mVideoPath, to a name built from the current time in
        // milliseconds; failure is only logged.
        boolean isSaveSuccess = AssetsFileUtils.getInstance(this)
            .copyFile(Config.EDITED_FILE_PATH,
                Config.DOWNLOAD_PATH + Config.CAMERA_VIDEO_PREFIX + System.currentTimeMillis() + ".mp4");
        if (isSaveSuccess) LogF.d("VisualTourism_log", "上传视频保存本地相册成功");
        else LogF.d("VisualTourism_log", "上传视频保存本地相册失败");
        // The scan of the download folder makes the new copy visible to gallery apps.
        MediaScanner msc = new MediaScanner(MyApplication.context);
        msc.scanFile(new File(Config.DOWNLOAD_PATH), "video/mp4");
    }


    /**
     * 进度任务
     */
    Timer timer;
    TimerTask timerTask;
    Handler handler;

    /**
     * The uploader callback; its first call stops the watchdog, so an upload that reports any
     * progress within 10 seconds is not cancelled by it.
     */
    @Override
    public void onUploadProgress(String filename, double percent) {
        LogF.d("VisualTourism_log", log_from + " upload progress = " + percent);
        if (timer != null) {
            stopTimer();
        }
        // percent is treated as a fraction; 0.456 becomes 45, because the cast truncates.
        upload_progress.setProgress((int) (percent * 100));
    }

    /**
     * One-shot task that runs 10000 ms later on the Timer thread, so it only posts message 1 and
     * the handler does the cancel on the main thread.
     */
    private void startTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 10000);
    }

    /**
     * Cancels both task and timer and clears the fields, so calling it again, or with nothing
     * scheduled, does nothing.
     */
    private void stopTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public void copyToClipboard(String string) {
        ClipData clipData = ClipData.newPlainText("VideoFilePath", string);
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clipData);
    }


    /** 请求响应 */
    private Response.Listener<JSONObject> succListener = response -> {
        // Shared success listener for all three requests; Utils.getResponseType picks the branch
        // by operation name and expected result type.
        LogF.d("VisualTourism_log", log_from + " response " + response.toString());
        if (Utils.getResponseType("userMutation", "upToken", response, Config.OBJ_TYPE)) {
            String data = Utils.parseOutData("userMutation", response);
            UpTokenResponse upTokenResponse = gson.fromJson(data, UpTokenResponse.class);
            // With no token nothing is posted, so no upload starts.
            if (upTokenResponse.upToken != null) {
                addVideoPath = upTokenResponse.upToken.path;
                // The upload starts in MyHandler, not here, so the start or cancel decision sits
                // in one place.
                Message message = Message.obtain();
                message.what = Config.GET_UPTOKEN_RESPONSE;
                message.obj = upTokenResponse.upToken;
                handler.sendMessage(message);
            }
        } else if (Utils.getResponseType("videoMutation", "addVideo", response, Config.BOL_TYPE)) {
            upload_progress_rl.setVisibility(View.GONE);
            // Tells the caller the upload finished before this screen closes.
            setResult(Config.CODE_UPLOAD_SUCCESS);
            ToastUtils.l(this, "视频上传成功");
            // 保存本地相册
            saveToCamera();
            // Called only after saveToCamera has made its copy.
            Utils.deleteCache();
            finish();
        } else if (Utils.getResponseType("tagQuery", "tagList", response, Config.OBJ_TYPE)) {
            String data = Utils.parseOutData("tagQuery", response);
            TagListResponse tagListResponse = gson.fromJson(data, TagListResponse.class);
            if (tagListResponse.tagList != null) {
                // Example: count 20 puts the first 12 names in partTag and all 20 in allTag; count
                // 8 puts all 8 in partTag and hides the show-more row, leaving allTag empty.
                if (tagListResponse.tagList.count > 12) {
                    for (int x = 0; x < 12; x++) partTag.add(tagListResponse.tagList.list.get(x).name);
                    for (int x = 0; x < tagListResponse.tagList.list.size(); x++) allTag.add(tagListResponse.tagList.list.get(x).name);
                } else {
                    for (int x = 0; x < tagListResponse.tagList.list.size(); x++) partTag.add(tagListResponse.tagList.list.get(x).name);
                    show_more_tag.setVisibility(View.GONE);
                }
                // The grid always opens on the short list.
                recycleData = partTag;
                recycleAdapter = new TagSelectAdapter(this, recycleData, selectData);
                recycleAdapter.setOnItemSelectListener(onTagSelectListener);
                fabu_tag_list.setAdapter(recycleAdapter);
            }
        }
    };

    /**
     * Any failed request, including the tag list, hides the progress overlay before the error is
     * logged and reported.
     */
    private Response.ErrorListener errorListener = error -> {
        upload_progress_rl.setVisibility(View.GONE);
        Utils.writeLog(error, log_from);
        Utils.formatError(error, this);
    };

    @Override
    public void onUploadVideoSuccess(JSONObject jsonObject) {
        // If the result has no "key", getString throws, so neither tracking nor addVideo runs.
        try {
            LogF.d("VisualTourism_log", log_from + " upload success " + jsonObject.toString());
            String serverFilePath = "http://uploads.example/" + jsonObject.getString("key");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ZhugeHelper.getInstance().uploadVideo(addVideoPath, videoTitle);
                    // videoSizeBean was filled by the handler just before startUpload, so it is
                    // set by the time this runs.
                    DataManager.addVideo(PlaybackActivity.this, videoTitle, addVideoPath, city, poiId, videoSizeBean.width, videoSizeBean.height, selectData, succListener, errorListener);
                }
            });
            mUploadBtn.setVisibility(View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadVideoFailed(int errorCode,String errorMsg) {
        // Moves the reset onto the main thread, since it changes views and upload state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogF.d("VisualTourism_log", log_from + " Upload failed, statusCode = " + errorCode + " error = " + errorMsg);
                // 网络类错误码时提示断网
                if (errorCode == -1003 || errorCode == -1004) {
                    ToastUtils.l(PlaybackActivity.this, "网络已断开，请检查您的网络连接");
                }
                upload_progress_rl.setVisibility(View.GONE);
                // No upload runs any more, so the next tap uploads again, and no watchdog is left
                // to cancel it.
                stopTimer();
                mIsUpload = false;
                mUploadBtn.setText(R.string.upload);
            }
        });
    }

    /**
     * Attached to both the upload button and the upload layout; each tap asks for a fresh token.
     */
    public class UploadOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap with a connection asks for a new token; if mIsUpload is already true, that
            // token response cancels the current upload instead of starting another.
            if (Utils.isNetworkConnected(PlaybackActivity.this)) {
                upload_progress_rl.setVisibility(View.VISIBLE);
                // The overlay is shown before the token request, so the request's errors and the
                // upload's failure both hide it again.
                DataManager.upToken(PlaybackActivity.this, "a.mp4", succListener, errorListener);
            } else ToastUtils.l(MyApplication.context, "网络已断开，请检查您的网络连接");
        }
    }

    @Override
    public void onBackPressed() {
        // While the progress overlay is visible, back cancels the upload and hides the overlay;
        // otherwise it leaves.
        if (upload_progress_rl.getVisibility() == View.VISIBLE) {
            // The cancel request is sent to the uploader, and the overlay is hidden right away.
            mVideoUploadManager.cancelUpload();
            upload_progress_rl.setVisibility(View.GONE);
        } else finish();
    }

    /**
     * Receives any Boolean posted on the default bus; the value itself is not read, and the dialog
     * appears only while isFront is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeUp) {
        if (isFront) showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static, holding only a weak reference, so messages still queued, such as the watchdog's, do
     * not keep a finished activity in memory; a message arriving after the activity is gone is
     * dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<PlaybackActivity> weakReference;
        public MyHandler(PlaybackActivity playbackActivity) {
            weakReference = new WeakReference<>(playbackActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlaybackActivity playbackActivity = weakReference.get();
            if (playbackActivity != null) {
                if (msg.what == Config.GET_UPTOKEN_RESPONSE) {
                    UpTokenBean upTokenBean = (UpTokenBean) msg.obj;
                    // A token that arrives while no upload runs starts one.
                    if (!playbackActivity.mIsUpload) {
                        LogF.d("VisualTourism_log", playbackActivity.log_from + " start qiniu upload video");
                        // The size is measured before the upload starts, because
                        // onUploadVideoSuccess sends width and height with addVideo.
                        playbackActivity.videoSizeBean = Utils.getVideoSize(playbackActivity.mVideoPath);
                        playbackActivity.mVideoUploadManager.startUpload(playbackActivity.mVideoPath, upTokenBean.key, upTokenBean.token);
                        // The watchdog starts with the upload; the first progress callback stops
                        // it.
                        playbackActivity.startTimer();
                        playbackActivity.mProgressBarDeterminate.setVisibility(View.VISIBLE);
                        playbackActivity.mUploadBtn.setText(R.string.cancel_upload);
                        playbackActivity.mIsUpload = true;
                    } else {
                        // A token that arrives during an upload cancels it and puts the button
                        // back to its upload label.
                        playbackActivity.mVideoUploadManager.cancelUpload();
                        playbackActivity.mProgressBarDeterminate.setVisibility(View.INVISIBLE);
                        playbackActivity.mUploadBtn.setText(R.string.upload);
                        playbackActivity.mIsUpload = false;
                    }
                } else if (msg.what == 1) {
                    // Message 1 comes only from the watchdog: no progress reached this screen
                    // within 10 seconds of the upload starting.
                    playbackActivity.mVideoUploadManager.cancelUpload();
                    playbackActivity.showToast("上传失败，请稍后重试");
                }
            }

        }
    }
}
