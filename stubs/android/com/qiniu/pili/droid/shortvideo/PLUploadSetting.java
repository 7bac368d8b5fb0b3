// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLUploadSetting: timeouts, zone and
// https choice for PLShortVideoUploader.
package com.qiniu.pili.droid.shortvideo;

public class PLUploadSetting {
    public enum PLUploadZone {
        ZONE0,
        ZONE1,
        ZONE2,
        ZONENA0,
        ZONEAS0
    }

    private int connectTimeout = 10;
    private int responseTimeout = 60;
    private PLUploadZone zone = PLUploadZone.ZONE0;
    private boolean httpsEnabled = true;

    public PLUploadSetting setConnectTimeout(int seconds) {
        connectTimeout = seconds;
        return this;
    }

    public PLUploadSetting setResponseTimeout(int seconds) {
        responseTimeout = seconds;
        return this;
    }

    public PLUploadSetting setZone(PLUploadZone zone) {
        this.zone = zone;
        return this;
    }

    public PLUploadSetting setHttpsEnabled(boolean enabled) {
        httpsEnabled = enabled;
        return this;
    }

    int connectTimeout() {
        return connectTimeout;
    }

    int responseTimeout() {
        return responseTimeout;
    }

    PLUploadZone zone() {
        return zone;
    }

    boolean httpsEnabled() {
        return httpsEnabled;
    }
}
