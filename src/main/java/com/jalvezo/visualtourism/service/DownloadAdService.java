/*
 * Counts the outstanding ad downloads in one field shared by onStartCommand and the download
 * callbacks, and stops the service when the count reaches zero. onStartCommand filters out ads
 * already on disk, raises the count, then starts one download per missing ad. Every callback path
 * ends in done(). Progress events are ignored, and only the completion callback matters.
 */
package com.jalvezo.visualtourism.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvezo.visualtourism.bean.AdBean;
import com.jalvezo.visualtourism.request.DownloadListener;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.DataManager;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads the splash ad videos handed over by SplashActivity in the extra "ad_list" (a list of
 * AdBean) into Config.AD_PATH, each as resources[0].ids[0] + ".mp4", the name the splash screen
 * looks for on the next start. The video is resources[0].paths[0]. Each file is written under a
 * temporary name and renamed when complete, so a half-written file is never taken for a cached
 * ad. The service stops once every download has ended.
 */
public class DownloadAdService extends Service {

    /**
     * Downloads started but not yet ended, summed across every start command. It is only touched
     * under the service's own lock, which the synchronized block and done() share.
     */
    private int pending = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<AdBean> adList = (List<AdBean>) intent.getSerializableExtra("ad_list");
        File dir = new File(Config.AD_PATH);
        dir.mkdirs();
        // Ads whose target file already exists are skipped. Example: three ads with one cached
        // give two downloads, and pending rises by two.
        List<AdBean> missing = new ArrayList<>();
        for (AdBean ad : adList) {
            if (!new File(Config.AD_PATH + ad.resources.get(0).ids.get(0) + ".mp4").isFile()) {
                missing.add(ad);
            }
        }
        // The count is raised for all missing ads before any download starts, so a download that
        // ends quickly cannot bring it to zero and stop the service while others are still queued.
        // With nothing missing and nothing pending from an earlier start, the service stops at
        // once.
        synchronized (this) {
            pending += missing.size();
            if (pending == 0) {
                stopSelf();
            }
        }
        for (AdBean ad : missing) {
            download(Utils.getUrl(ad.resources.get(0).paths.get(0)),
                    new File(Config.AD_PATH + ad.resources.get(0).ids.get(0) + ".mp4"));
        }
        // START_NOT_STICKY means that if the process is killed, the service is not restarted with
        // a null intent.
        return START_NOT_STICKY;
    }

    private void download(final String url, final File target) {
        LogF.d("VisualTourism_log", "DownloadAdService download " + url + " -> " + target);
        DataManager.downloadVideo(url, downloadListener, 0, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogF.d("VisualTourism_log", "DownloadAdService onFailure " + url + " " + e.toString());
                // A network failure still counts as an ended download.
                done();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File temp = new File(target.getPath() + ".tmp");
                try {
                    if (!response.isSuccessful()) {
                        LogF.d("VisualTourism_log", "DownloadAdService http " + response.code() + " " + url);
                        // Returning here still runs the finally block, so done() is called, and no
                        // temp file has been created yet.
                        return;
                    }
                    InputStream is = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(temp);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                        is.close();
                    }
                    // Only the finished copy gets the final name that the splash screen checks.
                    temp.renameTo(target);
                    LogF.d("VisualTourism_log", "DownloadAdService saved " + target);
                } catch (IOException e) {
                    LogF.d("VisualTourism_log", "DownloadAdService write failed " + e.toString());
                    // A partial temp file is deleted rather than left in the ad folder.
                    temp.delete();
                } finally {
                    // Runs on every path out of onResponse, so each download lowers the count
                    // once.
                    done();
                }
            }
        });
    }

    private synchronized void done() {
        pending--;
        if (pending == 0) {
            stopSelf();
        }
    }

    /**
     * Passed to DataManager.downloadVideo. Every event is ignored, since completion is handled in
     * the Callback.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void start(long size) {
        }

        @Override
        public void loading(int progress) {
        }

        @Override
        public void complete(String filePath) {
        }

        @Override
        public void loadfail(String message) {
        }

        @Override
        public void fail(int id, String message) {
        }
    };
}
