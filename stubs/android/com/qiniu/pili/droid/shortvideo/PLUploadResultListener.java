// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLUploadResultListener: upload
// outcome (the server's JSON answer, or Qiniu's status code and error).
package com.qiniu.pili.droid.shortvideo;

import org.json.JSONObject;

public interface PLUploadResultListener {
    void onUploadVideoSuccess(JSONObject response);

    void onUploadVideoFailed(int statusCode, String error);
}
