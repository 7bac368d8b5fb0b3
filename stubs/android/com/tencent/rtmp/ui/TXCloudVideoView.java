// Stand-in for Tencent LiteAV's com.tencent.rtmp.ui.TXCloudVideoView: the camera preview's view, a
// plain FrameLayout (there is no camera to draw).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
