// Stand-in for Tencent UGC's com.tencent.ugc.TXVideoEditer: the video editor. Generating a video is
// where the SDK checks its licence; the app sets no licence, so generateVideo reports failure with
// the licence code to the generate listener (on the main looper). The preview draws nothing but
// plays by the clock: from startPlayFromTime it reports its position (in microseconds) every 100 ms
// and the end of the range, on the main looper. Volumes, background music and filter setters only
// keep their state.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class TXVideoEditer {
    public interface TXVideoPreviewListener {
        void onPreviewProgress(int timeUs);

        void onPreviewFinished();
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String videoPath;
    private TXVideoEditConstants.TXPreviewParam previewParam;
    private TXVideoPreviewListener previewListener;
    private TXVideoGenerateListener generateListener;
    private boolean playing;
    private long playStartMs;
    private long playEndMs;
    private float videoVolume = 1f;
    private float bgmVolume = 1f;
    private String bgmPath;
    private long bgmStartMs;
    private long bgmEndMs;
    private long bgmFadeInMs;
    private long bgmFadeOutMs;
    private Bitmap filter;
    private float specialRatio;

    public TXVideoEditer(Context context) {
    }

    public int setVideoPath(String path) {
        videoPath = path;
        return 0;
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        previewParam = param;
    }

    public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
        previewListener = listener;
    }

    private long playStartedAt;

    private final Runnable previewTick = new Runnable() {
        @Override
        public void run() {
            long position = playStartMs + SystemClock.uptimeMillis() - playStartedAt;
            if (position >= playEndMs) {
                playing = false;
                if (previewListener != null) {
                    previewListener.onPreviewFinished();
                }
                return;
            }
            if (previewListener != null) {
                previewListener.onPreviewProgress((int) (position * 1000));
            }
            handler.postDelayed(this, 100);
        }
    };

    public void startPlayFromTime(long startMs, long endMs) {
        handler.removeCallbacks(previewTick);
        playStartMs = startMs;
        playEndMs = endMs;
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        handler.postDelayed(previewTick, 100);
    }

    public void pausePlay() {
        handler.removeCallbacks(previewTick);
        playing = false;
    }

    public void stopPlay() {
        handler.removeCallbacks(previewTick);
        playing = false;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    public void setBGMVolume(float volume) {
        bgmVolume = volume;
    }

    public int setBGM(String path) {
        bgmPath = path;
        return 0;
    }

    public void setBGMStartTime(long startMs, long endMs) {
        bgmStartMs = startMs;
        bgmEndMs = endMs;
    }

    public void setBGMFadeInOutDuration(long fadeInMs, long fadeOutMs) {
        bgmFadeInMs = fadeInMs;
        bgmFadeOutMs = fadeOutMs;
    }

    public void setFilter(Bitmap filter) {
        this.filter = filter;
    }

    public void setSpecialRatio(float ratio) {
        specialRatio = ratio;
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    private final Runnable refuseGenerate = new Runnable() {
        @Override
        public void run() {
            if (generateListener != null) {
                TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
                result.retCode = TXVideoEditConstants.GENERATE_RESULT_LICENCE_VERIFICATION_FAILED;
                result.descMsg = "licence verification failed";
                generateListener.onGenerateComplete(result);
            }
        }
    };

    /**
     * Both arguments are ignored and nothing is encoded or written to outputPath, whereas the
     * SDK's own generateVideo writes the edited video there and reports progress.
     */
    public void generateVideo(int videoCompressed, String outputPath) {
        handler.post(refuseGenerate);
    }

    public void cancel() {
        handler.removeCallbacks(refuseGenerate);
    }
}
