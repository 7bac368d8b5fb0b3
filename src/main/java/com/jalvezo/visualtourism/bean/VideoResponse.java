/*
 * Wraps one VideoItemBean in the video field of a BaseResponse subclass, with a getter, a setter
 * and toString.
 */
package com.jalvezo.visualtourism.bean;

public class VideoResponse extends BaseResponse {
    public VideoItemBean video;

    public VideoItemBean getVideo() {
        return video;
    }

    public void setVideo(VideoItemBean video) {
        this.video = video;
    }

    @Override
    public String toString() {
        return "VideoResponse{" +
                "video=" + video +
                '}';
    }
}
