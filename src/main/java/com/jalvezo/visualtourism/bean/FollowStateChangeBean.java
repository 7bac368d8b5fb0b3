package com.jalvezo.visualtourism.bean;

/**
 * Event: the viewer now follows (or no longer follows) userId.
 */
public class FollowStateChangeBean extends BaseBean {
    public String userId;
    public boolean isFollow;
}
