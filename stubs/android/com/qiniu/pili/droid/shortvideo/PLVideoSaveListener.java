// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLVideoSaveListener: progress and
// outcome of saving an edited video.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String destFile);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
