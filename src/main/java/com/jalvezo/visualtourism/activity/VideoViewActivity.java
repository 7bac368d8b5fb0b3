/*
 * Plays one video full screen with its uploader, like, comment, location and share controls, and
 * lets the viewer save a watermarked copy. The video record comes from the launching intent or is
 * fetched by id in onResume; initView then builds the controls and starts looped playback, and
 * later resumes only restart the player. Saving runs in stages: the HTTP body is written to a
 * file, the short-video editor re-encodes it with a watermark, and each stage reports through a
 * main-thread Handler that drives one circular progress bar. EventBus stays registered for the
 * activity's lifetime.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.bean.IsMyVideoListRefreshBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.bean.VideoResponse;
import com.jalvezo.visualtourism.request.DownloadListener;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.MediaScanner;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.jalvezo.visualtourism.view.CircleProgressBar;
import com.jalvezo.visualtourism.view.LoadingView;
import com.jalvezo.visualtourism.view.ResizableImageView;
import com.jalvezo.visualtourism.view.ShareDialog;
import com.jalvezo.visualtourism.view.VideoCommentDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.PLWatermarkSetting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewActivity extends BaseActivity implements View.OnClickListener {
    Gson gson = new Gson();
    /**
     * Stays null until the intent supplies it or getVideoData fills it; most methods below
     * dereference it without a check, so they must run only after it is set.
     */
    VideoItemBean videoData; // 视频数据
    String videoId; // 视频id
    public RelativeLayout iv_back; // 返回按钮
    RoundedImageView avatar; // 发布用户头像
    ResizableImageView cover; // 封面
    public PLVideoView videoView; // 视频
    ProgressBar progressBar; // 进度条
    LoadingView loadingView; // 加载动画
    ImageView start_icon; // 播放图标
    ResizableImageView click_img; // 暂停/播放按钮
    LinearLayout comment_ll; // 评论弹框按钮
    TextView comment_num; // 评论总数
    ImageView zan_img; // 赞按钮
    TextView zan_num; // 赞总数
    ImageView iv_follow; // 关注按钮
    LinearLayout common_video_share_ll; // 更多操作按钮
    LinearLayout location_ll; // 地理位置
    TextView tv_location; // 地理位置信息

    LinearLayout common_video_report_ll;
    LinearLayout common_video_uninterested_ll;
    LinearLayout common_video_delete_ll; // 删除按钮
    LinearLayout common_video_download_ll; // 下载按钮

    RelativeLayout common_video_download_progress_rl; // 下载进度条弹出层
    CircleProgressBar common_video_download_progress; // 进度条

    LinearLayout ad_ll; // 中间区域
    TextView ad_title; // 视频标题
    Button ad_btn; // 广告按钮

    VideoCommentDialog commentDialog; // 评论弹框
    ShareDialog shareDialog; // 分享弹框

    ImageView iv_perfile_back; // 个人信息返回按钮

    /**
     * Read from the isPerfile extra; when true the follow icon is hidden and the avatar gets no
     * click listener.
     */
    boolean isPerfile = false;
    /**
     * Read from the showComment extra but acted on only in getVideoData, so the comment dialog
     * opens automatically only when the video had to be fetched, not when it arrived in the
     * intent.
     */
    boolean ifShowCommentDialog = false;
    /**
     * These four extras are passed unchanged to the comment dialog when ifShowCommentDialog opens
     * it.
     */
    String noticeParentId; // 评论id
    String noticeReplyId; // 回复id
    String noticeReplyUserId; // 被回复id
    String noticeReplyUserName; // 被回复用户名

    RelativeLayout common_video_operation_rl; // 操作区域

    private String log_from = VideoViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // Guarded so a second registration of the same subscriber does not throw; onDestroy
        // unregisters without a check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        videoData = (VideoItemBean) getIntent().getSerializableExtra("videoData");
        videoId = getIntent().getStringExtra("videoId");
        isPerfile = getIntent().getBooleanExtra("isPerfile", false);
        ifShowCommentDialog = getIntent().getBooleanExtra("showComment", false);

        noticeParentId = getIntent().getStringExtra("parentId");
        noticeReplyId = getIntent().getStringExtra("replyId");
        noticeReplyUserId = getIntent().getStringExtra("replyUserId");
        noticeReplyUserName = getIntent().getStringExtra("replyUserName");

        // Created on the main thread, so messages sent from the network and editor callback
        // threads are handled where views may be touched.
        handler = new MyHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZhugeHelper.getInstance().showPage("视频详情页");
        // onResume runs after onCreate and on every return to the screen, so this check chooses
        // between building or resuming the UI and fetching; the fetch runs only while videoData is
        // still null, as when only a videoId extra was supplied.
        if (videoData != null) {
            ifReRenderUi();
        } else {
            getVideoData(videoId);
        }
    }

    private void getVideoData(String id) {
        DataManager.video(
                this,
                id,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogF.d("VisualTourism_log", log_from + ", getVideoData response = " + response.toString());
                        // 是否成功返回数据
                        if (Utils.getResponseType("videoQuery", "video", response, Config.OBJ_TYPE)) {
                            String json = Utils.parseOutData("videoQuery", response);
                            VideoResponse rsp = gson.fromJson(json, VideoResponse.class);
                            // A null video leaves the screen unbuilt, since initView is never
                            // reached.
                            if (rsp.video != null) {
                                videoData = rsp.video;
                                ifReRenderUi();
                                // The dialog needs videoData.id and commentCount, so it can open
                                // only after the record has been assigned.
                                if (ifShowCommentDialog) {
                                    showCommentDialog(true, noticeParentId, noticeReplyId, noticeReplyUserId, noticeReplyUserName);
                                }
                            }
                        }
                    }
                },
                e -> Utils.writeLog(e, log_from)
        );
    }

    /**
     * 已经初始化过，直接重绘视频就好
     */
    private void ifReRenderUi() {
        // videoView is assigned inside initVideoView, so it doubles as the flag that the views are
        // built; the else branch restarts playback that onPause paused.
        if (videoView == null) {
            initView();
        } else {
            videoView.start();
        }
    }

    /**
     * 初始化dom
     */
    private void initView() {
        // initVideoView runs first; it also wires the operation menu and starts playback before
        // the overlay controls are filled in.
        initVideoView();

        iv_back = findViewById(R.id.common_video_play_iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatar = findViewById(R.id.common_video_play_riv_avatar); // 发布用户头像
        iv_follow = findViewById(R.id.common_video_followed_icon);

        // A null or empty avatar path leaves the layout's default image; a failed load shows the
        // profile placeholder.
        if (videoData.user.avatar != null && ! "".equals(videoData.user.avatar)) {
            Glide.with(this).load(Utils.getUrl(videoData.user.avatar)).error(R.mipmap.ic_avatar_perfile).into(avatar);
        }
        // The follow icon is hidden for the viewer's own video and when isPerfile is set; only the
        // other branch gives the avatar a click listener, so tapping it opens a profile only for
        // someone else's video.
        if (isPerfile || (MyApplication.userBean != null && videoData.userId.equals(MyApplication.userBean.id))) {
            iv_follow.setVisibility(View.GONE);
        } else {
            iv_follow.setVisibility(View.VISIBLE);
            if (videoData.user.followed) {
                iv_follow.setImageResource(R.mipmap.follow_yes);
            } else {
                iv_follow.setImageResource(R.mipmap.follow_no);
            }

            avatar.setOnClickListener(this);
        }

        zan_img = findViewById(R.id.common_video_play_iv_zan);
        zan_img.setOnClickListener(this);
        zan_num = findViewById(R.id.common_video_play_tv_favoriteCount);
        showIsFavorite(zan_img, videoData.isFavorite);
        zan_num.setText("" + Utils.formatNum(videoData.favoriteCount));
        comment_ll = findViewById(R.id.common_video_play_pinglun_ll);
        comment_num = findViewById(R.id.common_video_play_tv_commentCount);
        comment_ll.setOnClickListener(this);
        comment_num.setText("" + Utils.formatNum(videoData.commentCount));

        location_ll = findViewById(R.id.common_video_play_video_location_ll);
        location_ll.setOnClickListener(this);
        tv_location = findViewById(R.id.common_video_play_tv_location);

        common_video_share_ll = findViewById(R.id.common_video_share_ll);
        common_video_share_ll.setOnClickListener(this);

        // The label is the city followed by a dash and the place name, e.g. city "Hangzhou" with
        // place "West Lake" gives "Hangzhou-West Lake"; with no city the text starts with the
        // dash.
        String videoCity = videoData.city == null ? "" : videoData.city;
        String videoPoi = videoData.poi == null ? "" : ("-" + videoData.poi.name);
        tv_location.setText(videoCity + videoPoi);

        // The row is hidden only when there is no place and the city is null or empty; a place
        // without a city still shows.
        if (videoData.poi == null && (videoData.city == null || videoData.city.isEmpty())) {
            location_ll.setVisibility(View.GONE);
        } else {
            location_ll.setVisibility(View.VISIBLE);
        }

        ad_title = findViewById(R.id.common_video_play_tv_title);
        // The \r\n puts the uploader name and the title on separate lines.
        ad_title.setText("@" + videoData.user.getFullName() + "\r\n" + videoData.title);

        ad_btn = findViewById(R.id.common_video_play_bt_showAd);
        ad_btn.setVisibility(View.GONE);
    }

    /**
     * 操作区域的view处理
     */
    private void initOperationView() {
        // The overlay itself is clickable, so a tap outside its buttons dismisses it (see
        // onClick).
        common_video_operation_rl = findViewById(R.id.common_video_operation_rl);

        common_video_download_ll = findViewById(R.id.common_video_download_ll);
        common_video_delete_ll = findViewById(R.id.common_video_delete_ll);
        common_video_uninterested_ll = findViewById(R.id.common_video_uninterested_ll);
        common_video_report_ll = findViewById(R.id.common_video_report_ll);

        common_video_operation_rl.setOnClickListener(this);
        common_video_delete_ll.setOnClickListener(this);
        common_video_download_ll.setOnClickListener(this);
        common_video_uninterested_ll.setOnClickListener(this);
        common_video_report_ll.setOnClickListener(this);

        // Shows delete for the owner up front; the long-press handler recomputes all three entries
        // each time the menu opens.
        if (MyApplication.userBean != null && MyApplication.userBean.id.equals(videoData.userId)) {
            common_video_delete_ll.setVisibility(View.VISIBLE);
        }

        common_video_download_progress_rl = findViewById(R.id.common_video_download_progress_rl);
        common_video_download_progress = findViewById(R.id.common_video_download_progress);
    }

    /**
     * 初始化视频
     */
    private void initVideoView() {
        initOperationView();

        click_img = findViewById(R.id.common_video_play_click_img);
        start_icon = findViewById(R.id.common_video_play_bofang_img);
        videoView = findViewById(R.id.common_video_play_item_player);
        cover = findViewById(R.id.common_video_play_item_cover);
        progressBar = findViewById(R.id.common_video_progress);
        loadingView = findViewById(R.id.common_video_loading);

        // Player options: the cache goes to Config.CACHE_PATH and the two buffer durations are
        // given in milliseconds (5000 and 10000).
        AVOptions options = new AVOptions();
        options.setInteger("open-retry-times", 5);
        options.setInteger("fast-open", 1);
        options.setInteger("prefer-format", 2);
        options.setInteger("open-retry-times", 3);
        options.setString("cache-dir", Config.CACHE_PATH);
        options.setInteger("cache-buffer-duration", 5000);
        options.setInteger("max-cache-buffer-duration", 10000);

        videoView.setAVOptions(options);
        // Looping keeps the single video repeating until the screen pauses or closes.
        videoView.setLooping(true);

        // Utils decides from the stored height and width whether the video fills the screen; if so
        // the cover is cropped to fill and the player uses aspect mode 2, otherwise the cover fits
        // inside the view and the player uses mode 1.
        if (Utils.ifFullPlay(this, videoData.videoSize.height, videoData.videoSize.width)) {
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoView.setDisplayAspectRatio(2);
        } else {
            cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
            videoView.setDisplayAspectRatio(1);
        }
        // The cover is the remote path with a frame-grab query appended; it stays visible until
        // the first frame renders, and the share dialog builds the same image URL.
        String imgUrl = Utils.getUrl(videoData.path + "?vframe/jpg/offset/0");
        Glide.with(MyApplication.context).load(imgUrl).into(cover);

        String videoUrl = Utils.getUrl(videoData.path);
        LogF.d("VisualTourism_log", "url = " + videoUrl);
        videoView.setVideoPath(videoUrl);
        // Info events drive the overlay: first render hides the cover and spinner, buffering start
        // pauses playback and shows the spinner, buffering end resumes.
        videoView.setOnInfoListener((what, extra) -> {
            if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                cover.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_START) {
                videoView.pause();
                loadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_END) {
                videoView.start();
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The bar moves only when an info event fires, as a percentage: at 15000 ms of a 60000
            // ms video it shows 15000*100/60000 = 25. A zero duration, not yet known, skips the
            // update instead of dividing by zero; the product is computed in long, so long videos
            // do not overflow int.
            long duration = videoView.getDuration();
            long current = videoView.getCurrentPosition();
            if (duration != 0) {
                progressBar.setProgress((int)((current * 100) / duration));
            }
        });

        videoView.start();
        click_img.setOnClickListener(this);
        click_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu is rebuilt on every long press: the owner sees only delete; everyone
                // else sees report, plus not-interested when signed in.
                if (MyApplication.userBean != null && MyApplication.userBean.id.equals(videoData.userId)) {
                    // 如果登录用户和视频用户一致
                    common_video_delete_ll.setVisibility(View.VISIBLE);
                    common_video_uninterested_ll.setVisibility(View.GONE);
                    common_video_report_ll.setVisibility(View.GONE);
                } else {
                    common_video_delete_ll.setVisibility(View.GONE);
                    if (MyApplication.userBean == null) {
                        // 未登录
                        common_video_uninterested_ll.setVisibility(View.GONE);
                    } else {
                        common_video_uninterested_ll.setVisibility(View.VISIBLE);
                    }
                    common_video_report_ll.setVisibility(View.VISIBLE);
                }
                common_video_operation_rl.setVisibility(View.VISIBLE);

                // Returning true consumes the long press, so the click listener does not also
                // toggle playback.
                return true;
            }
        });
    }

    /**
     * Decodes the liked or unliked icon from resources on each call; isFavorite is a boxed Boolean
     * and is unboxed here, so it must not be null.
     */
    private void showIsFavorite(ImageView favoriteImg, Boolean isFavorite) {
        if (isFavorite) {
            favoriteImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.main_zan_yes));
        } else {
            favoriteImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.main_zan_no));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView stays null until initView runs, e.g. while the first fetch is still in flight.
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * 弹出评论
     */
    private void showCommentDialog(boolean isCommentInput, String parentId, String replyId, String replyUserId, String replyUserName) {
        // A new dialog is built on each call with the current commentCount; onClick passes false
        // and blank reply fields, while the fetch path passes true and the notification extras.
        commentDialog = new VideoCommentDialog(this, videoData.id, videoData.commentCount, isCommentInput, parentId, replyId, replyUserId, replyUserName);
        commentDialog.show();
        // The bottom-sheet container gets a transparent background so only the dialog's own layout
        // is drawn.
        commentDialog.getDelegate()
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_video_play_click_img) {
            // Taps toggle play and pause only while the spinner is hidden, so a tap during
            // buffering is ignored and does not fight the info listener that pauses and resumes
            // playback.
            if (loadingView.getVisibility() == View.GONE) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    start_icon.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    start_icon.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.common_video_play_pinglun_ll) {
            // Commenting and liking need a signed-in user; otherwise the login screen opens
            // instead.
            if (MyApplication.userBean == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                showCommentDialog(false, "", "", "", "");
            }
        } else if (v.getId() == R.id.common_video_play_riv_avatar) {
            // Brand videos do not open a profile page.
            if (! videoData.isBrand) {
                Intent intent = new Intent(this, PerfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", videoData.user.id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.common_video_play_iv_zan) {
            if (MyApplication.userBean == null) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                upsertFavorite();
            }
        } else if (v.getId() == R.id.common_video_play_video_location_ll) {
            // poiId must be non-null here; a non-empty poiId opens the landmark page, otherwise
            // the city name is sent to the city page.
            if (!videoData.poiId.isEmpty()) {
                Intent intent = new Intent(this, LandmarkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", videoData.poiId);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LandmarkCityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("city", videoData.city);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.common_video_play_bt_showAd) {
            goAdActivity(videoData);
        } else if (v.getId() == R.id.common_video_operation_rl){
            common_video_operation_rl.setVisibility(View.GONE);
        } else if (v.getId() == R.id.common_video_share_ll) {
            // The share dialog gets the same delete, download, not-interested and report actions
            // as the long-press menu.
            common_video_operation_rl.setVisibility(View.GONE);

            shareDialog = new ShareDialog(
                    this,
                    videoData.id,
                    "",
                    videoData.title,
                    Utils.getUrl(videoData.path) + "?vframe/jpg/offset/0",
                    videoData.userId
            );
            shareDialog.setOnDeleteClickListener(onDeleteClickListener);
            shareDialog.setOnDownloadClickListener(onDownloadClickListener);
            shareDialog.setOnUninterestedClickListener(onUninterestedClickListener);
            shareDialog.setOnReportClickListener(onReportClickListener);
            shareDialog.show();
            shareDialog.getDelegate()
                    .findViewById(R.id.design_bottom_sheet)
                    .setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (v.getId() == R.id.common_video_download_ll) {
            downloadVideo();
        } else if (v.getId() == R.id.common_video_delete_ll) {
            deleteVideo();
        } else if (v.getId() == R.id.common_video_uninterested_ll) {
            // Records the video id as uninterested through Utils; the screen stays open.
            Utils.setUninterestedVideoId(this, videoData.id);
            common_video_operation_rl.setVisibility(View.GONE);
        } else if (v.getId() == R.id.common_video_report_ll) {
            toReport();
            common_video_operation_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the report screen with type 1 plus the video and uploader ids.
     */
    private void toReport(){
        Intent intent = new Intent(this, ReportReasonsActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("videoId", videoData.id);
        intent.putExtra("userId", videoData.userId);
        startActivity(intent);
    }

    /**
     * 下载方法
     */
    private void downloadVideo() {
        // With no network the download is refused before the menu or progress layer changes.
        if (! Utils.isNetworkConnected(this)) {
            ToastUtils.s(this, "无网络连接");
            return;
        }
        common_video_operation_rl.setVisibility(View.GONE);
        common_video_download_progress_rl.setVisibility(View.VISIBLE);

        // OkHttp Callback methods run off the main thread, so every UI change in this download
        // goes through handler messages.
        DataManager.downloadVideo(Utils.getUrl(videoData.path), downloadListener, 0, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogF.d("VisualTourism_log", log_from + " okhttp onFailure " + e.toString());
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // A length of 0 skips writing and reports completion at once; complete ignores its
                // path, so the watermark step reads <id>.mp4 in the download directory either way.
                // An unknown length (-1) does not take this branch and is streamed.
                long size = response.body().contentLength();
                if (size == 0) {
                    // 没有长度，直接给下载地址
                    downloadListener.complete(String.valueOf(getFile(Utils.getUrl(videoData.path)).getAbsoluteFile()));
                    return;
                }
                // start only logs the size.
                downloadListener.start(0 + size);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                RandomAccessFile savedFile = null;
                File file = null;
                BufferedInputStream ips = null;
                try{
                    is = response.body().byteStream();
                    ips = new BufferedInputStream(is);
                    // Saved as <video id>.mp4 in Config.APK_DOWNLOAD_DIR, the same path
                    // addWatermark reads from.
                    file = getFile(videoData.id + ".mp4");
                    if (! file.exists()){//判断文件是否存在
                        file.createNewFile();
                    }
                    // Mode "rwd" writes each chunk's content to storage synchronously; writing
                    // starts at offset 0 and copies 2048-byte chunks until read returns -1.
                    savedFile = new RandomAccessFile(file, "rwd");
                    savedFile.seek(0);
                    while ((len = ips.read(buf)) != -1) {
                        savedFile.write(buf, 0, len);
                    }
                    // complete posts DOWNLOAD_COMPLEATE, which starts the watermark step on the
                    // main thread.
                    downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                }catch(Exception e){
                    e.printStackTrace();
                    // Any error while writing posts DOWNLOAD_FAIL through loadfail, which hides
                    // the progress layer and resets the bar.
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    // Closes the streams and the file whether copying succeeded or not; the null
                    // checks cover failures before each was opened.
                    try {
                        if(is != null){
                            is.close();
                        }
                        if(ips != null){
                            ips.close();
                        }
                        if(savedFile != null){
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
     * 获取file
     */
    private File getFile(String fileName) {
        // Creates the download directory on demand and returns a File in it; the file itself is
        // not created here.
        String dirPath = Config.APK_DOWNLOAD_DIR;
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return new File(dirPath, fileName);
    }

    /**
     * Handler message codes; UPDATE_DOWNLOAD_PERCENT carries an Integer from 0 to 100 in obj, the
     * other codes carry nothing.
     */
    private static final int UPDATE_DOWNLOAD_PERCENT = 1;

    private static final int DOWNLOAD_COMPLEATE = 2;

    private static final int ADD_WATER_DONE = 3;

    private static final int DOWNLOAD_FAIL = 4;

    /**
     * Set in onCreate; the download and watermark callbacks post to it, so those flows need
     * onCreate to have run.
     */
    Handler handler; // 消息通道
    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<VideoViewActivity> weakReference;

        public MyHandler(VideoViewActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoViewActivity activity = weakReference.get();
            if (activity != null) {
                if (msg.what == UPDATE_DOWNLOAD_PERCENT) {
                    // msg.obj must be an Integer; both download progress (0 to 50) and watermark
                    // progress (50 to 100) arrive here.
                    activity.common_video_download_progress.setProgress((Integer) msg.obj);
                } else if (msg.what == DOWNLOAD_COMPLEATE) {
                    activity.addWatermark();
                } else if (msg.what == ADD_WATER_DONE) {
                    activity.common_video_download_progress_rl.setVisibility(View.GONE);
                    activity.common_video_download_progress.setProgress(0);
                    // After the watermarked copy is written, the media scanner is pointed at
                    // Config.DOWNLOAD_PATH so the gallery picks up the new file.
                    ToastUtils.s(MyApplication.context, "文件已保存到DCIM/Camera文件夹");
                    // 刷新相册
                    new MediaScanner(MyApplication.context).scanFile(new File(Config.DOWNLOAD_PATH), "video/mp4");
                } else if (msg.what == DOWNLOAD_FAIL) {
                    activity.common_video_download_progress_rl.setVisibility(View.GONE);
                    activity.common_video_download_progress.setProgress(0);
                    ToastUtils.s(MyApplication.context, "下载失败，请稍后重试");
                }
            }
        }
    }

    /**
     * 下载监听器
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void start(long size) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener start " + size);
        }

        @Override
        public void loading(int percent) {
            Message message = Message.obtain();
            message.what = UPDATE_DOWNLOAD_PERCENT;
            // Download progress fills the first half of the bar by integer halving: 61 percent
            // downloaded shows 30.
            message.obj = percent / 2;
            handler.sendMessage(message);
        }

        @Override
        public void complete(String mPath) {
            Message message = Message.obtain();
            message.what = DOWNLOAD_COMPLEATE;
            handler.sendMessage(message);
        }

        @Override
        public void fail(int errorCode, String msg) {
            // fail only logs; loadfail is the path that resets the progress layer.
            LogF.d("VisualTourism_log", log_from + " DownloadListener fail msg = " + msg + ",code = " + errorCode);
        }

        @Override
        public void loadfail(String error) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener loadfail " + error);
            handler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    };

    /**
     * Shared between addWatermark and the per-frame callback, which moves it and pushes it back to
     * the editor on every frame.
     */
    PLWatermarkSetting mSaveWatermarkSetting;

    /**
     * 给视频添加水印
     */
    private void addWatermark() {
        PLVideoEditSetting setting = new PLVideoEditSetting();
        // Reads the downloaded file and writes the watermarked copy to Config.DOWNLOAD_PATH under
        // the same name; setKeepOriginFile(false) tells the editor not to keep the source.
        setting.setSourceFilepath(Config.APK_DOWNLOAD_DIR + videoData.id + ".mp4");
        setting.setDestFilepath(Config.DOWNLOAD_PATH + videoData.id + ".mp4");
        setting.setKeepOriginFile(false);

        // The editor needs a GLSurfaceView; this one is built from the application context and
        // never added to the layout.
        GLSurfaceView surfaceView = new GLSurfaceView(MyApplication.context);
        PLShortVideoEditor shortVideoEditor = new PLShortVideoEditor(surfaceView, setting);
        mSaveWatermarkSetting = createWatermarkSetting();
        shortVideoEditor.setVideoSaveListener(new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String destFile) {
                Message message = Message.obtain();
                message.what = ADD_WATER_DONE;
                handler.sendMessage(message);
            }

            // Failure and cancel hide the progress layer with a message.
            @Override
            public void onSaveVideoFailed(int errorCode) {
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onSaveVideoCanceled() {
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onProgressUpdate(float percentage) {
                // Watermark progress fills the second half of the bar: 0.4 becomes 20 + 50 = 70.
                int num = (int)(percentage * 50);
                Message message = Message.obtain();
                message.what = UPDATE_DOWNLOAD_PERCENT;
                message.obj = num + 50;
                handler.sendMessage(message);
            }
        });

        shortVideoEditor.save(new PLVideoFilterListener() {
            @Override
            public void onSurfaceCreated() {}

            @Override
            public void onSurfaceChanged(int width, int height) {}

            @Override
            public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
                // The frame timestamp goes from nanoseconds to milliseconds: a frame at 4.5 s
                // gives 4500 > 3000, so the watermark moves to position (1, 1); earlier frames
                // keep (0.01, 0.01), the start set in createWatermarkSetting.
                long time = timestampNs / 1000000;
                if (time > 3 * 1000) {
                    mSaveWatermarkSetting.setPosition(1, 1);
                } else {
                    mSaveWatermarkSetting.setPosition(0.01f, 0.01f);
                }
                shortVideoEditor.updateSaveWatermark(mSaveWatermarkSetting);
                // The texture is returned unchanged, so the frame itself is not filtered.
                return texId;
            }

            @Override
            public void onSurfaceDestroy() {}
        });
    }

    /**
     * 返回水印
     */
    private PLWatermarkSetting createWatermarkSetting() {
        // An alpha of 255 draws the watermark fully opaque.
        PLWatermarkSetting watermarkSetting = new PLWatermarkSetting();
        watermarkSetting.setBitmap(getWaterBit());
        watermarkSetting.setPosition(0.01f, 0.01f);
        watermarkSetting.setAlpha(255);

        return watermarkSetting;
    }

    /**
     * 获取水印图片
     */
    private Bitmap getWaterBit() {
        // Opens the remote video only to read its width; the icon is scaled to a quarter of it
        // with its aspect ratio kept, so a 720-pixel-wide video and a 200x100 icon give 180x90.
        PLMediaFile mediaFile = new PLMediaFile(Utils.getUrl(videoData.path));
        int videoWidth = mediaFile.getVideoWidth();

        Bitmap waterIcon = BitmapFactory.decodeResource(getResources(), R.drawable.water_icon);
        int width = waterIcon.getWidth();
        int height = waterIcon.getHeight();
        int newWidth = videoWidth / 4;
        int newHeight = newWidth * height / width;

        return Utils.bitmapScale(waterIcon, newWidth, newHeight);
    }

    /**
     * 删除视频
     */
    private void deleteVideo() {
        // On success it posts a refresh event for the user's video list and closes the screen; on
        // error it logs and shows a toast.
        DataManager.removeVideo(this, videoData.id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogF.d("VisualTourism_log", log_from + " 删除视频成功");
                IsMyVideoListRefreshBean bean = new IsMyVideoListRefreshBean();
                bean.isRefresh = true;
                EventBus.getDefault().post(bean); // 发送信号刷新“我的”视频列表

                finish();
            }
        }, e -> {
            Utils.writeLog(e, log_from);
            ToastUtils.s(this, "删除视频失败");
        });
    }

    /**
     * 点赞
     */
    private void upsertFavorite() {
        // The new like state is read from data.videoMutation.upsertFavorite; a missing key throws
        // JSONException, which is printed and leaves the icon and count unchanged.
        DataManager.upsertVideoFavorite(videoData.id, this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Boolean isFavorite;
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject videoMutation = data.getJSONObject("videoMutation");
                    isFavorite = videoMutation.getBoolean("upsertFavorite");
                    showIsFavorite(zan_img, isFavorite);

                    // The count comes from the values this screen was opened with, which this
                    // method does not change: favoriteCount 10 with isFavorite false and a new
                    // state of true shows 11; isFavorite true and a new state of false shows 9; an
                    // unchanged state shows 10.
                    int number = videoData.favoriteCount; // 新增赞数
                    if (videoData.isFavorite) {
                        if (isFavorite) {
                            number = number;
                        } else {
                            number = number - 1;
                        }
                    } else {
                        if (isFavorite) {
                            number = number + 1;
                        } else {
                            number = number;
                        }
                    }
                    zan_num.setText("" + Utils.formatNum(number));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void goAdActivity(VideoItemBean bean) {
        // An empty link does nothing; each check below looks for a host substring and opens the
        // link through an app-specific intent or the default browser.
        if (! bean.ad.link.isEmpty()) {
            if (bean.ad.link.indexOf("taobao") > -1) {
                if (Utils.isTaobaoAvailable(this)) {
                    Intent intent = new Intent();
                    intent.setAction("Android.intent.action.VIEW");
                    Uri uri = Uri.parse(bean.ad.link);
                    intent.setData(uri);
                    intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(bean.ad.link);//指定网址
                    Intent intent= new Intent(Intent.ACTION_VIEW, uri);//创建Intent意图
                    startActivity(intent);//执行意图
                }
            }

            if (bean.ad.link.indexOf("item.jd.com") > -1) {
                if (Utils.isTaobaoAvailable(this)) {
                    // The product id is the last path segment minus its final five characters,
                    // e.g. a link ending in /12345.html yields 12345, which is inserted into the
                    // deep link.
                    String skuId = bean.ad.link.substring(bean.ad.link.lastIndexOf("/") + 1);
                    skuId = skuId.substring(0, skuId.length() - 5);
                    String jdUrl = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22"+ skuId +"%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(jdUrl);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(bean.ad.link);//指定网址
                    Intent intent= new Intent(Intent.ACTION_VIEW, uri);//创建Intent意图
                    startActivity(intent);//执行意图
                }
            }
        }
    }

    /**
     * Changes only the label; videoData.commentCount keeps its old value, so a later comment
     * dialog opens with that value.
     */
    private void setCommentCount(int count) {
        comment_num.setText(Utils.formatNum(count));
    }

    // 评论数改变，修改按钮显示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentNumChange(CommentNumChangeBean bean) {
        Log.d("Event", (videoData != null ? videoData.id : null) + " = " + bean.id);
        // Count events for any video arrive here; only one whose id matches this video changes the
        // label.
        if (videoData != null && videoData.id.equals(bean.id)) {
            setCommentCount(bean.num);
        }
    }

    // 青少年模式时间到
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean result) {
        // 前台弹出窗口
        if (isFront) {
            // isFront is inherited from the base class; the dialog appears only while this screen
            // is in front.
            showTeenagerPassDialog();
        }
    }

    /**
     * The share-dialog callbacks run the same actions as the long-press menu, so both paths behave
     * alike.
     */
    private ShareDialog.OnDeleteClickListener onDeleteClickListener = new ShareDialog.OnDeleteClickListener() {
        @Override
        public void onDeleteClick() {
            // 删除视频
            deleteVideo();
        }
    };
    private ShareDialog.OnDownloadClickListener onDownloadClickListener = new ShareDialog.OnDownloadClickListener() {
        @Override
        public void onDownloadClick() {
            // 下载视频
            downloadVideo();
        }
    };
    private ShareDialog.OnUninterestedClickListener onUninterestedClickListener = new ShareDialog.OnUninterestedClickListener() {
        @Override
        public void onUninterestedClick() {
            // Same as the overlay's not-interested entry: records the id and hides the overlay.
            Utils.setUninterestedVideoId(VideoViewActivity.this, videoData.id);
            common_video_operation_rl.setVisibility(View.GONE);
        }
    };
    private ShareDialog.OnReportClickListener onReportClickListener = new ShareDialog.OnReportClickListener() {
        @Override
        public void onReportClick() {
            toReport();
        }
    };
}
