/*
 * Plays a vertically swiped list of short videos passed in through the Intent, one page at a time,
 * and loads older items on demand from the source named by source_from: a user's profile, a city
 * or POI, or a tag set. PLVideoAdapter2 builds the pages. The page transformer starts the page
 * that settles in view and stops the one started before it. The adapter's checked-item callback
 * stores the live player, cover, icon, bean and user-info view in the active* fields, which the
 * menus, downloads and event handlers all read. Downloads run off the main thread, and their
 * progress and results reach the UI as MyHandler messages, which also drive the watermark pass and
 * open the comment sheet.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.adapter.PLVideoAdapter2;
import com.jalvezo.visualtourism.bean.CityVideoListResponse;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.FilterUninterestedVideoBean;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.ListByTagResponse;
import com.jalvezo.visualtourism.bean.PoiVideoListResponse;
import com.jalvezo.visualtourism.bean.UserResponse;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.request.DownloadListener;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.MediaScanner;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.CircleProgressBar;
import com.jalvezo.visualtourism.view.ResizableImageView;
import com.jalvezo.visualtourism.view.ShareDialog;
import com.jalvezo.visualtourism.view.VideoCommentDialog;
import com.jalvezo.visualtourism.view.VideoUserInfoView;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.PLWatermarkSetting;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListPlayActivity extends BaseActivity{

    SmartRefreshLayout refreshLayout;
    VerticalViewPager verticalViewPager;
    PLVideoAdapter2 adapter;
    RelativeLayout back;
    VideoCommentDialog commentDialog;

    List<VideoItemBean> videoList;
    String userId;
    /**
     * Index the pager opens at, from the videoPos extra with 0 as default. The transformer's
     * parameter of the same name shadows it inside transformPage.
     */
    int position;
    /**
     * Overwritten in onCreate by the source_from extra. Its value picks which overlays the
     * transformer hides and which loader getData calls.
     */
    String from = Config.PROFILE_PAGE;
    String city = "";
    String poiId = "";
    Gson gson = new Gson();
    /**
     * Index of the selected page, or -1 before any page has been seen. The transformer compares it
     * with view.getId(), so the code treats each page view's id as its list index.
     */
    int activePage = -1;
    /**
     * Index of the page that was last started, kept so that page's view can be found by id and
     * stopped when another page settles.
     */
    int activeVideo = -1;
    /**
     * The fields from here to activeUserInfoView are filled only by onItemCheckedListener, so they
     * stay null until the adapter reports a started page.
     */
    PLVideoTextureView activePlayer;
    ResizableImageView activeCover;
    ImageView activeIcon;
    VideoItemBean activeBean;
    VideoUserInfoView activeUserInfoView;

    // all operation
    RelativeLayout main_operation_rl;
    LinearLayout main_download_ll;
    LinearLayout main_delete_ll;
    LinearLayout main_uninterested_ll;
    LinearLayout main_report_ll;
    //download
    RelativeLayout main_download_progress_rl;
    CircleProgressBar circleProgressBar;
    /**
     * The first four codes are produced inside this class. Code 4, handled in MyHandler, comes
     * from the adapter through OnCommentHandler. The progress bar uses 0 to 50 for the download
     * and 50 to 100 for the watermark pass.
     */
    private static final int UPDATE_DOWNLOAD_PERCENT = 1;
    private static final int DOWNLOAD_COMPLEATE = 2;
    private static final int ADD_WATER_DONE = 3;
    private static final int DOWNLOAD_FAIL = 5;
    ShareDialog shareDialog;
    PLWatermarkSetting mSaveWatermarkSetting;

    Handler handler;
    private long mExitTime = 0;
    private String log_from = VideoListPlayActivity.class.getSimpleName();
    /**
     * Read only when loading more for the interest source.
     */
    List<String> tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // The cast is unchecked, and a missing extra yields null, which is replaced by an empty
        // list below.
        videoList = (List<VideoItemBean>)getIntent().getSerializableExtra("videoList");
        userId = getIntent().getStringExtra("userId");
        position = getIntent().getIntExtra("videoPos", 0);
        from = getIntent().getStringExtra("source_from");
        city = getIntent().getStringExtra("city");
        poiId = getIntent().getStringExtra("poiId");
        tagList = getIntent().getStringArrayListExtra("tagList");

        if (videoList == null){
            videoList = new ArrayList<>();
        }
        // Created before initView because initView hands it to the adapter as the comment handler.
        handler = new VideoListPlayActivity.MyHandler(this);
        initView();
    }

    private void initView() {
        verticalViewPager = findViewById(R.id.video_list_vvp);
        adapter = new PLVideoAdapter2(videoList, this);
        adapter.setOnshowOperationLayoutListener(onShowOperationLayoutListener);
        adapter.setOnItemCheckedListener(onItemCheckedListener);
        adapter.setNotInWifiStateListener(notInWifiStateListener);
        verticalViewPager.setAdapter(adapter);
        initRefreshLayout();

        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Prefetches when the user reaches the second-to-last page while moving forward.
                // With 10 items, going from 7 to 8 calls getData, but coming back from 9 to 8 does
                // not, because activePage (9) is not below 8.
                if (arg0 == videoList.size() - 2){
                    if (activePage < arg0){
                        getData();
                    }
                }
                activePage = arg0;
                LogF.d("VisualTourism_log","active page = " + activePage);

                // Pull-to-load-more is enabled only on the last page, so the refresh layout never
                // intercepts swipes on the earlier pages.
                if (arg0 == videoList.size() - 1){
                    refreshLayout.setEnableLoadMore(true);
                }else {
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

        verticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Runs for every attached page on every scroll frame, so these hide calls are
                // repeated continually and must not depend on being called once.
                if (from.equals(Config.PROFILE_PAGE)){
                    adapter.setAvatarClickDisable(view);
                    adapter.hideAd(view);
                }else if (from.equals(Config.LOCATION_PAGE)){
                    adapter.hideAd(view);
                    adapter.hideLocation(view);
                }else {
                    adapter.hideAd(view);
                }
                // Handles the first frame: with no page active yet, the view with id 0 is started
                // directly and recorded as both the active page and the active video.
                if (activePage == -1 && view.getId() == 0) {
                    activePage = 0;
                    adapter.start(activePage,view);
                    activeVideo = activePage;
                }
                if (view.getId() == activePage) {
                    // A position of 0 means the page has fully settled in view. The previously
                    // started view is stopped before this one starts, so only one player runs. For
                    // example, swiping from 2 to 3 stops view 2 and starts view 3, and activeVideo
                    // becomes 3.
                    if (position == 0) {
                        if (activeVideo != -1) {
                            View activeView = verticalViewPager.findViewById(activeVideo);
                            adapter.stop(activePage,activeView);
                        }
                        adapter.start(activePage,view);
                        activeVideo = activePage;
                    }
                }
            }
        });

        // Called after the listeners and transformer are installed so the jump to the chosen page
        // goes through them. The false argument skips the scroll animation.
        verticalViewPager.setCurrentItem(position, false);
        adapter.OnCommentHandler = handler;
        adapter.onShowShareDialogListener = () -> showShareDialog();
        initOperationLayout();
        back = findViewById(R.id.video_list_back);
        back.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Off wifi the adapter holds the page back and asks here, as the home feed does: once per
     * run, "继续播放" plays (and "不再提醒" keeps that choice for a while).
     */
    private PLVideoAdapter2.addNotInWifiStateListener notInWifiStateListener = () -> {
        // Asks only once a page has been started and while the shared Utils flag is still set. The
        // flag is cleared before the dialog is built, so later pages in this run do not ask again.
        if (activePlayer != null && Utils.showNIWDialog) {
            Utils.showNIWDialog = false;
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_not_in_wifi, null, false);
            AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
            AppCompatCheckBox checkBox = view.findViewById(R.id.not_in_wifi_dialog_checkbox);
            // The whole row toggles the checkbox, not only the box itself.
            view.findViewById(R.id.not_in_wifi_dialog_checkbox_ll).setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            view.findViewById(R.id.not_in_wifi_dialog_pause_btn).setOnClickListener(v -> dialog.dismiss());
            view.findViewById(R.id.not_in_wifi_dialog_play_btn).setOnClickListener(v -> {
                activePlayer.start();
                activeIcon.setVisibility(View.GONE);
                // When the box is ticked, the choice is stored through Utils together with the
                // current time.
                if (checkBox.isChecked()) {
                    Utils.setPlayVideoOperation(this, true, System.currentTimeMillis());
                }
                dialog.dismiss();
            });
            dialog.show();
        }
    };

    private void showCommentDialog(String videoId,int commentCount) {
        commentDialog = new VideoCommentDialog(this, videoId, commentCount, false, "", "", "", "");
        commentDialog.show();
        // Clears the bottom-sheet container's background so only the dialog's own layout is drawn.
        // The same step is used for the share sheet.
        commentDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.video_list_srl);
        refreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh stays off for this screen. Load-more is switched on and off only by the
        // page listener.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshlayout -> {
            getData();
        });
    }

    private void showShareDialog() {
        // Needs activeBean, so it works only after a page has been started. The thumbnail URL is
        // the video URL with a processing query that asks for a JPEG frame at offset 0.
        shareDialog = new ShareDialog(this,activeBean.id, "",activeBean.title,Utils.getUrl(activeBean.path) + "?vframe/jpg/offset/0",activeBean.userId);
        shareDialog.setOnDeleteClickListener(onDeleteClickListener);
        shareDialog.setOnDownloadClickListener(onDownloadClickListener);
        shareDialog.setOnUninterestedClickListener(onUninterestedClickListener);
        shareDialog.setOnReportClickListener(onReportClickListener);
        shareDialog.show();
        shareDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Posts the id so other subscribers can drop the video, then hides the menu. It then moves one
     * page forward, removes the matching entries and steps back. With the active video at 3, the
     * pager goes to 4, index 3 is removed so the old 4 shifts to 3, and the backward step lands on
     * it.
     */
    private void deleteUninterestVideo(String videoId) {
        LogF.d("VisualTourism_log","uninterested video id = " + activeBean.id + ", title = " + activeBean.title);
        FilterUninterestedVideoBean bean = new FilterUninterestedVideoBean();
        bean.uninterestedId = activeBean.id;
        EventBus.getDefault().post(bean);
        main_operation_rl.setVisibility(View.GONE);
        verticalViewPager.setCurrentItem(activePage + 1);
        for(int i = 0; i < videoList.size(); i++){
            if (videoList.get(i).id.equals(videoId)){
                videoList.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        verticalViewPager.arrowScroll(View.FOCUS_BACKWARD);
    }

    private void toReport() {
        Intent intent = new Intent(this,ReportReasonsActivity.class);
        // The type extra of 1 and the two ids tell the report screen what is being reported.
        intent.putExtra("type",1);
        intent.putExtra("videoId",activeBean.id);
        intent.putExtra("userId",activeBean.userId);
        startActivity(intent);
    }

    private ShareDialog.OnReportClickListener onReportClickListener = () -> toReport();

    /**
     * Same path as the operation layer's not-interested button: the id is recorded through Utils
     * before the video is taken out of this list.
     */
    private ShareDialog.OnUninterestedClickListener onUninterestedClickListener = () -> {
        Utils.setUninterestedVideoId(this,activeBean.id);
        deleteUninterestVideo(activeBean.id);
    };

    private void initOperationLayout() {
        main_operation_rl = findViewById(R.id.main_operation_rl);
        main_download_ll = findViewById(R.id.main_download_ll);
        main_delete_ll = findViewById(R.id.main_delete_ll);
        main_uninterested_ll = findViewById(R.id.main_uninterested_ll);
        main_report_ll = findViewById(R.id.main_report_ll);

        main_uninterested_ll.setOnClickListener(view -> {
            Utils.setUninterestedVideoId(this,activeBean.id);
            deleteUninterestVideo(activeBean.id);
        });

        // Reporting requires a signed-in user. Otherwise the login screen opens instead, and the
        // menu is hidden either way.
        main_report_ll.setOnClickListener(view -> {
            main_operation_rl.setVisibility(View.GONE);
            if (MyApplication.userBean == null){
                startActivity(new Intent(this, LoginActivity.class));
            }else {
                toReport();
            }
        });
        // Initial visibility only: the delete entry shows when the list's owner is the signed-in
        // user. onShowOperationLayoutListener recomputes all entries for the active video each
        // time the menu opens.
        if (MyApplication.userBean != null){
            if (MyApplication.userBean.id.equals(userId)){
                main_delete_ll.setVisibility(View.VISIBLE);
            }
        }
        // Tapping the dimmed backdrop closes the menu.
        main_operation_rl.setOnClickListener(view -> {
            main_operation_rl.setVisibility(View.GONE);
        });
        main_delete_ll.setOnClickListener(view -> deleteVideo());
        main_download_ll.setOnClickListener(view -> downloadVideo());
        main_download_progress_rl = findViewById(R.id.main_download_progress_rl);
        circleProgressBar = findViewById(R.id.main_download_progress);
    }

    /**
     * Checks connectivity first. The progress overlay it shows stays up until a completion or
     * failure message hides it, and back presses are ignored while it is visible.
     */
    private void downloadVideo() {
        if (!Utils.isNetworkConnected(this)) {
            ToastUtils.s(this, "无网络连接");
        } else {
            main_operation_rl.setVisibility(View.GONE);
            main_download_progress_rl.setVisibility(View.VISIBLE);
            DataManager.downloadVideo(Utils.getUrl(activeBean.path), downloadListener, 0, new okhttp3.Callback() {
                // OkHttp runs these callbacks on a background thread, so they report only through
                // the handler or the listener, never by touching views.
                @Override
                public void onFailure(Call call, IOException e) {
                    LogF.d("VisualTourism_log",log_from + " download onFailure " + e.toString());
                    handler.sendEmptyMessage(DOWNLOAD_FAIL);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    BufferedInputStream bis = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    RandomAccessFile savedFile = null;

                    // contentLength is -1 when the length is unknown. Only an exact 0 takes the
                    // shortcut, which reports completion without writing anything.
                    long total = response.body().contentLength();
                    if (total == 0) {
                        downloadListener.complete(String.valueOf(getFile(Utils.getUrl(activeBean.path)).getAbsoluteFile()));
                        return;
                    }
                    downloadListener.start(total);
                    try {
                        is = response.body().byteStream();
                        bis = new BufferedInputStream(is);
                        // Named from the video id in APK_DOWNLOAD_DIR, which is the exact path
                        // addWatermark later reads as its source.
                        File file = getFile(activeBean.id+ ".mp4");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // The rwd mode writes content synchronously to storage. Writing starts at
                        // offset 0 and copies in 2048-byte chunks until read returns -1.
                        savedFile = new RandomAccessFile(file, "rwd");
                        savedFile.seek(0);
                        while ((len = bis.read(buf)) != -1) {
                            savedFile.write(buf, 0, len);
                        }
                        downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any write or read error reaches the handler as DOWNLOAD_FAIL through
                        // loadfail.
                        downloadListener.loadfail(e.getMessage());
                    } finally {
                        // Closes every stream that was opened. A failure while closing is only
                        // printed, since the outcome was already reported.
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (bis != null) {
                                bis.close();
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
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void start(long totle) {
            LogF.d("VisualTourism_log",log_from + " DownloadListener start " + totle);
        }

        // Halves the percentage so the download fills the first half of the bar. For example, 80
        // percent downloaded shows 40.
        @Override
        public void loading(int per) {
            Message message = Message.obtain();
            message.what = UPDATE_DOWNLOAD_PERCENT;
            message.obj = per/2;
            handler.sendMessage(message);
        }

        @Override
        public void complete(String path) {
            Message message = Message.obtain();
            message.what = DOWNLOAD_COMPLEATE;
            handler.sendMessage(message);
        }

        // Only logs. Unlike loadfail it sends no message, so the overlay stays up.
        @Override
        public void fail(int code, String msg) {
            LogF.d("VisualTourism_log",log_from + " DownloadListener fail msg = " + msg + ",code = " + code);
        }

        @Override
        public void loadfail(String msg) {
            LogF.d("VisualTourism_log",log_from + " DownloadListener loadfail " + msg);
            handler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    };

    /**
     * Creates the download directory on demand and returns the file object without creating the
     * file.
     */
    private File getFile(String fileName){
        String apkDir = Config.APK_DOWNLOAD_DIR;
        File file = new File(apkDir);
        if (!file.exists()){
            file.mkdirs();
        }
        return new File(apkDir,fileName);
    }

    /**
     * Called from MyHandler on the main thread. Reads the downloaded id.mp4 and writes a file of
     * the same name under DOWNLOAD_PATH. setKeepOriginFile(false) asks the editor not to keep the
     * source copy.
     */
    private void addWatermark() {
        PLVideoEditSetting setting = new PLVideoEditSetting();
        setting.setSourceFilepath(Config.APK_DOWNLOAD_DIR + activeBean.id+ ".mp4");
        setting.setDestFilepath(Config.DOWNLOAD_PATH+ activeBean.id+ ".mp4");
        setting.setKeepOriginFile(false);
        // The editor is constructed with a GLSurfaceView, so one is built from the application
        // context only to satisfy that.
        GLSurfaceView view = new GLSurfaceView(MyApplication.context);
        final PLShortVideoEditor shortVideoEditor = new PLShortVideoEditor(view, setting);
        mSaveWatermarkSetting = createWatermarkSetting();
        shortVideoEditor.setVideoSaveListener(new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String s) {
                // Success reports the saved file; failure and cancel hide the overlay with a
                // message.
                Message message = Message.obtain();
                message.what = ADD_WATER_DONE;
                handler.sendMessage(message);
            }

            @Override
            public void onSaveVideoFailed(int errorCode) {
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onSaveVideoCanceled() {
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onProgressUpdate(float v) {
                // Maps the editor's 0-to-1 progress onto 50 to 100. For example, 0.5 becomes 75.
                Message message = Message.obtain();
                message.what = UPDATE_DOWNLOAD_PERCENT;
                message.obj = (int) (v*50) + 50;
                handler.sendMessage(message);
            }
        });
        shortVideoEditor.save(new PLVideoFilterListener() {

            @Override
            public int onDrawFrame(int texId, int width, int height, long timestampNs, float[] matrix) {
                // The frame timestamp in nanoseconds is divided down to milliseconds. Frames past
                // 3000 ms move the watermark from 0.01,0.01 to 1.0,1.0, so a frame at
                // 3,500,000,000 ns uses 1.0,1.0. The setting is pushed to the editor on every
                // frame.
                if (timestampNs/1000000 > 3000){
                    mSaveWatermarkSetting.setPosition(1.0f,1.0f);
                }else {
                    mSaveWatermarkSetting.setPosition(0.01f,0.01f);
                }
                shortVideoEditor.updateSaveWatermark(mSaveWatermarkSetting);
                // Returns the input texture unchanged, so frames are saved without other
                // filtering.
                return texId;
            }

            @Override
            public void onSurfaceCreated() {
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
            }

            @Override
            public void onSurfaceDestroy() {
            }
        });
    }

    private PLWatermarkSetting createWatermarkSetting() {
        PLWatermarkSetting watermarkSetting = new PLWatermarkSetting();
        watermarkSetting.setBitmap(getWaterBit());
        watermarkSetting.setPosition(0.01f,0.01f);
        // 255 is full opacity.
        watermarkSetting.setAlpha(255);
        return watermarkSetting;
    }

    private Bitmap getWaterBit() {
        // Reads the width from the remote video URL, not from the downloaded file.
        PLMediaFile file = new PLMediaFile(Utils.getUrl(activeBean.path));
        int videoWidth = file.getVideoWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.context.getResources(), R.drawable.water_icon);
        int waterBitWidth = bitmap.getWidth();
        int waterBitHeight = bitmap.getHeight();
        int alterWidth = videoWidth / 4;
        // Scales the icon to a quarter of the video width while keeping its aspect ratio. For a
        // 720-wide video and a 200x100 icon, the result is 180 wide and 100*180/200 = 90 high.
        // Multiplying before dividing keeps the integer result exact here.
        int alterHeight = waterBitHeight * alterWidth / waterBitWidth;
        return Utils.bitmapScale(bitmap,alterWidth,alterHeight);
    }

    private ShareDialog.OnDownloadClickListener onDownloadClickListener = () -> {
        downloadVideo();
    };

    /**
     * On success the refresh event lets the profile list reload. If this was the only video the
     * screen closes. Otherwise the pager steps around the deleted index so the view does not sit
     * on a removed item.
     */
    private void deleteVideo() {
        DataManager.removeVideo(this, activeBean.id, response -> {
            main_operation_rl.setVisibility(View.GONE);
            IsMyVideoListRefreshBean bean = new IsMyVideoListRefreshBean();
            bean.isRefresh = true;
            EventBus.getDefault().post(bean);
            ToastUtils.s(this, "删除视频成功");
            if (videoList.size() == 1){
                finish();
            }else if (activePage == videoList.size() - 1){
                verticalViewPager.arrowScroll(View.FOCUS_BACKWARD);
                if (activePage + 1 < videoList.size()){
                    videoList.remove(activePage + 1);
                    adapter.notifyDataSetChanged();
                }
            }else {
                // In the middle of the list, with 5 items and index 2 deleted, it moves to 3,
                // removes index 2 so the old 3 shifts to 2, and steps back onto it.
                verticalViewPager.arrowScroll(View.FOCUS_FORWARD);
                videoList.remove(activePage - 1);
                adapter.notifyDataSetChanged();
                verticalViewPager.arrowScroll(View.FOCUS_BACKWARD);
            }
        }, error -> {
            Utils.writeLog(error,log_from);
            Utils.formatError(error,VideoListPlayActivity.this);
        });
    }

    private ShareDialog.OnDeleteClickListener onDeleteClickListener = () -> {
        deleteVideo();
    };

    /**
     * Pages by the createTime of the last loaded item, so the list must be non-empty. A location
     * source uses the city when one is set, else the POI id. Sources other than the three listed
     * load nothing.
     */
    private void getData() {
        String createTime = videoList.get(videoList.size() - 1).createTime;
        if (from.equals(Config.PROFILE_PAGE)){
            getUserListData(userId, createTime, 10);
        }else if (from.equals(Config.LOCATION_PAGE)){
            if (!city.equals("")){
                getVideoListByCity(createTime);
            }else if (!poiId.equals("")){
                getVideoListByPoiId(createTime);
            }
        }else if (from.equals(Config.INTEREST_PAGE)){
            getInterestVideoList(createTime);
        }
    }

    private void getInterestVideoList(String createTime) {
        // Requests 10 videos tagged with tagList that are older than createTime.
        // Utils.parseOutData takes the videoQuery part of the response before Gson maps it.
        DataManager.listByTag(this, tagList, createTime, 10, response -> {
            LogF.d("VisualTourism_log",log_from+ " get interest video list = " + response.toString());
            String json = Utils.parseOutData("videoQuery",response);
            ListByTagResponse listByTagResponse = gson.fromJson(json, ListByTagResponse.class);
            if (listByTagResponse.listByTag != null){
                // A non-empty page is appended and the pager refreshed. An empty page ends
                // load-more only when the user is on the last page, with a toast. If listByTag is
                // null nothing changes, not even the load-more spinner.
                if (listByTagResponse.listByTag.size() > 0){
                    videoList.addAll(listByTagResponse.listByTag);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                }else {
                    if (activePage == videoList.size() - 1){
                        ToastUtils.s(this, "已经没有更多视频了");
                        refreshLayout.finishLoadMore();
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
        }, error -> {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            Utils.writeLog(error,log_from);
            Utils.formatError(error,VideoListPlayActivity.this);
        });
    }

    private void getVideoListByPoiId(String createTime) {
        // Same pattern as the tag loader, with the geoQuery part and poiById.videoList. Here
        // finishLoadMore runs after any parsed response, including a null poiById.
        DataManager.getPoi(poiId, createTime, this, response -> {
            LogF.d("VisualTourism_log",log_from+ " get poiId video list = " + response.toString());
            String json = Utils.parseOutData("geoQuery",response);
            PoiVideoListResponse poiVideoListResponse = gson.fromJson(json, PoiVideoListResponse.class);
            // An empty page ends load-more only while the user is on the last page, so a prefetch
            // from the second-to-last page does not disable it early.
            if (poiVideoListResponse.poiById != null){
                if (poiVideoListResponse.poiById.videoList.list.size() > 0){
                    videoList.addAll(poiVideoListResponse.poiById.videoList.list);
                    adapter.notifyDataSetChanged();
                }else {
                    if (activePage == videoList.size() - 1){
                        ToastUtils.s(this, "已经没有更多视频了");
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
            refreshLayout.finishLoadMore();
        }, error -> {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            Utils.writeLog(error,log_from);
            Utils.formatError(error,VideoListPlayActivity.this);
        });
    }

    private void getVideoListByCity(String createTime) {
        // Same as the POI loader but keyed by city name, reading cityByName.videoList.
        DataManager.getCityByName(city, createTime, this, response -> {
            LogF.d("VisualTourism_log",log_from+ " get city video list = " + response.toString());
            String json = Utils.parseOutData("geoQuery",response);
            CityVideoListResponse cityVideoListResponse = gson.fromJson(json, CityVideoListResponse.class);
            if (cityVideoListResponse.cityByName != null){
                if (cityVideoListResponse.cityByName.videoList.list.size() > 0){
                    videoList.addAll(cityVideoListResponse.cityByName.videoList.list);
                    adapter.notifyDataSetChanged();
                }else {
                    if (activePage == videoList.size() - 1) {
                        ToastUtils.s(this, "已经没有更多视频了");
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
            refreshLayout.finishLoadMore();
        }, error -> {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            Utils.writeLog(error,log_from);
            Utils.formatError(error,VideoListPlayActivity.this);
        });
    }

    private void getUserListData(String userId,String createTime, int size) {
        // Loads the next size videos of the given user, reading user.videoList from the userQuery
        // part.
        DataManager.getUserVideoList(userId,createTime,size, this, response -> {
            LogF.d("VisualTourism_log",log_from+ " get user video list = " + response.toString());
            String json = Utils.parseOutData("userQuery",response);
            UserResponse userResponse = gson.fromJson(json, UserResponse.class);
            if (userResponse.user != null){
                if (userResponse.user.videoList.list.size() > 0){
                    videoList.addAll(userResponse.user.videoList.list);
                    adapter.notifyDataSetChanged();
                }else {
                    if (activePage == videoList.size() - 1) {
                        ToastUtils.s(this, "已经没有更多视频了");
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }
            refreshLayout.finishLoadMore();
        }, error -> {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
            Utils.writeLog(error,log_from);
            Utils.formatError(error,VideoListPlayActivity.this);
        });
    }

    private PLVideoAdapter2.OnshowOperationLayoutListener onShowOperationLayoutListener = () -> {
        // Rebuilt for the active video each time. The author sees only delete. Everyone else sees
        // report, and not-interested only when signed in.
        if (MyApplication.userBean != null && MyApplication.userBean.id.equals(activeBean.userId)) {
            main_delete_ll.setVisibility(View.VISIBLE);
            main_uninterested_ll.setVisibility(View.GONE);
            main_report_ll.setVisibility(View.GONE);
        } else {
            main_delete_ll.setVisibility(View.GONE);
            if (MyApplication.userBean == null) {
                main_uninterested_ll.setVisibility(View.GONE);
            } else {
                main_uninterested_ll.setVisibility(View.VISIBLE);
            }
            main_report_ll.setVisibility(View.VISIBLE);
        }
        main_operation_rl.setVisibility(View.VISIBLE);
    };

    @Override
    public void onResume() {
        super.onResume();
        // No-op until a page has been started, since playVideo checks for a player first.
        playVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    /** The comment sheet posts the video's new total; the active page and its bean take it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentNumChange(CommentNumChangeBean bean) {
        // Updates the bean only when the change is for the active video, then passes the event to
        // the active page's user-info view. That view is null until a page has been started.
        if (activeBean.id.equals(bean.id)) {
            activeBean.commentCount = bean.num;
        }
        activeUserInfoView.onCommentNumChange(bean);
    }

    /** A follow changed on a profile: the author's videos and the live pages show it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateChange(FollowStateChangeBean bean) {
        // Updates every loaded video by that author so pages built later show the new state, then
        // lets the adapter update the pages already on screen.
        for (VideoItemBean item : videoList) {
            if (item.userId.equals(bean.userId)) {
                item.user.followed = bean.isFollow;
            }
        }
        adapter.changeVisibleItemFollowedState(bean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeIsUp){
        if (isFront){
            showTeenagerPassDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the active page's player.
        stopVideo();
        EventBus.getDefault().unregister(this);
    }

    private void playVideo() {
        if (activePlayer != null && activeCover != null){
            // Hides the cover and play icon before starting, and starts only when not already
            // playing.
            if (!activePlayer.isPlaying()) {
                activeCover.setVisibility(View.GONE);
                activeIcon.setVisibility(View.GONE);
                activePlayer.start();
            }
        }
    }

    private void pauseVideo() {
        if (activePlayer != null && activeCover != null){
            if (activePlayer.isPlaying()){
                activePlayer.pause();
            }
        }
    }

    private void stopVideo() {
        // adapter.stop leaves the page it last started alone, so the active player is stopped
        // here directly.
        if (activePlayer != null) {
            activePlayer.stopPlayback();
        }
    }

    /**
     * The adapter calls this when it starts a page. These fields define the active video for
     * menus, sharing, downloads and the lifecycle calls.
     */
    private PLVideoAdapter2.OnItemCheckedListener onItemCheckedListener = (videoView, cover, videoBean, playVideoIcon, userInfoView) -> {
        activePlayer = videoView;
        activeCover = cover;
        activeBean = videoBean;
        activeIcon = playVideoIcon;
        activeUserInfoView = userInfoView;
    };

    @Override
    public void onBackPressed() {
        // Back does nothing while the download overlay is visible, so the screen stays until the
        // download or watermark pass finishes or fails.
        if (main_download_progress_rl.getVisibility() == View.GONE){
            finish();
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished screen
     * alive. Messages that arrive after it is collected are dropped. It is built in onCreate on
     * the main thread, so messages are handled there.
     */
    private static class MyHandler extends Handler {
        WeakReference<VideoListPlayActivity> weakReference;

        public MyHandler(VideoListPlayActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoListPlayActivity activity = weakReference.get();
            if (activity != null){
                if (msg.what == UPDATE_DOWNLOAD_PERCENT){
                    // obj is an Integer from 0 to 100 built by the download listener or the
                    // watermark progress callback.
                    activity.circleProgressBar.setProgress((Integer) msg.obj);
                }else if (msg.what == DOWNLOAD_COMPLEATE){
                    activity.addWatermark();
                }else if(msg.what == ADD_WATER_DONE){
                    // Hides the overlay, resets the bar and scans the output folder so the saved
                    // video appears in the gallery.
                    activity.main_download_progress_rl.setVisibility(View.GONE);
                    activity.circleProgressBar.setProgress(0);
                    ToastUtils.s(MyApplication.context, "文件已保存到DCIM/Camera文件夹");
                    MediaScanner mediaScanner = new MediaScanner(MyApplication.context);
                    File file = new File(Config.DOWNLOAD_PATH);
                    mediaScanner.scanFile(file,"video/mp4");
                }else if(msg.what == DOWNLOAD_FAIL){
                    activity.main_download_progress_rl.setVisibility(View.GONE);
                    activity.circleProgressBar.setProgress(0);
                    ToastUtils.s(MyApplication.context, "下载失败，请稍后重试");
                }else if(msg.what == 4){
                    // The adapter sends a map whose id and commentCount values are strings, and
                    // the count is parsed to an int here.
                    HashMap<String, Object> commentData = (HashMap<String, Object>)msg.obj;
                    activity.showCommentDialog((String) commentData.get("id"), Integer.parseInt((String) commentData.get("commentCount")));
                }
            }
        }
    }

}
