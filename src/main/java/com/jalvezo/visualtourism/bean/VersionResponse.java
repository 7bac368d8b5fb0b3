/*
 * Wraps one VersionBean in a field named getVersion in a BaseResponse subclass, so its accessors
 * are named getGetVersion and setGetVersion.
 */
package com.jalvezo.visualtourism.bean;

public class VersionResponse extends BaseResponse {
    public VersionBean getVersion;

    public VersionBean getGetVersion() {
        return getVersion;
    }

    public void setGetVersion(VersionBean getVersion) {
        this.getVersion = getVersion;
    }

    @Override
    public String toString() {
        return "VersionResponse{" +
                "getVersion=" + getVersion +
                '}';
    }
}
