/*
 * Holds shared constants. API_URL and UPLOAD_HOST are static but not final, so they can be
 * reassigned at runtime. The rest are JSON kind codes, the storage-prefix map, fixed file
 * locations built from the external storage root, and integer codes for handler messages, requests
 * and results.
 */
package com.jalvezo.visualtourism.utils;

import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide constants and the two backend settings.
 */
public class Config {

    /** GraphQL endpoint; DataManager posts every query here. */
    public static String API_URL = "https://api.tourism-app.example/api";

    /** "host:port" of the Qiniu upload server; null keeps the SDK's own zone. */
    public static String UPLOAD_HOST = null;

    // Kinds for Utils.getResponseType.
    public static final int OBJ_TYPE = 1;
    public static final int ARR_TYPE = 2;
    public static final int BOL_TYPE = 3;

    /** Two-letter storage prefix → "host/" used by Utils.getUrl. */
    public static final Map<String, String> urlMap = new HashMap<>();

    static {
        // Only the "qn" prefix is mapped. Its value ends in "/", so a path can be appended
        // directly.
        urlMap.put("qn", "cdn.tourism-app.example/");
    }

    /** How long the "play on mobile data" choice stays valid: 7 days. */
    public static final long SETTING_TIME = 7L * 24 * 60 * 60 * 1000;

    /**
     * Read once when the class loads, and every path below is built from it.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Ends with "/", as do the folder constants below, so file names are appended with no
     * separator, as in AD_PATH + id + ".mp4".
     */
    private static final String APP_DIR = ROOT + "/Android/data/com.jalvezo.visualtourism/";

    /**
     * Ad videos are stored here as <id>.mp4, carrying an extra .tmp suffix while DownloadAdService
     * writes them.
     */
    public static final String AD_PATH = APP_DIR + "ad/";
    public static final String APK_DOWNLOAD_DIR = APP_DIR + "download/";
    /**
     * The camera folder, outside the app's own folder.
     */
    public static final String DOWNLOAD_PATH = ROOT + "/DCIM/Camera/";
    public static final String CACHE_PATH = APP_DIR + "cache/";
    public static final String MUSIC_PATH = APP_DIR + "ShortVideo/music/";
    public static final String VIDEO_STORAGE_DIR = APP_DIR + "ShortVideo/";
    public static final String RECORD_PARTS_PATH = VIDEO_STORAGE_DIR + "parts/";
    /**
     * These are fixed single file names, so each new result written to one of them uses the same
     * path as the one before.
     */
    public static final String EDITED_FILE_PATH = VIDEO_STORAGE_DIR + "edited.mp4";
    public static final String DUB_FILE_PATH = VIDEO_STORAGE_DIR + "dub.m4a";
    public static final String TRANSCODE_FILE_PATH = VIDEO_STORAGE_DIR + "transcoded.mp4";
    public static final String RECORD_FILE_PATH = VIDEO_STORAGE_DIR + "record_temp.mp4";
    public static final String TRIM_FILE_PATH = VIDEO_STORAGE_DIR + "trimmed.mp4";
    public static final String CAMERA_VIDEO_PREFIX = "VID_";

    // "source_from" tags of VideoListPlayActivity.
    public static final String PROFILE_PAGE = "profile_page";
    public static final String LOCATION_PAGE = "location_page";
    public static final String INTEREST_PAGE = "interest_page";

    // Handler messages.
    public static final int GET_UPTOKEN_RESPONSE = 10;
    public static final int WX_LOGIN_RESPONSE = 11;
    public static final int UPDATE_USER_INFO = 12;
    public static final int WX_OTHER_RESPONSE = 13;

    // Request codes.
    public static final int CODE_ONE = 1;
    public static final int CODE_TOW = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_SIX = 6;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_PERFILE_FULLNAME = 21;
    public static final int CODE_PERFILE_INTRODUCTION = 22;
    public static final int REQUEST_CITYNAME = 23;
    public static final int REQUEST_IMAGE_GET = 24;
    public static final int REQUEST_IMAGE_CAPTURE = 25;
    public static final int REQUEST_SMALL_IMAGE_CUTTING = 26;

    // Result codes.
    public static final int CODE_UPLOAD_SUCCESS = 101;
    /**
     * Result codes start at 101, above every request code (1 to 26) and handler message (10 to 13)
     * here, so no value in these three groups repeats.
     */
    public static final int CODE_SINGOUT = 102;
    public static final int CODE_RESULT_ONE = 103;
    public static final int CODE_RESULT_TOW = 104;
    public static final int CODE_RESULT_FOUR = 105;
    public static final int CODE_RESULT_SIX = 106;
    public static final int CODE_RESULT_CHECK_MUSIC = 107;
    public static final int CODE_RESULT_NOT_SHOW_POSITION = 108;
}
