/*
 * Shows a vertically paged feed of short videos in which only the page that has settled in view
 * plays. It loads more items near the end of the list and replaces the list on pull-to-refresh,
 * login, logout and blacklist events. The page-change listener and the page transformer track the
 * selected page and the playing page in activePage and activeVideo, while PLVideoAdapter2 reports
 * the active page's player, cover and bean back through a listener so later actions work on them.
 * Saving a video runs in two stages, an OkHttp download into a raw file and then a watermarking
 * pass with the short-video editor, and each stage posts to MyHandler, which updates the views on
 * the main thread. Lifecycle callbacks and visibility changes pause, resume or stop the active
 * player, and EventBus subscribers keep follow state and comment counts in step with other
 * screens.
 */
package com.jalvezo.visualtourism.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.activity.LoginActivity;
import com.jalvezo.visualtourism.activity.ReportReasonsActivity;
import com.jalvezo.visualtourism.activity.SearchActivity;
import com.jalvezo.visualtourism.adapter.PLVideoAdapter2;
import com.jalvezo.visualtourism.bean.CommentNumChangeBean;
import com.jalvezo.visualtourism.bean.FollowStateChangeBean;
import com.jalvezo.visualtourism.bean.LoginSuccNoticeBean;
import com.jalvezo.visualtourism.bean.LogoutSuccNoticeBean;
import com.jalvezo.visualtourism.bean.PullBlackNoticeBean;
import com.jalvezo.visualtourism.bean.RecommendVideoListBean;
import com.jalvezo.visualtourism.bean.VideoItemBean;
import com.jalvezo.visualtourism.interfaces.BackHandlerInterface;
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

public class FragmentMain2 extends Fragment {

    private BackHandlerInterface backHandlerInterface;

    /**
     * activePage is the page last selected or settled in view, and activeVideo is the page whose
     * video was last started. A value of -1 in either means none yet, which is what lets the page
     * transformer start the first page exactly once.
     */
    int activePage = -1, activeVideo = -1;
    private String log_from = FragmentMain2.class.getSimpleName();

    PLVideoAdapter2 adapter2;
    VerticalViewPager verticalViewPager;
    RelativeLayout no_net_rl, search;
    /**
     * Backing list for the feed. It is taken from the launching activity's intent and later edited
     * in place by refresh, load-more and removal, and each of these edits is followed by a notify
     * to the adapter it was given to.
     */
    List<VideoItemBean> data;
    SmartRefreshLayout refreshLayout;
    View view;
    TextView retry_text;
    ProgressBar retry_progress;
    Gson gson;

    VideoCommentDialog commentDialog;

    // currently active page's player, cover and data
    PLVideoTextureView activePlayer;
    ResizableImageView activeCover;
    ImageView activeIcon;
    VideoUserInfoView activeUserInfoView;
    VideoItemBean activeBean;

    // init for Operation Layout
    RelativeLayout main_operation_rl, main_download_progress_rl;
    LinearLayout main_uninterested_ll, main_report_ll, main_download_ll, main_delete_ll;
    CircleProgressBar circleProgressBar;

    /**
     * Created in onCreate without a Looper argument, so it is bound to the main thread. Download
     * and editor callbacks post here instead of touching views from their own threads.
     */
    Handler handler;
    /**
     * Kept in a field because onDrawFrame moves this same watermark on every frame while the
     * editor saves.
     */
    PLWatermarkSetting mSaveWatermarkSetting;

    /**
     * Message codes for MyHandler. The download fills 0 to 50 of the shared progress bar and
     * watermarking fills 50 to 100.
     */
    private static final int UPDATE_DOWNLOAD_PERCENT = 1;
    private static final int DOWNLOAD_COMPLEATE = 2;
    private static final int ADD_WATER_DONE = 3;
    private static final int DOWNLOAD_FAIL = 5;

