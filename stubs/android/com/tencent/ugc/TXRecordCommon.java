// Stand-in for Tencent UGC's com.tencent.ugc.TXRecordCommon: recording constants, the custom
// preview/record config, the record result and the record listener.
package com.tencent.ugc;

import android.graphics.Bitmap;
import android.os.Bundle;

public class TXRecordCommon {
    public static final int VIDEO_RESOLUTION_720_1280 = 3;
    public static final int START_RECORD_OK = 0;

    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(TXRecordResult result);
    }

    public static final class TXUGCCustomConfig {
        public int videoResolution;
        public int minDuration;
        public int maxDuration;
        public int videoBitrate;
        public int videoGop;
        public int videoFps;
        public boolean isFront;
        public boolean needEdit;
        public boolean touchFocus;
        public Bitmap watermark;
    }

    public static final class TXRecordResult {
        public int retCode;
        public String descMsg;
        public String videoPath;
        public String coverPath;
    }
}
