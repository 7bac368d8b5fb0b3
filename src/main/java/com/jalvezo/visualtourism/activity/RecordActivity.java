/*
 * Camera recording screen built on the Tencent UGC recorder: it previews the camera and records a
 * video in parts up to 30 seconds. The user can pause, delete the last part, switch camera, torch,
 * speed, beauty and filter, then hand the result to an edit or trim screen. Taps on the progress
 * bar go through switchRecord, which moves between idle, recording and paused, kept in mRecording
 * and mPause, by calling startRecord, pauseRecord or resumeRecord. Each pause calls savePartTime,
 * which appends a length label to partTimes and advances startPartTime; deleteVideoPiece undoes
 * one such step. The join button calls stopRecord, and onRecordComplete then opens the editor;
 * child screen results finish this screen after releaseRecord.
 */
package com.jalvezo.visualtourism.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.ToastUtils;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.BeautyCheckDialog;
import com.jalvezo.visualtourism.view.CircleProgressBar;
import com.jalvezo.visualtourism.view.FilterCheckDialogNew;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCBase;
import com.tencent.ugc.TXUGCRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the recorder's listener, receiving progress and completion callbacks, and as the click
 * handler for every control registered in initListener.
 */
public class RecordActivity extends BaseActivity implements TXRecordCommon.ITXVideoRecordListener, View.OnClickListener {

    /**
     * Fetched once in onCreate and set to null by releaseRecord; after that, only pauseRecord,
     * resumeRecord, switchRecord's paused branch and onPause skip their work on null, while the
     * other methods call it directly.
     */
    private TXUGCRecord mTXCameraRecord;
    private TXCloudVideoView mVideoView;
    RelativeLayout vt_record_cancel_rl;
    LinearLayout vt_record_count_down_wrapper;
    LinearLayout vt_record_beauty_wrapper, vt_record_filter_wrapper, vt_record_overturn_wrapper, vt_record_speed_btn_wrapper;
    CircleProgressBar vt_record_circle_progress_bar;

    LinearLayout vt_record_right_wrapper, vt_record_upload_wrapper, vt_record_loading_ll, vt_record_operation_wrapper, vt_record_flashing_wrapper;
    ImageView vt_record_delete_btn, vt_record_concat_btn;
    TextView video_progress_time, count_down_text;
    LinearLayout vt_record_speed_ll;
    /**
     * mRecording and mPause are never both true; both false means nothing has started or
     * stopRecord has run.
     */
    private boolean mRecording = false;
    private boolean mPause = false;
    /**
     * Cleared whenever recording starts or resumes and set by the first onRecordProgress, so
     * switchRecord can refuse a pause before any data exists.
     */
    private boolean mEnableStop = false;
    private boolean mIsTorchOpen = false;
    /**
     * Starts on the rear camera; the preview config (applied again on every resume) follows it.
     */
    private boolean mFront = false;
    /**
     * Remembers whether the user opened the speed panel, so pauseRecord can show it again after
     * recording has hidden it.
     */
    private boolean mIsShowSpeed = false;
    /**
     * Starts true; when false, a finished recording only logs and stays on this screen.
     */
    private boolean toEdit = true;
    /**
     * Speed index 0 to 4 chosen in onSpeedClicked; 2 matches the normal-speed label, which
     * mSpeedTextView holds at first.
     */
    private int mRecordSpeed = 2;
    /**
     * Time of the last accepted record tap; switchRecord ignores taps that come within 200 ms of
     * it.
     */
    private long mLastClickTime;
    TextView mSpeedTextView;//当前选中
    BeautyCheckDialog mBeautyCheckDialog;
    FilterCheckDialogNew mFilterCheckDialogNew;

    ArrayList<String> tagList = new ArrayList<>();

    /**
     * Total recorded milliseconds at the end of the last saved part; the next part's length is
     * measured from here.
     */
    int startPartTime = 0;
    /**
     * One label per saved part, such as "5.3s", in recording order; the delete dialog shows the
     * last one and deleteVideoPiece removes it.
     */
    List<String> partTimes = new ArrayList<>();