    /**
     * Holds the fragment weakly so that queued messages don't keep a closed fragment alive.
     * Messages that arrive after the fragment is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<FragmentMain2> weakReference;

        public MyHandler(FragmentMain2 fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FragmentMain2 fragment = weakReference.get();
            if (fragment != null) {
                if (msg.what == UPDATE_DOWNLOAD_PERCENT) {
                    fragment.circleProgressBar.setProgress((Integer) msg.obj);

                } else if (msg.what == DOWNLOAD_COMPLEATE) {
                    // The downloaded file is in place, so the second stage, adding the watermark,
                    // starts from here on the main thread.
                    fragment.addWatermark();

                } else if (msg.what == ADD_WATER_DONE) {
                    fragment.main_download_progress_rl.setVisibility(View.GONE);
                    fragment.circleProgressBar.setProgress(0);
                    ToastUtils.s(MyApplication.context, "文件已保存到DCIM/Camera文件夹");
                    MediaScanner mediaScanner = new MediaScanner(MyApplication.context);
                    // Passes the output folder and the video/mp4 type to MediaScanner once the
                    // watermarked file has been written.
                    mediaScanner.scanFile(new File(Config.DOWNLOAD_PATH), "video/mp4");

                } else if (msg.what == DOWNLOAD_FAIL) {
                    fragment.main_download_progress_rl.setVisibility(View.GONE);
                    fragment.circleProgressBar.setProgress(0);
                    ToastUtils.s(MyApplication.context, "下载失败，请稍后重试");

                } else if (msg.what == 4) {
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    fragment.showCommentDialog(map.get("id"), Integer.parseInt(map.get("commentCount")));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept only if it implements BackHandlerInterface. Otherwise the field
        // stays null and only a log line is written.
        if (getActivity() instanceof BackHandlerInterface) {
            this.backHandlerInterface = (BackHandlerInterface) getActivity();
        } else {
            LogF.d("VisualTourism_log", log_from + " activity not instanceof interface");
        }
        handler = new MyHandler(FragmentMain2.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hands this fragment to the host activity each time the fragment starts.
        backHandlerInterface.onSelectedFragment(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView can run more than once for the same fragment, so registration is checked
        // first to avoid registering twice. Unregistering happens once, in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        view = inflater.inflate(R.layout.fragment_main2, container, false);
        data = (List<VideoItemBean>) getActivity().getIntent().getSerializableExtra("videoList");
        if (data == null) {
            data = new ArrayList<>();
        }
        if (MyApplication.userBean != null) {
            // When a user is logged in, videos from users on the account's blacklist are removed
            // before the adapter sees the list.
            data = Utils.filteringBlackVideo(data, MyApplication.userBean.blackList.list);
        }
        initView();
        return view;
    }

    private void initView() {
        gson = new Gson();
        verticalViewPager = view.findViewById(R.id.fragment_main_vvp2);
        initAdapter();
        verticalViewPager.setAdapter(adapter2);
        initRefreshLayout();

        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                return;
            }

            @Override
            public void onPageSelected(int position) {
                activePage = position;
                // Prefetches when the user reaches the second-to-last page. With 10 items,
                // selecting index 8 appends the next batch.
                if (position == data.size() - 2) {
                    getData(1, false);
                }

                // Load-more is enabled only on the last page and pull-to-refresh only on the
                // first, so the refresh layout acts only at the ends of the list.
                if (position == data.size() - 1) {
                    refreshLayout.setEnableLoadMore(true);
                } else {
                    refreshLayout.setEnableLoadMore(false);
                }

                if (position == 0) {
                    refreshLayout.setEnableRefresh(true);
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starting playback here rather than in onPageSelected waits until a page has fully
        // settled. Page views are matched to positions through their view ids, and both this code
        // and findViewById(activeVideo) depend on that.
        verticalViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // On the first layout after a new adapter, activePage is -1, so the page with id 0
                // starts without any swipe.
                if (activePage == -1 && page.getId() == 0) {
                    activePage = 0;
                    adapter2.start(activePage, page);
                    activeVideo = activePage;
                }

                // A position of 0 means the page is fully on screen. The check activePage !=
                // activeVideo makes this run once per change, stopping the old page's video before
                // starting the new one.
                if (page.getId() == activePage && position == 0 && activePage != activeVideo) {
                    if (activeVideo != -1) {
                        View stopPage = verticalViewPager.findViewById(activeVideo);
                        adapter2.stop(activePage, stopPage);
                    }
                    adapter2.start(activePage, page);
                    activeVideo = activePage;
                }
            }
        });

        initOperationLayout();
        search = view.findViewById(R.id.search_icon_wrapper);
        search.setOnClickListener(v -> startActivity(new Intent(getActivity(), SearchActivity.class)));

        no_net_rl = view.findViewById(R.id.no_net_rl);
        retry_text = view.findViewById(R.id.retry_text);
        retry_progress = view.findViewById(R.id.retry_progress);
        retry_progress.setVisibility(View.GONE);
        // The no-network overlay reflects connectivity at creation time only; the retry text below
        // is the way out of it.
        if (!Utils.isNetworkConnected(getActivity())) {
            no_net_rl.setVisibility(View.VISIBLE);
        } else {
            no_net_rl.setVisibility(View.GONE);
        }

        retry_text.setOnClickListener(v -> {
            retry_progress.setVisibility(View.VISIBLE);
            // Retry runs a full refresh (index 0) and does not keep the current video.
            getData(0, false);
        });

    }

    private void showCommentDialog(String videoId, int commentCount) {
        commentDialog = new VideoCommentDialog(getActivity(), videoId, commentCount, false, "", "", "", "");
        commentDialog.show();
        commentDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * The adapter calls this with the views and bean of the page it activates. playVideo,
     * pauseVideo, the dialogs, the reports and the downloads all act on these fields.
     */
    private PLVideoAdapter2.OnItemCheckedListener onItemCheckedListener = new PLVideoAdapter2.OnItemCheckedListener() {
        @Override
        public void onItemChecked(PLVideoTextureView player, ResizableImageView cover, VideoItemBean bean, ImageView icon, VideoUserInfoView userInfoView) {
            activePlayer = player;
            activeCover = cover;
            activeBean = bean;
            activeIcon = icon;
            activeUserInfoView = userInfoView;
        }
    };

