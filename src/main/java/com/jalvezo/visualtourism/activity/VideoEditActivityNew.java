/*
 * Lets the user preview a recorded video and adjust it before export. A TXVideoEditer renders a
 * looping preview into a frame layout, and dialogs change its filter, pick and place background
 * music, and set the video and music volumes, each acting directly on that one shared editor. A
 * music choice arrives as a result code in onActivityResult, and the music dialog's range callback
 * also leads to addMusic, which rebuilds the background track and restarts the preview from zero.
 * currState and pauseTime link the preview listener with onPause and onResume so playback resumes
 * after a pause. The next-step button writes the edited file, shows progress, and on success opens
 * PlaybackActivity, whose result code decides whether this screen finishes.
 */
package com.jalvezo.visualtourism.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;
import com.jalvezo.visualtourism.view.AudioMixSettingDialogNew;
import com.jalvezo.visualtourism.view.CheckMusicDialog;
import com.jalvezo.visualtourism.view.CustomProgressDialog;
import com.jalvezo.visualtourism.view.FilterCheckDialogNew;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the preview, the filter dialog, the volume listener, music changes and generation;
     * it is created in initVideoEditer before any of the dialogs.
     */
    TXVideoEditer mTXVideoEditer;
    String inPath = "";
    FrameLayout vt_record_edit_fl;
    LinearLayout vt_record_edit_filters, vt_record_edit_back_ll, vt_record_edit_check_music, vt_record_edit_set_volume;
    Button vt_record_edit_next_step_btn;
    FilterCheckDialogNew filterCheckDialogNew;
    CheckMusicDialog mCheckMusicDialog;
    AudioMixSettingDialogNew mAudioMixSettingDialog;
    CustomProgressDialog mProcessingDialog;

    String musicName = "";
    String musicId = "";
    /**
     * Read from the "duration" int extra; it is the end time for every preview restart and the
     * divisor in getLineNum.
     */
    long videoDura = 0;
    /**
     * Stored as the picked music's length multiplied by 1000, so a length extra of 30 becomes
     * 30000.
     */
    long musicLength = 0;

    //预览状态 0 未开始 1 播放中 2 暂停
    private int currState = 0;
    /**
     * Both start at half volume and are reapplied after each music change, so a restart keeps the
     * levels the user chose.
     */
    private float bgmVolume = 0.5f, videoVolume = 0.5f;

    double videoLat = 0, videoLon = 0;
    ArrayList<String> tagList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit_new);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // EventBus throws if a subscriber registers twice, so registration only happens when it is
        // not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        inPath = getIntent().getStringExtra("videoPath");
        videoDura = getIntent().getIntExtra("duration", 0);
        videoLat = getIntent().getDoubleExtra("videoLat", 0);
        videoLon = getIntent().getDoubleExtra("videoLon", 0);

        LogF.d("VisualTourism_log", "video duration = " + videoDura);

        // A missing tag list becomes an empty one, so the list passed on to playback is never
        // null.
        tagList = getIntent().getStringArrayListExtra("tagList");
        if (tagList == null) {
            tagList = new ArrayList<>();
        }

        // Runs last because initVideoEditer reads inPath and videoDura, which are set just above.
        initView();
    }

    private void initView() {
        vt_record_edit_fl = findViewById(R.id.vt_record_edit_fl);
        vt_record_edit_filters = findViewById(R.id.vt_record_edit_filters);
        vt_record_edit_back_ll = findViewById(R.id.vt_record_edit_back_ll);
        vt_record_edit_next_step_btn = findViewById(R.id.vt_record_edit_next_step_btn);
        vt_record_edit_check_music = findViewById(R.id.vt_record_edit_check_music);
        vt_record_edit_set_volume = findViewById(R.id.vt_record_edit_set_volume);

        initListener();
        // The editor must exist before the filter dialog is built, because that dialog is handed
        // mTXVideoEditer.
        initVideoEditer();
        initFilterCheckDialog();
        initCheckMusicDialog();
        initAudioMixDialog();
        initProcessingDialog();
    }

    private void initListener() {
        vt_record_edit_back_ll.setOnClickListener(this);
        vt_record_edit_filters.setOnClickListener(this);
        vt_record_edit_next_step_btn.setOnClickListener(this);
        vt_record_edit_check_music.setOnClickListener(this);
        vt_record_edit_set_volume.setOnClickListener(this);
    }

    private void initVideoEditer() {
        mTXVideoEditer = new TXVideoEditer(VideoEditActivityNew.this);

        mTXVideoEditer.setVideoPath(inPath);
        TXVideoEditConstants.TXPreviewParam txPreviewParam = new TXVideoEditConstants.TXPreviewParam();
        txPreviewParam.videoView = vt_record_edit_fl;
        txPreviewParam.renderMode = 2;
        // Preview output goes into vt_record_edit_fl; the path must be set before this call.
        mTXVideoEditer.initWithPreview(txPreviewParam);
        mTXVideoEditer.setTXVideoPreviewListener(new TXVideoEditer.TXVideoPreviewListener() {
            @Override
            public void onPreviewProgress(int i) {
                // Progress is recorded only while playing, so a paused or stopped preview keeps
                // the last position; integer division turns 12345 into 12.
                if (currState == 1) {
                    pauseTime = i / 1000;
                    LogF.d("VisualTourism_log", "progress = " + i + ", pauseTime = " + pauseTime);
                }
            }

            @Override
            public void onPreviewFinished() {
                // Restarting from zero makes the preview loop.
                mTXVideoEditer.startPlayFromTime(0, videoDura);
            }
        });
        mTXVideoEditer.startPlayFromTime(0, videoDura);
        mTXVideoEditer.setVideoVolume(videoVolume);
        // Marks the preview as playing so onPause knows to pause it.
        currState = 1;
    }

    //滤镜
    private void initFilterCheckDialog() {
        filterCheckDialogNew = new FilterCheckDialogNew(VideoEditActivityNew.this, null, mTXVideoEditer, 2);
        filterCheckDialogNew.show();
        filterCheckDialogNew.dismiss();
    }

    //音乐
    private void initCheckMusicDialog() {
        mCheckMusicDialog = new CheckMusicDialog(VideoEditActivityNew.this, videoDura);
        mCheckMusicDialog.show();
        mCheckMusicDialog.dismiss();
        //确定音乐时的回调监听事件
        mCheckMusicDialog.setOnMusicCheckListener(mMusicCheckListener);
    }

    long pauseTime = 0;
    /**
     * A negative offset is ignored. Otherwise the music segment starts at the offset and lasts
     * videoDura, so offset 3000 with videoDura 15000 gives 3000 to 18000; the zero branch gives
     * the same span as the general one.
     */
    private CheckMusicDialog.onMusicCheckListener mMusicCheckListener = new CheckMusicDialog.onMusicCheckListener() {
        @Override
        public void onMusicCheck(long left) {
            if (left >= 0) {
                if (left == 0) {
                    addMusic(0, videoDura);
                } else {
                    addMusic(left, videoDura + left);
                }
            }
        }
    };

    //音量
    private void initAudioMixDialog() {
        mAudioMixSettingDialog = new AudioMixSettingDialogNew(VideoEditActivityNew.this);
        mAudioMixSettingDialog.show();
        mAudioMixSettingDialog.dismiss();
        mAudioMixSettingDialog.setIsShowBgProgress(true);
        mAudioMixSettingDialog.setOnAudioVolumeChangedListener(mOnAudioVolumeChangedListener);
    }

    private AudioMixSettingDialogNew.OnAudioVolumeChangedListener mOnAudioVolumeChangedListener = new AudioMixSettingDialogNew.OnAudioVolumeChangedListener() {
        @Override
        public void onAudioVolumeChanged(int videoProgress, int bgmProgress) {
            // Slider progress becomes a volume fraction, so 75 becomes 0.75; both levels are
            // applied at once.
            bgmVolume = bgmProgress / 100.0f;
            videoVolume = videoProgress / 100.0f;
            mTXVideoEditer.setVideoVolume(videoVolume);
            mTXVideoEditer.setBGMVolume(bgmVolume);
        }
    };

    private void initProcessingDialog() {
        mProcessingDialog = new CustomProgressDialog(VideoEditActivityNew.this);
        mProcessingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog also cancels a running generation.
                mTXVideoEditer.cancel();
            }
        });
    }

    private void addMusic(long startTime, long endTime) {
        // The file is looked up by musicId under Config.MUSIC_PATH, so musicId must already be set
        // by onActivityResult.
        String musicPath = Config.MUSIC_PATH + musicId + ".mp3";
        mTXVideoEditer.setBGM(musicPath);
        mTXVideoEditer.setBGMStartTime(startTime, endTime);
        mTXVideoEditer.setBGMFadeInOutDuration(2000, 2000);
        mTXVideoEditer.setBGMVolume(bgmVolume);
        mTXVideoEditer.setVideoVolume(videoVolume);
        // Volumes are set before the preview is stopped and restarted from zero, so the new track
        // plays from the start; currState is left unchanged.
        mTXVideoEditer.stopPlay();
        mTXVideoEditer.startPlayFromTime(0, videoDura);
        mAudioMixSettingDialog.setIsShowBgProgress(true);
    }

    private void deleteMusic() {
        // Clears the background track, restarts the preview and hides the music volume slider in
        // the mix dialog.
        mTXVideoEditer.setBGM(null);
        mTXVideoEditer.stopPlay();
        mTXVideoEditer.startPlayFromTime(0, videoDura);
        mTXVideoEditer.setVideoVolume(videoVolume);
        mAudioMixSettingDialog.setIsShowBgProgress(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vt_record_edit_filters) {
            filterCheckDialogNew.show();
            // The sheet view is looked up only after show(), and its background is made
            // transparent.
            View bottomSheet = filterCheckDialogNew.getDelegate().findViewById(R.id.design_bottom_sheet);
            bottomSheet.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        } else if (v.getId() == R.id.vt_record_edit_back_ll) {
            finish();
        } else if (v.getId() == R.id.vt_record_edit_next_step_btn) {
            generateVideo();
        } else if (v.getId() == R.id.vt_record_edit_check_music) {
            mCheckMusicDialog.show();
            // Passes the current music id and name with a line count of 0.
            mCheckMusicDialog.setData(musicId, musicName, 0);
        } else if (v.getId() == R.id.vt_record_edit_set_volume) {
            mAudioMixSettingDialog.show();
        }
    }

    private void generateVideo() {
        // The progress dialog is shown before generation starts, so its cancel listener can stop
        // it.
        mProcessingDialog.show();
        mTXVideoEditer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float v) {
                // The fraction becomes a whole percent, truncated, so 0.427 becomes 42.
                int progress = (int) (v * 100);
                mProcessingDialog.setProgress(progress);
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult txGenerateResult) {
                // The dialog is dismissed on every outcome; a negative retCode shows a toast with
                // the reason and code, and the user stays on this screen.
                mProcessingDialog.dismiss();
                // A failed (or refused) generation leaves no output to publish.
                if (txGenerateResult.retCode < 0) {
                    showToast("生成失败，原因: " + txGenerateResult.descMsg + ", code = " + txGenerateResult.retCode);
                    return;
                }
                Intent intent = new Intent(VideoEditActivityNew.this, PlaybackActivity.class);
                intent.putExtra("MP4_PATH", Config.EDITED_FILE_PATH);
                intent.putExtra("videoLat", videoLat);
                intent.putExtra("videoLon", videoLon);
                if (tagList == null) {
                    tagList = new ArrayList<>();
                }
                intent.putStringArrayListExtra("tagList", tagList);
                // The request code lets PlaybackActivity's result code come back through
                // onActivityResult below.
                startActivityForResult(intent, Config.CODE_THREE);
            }
        });
        mTXVideoEditer.generateVideo(3, Config.EDITED_FILE_PATH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogF.d("VisualTourism_log", "VideoEditActivity onActivityResult code = " + resultCode);
        // Both finishing branches pass a result code to this screen's caller before closing.
        if (resultCode == Config.CODE_RESULT_FOUR) {
            setResult(Config.CODE_RESULT_TOW);
            finish();
        } else if (resultCode == Config.CODE_UPLOAD_SUCCESS) {
            setResult(Config.CODE_UPLOAD_SUCCESS);
            finish();
        } else if (resultCode == Config.CODE_RESULT_CHECK_MUSIC) {
            // This branch reads from data, so it needs a non-null result intent. It sets the
            // music, resets the dialog's range, and adds music over the whole video by default.
            musicId = data.getStringExtra("mId");
            musicName = data.getStringExtra("mName");
            musicLength = data.getIntExtra("mLength", 0) * 1000;
            int lineNum = getLineNum(musicLength);
            LogF.d("VisualTourism_log", "max lines = " + lineNum);
            mCheckMusicDialog.setData(musicId, musicName, lineNum);
            mCheckMusicDialog.resetRangeTime();
            //默认添加音乐
            addMusic(0, videoDura);
        }
    }

    /**
     * Gives how many 5 dp marks fit into the strip for the music length relative to the video;
     * e.g. a 600 px strip, 30000 ms music, 15000 ms video and 5 dp = 15 px give 600*30000/15000/15
     * = 80. It expects a nonzero videoDura.
     */
    private int getLineNum(long musicLen) {
        int width = Utils.DisplayWdith(this) - Utils.dip2px(this, 82) * 2;
        return (int) ((width * musicLen) / videoDura / Utils.dip2px(this, 5));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a preview that onPause paused, starting from the last recorded position.
        if (currState == 2 && mTXVideoEditer != null) {
            mTXVideoEditer.startPlayFromTime(pauseTime, videoDura);
            currState = 1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a playing preview, and sets state 2 so onResume restarts it.
        if (mTXVideoEditer != null && currState == 1) {
            mTXVideoEditer.pausePlay();
            currState = 2;
        }

    }


    /**
     * Runs on the main thread for any posted Boolean, whatever its value, and shows the dialog
     * only while isFront is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeUp) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        // onPause only pauses the preview; it is stopped for good with the screen.
        mTXVideoEditer.stopPlay();
    }
}
