package com.jalvezo.visualtourism.bean;

/**
 * Event: the video list of user id should be reloaded.
 */
public class IsMyVideoListRefreshBean extends BaseBean {
    public boolean isRefresh;
    public String id;
}