    private PLVideoAdapter2.OnshowOperationLayoutListener onShowOperationLayoutListener = new PLVideoAdapter2.OnshowOperationLayoutListener() {
        @Override
        public void showOperationLayout() {
            // The owner of the video sees only the delete option. Other users see report, and they
            // see the not-interested option only when logged in.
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
        }
    };

    private PLVideoAdapter2.addNotInWifiStateListener notInWifiStateListener = new PLVideoAdapter2.addNotInWifiStateListener() {
        @Override
        public void showNotInWifiDialog() {
            // Utils.showNIWDialog gates this warning. Clearing the flag here means later calls
            // skip the dialog until something sets the flag again.
            if (activePlayer != null && Utils.showNIWDialog) {
                pauseVideo();
                showNIWDialog();
                Utils.showNIWDialog = false;
            }
        }
    };

    /**
     * Also called on each full refresh, so every new adapter gets the same listeners.
     * OnCommentHandler receives MyHandler, so adapter code can post messages to it.
     */
    private void initAdapter() {
        adapter2 = new PLVideoAdapter2(data, getContext());
        adapter2.setOnItemCheckedListener(onItemCheckedListener);
        adapter2.setOnshowOperationLayoutListener(onShowOperationLayoutListener);
        adapter2.setNotInWifiStateListener(notInWifiStateListener);
        adapter2.OnCommentHandler = handler;
        adapter2.onShowShareDialogListener = () -> showShareDialog();
    }

    private void showNIWDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_not_in_wifi, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();

        TextView pauseBtn = view.findViewById(R.id.not_in_wifi_dialog_pause_btn);
        TextView playBtn = view.findViewById(R.id.not_in_wifi_dialog_play_btn);

        LinearLayout layout = view.findViewById(R.id.not_in_wifi_dialog_checkbox_ll);
        AppCompatCheckBox checkBox = view.findViewById(R.id.not_in_wifi_dialog_checkbox);

