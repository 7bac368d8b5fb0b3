package com.jalvezo.visualtourism.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvezo.visualtourism.R;
import com.jalvezo.visualtourism.utils.Config;
import com.jalvezo.visualtourism.utils.FileUtils;
import com.jalvezo.visualtourism.utils.LogF;
import com.jalvezo.visualtourism.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upload from the device, the recorder's side entry: picks a video from the gallery and hands it
 * to the editor as the recorder hands over its recording (path, duration in ms and tags), adding
 * the video's own location when the file carries one. The editor's outcome is passed back to the
 * recorder: published, or closed further on (CODE_RESULT_SIX). Cancelling the pick goes back to
 * the recorder; coming back from the editor lets the user pick again.
 */
public class VideoTrimActivity extends BaseActivity {

    private static final int REQUEST_PICK_VIDEO = 50;

    ArrayList<String> tagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tagList = getIntent().getStringArrayListExtra("tagList");
        RelativeLayout back = findViewById(R.id.video_trim_back_rl);
        back.setOnClickListener(v -> finish());
        TextView pick = findViewById(R.id.video_trim_pick);
        pick.setOnClickListener(v -> pickVideo());
        pickVideo();
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    private void toEdit(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        // ISO 6709, e.g. "+39.9042+116.4074/"; null or "" when the file has no location.
        double lat = 0;
        double lon = 0;
        String location = Utils.getVideoLocationInfo(path);
        if (location != null) {
            Matcher m = Pattern.compile("([+-][0-9.]+)([+-][0-9.]+)").matcher(location);
            if (m.find()) {
                lat = Double.parseDouble(m.group(1));
                lon = Double.parseDouble(m.group(2));
            }
        }
        LogF.d("VisualTourism_log", "VideoTrimActivity path = " + path + ", duration = " + duration + ", location = " + location);

        Intent intent = new Intent(this, VideoEditActivityNew.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("duration", duration);
        intent.putExtra("videoLat", lat);
        intent.putExtra("videoLon", lon);
        intent.putStringArrayListExtra("tagList", tagList);
        startActivityForResult(intent, Config.CODE_TOW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == RESULT_OK && data != null) {
                toEdit(FileUtils.getFilePathByUri(this, data.getData()));
            } else {
                finish();
            }
        } else if (resultCode == Config.CODE_UPLOAD_SUCCESS) {
            setResult(Config.CODE_UPLOAD_SUCCESS);
            finish();
        } else if (resultCode == Config.CODE_RESULT_TOW) {
            setResult(Config.CODE_RESULT_SIX);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerTimeUp(Boolean timeUp) {
        if (isFront) {
            showTeenagerPassDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
