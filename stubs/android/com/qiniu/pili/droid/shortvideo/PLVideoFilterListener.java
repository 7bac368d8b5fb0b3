// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLVideoFilterListener: the
// per-frame hook of the editor's render surface.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoFilterListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroy();

    int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix);
}
