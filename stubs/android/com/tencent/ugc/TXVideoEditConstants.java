// Stand-in for Tencent UGC's com.tencent.ugc.TXVideoEditConstants: the preview parameters, the
// generate result and its licence-failure code.
package com.tencent.ugc;

import android.widget.FrameLayout;

public class TXVideoEditConstants {
    public static final int GENERATE_RESULT_LICENCE_VERIFICATION_FAILED = -5;

    public static final class TXPreviewParam {
        public FrameLayout videoView;
        public int renderMode;
    }

    public static final class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }
}
