// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLWatermarkSetting: the watermark
// bitmap, its position (0..1 of the frame) and alpha.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

public class PLWatermarkSetting {
    private Bitmap bitmap;
    private float x;
    private float y;
    private int alpha = 255;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
