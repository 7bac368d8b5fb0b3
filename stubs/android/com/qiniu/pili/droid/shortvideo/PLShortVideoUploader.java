// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLShortVideoUploader: hands the
// upload on to the real Qiniu UploadManager (qiniu-android-sdk) and reports its progress and result
// to the listeners (Qiniu calls its handlers on the main looper). When the app's setting
// Config.UPLOAD_HOST ("host:port") is set, the UploadManager uploads there over plain http;
// otherwise it uses the zone, timeouts and https choice of the PLUploadSetting.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import com.jalvezo.visualtourism.utils.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class PLShortVideoUploader {
    private final PLUploadSetting setting;
    private PLUploadProgressListener progressListener;
    private PLUploadResultListener resultListener;
    private volatile boolean cancelled;

    public PLShortVideoUploader(Context context, PLUploadSetting setting) {
        this.setting = setting;
    }

    public void setUploadProgressListener(PLUploadProgressListener listener) {
        progressListener = listener;
    }

    public void setUploadResultListener(PLUploadResultListener listener) {
        resultListener = listener;
    }

    public void startUpload(String filePath, String key, String token) {
        cancelled = false;
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (progressListener != null) {
                    progressListener.onUploadProgress(key, percent);
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });
        uploadManager().put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (resultListener == null) {
                    return;
                }
                if (info.isOK()) {
                    resultListener.onUploadVideoSuccess(response);
                } else {
                    resultListener.onUploadVideoFailed(info.statusCode, info.error);
                }
            }
        }, options);
    }

    public void cancelUpload() {
        cancelled = true;
    }

    private UploadManager uploadManager() {
        // Unlike the real uploader, which knows nothing of this app, a non-empty
        // Config.UPLOAD_HOST here replaces the PLUploadSetting zone, timeouts and https choice
        // with that one host over plain http.
        if (Config.UPLOAD_HOST != null && !Config.UPLOAD_HOST.isEmpty()) {
            return new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{Config.UPLOAD_HOST}))
                    .useHttps(false)
                    .build());
        }
        return new UploadManager(new Configuration.Builder()
                .zone(zone(setting.zone()))
                .connectTimeout(setting.connectTimeout())
                .responseTimeout(setting.responseTimeout())
                .useHttps(setting.httpsEnabled())
                .build());
    }

    private static Zone zone(PLUploadSetting.PLUploadZone zone) {
        switch (zone) {
            case ZONE1:
                return FixedZone.zone1;
            case ZONE2:
                return FixedZone.zone2;
            case ZONENA0:
                return FixedZone.zoneNa0;
            case ZONEAS0:
                return FixedZone.zoneAs0;
            default:
                return FixedZone.zone0;
        }
    }
}
