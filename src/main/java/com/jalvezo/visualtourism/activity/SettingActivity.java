/*
 * Settings screen that routes each row tap to another screen or action, and also handles logout,
 * cache clearing, a hidden tap gesture and the in-app update. The update path runs from getVersion
 * through checkVersionUpdate to one of two dialogs, then deleteLastApk and downloadAPK. The OkHttp
 * callback and downloadListener run off the main thread, so they only post messages to MyHandler,
 * which updates the progress ring and calls install on the main thread. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, and it refreshes the phone-binding and
 * teenager-mode labels in every onResume.
 */
package com.jalvezo.visualtourism.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvezo.visualtourism.MyApplication;
import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.bean.IdentityBean;
import com.jalvezo.visualtourism.bean.LogoutSuccNoticeBean;
import com.jalvezo.visualtourism.bean.UserBean;
import com.jalvezo.visualtourism.bean.VersionBean;
import com.jalvezo.visualtourism.bean.VersionResponse;
import com.jalvezo.visualtourism.request.DownloadListener;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.utils.ZhugeHelper;
import com.jalvezo.visualtourism.view.CircleProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    TextView setting_title;
    ImageView iv_back;
    TextView bind_phone_text;
    LinearLayout setting_agreement_ll;
    LinearLayout setting_privacy_ll;
    LinearLayout setting_feedback_ll;
    TextView setting_version_text;
    LinearLayout bind_phone;
    LinearLayout setting_check_update_ll;
    LinearLayout update_password_ll;
    LinearLayout third_party_bind_ll;
    LinearLayout delete_cache_ll;
    LinearLayout ll_logout;
    TextView cache_size_text;
    LinearLayout setting_about_ll;
    LinearLayout setting_teenager_ll;
    TextView teenager_mode_state;
    LinearLayout setting_blackList_ll;
    /**
     * Set to true by checkIdentityState once a verified MOBILE identity is found; nothing here
     * sets it back to false, so bindPhone only opens the binding screen while no such identity has
     * been seen.
     */
    boolean isBindPhone = false;
    Gson gson;
    /**
     * Ring of the last COUNTS tap times for setting_title, read by continuousClick; it is sized by
     * the static COUNTS constant declared further down.
     */
    long[] mHits = new long[COUNTS];
    /**
     * Created in onCreate as a MyHandler, so it must exist before any download starts because the
     * listener and the OkHttp callback send messages through it.
     */
    Handler handler;
    private String log_from = SettingActivity.class.getSimpleName();
    /**
     * 更新下载的百分比，通过Message
     */
    private static final int UPDATE_DOWNLOAD_PERCENT = 1;
    /***
     * 下载完成提示安装的what
     */
    private static final int DOWNLOAD_COMPLEATE = 2;
    /**
     * 下载失败的what
     */
    private static final int DOWNLOAD_FAIL = 3;
    /**
     * 下载进度条
     */
    CircleProgressBar update_download_progress;
    /**
     * 下载进度条外层的 RelativeLayout
     */
    RelativeLayout update_download_progress_rl;
    /**
     * Bridges download events to the UI; loading, complete and loadfail may run on a worker
     * thread, so they only post messages to handler. complete ignores the path it receives,
     * because the handler installs a fixed file name.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void start(long contentLength) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener start " + contentLength);
        }

        @Override
        public void loading(int percent) {
            // The percent travels boxed in obj and is unboxed with an Integer cast in MyHandler.
            Message message = Message.obtain();
            message.what = UPDATE_DOWNLOAD_PERCENT;
            message.obj = percent;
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
            // fail only logs: it posts nothing, so the progress overlay stays as it is.
            LogF.d("VisualTourism_log", log_from + " DownloadListener fail msg = " + msg + ",code = " + code);
        }

        @Override
        public void loadfail(String error) {
            LogF.d("VisualTourism_log", log_from + " DownloadListener loadfail " + error);
            handler.sendEmptyMessage(DOWNLOAD_FAIL);
        }
    };
    RelativeLayout loading_rl;
    ImageView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The isRegistered guard keeps a second register call from failing if onCreate runs again
        // on the same instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        //诸葛
        ZhugeHelper.getInstance().showPage("设置页");
        gson = new Gson();
        // The handler is created here on the main thread, so its messages are handled on the main
        // looper, where views may be touched.
        handler = new MyHandler(this);
        initView();
    }

    private void initView() {
        setting_title = findViewById(R.id.setting_title);
        ll_logout = findViewById(R.id.ll_logout);
        iv_back = findViewById(R.id.iv_back);
        bind_phone = findViewById(R.id.bind_phone_ll);
        bind_phone_text = findViewById(R.id.bind_phone_text);
        setting_agreement_ll = findViewById(R.id.setting_agreement_ll);
        setting_privacy_ll = findViewById(R.id.setting_privacy_ll);
        setting_feedback_ll = findViewById(R.id.setting_feedback_ll);
        setting_version_text = findViewById(R.id.setting_version_text);
        setting_version_text.setText(Utils.getVerName(this));
        setting_check_update_ll = findViewById(R.id.setting_check_update_ll);
        update_download_progress_rl = findViewById(R.id.update_download_progress_rl);
        update_download_progress = findViewById(R.id.update_download_progress);
        update_password_ll = findViewById(R.id.update_password_ll);
        third_party_bind_ll = findViewById(R.id.third_party_bind_ll);
        delete_cache_ll = findViewById(R.id.delete_cache_ll);
        cache_size_text = findViewById(R.id.cache_size_text);
        // Shows only the size of CACHE_PATH, although the clear-cache action deletes AD_PATH as
        // well.
        cache_size_text.setText(Utils.getCacheSize(Config.CACHE_PATH));
        teenager_mode_state = findViewById(R.id.teenager_mode_state);
        loading_rl = findViewById(R.id.setting_progress_rl);
        loading = findViewById(R.id.setting_loading_img);
        setting_about_ll = findViewById(R.id.setting_about_ll);
        setting_blackList_ll = findViewById(R.id.setting_blackList_ll);
        setting_teenager_ll = findViewById(R.id.setting_teenager_ll);
        // Must run after loading is looked up, since the animation is attached to that view.
        setLoadingAnimation();
        initListener();
    }

    private void initListener() {
        setting_title.setOnClickListener(this);
        bind_phone.setOnClickListener(this);
        setting_agreement_ll.setOnClickListener(this);
        setting_privacy_ll.setOnClickListener(this);
        setting_feedback_ll.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        setting_check_update_ll.setOnClickListener(this);
        update_password_ll.setOnClickListener(this);
        third_party_bind_ll.setOnClickListener(this);
        delete_cache_ll.setOnClickListener(this);
        setting_about_ll.setOnClickListener(this);
        setting_blackList_ll.setOnClickListener(this);
        setting_teenager_ll.setOnClickListener(this);
    }

    private void setLoadingAnimation() {
        // One full turn about the view centre every 1000 ms, repeated forever with a linear
        // interpolator, so the spinner turns at a steady speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(0);
        loading.setAnimation(rotateAnimation);
    }

    private static final int COUNTS = 8;//点击次数
    private static final long DURATION = 2000;//规定有效时间

    /**
     * Hidden gesture: COUNTS taps within DURATION show the app channel in a long toast.
     */
    private void continuousClick() {
        // Shifts every time one slot left and drops the oldest. Example: after eight taps at 0,
        // 200, …, 1400 ms, mHits[0] is 0 and the new entry is 1400; 0 ≥ 1400 − 2000, so the toast
        // shows.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于DURATION，即连续COUNTS次点击
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Before COUNTS taps have been made, mHits[0] is still 0, so the test fails as long as
        // uptime exceeds DURATION.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
            // A fresh array clears the history, so a ninth quick tap does not fire the toast again
            // at once.
            mHits = new long[COUNTS];//重新初始化数组
            ToastUtils.l(this, Utils.getChannel(this));
        }
    }

    private void bindPhone() {
        if (isBindPhone) {
            ToastUtils.s(this, "手机号已绑定");
        } else {
            startActivity(new Intent(this, BindPhoneActivity.class));
        }
    }

    /**
     * Reads the identities of the logged-in user from MyApplication.userBean; if there is no user
     * it only shows a toast and leaves the label unchanged.
     */
    private void checkIdentityState() {
        UserBean userBean = MyApplication.userBean;
        if (null == userBean) {
            ToastUtils.s(this, "登录失败，请退出重新登录");
        } else {
            List<IdentityBean> list = userBean.identityList;
            // Scans every identity, so if several verified MOBILE entries exist, the last one's
            // name is shown.
            for (int i = 0; i < list.size(); i++) {
                if ("MOBILE".equals(list.get(i).type)) {
                    if (list.get(i).isVerified) {
                        isBindPhone = true;
                        bind_phone_text.setText(list.get(i).name);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume, not only in onCreate, so the label updates after the user comes
        // back from BindPhoneActivity.
        checkIdentityState();
        // Also refreshed on resume, so a change made in TeenagerOpenActivity shows as soon as the
        // user returns.
        teenager_mode_state.setText(Utils.getTeenagerOperationState(this) ? "已开启" : "已关闭");
    }

    private void getVersion() {
        DataManager.getVersion(this, Utils.getChannel(this), response -> {
            // The body is first narrowed to its appVersionQuery field by Utils.parseOutData, then
            // turned into a VersionResponse by Gson.
            String appVersionQuery = Utils.parseOutData("appVersionQuery", response);
            VersionResponse versionResponse = gson.fromJson(appVersionQuery, VersionResponse.class);
            // With no getVersion object in the reply, nothing is shown at all: no dialog and no
            // toast.
            if (versionResponse.getVersion != null) {
                checkVersionUpdate(versionResponse.getVersion);
            }
        }, error -> {
            Utils.writeLog(error, log_from);
            Utils.formatError(error, this);
        });
    }

    /**
     * Compares dotted version names part by part. Both names must have at least three
     * dot-separated parts that Integer.parseInt accepts.
     */
    private void checkVersionUpdate(final VersionBean bean) {
        //获取当前版本
        String nowVersionName = Utils.getVerName(this);
        //判断当前版本是否需要更新
        String[] nowParts = nowVersionName.split("\\.");
        String[] serverParts = bean.version.split("\\.");
        /**
         * 服务器版本的主版本号低于当前版本，或主版本号相同而次版本号不高于当前版本（与启动时的判断相同）
         */
        if (Integer.parseInt(serverParts[0]) < Integer.parseInt(nowParts[0])
                || Integer.parseInt(serverParts[0]) == Integer.parseInt(nowParts[0]) && Integer.parseInt(serverParts[1]) <= Integer.parseInt(nowParts[1])) {
            // Only a higher patch with the same major and minor offers the optional dialog, and
            // only when that version was not saved with ignore. Example: current 2.3.1, server
            // 2.3.4 and ignore_version "2.3.4" gives the "latest" toast. Server 1.9.9 also gives
            // that toast.
            if (Integer.parseInt(serverParts[0]) == Integer.parseInt(nowParts[0])
                    && Integer.parseInt(serverParts[1]) == Integer.parseInt(nowParts[1])
                    && Integer.parseInt(serverParts[2]) > Integer.parseInt(nowParts[2])
                    && (!getSharedPreferences("video_operation", Context.MODE_PRIVATE).getString("ignore_version", "1.0.0").equals(bean.version))) {
                //显示选择更新的弹窗
                showSelectUpdateDialog(bean);
            } else {
                ToastUtils.l(this, "当前已是最新版本了");
            }
        } else {
            //强制更新版本
            showForceUpdateDialog(bean);
        }
    }

    /**
     * 显示选择更新的弹窗
     */
    private void showSelectUpdateDialog(final VersionBean bean) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_select_update, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(inflate).create();
        TextView select_update_desc = inflate.findViewById(R.id.select_update_desc);
        select_update_desc.setText(bean.description);
        TextView cancel_btn = inflate.findViewById(R.id.select_update_cancel_btn);
        TextView sure_btn = inflate.findViewById(R.id.select_update_sure_btn);
        TextView ignore_btn = inflate.findViewById(R.id.select_update_ignore_btn);
        cancel_btn.setOnClickListener(v -> dialog.dismiss());
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The new file is written from offset 0 without truncation, so the old package is
                // removed first to leave no bytes from a longer previous file.
                deleteLastApk();//下载前需要先删除缓存的安装包
                downloadAPK(Utils.getUrl(bean.path));
            }
        });
        ignore_btn.setOnClickListener(v -> {
            SharedPreferences sp = getSharedPreferences("video_operation", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            // Stored under the same preference file and key that checkVersionUpdate reads, and
            // commit writes it synchronously before the dialog closes.
            edit.putString("ignore_version", bean.version);
            edit.commit();
            dialog.dismiss();
        });
        dialog.show();
        // The width is set after show(); integer division gives, for example, 1080 / 8 * 7 = 945
        // px.
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 8 * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 显示强制更新的弹窗
     */
    private void showForceUpdateDialog(final VersionBean bean) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_force_update, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(inflate).create();
        TextView desc = inflate.findViewById(R.id.force_update_desc);
        desc.setText(bean.description);
        TextView cancel_btn = inflate.findViewById(R.id.force_update_cancel_btn);
        TextView sure_btn = inflate.findViewById(R.id.force_update_sure_btn);
        cancel_btn.setOnClickListener(v -> {
            dialog.dismiss();
            // Ends the whole process rather than only this activity, so the old version cannot
            // keep running.
            System.exit(0);
        });
        sure_btn.setOnClickListener(v -> {
            dialog.dismiss();
            deleteLastApk();//下载之前先删除上一版本
            downloadAPK(Utils.getUrl(bean.path));
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 8 * 7, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 删除上一个版本
     */
    private void deleteLastApk() {
        // Deletes every file Utils.getFiles returns for the download folder; an empty list does
        // nothing.
        List<File> files = Utils.getFiles(Config.APK_DOWNLOAD_DIR, new ArrayList<>());
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).exists()) {
                    files.get(i).delete();
                }
            }
        }
    }

    /**
     * 下载文件
     */
    private void downloadAPK(final String url) {
        update_download_progress_rl.setVisibility(View.VISIBLE);
        DataManager.downloadVideo(url, downloadListener, 0, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogF.d("VisualTourism_log", log_from + " download onFailure " + e.toString());
                // A network failure posts DOWNLOAD_FAIL so the handler hides the overlay on the
                // main thread.
                handler.sendEmptyMessage(DOWNLOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long contentLength = response.body().contentLength();
                // A zero-length body is reported as complete at once and nothing is written; the
                // handler still tries to install the fixed file name.
                if (contentLength == 0) {
                    File file = getFile(url);
                    downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                    return;
                }
                downloadListener.start(contentLength);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                BufferedInputStream bufferedInputStream = null;
                RandomAccessFile randomAccessFile = null;
                try {
                    is = response.body().byteStream();
                    bufferedInputStream = new BufferedInputStream(is);
                    String fileName = "视觉旅行.apk";
                    File file = getFile(fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // "rwd" mode writes the file content to storage on every write call, and
                    // seek(0) starts writing at the beginning of the file.
                    randomAccessFile = new RandomAccessFile(file, "rwd");//设置文件读写模式
                    randomAccessFile.seek(0);
                    // Copies 2 KB at a time until read returns -1; this loop sends no progress, so
                    // percentage updates only come from calls to loading.
                    while ((len = bufferedInputStream.read(buf)) != -1) {
                        randomAccessFile.write(buf, 0, len);
                    }
                    downloadListener.complete(String.valueOf(file.getAbsoluteFile()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while writing, including one from creating the file, ends in
                    // loadfail, which posts DOWNLOAD_FAIL.
                    downloadListener.loadfail(e.getMessage());
                } finally {
                    // Closes all three streams in a single try, so if one close throws, the
                    // streams after it are not closed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Makes sure the download folder exists, creating parent folders too, then returns the path of
     * the named file inside it without creating the file itself.
     */
    private File getFile(String fileName) {
        String targetDir = Config.APK_DOWNLOAD_DIR;
        File fileDir = new File(targetDir);
        //判断是否需要重新创建文件夹
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return new File(targetDir, fileName);
    }

    /**
     * 安装application
     *
     * @param apkPath
     */
    private void install(String apkPath) {
        LogF.d("VisualTourism_log", log_from + " 开始执行安装: " + apkPath);
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            LogF.d("VisualTourism_log", log_from + " 版本大于 N ，开始使用 fileProvider 进行安装");
            // setFlags replaces the flags set above, so on this branch the intent carries only the
            // read-URI grant.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    this, "com.jalvezo.visualtourism", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            LogF.d("VisualTourism_log", log_from + " 正常进行安装");
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then calls the server logout; local state is changed only after the
     * server reports success.
     */
    private void showLogoutDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("确认退出吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataManager.quit(SettingActivity.this, response -> {
                            // Clears the cached user, returns CODE_SINGOUT to the caller, and
                            // broadcasts a LogoutSuccNoticeBean through EventBus for other
                            // subscribers before closing.
                            MyApplication.userBean = null;
                            Intent intent = new Intent();
                            setResult(Config.CODE_SINGOUT, intent);
                            LogoutSuccNoticeBean noticeBean = new LogoutSuccNoticeBean();
                            noticeBean.isLogout = true;
                            EventBus.getDefault().post(noticeBean);
                            finish();
                        }, error -> {
                            Utils.writeLog(error, log_from);
                            Utils.formatError(error, SettingActivity.this);
                        });
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_title) {
            continuousClick();
        } else if (v.getId() == R.id.bind_phone_ll) {
            bindPhone();
        } else if (v.getId() == R.id.setting_agreement_ll) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("destination", 0);
            startActivity(intent);
        } else if (v.getId() == R.id.setting_privacy_ll) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("destination", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.setting_feedback_ll) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (v.getId() == R.id.ll_logout) {
            showLogoutDialog();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.setting_check_update_ll) {
            getVersion();
        } else if (v.getId() == R.id.update_password_ll) {
            Intent updatePwdIntent = new Intent(this, FindPasswordActivity.class);
            // find_type 1 opens FindPasswordActivity in its password-change mode, whatever that
            // screen does with the value.
            updatePwdIntent.putExtra("find_type", 1);
            startActivity(updatePwdIntent);
        } else if (v.getId() == R.id.third_party_bind_ll) {
            startActivity(new Intent(this, ThirdPartyBindActivity.class));
        } else if (v.getId() == R.id.delete_cache_ll) {
            loading_rl.setVisibility(View.VISIBLE);
            // The && means AD_PATH is deleted only if clearing CACHE_PATH returned true, and the
            // spinner is hidden and the size refreshed only when both succeed.
            if (Utils.deleteAllCache(Config.CACHE_PATH) && Utils.deleteAllCache(Config.AD_PATH)) {
                loading_rl.setVisibility(View.GONE);
                cache_size_text.setText(Utils.getCacheSize(Config.CACHE_PATH));
            }
        } else if (v.getId() == R.id.setting_about_ll) {
            startActivity(new Intent(this, AboutAppActivity.class));
        } else if (v.getId() == R.id.setting_blackList_ll) {
            startActivity(new Intent(this, BlackListActivity.class));
        } else if (v.getId() == R.id.setting_teenager_ll) {
            startActivity(new Intent(this, TeenagerOpenActivity.class));
        }
    }

    /**
     * Receives any Boolean posted on the EventBus, delivered on the main thread, and shows the
     * teenager password dialog only while isFront is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean isFinish) {
        if (isFront)
            showTeenagerPassDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * destroyed activity alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<SettingActivity> weakReference;

        public MyHandler(SettingActivity settingActivity) {
            this.weakReference = new WeakReference<>(settingActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SettingActivity settingActivity = weakReference.get();
            if (settingActivity != null) {
                if (msg.what == UPDATE_DOWNLOAD_PERCENT) {
                    settingActivity.update_download_progress.setProgress((Integer) msg.obj);
                } else if (msg.what == DOWNLOAD_COMPLEATE) {
                    settingActivity.update_download_progress_rl.setVisibility(View.GONE);
                    settingActivity.update_download_progress.setProgress(0);
                    ToastUtils.s(settingActivity, "下载完成");
                    // Installs the fixed file name that downloadAPK writes, not the path passed to
                    // complete.
                    settingActivity.install(Config.APK_DOWNLOAD_DIR + "视觉旅行.apk");
                } else if (msg.what == DOWNLOAD_FAIL) {
                    settingActivity.update_download_progress_rl.setVisibility(View.GONE);
                    // Resetting to 0 ensures the next download starts the ring from empty.
                    settingActivity.update_download_progress.setProgress(0);
                    ToastUtils.s(settingActivity, "下载失败，请稍后重试");
                }
            }
        }
    }
}