        // Tapping anywhere on the row toggles the checkbox, not only the box itself.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the player directly. With the box checked, the choice is stored with the
                // current time through Utils.setPlayVideoOperation.
                activePlayer.start();
                activeIcon.setVisibility(View.GONE);
                if (checkBox.isChecked()) {
                    Utils.setPlayVideoOperation(getContext(), true, System.currentTimeMillis());
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        // The dialog width is 7/8 of the display, dividing first. A 1080-pixel display gives 1080
        // / 8 = 135, and 135 × 7 = 945.
        dialog.getWindow().setLayout(Utils.DisplayWdith(getActivity()) / 8 * 7, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private void initRefreshLayout() {
        refreshLayout = view.findViewById(R.id.fragment_main_srl2);
        // Starts with refresh on and load-more off, matching page 0. onPageSelected switches both
        // as pages change.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more also moves the pager one page down before fetching more.
            verticalViewPager.arrowScroll(View.FOCUS_DOWN);
            getData(1, false);
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> getData(0, false));
    }

    ShareDialog shareDialog;

    private void showShareDialog() {
        shareDialog = new ShareDialog(getContext(), activeBean.id, "", activeBean.title, Utils.getUrl(activeBean.path) + "?vframe/jpg/offset/0", activeBean.userId);
        shareDialog.setOnDeleteClickListener(onDeleteClickListener);
        shareDialog.setOnDownloadClickListener(onDownloadClickListener);
        shareDialog.setOnUninterestedClickListener(onUninterestedClickListener);
        shareDialog.setOnReportClickListener(onReportClickListener);
        shareDialog.show();
        shareDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private ShareDialog.OnDeleteClickListener onDeleteClickListener = () -> deleteVideo();

    private ShareDialog.OnDownloadClickListener onDownloadClickListener = () -> downloadVideo();

    /**
     * Records the video id as not interesting through Utils, then removes the video from the
     * current feed.
     */
    private ShareDialog.OnUninterestedClickListener onUninterestedClickListener = () -> {
        Utils.setUninterestedVideoId(getContext(), activeBean.id);
        deleteUninterestVideo(activeBean.id);
    };

    private ShareDialog.OnReportClickListener onReportClickListener = () -> {
        toReport();
    };

    /**
     * ReportReasonsActivity receives type 1 plus the video id and the uploader id from the active
     * bean.
     */
    private void toReport() {
        Intent intent = new Intent(getContext(), ReportReasonsActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("videoId", activeBean.id);
        intent.putExtra("userId", activeBean.userId);
        startActivity(intent);
    }

    private void initOperationLayout() {
        main_operation_rl = view.findViewById(R.id.main_operation_rl);
        main_uninterested_ll = view.findViewById(R.id.main_uninterested_ll);
        main_report_ll = view.findViewById(R.id.main_report_ll);
        main_uninterested_ll.setOnClickListener(view -> {
            main_operation_rl.setVisibility(View.GONE);
            Utils.setUninterestedVideoId(getContext(), activeBean.id);
            deleteUninterestVideo(activeBean.id);
        });

        main_report_ll.setOnClickListener(view -> {
            main_operation_rl.setVisibility(View.GONE);
            // Reporting from the operation layout needs a login. Without one, the login screen
            // opens instead.
            if (MyApplication.userBean == null) {
                startActivity(new Intent(getContext(), LoginActivity.class));
            } else {
                toReport();
            }
        });

        main_download_ll = view.findViewById(R.id.main_download_ll);
        main_delete_ll = view.findViewById(R.id.main_delete_ll);
        main_operation_rl.setOnClickListener(view -> {
            main_operation_rl.setVisibility(View.GONE);
        });

        main_delete_ll.setOnClickListener(view -> {
            main_operation_rl.setVisibility(View.GONE);
            deleteVideo();
        });
        main_download_ll.setOnClickListener(view -> downloadVideo());

        main_download_progress_rl = view.findViewById(R.id.main_download_progress_rl);
        circleProgressBar = view.findViewById(R.id.main_download_progress);

    }

    private void deleteUninterestVideo(String videoId) {
        LogF.d("VisualTourism_log", "uninterest video id = " + activeBean.id + ", title = " + activeBean.title);
        main_operation_rl.setVisibility(View.GONE);
        // Moves off the video before it is removed from the list, then steps back so the video
        // that followed takes its place.
        verticalViewPager.setCurrentItem(activePage + 1);
        // Walks backwards so that removing an index doesn't skip the following element. Every
        // entry with that id is removed, not only the first.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).id.equals(videoId)) {
                data.remove(i);
            }
        }
        adapter2.notifyDataSetChanged();
        verticalViewPager.setCurrentItem(activePage - 1);
        // Starts playback of the page now at activePage, which is looked up by its view id.
        adapter2.start(activePage, verticalViewPager.findViewById(activePage));
    }

    private void downloadVideo() {
        // When offline, the download is refused with a toast before any overlay is shown.
        if (!Utils.isNetworkConnected(getActivity())) {
            ToastUtils.s(getActivity(), "无网络连接");
            return;
        }
        main_operation_rl.setVisibility(View.GONE);
        // The progress overlay stays up until ADD_WATER_DONE or DOWNLOAD_FAIL hides it, and
        // onBackPressed returns true while it is showing.
        main_download_progress_rl.setVisibility(View.VISIBLE);

        DataManager.downloadVideo(Utils.getUrl(activeBean.path), downloadListener, 0, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogF.d("VisualTourism_log", log_from + " download" + " onFailure " + e.toString());
                // Runs on an OkHttp thread, so the failure goes through the handler to reach the
                // views.
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                BufferedInputStream bis = null;
                RandomAccessFile raf = null;
                File file = null;
                long contentLength = response.body().contentLength();
                // An empty body skips writing and goes straight to complete, which still starts
                // the watermark stage.
                if (contentLength == 0) {
                    downloadListener.complete(getFile(Utils.getUrl(activeBean.path)).getAbsoluteFile() + "");
                    return;
                }
                downloadListener.start(contentLength);

                try {
                    is = response.body().byteStream();
                    bis = new BufferedInputStream(is);
                    // Saved as the video id plus .mp4 under Config.APK_DOWNLOAD_DIR, which is the
                    // directory and name that addWatermark reads from.
                    file = getFile(activeBean.id + ".mp4");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Mode "rwd" writes file content synchronously to the device, and seek(0)
                    // makes writing begin at offset 0.
                    raf = new RandomAccessFile(file, "rwd");
                    raf.seek(0);
                    while ((len = bis.read(buf)) != -1) {
                        raf.write(buf, 0, len);
                    }
                    // complete posts DOWNLOAD_COMPLEATE, so the watermark step follows a finished
                    // copy. A read or write exception goes to loadfail and then to DOWNLOAD_FAIL
                    // instead.
                    downloadListener.complete(file.getAbsoluteFile() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    // Closes each stream that was opened. An error while closing is only printed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bis != null) {
                            bis.close();
                        }
                        if (raf != null) {
                            raf.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Bridges download events to MyHandler. Only loading, complete and loadfail change the UI;
     * start and fail only log.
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
            // Halves the percent so the download fills the first half of the bar. For example, 80%
            // downloaded shows as 40.
            message.obj = percent / 2;
            handler.sendMessage(message);
        }

        @Override
        public void complete(String path) {
            Message message = Message.obtain();
            message.what = DOWNLOAD_COMPLEATE;
            handler.sendMessage(message);
        }

        @Override
        public void fail(int code, String msg) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener fail msg = " + msg + ",code = " + code);
        }

        @Override
        public void loadfail(String msg) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener loadfail " + msg);
            handler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    };

    /**
     * Creates the download directory on first use and returns a File inside it. The file itself is
     * not created here.
     */
    private File getFile(String fileName) {
        File file = new File(Config.APK_DOWNLOAD_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(Config.APK_DOWNLOAD_DIR, fileName);
    }

    /**
     * Runs after the download: it reads the raw file, writes a watermarked copy under
     * Config.DOWNLOAD_PATH, and asks the editor not to keep the source file.
     */
    private void addWatermark() {
        PLVideoEditSetting setting = new PLVideoEditSetting();
        setting.setSourceFilepath(Config.APK_DOWNLOAD_DIR + activeBean.id + ".mp4");
        setting.setDestFilepath(Config.DOWNLOAD_PATH + activeBean.id + ".mp4");
        setting.setKeepOriginFile(false);
        // The editor is constructed with a GLSurfaceView, so one is built on the application
        // context for the save.
        GLSurfaceView surfaceView = new GLSurfaceView(MyApplication.context);
        PLShortVideoEditor shortVideoEditor = new PLShortVideoEditor(surfaceView, setting);
        mSaveWatermarkSetting = createWatermarkSetting();
        shortVideoEditor.setVideoSaveListener(new PLVideoSaveListener() {

            @Override
            public void onSaveVideoSuccess(String path) {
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
            public void onProgressUpdate(float percentage) {
                Message message = Message.obtain();
                message.what = UPDATE_DOWNLOAD_PERCENT;
                // Maps editor progress from 0..1 to 50..100. Halfway through, 0.5 × 50 + 50 = 75.
                message.obj = (int) (percentage * 50) + 50;
                handler.sendMessage(message);
            }
        });

        shortVideoEditor.save(new PLVideoFilterListener() {
            @Override
            public void onSurfaceCreated() {

            }

            @Override
            public void onSurfaceChanged(int width, int height) {

            }

            @Override
            public void onSurfaceDestroy() {

            }

            @Override
            public int onDrawFrame(int texId, int width, int height, long timestampNs, float[] transformMatrix) {

                // after 3 seconds the watermark moves to the opposite corner
                if (timestampNs / 1000000 > 3000) {
                    mSaveWatermarkSetting.setPosition(1f, 1f);
                } else {
                    mSaveWatermarkSetting.setPosition(0.01f, 0.01f);
                }

                shortVideoEditor.updateSaveWatermark(mSaveWatermarkSetting);
                // Returns the input texture unchanged, so only the watermark setting changes per
                // frame.
                return texId;
            }
        });

    }

    /**
     * Starts at (0.01, 0.01) with alpha 255, the same spot onDrawFrame uses for the first three
     * seconds.
     */
    private PLWatermarkSetting createWatermarkSetting() {
        PLWatermarkSetting watermarkSetting = new PLWatermarkSetting();
        watermarkSetting.setBitmap(getWaterBit());
        watermarkSetting.setPosition(0.01f, 0.01f);
        watermarkSetting.setAlpha(255);
        return watermarkSetting;
    }

    private Bitmap getWaterBit() {
        // Reads the width from the remote video URL, not from the downloaded file.
        int videoWidth = new PLMediaFile(Utils.getUrl(activeBean.path)).getVideoWidth();

        Bitmap waterBit = BitmapFactory.decodeResource(MyApplication.context.getResources(), R.drawable.water_icon);
        int waterWidth = waterBit.getWidth();
        int waterHeight = waterBit.getHeight();
        // Scales the icon to a quarter of the video width while keeping its aspect ratio. A
        // 720-wide video and a 200 × 100 icon give 180 × 90.
        int newWaterWidth = videoWidth / 4;
        int newWaterHeight = newWaterWidth * waterHeight / waterWidth;

        return Utils.bitmapScale(waterBit, newWaterWidth, newWaterHeight);
    }

    private void deleteVideo() {
        // On server success, the item at activePage is removed from the adapter and the page that
        // moves into that position is started. Errors are logged and shown instead.
        DataManager.removeVideo(getActivity(), activeBean.id, object -> {
            adapter2.removeData(activePage);
            adapter2.start(activePage, verticalViewPager.findViewById(activePage));
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, getContext());
        });
    }

    /**
     * An index of 0 replaces the list and rebuilds the adapter, and any other value appends. keep,
     * which is used after login or logout, puts the current video at page 0 of the new list.
     */
    private void getData(int index, boolean keep) {
        if (Utils.isNetworkConnected(getActivity())) {
            // Asks for 10 videos and reads the response JSON from its videoQuery field.
            DataManager.getVideoList(getContext(), 10, object -> {
                LogF.d("VisualTourism_log", log_from + ", getData response = " + object.toString());
                no_net_rl.setVisibility(View.GONE);
                retry_progress.setVisibility(View.GONE);
                String json = Utils.parseOutData("videoQuery", object);
                RecommendVideoListBean list = gson.fromJson(json, RecommendVideoListBean.class);
                List<VideoItemBean> videoItemBeans = new ArrayList<>();
                for (int i = 0; i < list.aggregate.size(); i++) {
                    VideoItemBean bean = list.aggregate.get(i);
                    // Drops the logged-in user's own videos first, then the not-interested ones,
                    // then the blacklisted ones.
                    if (MyApplication.userBean != null) {
                        if (!bean.userId.equals(MyApplication.userBean.id)) {
                            videoItemBeans.add(bean);
                        }
                    } else {
                        videoItemBeans.add(bean);
                    }
                }
                List<VideoItemBean> beans = Utils.filteringUninterestedVideo(videoItemBeans, getContext());
                if (MyApplication.userBean != null) {
                    beans = Utils.filteringBlackVideo(beans, MyApplication.userBean.blackList.list);
                }
                if (beans.size() > 0) {
                    if (index == 0) {
                        refreshLayout.finishRefresh(true);
                        data.clear();
                        if (keep && activeBean != null) {
                            data.add(activeBean);
                        }
                        data.addAll(beans);
                        // A new adapter together with activePage -1 makes the page transformer
                        // start page 0, as on first load.
                        initAdapter();
                        activePage = -1;
                        verticalViewPager.setAdapter(adapter2);
                    } else {
                        data.addAll(beans);
                        adapter2.notifyDataSetChanged();
                        // Appending leaves the current page in place, and the active page's video
                        // is started again after the notify.
                        adapter2.start(activePage, verticalViewPager.findViewById(activePage));
                        refreshLayout.finishLoadMore(true);
                    }
                } else {
                    // When filtering removes every item the refresh or load-more ends; asking
                    // again would bring the same items back, endlessly.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                }
            }, error -> {
                Utils.writeLog(error, log_from);
                Utils.formatError(error, getContext());
                refreshLayout.finishRefresh(true);
                refreshLayout.finishLoadMore(true);
            });
        } else {
            // When offline, the no-network overlay shows and any retry spinner is hidden.
            no_net_rl.setVisibility(View.VISIBLE);
            retry_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only if the fragment is the one visible to the user.
        if (getUserVisibleHint()) {
            playVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the last started video before unregistering from EventBus.
        stopVideo();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateChange(FollowStateChangeBean bean) {
        LogF.d("VisualTourism_log", "fragment main 2 onFollowStateChange");
        // Every video by the followed author gets the new follow state, not only the visible one.
        for (int i = 0; i < adapter2.mDatas.size(); i++) {
            if (adapter2.mDatas.get(i).userId.equals(bean.userId)) {
                adapter2.mDatas.get(i).user.followed = bean.isFollow;
            }
        }
        // After the data is updated, the items on screen refresh their follow state from the same
        // event.
        adapter2.changeVisibleItemFollowedState(bean);
    }

    // 修改评论数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentNumChange(CommentNumChangeBean bean) {
        // Updates the count on every matching item, then tells the active page's info view.
        for (VideoItemBean item : adapter2.mDatas) {
            if (item.id.equals(bean.id)) {
                item.commentCount = bean.num;
            }
        }
        activeUserInfoView.onCommentNumChange(bean);
    }

    // 登陆完毕后自动刷新主页视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginDone(LoginSuccNoticeBean bean) {
        if (bean.isLoginDone) {
            // Refreshes with keep set to true so that the video on screen stays first in the new
            // list.
            getData(0, true);
        }
    }

    // 登出后自动刷新主页视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutDone(LogoutSuccNoticeBean bean) {
        if (bean.isLogout) {
            getData(0, true);
        }
    }

    // 刷新主页视频
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void filterBlackVideo(PullBlackNoticeBean bean) {
        // A null or empty id is ignored. Otherwise the feed reloads through getData, which applies
        // the blacklist filter again, and the current video is not kept.
        if (bean.id == null || bean.id.equals("")) return;
        getData(0, false);
    }

    private void playVideo() {
        // The cover and play icon are hidden only when playback actually starts from a non-playing
        // state.
        if (activePlayer != null && activeCover != null) {
            if (!activePlayer.isPlaying()) {
                activeCover.setVisibility(View.GONE);
                activeIcon.setVisibility(View.GONE);
                activePlayer.start();
            }
        }
    }

    private void pauseVideo() {
        if (activePlayer != null && activeCover != null) {
            if (activePlayer.isPlaying()) {
                activePlayer.pause();
            }
        }
    }

    /**
     * Finds the page view that played last through activeVideo, which is -1 when nothing has
     * started.
     */
    private void stopVideo() {
        if (activeVideo != -1) {
            View stopPage = verticalViewPager.findViewById(activeVideo);
            adapter2.stop(activePage, stopPage);
        }
    }

    public boolean onBackPressed() {
        // Returns true while the download or watermark overlay is showing and false otherwise.
        if (main_download_progress_rl.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }
}
