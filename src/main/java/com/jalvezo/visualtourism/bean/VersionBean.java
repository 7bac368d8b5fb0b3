package com.jalvezo.visualtourism.bean;

/**
 * The latest app version ("x.y.z"), its notes and the stored path of the APK.
 */
public class VersionBean extends BaseBean {
    public String version;
    public String description;
    public String path;
}