    /**
     * Pending countdown, cleared by its own onFinish or by releaseRecord.
     */
    MyCountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_new);

        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeat onCreate from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.e("liteavsdk", "licence info = " + TXUGCBase.getInstance().getLicenceInfo(getApplicationContext()));
        // Tags are only passed on to the edit and trim screens; a missing extra becomes an empty
        // list so those intents never carry null.
        tagList = getIntent().getStringArrayListExtra("tagList");
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        // The recorder must exist before initView, because both dialogs created there take it.
        mTXCameraRecord = TXUGCRecord.getInstance(getApplicationContext());
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onPause stops the camera preview, the preview and its config are rebuilt on
        // every resume.
        startPreview();
    }

    private void initView() {
        mVideoView = findViewById(R.id.video_view);

        vt_record_cancel_rl = findViewById(R.id.vt_record_cancel_rl);
        vt_record_circle_progress_bar = findViewById(R.id.vt_record_circle_progress_bar);
        vt_record_operation_wrapper = findViewById(R.id.vt_record_operation_wrapper);
        vt_record_upload_wrapper = findViewById(R.id.vt_record_upload_wrapper);
        vt_record_delete_btn = findViewById(R.id.vt_record_delete_btn);
        vt_record_concat_btn = findViewById(R.id.vt_record_concat_btn);
        video_progress_time = findViewById(R.id.video_progress_time);
        vt_record_flashing_wrapper = findViewById(R.id.vt_record_flashing_wrapper);
        vt_record_overturn_wrapper = findViewById(R.id.vt_record_overturn_wrapper);
        vt_record_speed_btn_wrapper = findViewById(R.id.vt_record_speed_btn_wrapper);
        vt_record_speed_ll = findViewById(R.id.vt_record_speed_ll);
        vt_record_right_wrapper = findViewById(R.id.vt_record_right_wrapper);

        mSpeedTextView = findViewById(R.id.tv_record_normal_speed_text);
        count_down_text = findViewById(R.id.count_down_text);
        vt_record_count_down_wrapper = findViewById(R.id.vt_record_count_down_wrapper);

        vt_record_beauty_wrapper = findViewById(R.id.vt_record_beauty_wrapper);
        vt_record_filter_wrapper = findViewById(R.id.vt_record_filter_wrapper);

        vt_record_loading_ll = findViewById(R.id.vt_record_loading_ll);

        initBeautyCheckDialog();
        initFilterCheckDialog();
    }

    private void initBeautyCheckDialog() {
        // Shown and dismissed at once, so the dialog has run its show path once before the first
        // tap opens it or the camera switch calls into it.
        mBeautyCheckDialog = new BeautyCheckDialog(this, mTXCameraRecord);
        mBeautyCheckDialog.show();
        mBeautyCheckDialog.dismiss();
    }

    private void initFilterCheckDialog() {
        mFilterCheckDialogNew = new FilterCheckDialogNew(this, mTXCameraRecord, null, 1);
        mFilterCheckDialogNew.show();
        mFilterCheckDialogNew.dismiss();
    }

    private void initListener() {
        vt_record_cancel_rl.setOnClickListener(this);
        vt_record_circle_progress_bar.setOnClickListener(this);
        vt_record_upload_wrapper.setOnClickListener(this);
        vt_record_delete_btn.setOnClickListener(this);
        vt_record_concat_btn.setOnClickListener(this);
        vt_record_flashing_wrapper.setOnClickListener(this);
        vt_record_overturn_wrapper.setOnClickListener(this);
        vt_record_speed_btn_wrapper.setOnClickListener(this);
        vt_record_count_down_wrapper.setOnClickListener(this);
        vt_record_beauty_wrapper.setOnClickListener(this);
        vt_record_filter_wrapper.setOnClickListener(this);

    }

    /**
     * 录制的相关
     * 1. 初始化设置
     * 2. startPreview
     * 3. 录制 stop
     * 4. 销毁 release
     */

    /**
     * 1. 初始化设置
     */
    private void startPreview() {
        mTXCameraRecord.setVideoRecordListener(this);
        //画面的预览和参数的设置都是在这个接口里面实现的
        TXRecordCommon.TXUGCCustomConfig mCustomConfig = new TXRecordCommon.TXUGCCustomConfig();
        mCustomConfig.videoResolution = TXRecordCommon.VIDEO_RESOLUTION_720_1280;    //分辨率 720*1280
        // The 30000 literal in onRecordProgress, switchRecord, savePartTime and deleteVideoPiece
        // mirrors maxDuration, and 5000 in the join check mirrors minDuration; change them
        // together.
        mCustomConfig.minDuration = 5 * 1000;               //最小录制时间，单位ms
        mCustomConfig.maxDuration = 30 * 1000;            //最大录制时间，单位ms
        mCustomConfig.videoBitrate = 3000;                   //视频码率，参考TXRecordCommon.VIDEO_COMPRESSED_
        mCustomConfig.videoGop = 3;                          //关键帧间隔
        mCustomConfig.videoFps = 25;                         //视频帧率
        mCustomConfig.isFront = mFront;                         //是否是前置摄像头
        mCustomConfig.needEdit = false;                        //录制完成进入视频预览
        mCustomConfig.touchFocus = false;                      //是否手动点击对焦

        //startCameraCustomPreview如果设置RENDER_MODE_FULL_FILL_SCREEN，SDK会根据实际画面按照比例适配全屏，超出画面部分进行裁剪
        //渲染参数是在startCameraCustomPreview接口中设置的
        mTXCameraRecord.startCameraCustomPreview(mCustomConfig, mVideoView);
        //设置美颜和美白效果  level取值范围0-9，是一个推荐值；beautystyle取值：0（光滑美颜）、1(自然美颜、美白风格)、2（朦胧美颜、美白风格）。
        //美颜和美白效果的范围是：0-9，赋值为0美颜和美白效果会消失；beautystyle取值：0（默认赋值为0 光滑美颜）、1(自然美颜、美白风格)、2（朦胧美颜、美白风格）。
        mTXCameraRecord.setBeautyDepth(0, 0, 0, 0);
    }

    @Override
    public void onRecordEvent(int i, Bundle bundle) {

    }

    @Override
    public void onRecordProgress(long milliSecond) {
        // Percent of the 30 s maximum using integer math, e.g. 12345 ms gives 1234500 / 30000 =
        // 41, shown as "12.3s".
        int per = (int) (milliSecond * 100 / 30000);
        float timeSecond = ((float) milliSecond) / 1000;
        if (timeSecond - 30 > 0) {
            timeSecond = 30;
        }
        // Data now exists for the current part, so a pause tap is allowed.
        mEnableStop = true;

        float finalTimeSecondFloat = timeSecond;
        // The view updates are posted with runOnUiThread, which runs them at once when already on
        // the main thread.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        vt_record_circle_progress_bar.setProgress(per > 100 ? 100 : per);
                        video_progress_time.setVisibility(View.VISIBLE);
                        video_progress_time.setText(String.format(Locale.CHINA, "%.1f", finalTimeSecondFloat) + "s");
                    }
                }
        );

    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        LogF.d("VisualTourism_log", "duration = " + mTXCameraRecord.getPartsManager().getDuration());
        // A negative retCode is a failure; stopRecord resets both state flags before the reason is
        // shown.
        if (result.retCode < 0) {
            stopRecord();
            showToast("录制失败，原因: " + result.descMsg + ", code = " + result.retCode);
        } else {
            // The result is a success, so the progress bar leaves its recording state.
            vt_record_circle_progress_bar.setStart(false, false);

            // After the join button has already paused and saved, the duration has not changed, so
            // the label here is "0.0s" and nothing is added twice.
            savePartTime();
            vt_record_delete_btn.setEnabled(true);
            if (toEdit) {
                Intent intent = new Intent(RecordActivity.this, VideoEditActivityNew.class);
                intent.putExtra("videoPath", result.videoPath);
                intent.putExtra("duration", mTXCameraRecord.getPartsManager().getDuration());
                intent.putStringArrayListExtra("tagList", tagList);
                // The editor gets the file path and the recorder's total duration; its result
                // comes back through onActivityResult.
                startActivityForResult(intent, Config.CODE_TOW);
                // Hides the loading view that the join button showed before calling stopRecord.
                vt_record_loading_ll.setVisibility(View.GONE);
            } else {
                LogF.d("VisualTourism_log", "toEdit is false");
            }
        }
    }

    // 录制
    private void switchRecord() {

        long time = System.currentTimeMillis();
        // Debounce: a second tap within 200 ms is dropped and does not move mLastClickTime.
        if (time - mLastClickTime < 200) {
            return;
        }
        // Once 30 s of parts exist, no tap can start or resume.
        if (mTXCameraRecord.getPartsManager().getDuration() >= 30000) {
            ToastUtils.s(this, "已到达最大拍摄时长");
            return;
        }
        // pauseRecord clears mRecording and sets mPause, so a paused recording comes here too.
        if (mRecording || mPause) {
            if (mPause) {
                if (mTXCameraRecord == null) {
                    return;
                }
                // A pause with no parts left, for example after every part was deleted, starts a
                // new recording; otherwise recording continues onto the existing parts.
                if (mTXCameraRecord.getPartsManager().getPartsPathList().size() == 0) {
                    startRecord();
                } else {
                    resumeRecord();
                }
            } else {
                // Pause needs a progress callback or 3 s since the last accepted tap; the refusal
                // returns before mLastClickTime changes.
                if (mEnableStop || time - mLastClickTime >= 3000) {
                    vt_record_circle_progress_bar.setStart(false, true);
                    pauseRecord();
                    savePartTime();
                } else {
                    Toast.makeText(getApplicationContext(), "别着急，还没有录制数据", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else {
            startRecord();
        }

        // Reached only by accepted taps, including a start that the SDK refused.
        mLastClickTime = time;
    }

    // 开始录制api
    private void startRecord() {
        LogF.d("VisualTourism_log", "startRecord");
        // 开始录制视频

        int result;
        // Every start writes to the same record.mp4, and the cover path becomes record.jpg beside
        // it.
        String videoPath = Config.VIDEO_STORAGE_DIR + "record.mp4";
        String coverPath = videoPath.replace(".mp4", ".jpg");
        String partsPath = Config.RECORD_PARTS_PATH;
        result = mTXCameraRecord.startRecord(videoPath, partsPath, coverPath);

        // Known error codes show a toast; any other non-OK code returns silently with the state
        // unchanged.
        if (result != TXRecordCommon.START_RECORD_OK) {
            if (result == -4) {
                Toast.makeText(getApplicationContext(), "别着急，画面还没出来", Toast.LENGTH_SHORT).show();//CameraPreview draw not start
            } else if (result == -1) {
                Toast.makeText(getApplicationContext(), "还有录制的任务没有结束", Toast.LENGTH_SHORT).show();
            } else if (result == -2) {
                Toast.makeText(getApplicationContext(), "传入的视频路径为空", Toast.LENGTH_SHORT).show();//'Please check the video save path.'
            } else if (result == -3) {
                Toast.makeText(getApplicationContext(), "版本太低", Toast.LENGTH_SHORT).show();//  'The version of SDK is too low.'
            } else if (result == -5) {
                Toast.makeText(getApplicationContext(), "licence校验失败", Toast.LENGTH_SHORT).show();//'Licence verification failed.'
            }
            return;
        }
        // Flags and views change only after the SDK accepted the start, so a failed start leaves
        // the old state.
        vt_record_circle_progress_bar.setStart(true, false);
        vt_record_upload_wrapper.setVisibility(View.GONE);
        vt_record_operation_wrapper.setVisibility(View.VISIBLE);
        vt_record_right_wrapper.setVisibility(View.GONE);
        vt_record_speed_ll.setVisibility(View.GONE);
        vt_record_delete_btn.setEnabled(false);
        mRecording = true;
        mPause = false;
        mEnableStop = false;
    }

    /**
     * 4.继续录制api
     */
    private void resumeRecord() {
        if (mTXCameraRecord != null) {
            // mEnableStop is cleared again, so a new pause must wait for fresh progress or the 3 s
            // rule.
            mTXCameraRecord.resumeRecord();
            mPause = false;
            mRecording = true;
            mEnableStop = false;
            vt_record_right_wrapper.setVisibility(View.GONE);
            vt_record_speed_ll.setVisibility(View.GONE);
            vt_record_delete_btn.setEnabled(false);
            vt_record_circle_progress_bar.setStart(true, false);
        }
    }

    /**
     * 3.暂停录制api
     */
    private void pauseRecord() {
        if (mTXCameraRecord != null) {
            // Delete and the side controls come back only while paused, and the speed panel only
            // if the user had opened it.
            mTXCameraRecord.pauseRecord();
            mPause = true;
            mRecording = false;
            vt_record_delete_btn.setEnabled(true);
            vt_record_right_wrapper.setVisibility(View.VISIBLE);
            if (mIsShowSpeed) {
                vt_record_speed_ll.setVisibility(View.VISIBLE);
            } else {
                vt_record_speed_ll.setVisibility(View.GONE);
            }
        }

    }

    private void savePartTime() {
        // Clamped to 30 s like the progress display; e.g. startPartTime 4200 and duration 9500
        // store "5.3s" and move startPartTime to 9500.
        int duration = mTXCameraRecord.getPartsManager().getDuration();
        if (duration > 30000) {
            duration = 30000;
        }
        String partTime = getPartTime((float) (duration - startPartTime) / 1000);
        // A zero-length label is skipped and startPartTime stays put, so a part under 50 ms adds
        // its time to the next saved part.
        if (!"0.0s".equals(partTime)) {
            partTimes.add(partTime);
            startPartTime = duration;
        }
        LogF.d("VisualTourism_log", "startPartTime = " + startPartTime + ", partTimes = " + partTimes.toString());
    }

    private String getPartTime(float time) {
        // Locale.CHINA always formats with a dot decimal point, whatever the device locale, so the
        // "0.0s" check in savePartTime matches.
        return String.format(Locale.CHINA, "%.1f", time) + "s";
    }

    /**
     * 视频合成的时候会调用
     */
    private void stopRecord() {
        // The finished file is reported later through onRecordComplete.
        mTXCameraRecord.stopRecord();
        mRecording = false;
        mPause = false;
    }

    /**
     * 销毁相关参数
     */
    private void releaseRecord() {
        // Order matters: preview stops and the listener is detached before parts are deleted and
        // the recorder released, so no callback reaches a released recorder. Nulling the field
        // makes repeat calls no-ops. A running countdown is cancelled first, since its end taps
        // record, which needs the recorder.
        if (timer != null) {
            // Cancelling keeps onFinish from tapping the record button after the recorder is gone.
            timer.cancel();
            timer = null;
        }
        if (mTXCameraRecord != null) {
            mTXCameraRecord.stopCameraPreview();
            mTXCameraRecord.setVideoRecordListener(null);
            mTXCameraRecord.getPartsManager().deleteAllParts();
            mTXCameraRecord.release();
            mTXCameraRecord = null;
        }
    }

    /**
     * 返回时候调用
     */
    private void back() {
        // Idle or paused leaves the screen and clears the cache; in the paused case the branch
        // below runs release again, which the nulled field turns into a no-op.
        if (!mRecording) {
            releaseRecord();
            Utils.deleteCache();
            finish();
        }
        if (mPause) {
            releaseRecord();
            Utils.deleteCache();
            finish();
        } else if (mRecording) {
            // While actively recording, back only pauses, saving the part. pauseRecord sets
            // mPause, so a second press leaves.
            vt_record_circle_progress_bar.setStart(false, true);
            pauseRecord();
            savePartTime();
        }
    }

    // 灯光
    private void toggleTorch() {
        // mIsTorchOpen is the only record of torch state; the camera switch reads it to turn the
        // torch off.
        mIsTorchOpen = !mIsTorchOpen;
        mTXCameraRecord.toggleTorch(mIsTorchOpen);
        vt_record_flashing_wrapper.setActivated(mIsTorchOpen); // 配合selector

    }

    public void onSpeedClicked(View view) {
        if (mSpeedTextView != null) {
            // Restyles the previous choice; mSpeedTextView starts at the normal-speed label,
            // matching mRecordSpeed 2.
            mSpeedTextView.setTextColor(getResources().getColor(R.color.speedTextNormal));
            mSpeedTextView.setBackground(null);
        }
        TextView curSpeedTextView = (TextView) view;
        curSpeedTextView.setTextColor(getResources().getColor(R.color.speedTextSelected));
        curSpeedTextView.setBackgroundResource(R.drawable.speed_select_bg);
        mSpeedTextView = curSpeedTextView;
        switch (view.getId()) {
            case R.id.tv_record_super_slow_speed_text:
                mRecordSpeed = 0;
                break;
            case R.id.tv_record_slow_speed_text:
                mRecordSpeed = 1;
                break;
            case R.id.tv_record_normal_speed_text:
                mRecordSpeed = 2;
                break;
            case R.id.tv_record_fast_speed_text:
                mRecordSpeed = 3;
                break;
            case R.id.tv_record_super_fast_speed_text:
                mRecordSpeed = 4;
                break;

        }
        mTXCameraRecord.setRecordSpeed(mRecordSpeed);
    }

    private void deleteVideoPiece() { // 删除视频片段
        // Removing the SDK's last part first means the duration reads below already exclude it;
        // e.g. 9500 ms left shows "9.5s" and progress 31.
        mTXCameraRecord.getPartsManager().deleteLastPart();
        float time = ((float) mTXCameraRecord.getPartsManager().getDuration()) / 1000;
        int progress = (mTXCameraRecord.getPartsManager().getDuration() * 100 / 30000);
        video_progress_time.setText(String.format(Locale.CHINA, "%.1f", time) + "s");
        // Removes the bar's segment for that part before the progress is set from the remaining
        // total.
        vt_record_circle_progress_bar.deleteLastData();
        vt_record_circle_progress_bar.setProgress(progress > 100 ? 100 : progress);
        // Needs a non-empty list; onClick opens the dialog only when partTimes has entries.
        partTimes.remove(partTimes.size() - 1);
        LogF.d("VisualTourism_log", "partTimes after remove = " + partTimes.toString());
        // Syncs startPartTime to the remaining total, so the next saved part is measured from
        // there.
        startPartTime = mTXCameraRecord.getPartsManager().getDuration();
        // With no parts left, the screen goes back to showing the upload entry instead of the join
        // and delete controls.
        if (mTXCameraRecord.getPartsManager().getPartsPathList().size() == 0) {
            vt_record_operation_wrapper.setVisibility(View.GONE);
            vt_record_upload_wrapper.setVisibility(View.VISIBLE);
            video_progress_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each id here is one registered in initListener.
        if (v.getId() == R.id.vt_record_cancel_rl) {
            back();
        } else if (v.getId() == R.id.vt_record_circle_progress_bar) {
            switchRecord();
        } else if (v.getId() == R.id.vt_record_upload_wrapper) {
            uploadFile();
        } else if (v.getId() == R.id.vt_record_delete_btn) {
            // A pause that recorded nothing enables delete but saves no label.
            if (!partTimes.isEmpty()) {
                showDeleteVideoPieceDialog(partTimes.get(partTimes.size() - 1));
            }
        } else if (v.getId() == R.id.vt_record_flashing_wrapper) {
            toggleTorch();
        } else if (v.getId() == R.id.vt_record_overturn_wrapper) {
            // 切换摄像头
            mFront = !mFront;
            // The front camera hides the torch and forces it off, and the beauty dialog is reset;
            // going back to the rear camera sets beauty to zero and shows the torch again.
            if (mFront) {
                if (mIsTorchOpen) {
                    mIsTorchOpen = false;
                    mTXCameraRecord.toggleTorch(false);
                    vt_record_flashing_wrapper.setActivated(false);
                }
                vt_record_flashing_wrapper.setVisibility(View.GONE);
                mBeautyCheckDialog.resetBeauty();
            } else {
                vt_record_flashing_wrapper.setVisibility(View.VISIBLE);
                mBeautyCheckDialog.setBeautyZero();
            }
            mTXCameraRecord.switchCamera(mFront);
            mBeautyCheckDialog.setIsFront(mFront);
        } else if (v.getId() == R.id.vt_record_speed_btn_wrapper) {
            // The panel is toggled and the choice is remembered in mIsShowSpeed for pauseRecord.
            if (vt_record_speed_ll.getVisibility() == View.GONE) {
                vt_record_speed_ll.setVisibility(View.VISIBLE);
                mIsShowSpeed = true;
            } else {
                vt_record_speed_ll.setVisibility(View.GONE);
                mIsShowSpeed = false;
            }
        } else if (v.getId() == R.id.vt_record_count_down_wrapper) {
            startCountDown();
        } else if (v.getId() == R.id.vt_record_beauty_wrapper) {
            mBeautyCheckDialog.show();  // 打开美颜界面
            mBeautyCheckDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (v.getId() == R.id.vt_record_filter_wrapper) {
            mFilterCheckDialogNew.show();  // 打开滤镜界面
            mFilterCheckDialogNew.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else if (v.getId() == R.id.vt_record_concat_btn) {
            // An active recording is paused first, so its last part is saved before the length
            // check.
            if (mRecording) {
                pauseRecord();
                savePartTime();
            }
            // Below 5 s the recording stays paused or idle; otherwise the loading view stays up
            // until onRecordComplete opens the editor.
            if (mTXCameraRecord.getPartsManager().getDuration() >= 5000) {
                vt_record_loading_ll.setVisibility(View.VISIBLE);
                stopRecord();
            } else {
                Toast.makeText(this, "录制时长不能小于5秒", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 删除片段的dialog
     */
    private void showDeleteVideoPieceDialog(String lastPartTime) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_video_piece, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        TextView confirmTextView = view.findViewById(R.id.delete_video_piece_dialog_content);
        Button deleteSureBtn = view.findViewById(R.id.delete_video_piece_dialog_sure_btn);
        TextView deleteCancelBtn = view.findViewById(R.id.delete_video_piece_dialog_cancel_btn);
        // Shows the length of the part that would be deleted.
        confirmTextView.setText(lastPartTime);
        deleteSureBtn.setOnClickListener((v) -> {
            deleteVideoPiece();
            dialog.dismiss();
        });
        deleteCancelBtn.setOnClickListener((v) -> {
            dialog.dismiss();
        });
        dialog.show();
        // The window size is set after show; e.g. a 1080 px wide display gives 1080 / 4 * 3 = 810
        // px.
        dialog.getWindow().setLayout(Utils.DisplayWdith(this) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the inflated layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * 上传视频文件
     */
    public void uploadFile() {
        if (tagList == null) {
            tagList = new ArrayList<>();
        }
        Intent intent = new Intent(this, VideoTrimActivity.class); // 预览视频文件
        intent.putStringArrayListExtra("tagList", tagList);
        // The trim screen gets the same tags; its result also comes through onActivityResult.
        startActivityForResult(intent, Config.CODE_SIX);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogF.d("VisualTourism_log", "RecordActivity onActivityResult code = " + resultCode);
        // These child result codes become CODE_RESULT_ONE for this screen's caller, and upload
        // success is passed on unchanged; any other code leaves the screen open with its parts
        // kept.
        if (resultCode == Config.CODE_RESULT_TOW || resultCode == Config.CODE_RESULT_FOUR || resultCode == Config.CODE_RESULT_SIX) {
            setResult(Config.CODE_RESULT_ONE);
            releaseRecord();
            finish();
        } else if (resultCode == Config.CODE_UPLOAD_SUCCESS) { // 上传成功
            setResult(Config.CODE_UPLOAD_SUCCESS);
            releaseRecord();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 开始录制倒计时
     */
    private void startCountDown() {
        // Disabled until onFinish, so one countdown cannot overlap another.
        vt_record_count_down_wrapper.setEnabled(false);
        count_down_text.setVisibility(View.VISIBLE);
        // Counts 3 s in 1 s ticks.
        timer = new MyCountDownTimer(3000, 1000);
        timer.start();
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Adding 1 to the whole seconds left shows 3, 2, 1; e.g. 2998 ms gives 3 and 996 ms
            // gives 1.
            count_down_text.setText("" + (millisUntilFinished / 1000 + 1));
        }

        @Override
        public void onFinish() {
            count_down_text.setVisibility(View.GONE);
            timer = null;
            // Goes through onClick and switchRecord, so the debounce and state rules apply: it
            // starts when idle, resumes when paused and pauses when recording.
            vt_record_circle_progress_bar.performClick();
            vt_record_count_down_wrapper.setEnabled(true);
        }
    }

    /**
     * 页面暂停时调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTXCameraRecord != null) {
            //Stop the camera preview and destroy the recording configuration at the same time
            mTXCameraRecord.stopCameraPreview();
            // Recording is paused with the preview stopped, and its part saved as a tap on pause
            // does. onResume restarts the preview but does not resume recording.
            if (mRecording) {
                vt_record_circle_progress_bar.setStart(false, true);
                pauseRecord();
                savePartTime();
            }
        }
    }

    /**
     * 青少年模式时间到监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeUp) {
        // The Boolean payload is not read; the dialog shows only when the inherited isFront flag
        // is true, and the handler runs on the main thread.
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the bus keeps no reference to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }
}
