// Stand-in for Tencent UGC's com.tencent.ugc.TXUGCRecord: the camera recorder. Recording needs a
// camera and the SDK's licence; the app sets no licence, so the licence check stays in force and
// startRecord returns the licence-check failure code. Preview, torch, camera switch, speed, beauty
// and filter setters only keep their state.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXUGCRecord {
    // startRecord's answer when the licence check fails.
    private static final int START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5;
    // pause/resume/stop answer when nothing is being recorded.
    private static final int ERR_NOT_RECORDING = -1;

    private static TXUGCRecord instance;

    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXRecordCommon.ITXVideoRecordListener listener;
    private TXRecordCommon.TXUGCCustomConfig config;
    private TXCloudVideoView previewView;
    private boolean torchOn;
    private boolean front;
    private int recordSpeed;
    private int beautyStyle;
    private int beautyLevel;
    private int whiteningLevel;
    private int ruddyLevel;
    private Bitmap filter;
    private float specialRatio;

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord();
        }
        return instance;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
        this.config = config;
        this.previewView = view;
        this.front = config.isFront;
        return 0;
    }

    public void stopCameraPreview() {
        previewView = null;
    }

    public void setBeautyDepth(int style, int beauty, int whitening, int ruddy) {
        beautyStyle = style;
        beautyLevel = beauty;
        whiteningLevel = whitening;
        ruddyLevel = ruddy;
    }

    public int startRecord(String videoPath, String partsPath, String coverPath) {
        return START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
    }

    public int pauseRecord() {
        return ERR_NOT_RECORDING;
    }

    public int resumeRecord() {
        return ERR_NOT_RECORDING;
    }

    public int stopRecord() {
        return ERR_NOT_RECORDING;
    }

    public void release() {
        previewView = null;
        listener = null;
    }

    public boolean toggleTorch(boolean on) {
        torchOn = on;
        return true;
    }

    public boolean switchCamera(boolean isFront) {
        front = isFront;
        return true;
    }

    public void setRecordSpeed(int speed) {
        recordSpeed = speed;
    }

    public void setFilter(Bitmap filter) {
        this.filter = filter;
    }

    public void setSpecialRatio(float ratio) {
        specialRatio = ratio;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }
}
